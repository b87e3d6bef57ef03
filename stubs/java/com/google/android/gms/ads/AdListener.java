// Stand-in for play-services-ads' AdListener (the ads library is not served here).
package com.google.android.gms.ads;

/**
 * Banner ad events; every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
