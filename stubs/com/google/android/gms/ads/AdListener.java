// Stand-in for Google Mobile Ads' AdListener: told when the InterstitialAd stand-in has loaded an ad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
