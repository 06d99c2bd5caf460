// Stand-in for Cauly ad SDK CaulyInterstitialAd: only the type is used; no ad is loaded.
package com.fsn.cauly;

public class CaulyInterstitialAd {
}
