// Stand-in for play-services-ads' InitializationStatus (the ads library is not served here).
package com.google.android.gms.ads.initialization;

/**
 * The status MobileAds.initialize reports; it carries nothing.
 */
public class InitializationStatus {
}
