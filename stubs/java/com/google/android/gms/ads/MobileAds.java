// Stand-in for play-services-ads' MobileAds (the ads library is not served here).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Ads start-up: it reports completion at once.
 */
public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            // Called inside initialize; the real one completes asynchronously.
            listener.onInitializationComplete(new InitializationStatus());
        }
    }
}
