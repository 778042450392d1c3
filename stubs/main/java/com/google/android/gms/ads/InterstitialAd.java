// Stand-in for the ad service's interstitial ad: it never has an ad loaded.
package com.google.android.gms.ads;

public class InterstitialAd {
    public boolean isLoaded() {
        // Never loaded here; the SDK reports true once an ad loads.
        return false;
    }

    public void show() {
    }
}
