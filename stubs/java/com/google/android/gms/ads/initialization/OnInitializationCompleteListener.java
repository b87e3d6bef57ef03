// Stand-in for play-services-ads' OnInitializationCompleteListener (the ads library is not served here).
package com.google.android.gms.ads.initialization;

/**
 * Called when MobileAds.initialize has finished.
 */
public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}
