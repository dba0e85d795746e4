// Stand-in for Google Mobile Ads' AdListener (an ad service, not served here): the callbacks the app
// overrides; the stand-in InterstitialAd never calls them, as no ad loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
