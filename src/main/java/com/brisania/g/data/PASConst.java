/*
 * Holds the PAS secret and channel id values as two pairs, a general one and a Direct one.
 */
package com.brisania.g.data;

public class PASConst {
	//포인트앱스 처리시 AC_SECRET, Direct용 secret
	public final static String PAS_AC_SECRET = "YOUR_PAS_AC_SECRET"; 
	public final static String PAS_DIRECT_AC_SECRET = "YOUR_PAS_DIRECT_AC_SECRET"; 
	
	public final static String PAS_CHANNEL_ID = "YOUR_PAS_CHANNEL_ID";	
	public final static String PAS_DIRECT_CHANNEL_ID = "YOUR_PAS_DIRECT_CHANNEL_ID";

}
