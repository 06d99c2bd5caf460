/*
 * Publishes the identifier strings for each ad network as public constants for other classes to
 * read.
 */
package com.brisania.g.ads;

public class AdManager {

    public static final String TAD_CODE              = "YOUR_TAD_CODE";
    public static final String TAD_INTERSTITIAL_CODE = "YOUR_TAD_INTERSTITIAL_CODE";
    public static final String TAD_FLOATING          = "YOUR_TAD_FLOATING_CODE";

    /**
     * These four codes each belong to a separate ad network, unlike the three TAD variants above.
     */
    public static final String ADMIXER_CODE          = "YOUR_ADMIXER_CODE";
    public static final String ADLIB_CODE            = "YOUR_ADLIB_CODE";
    public static final String CAULY_CODE            = "YOUR_CAULY_CODE";
    public static final String INMOBI_CODE           = "YOUR_INMOBI_CODE";
}
