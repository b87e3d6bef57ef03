// Stand-in for play-services-ads' FullScreenContentCallback (the ads library is not served here).
package com.google.android.gms.ads;

/**
 * Full screen ad events; every method does nothing unless overridden.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
