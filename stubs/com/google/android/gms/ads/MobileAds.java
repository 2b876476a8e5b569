// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds: initialisation and the
// app's ad volume, kept in memory; no network.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private static final InitializationStatus READY = new InitializationStatus() { };

    private static boolean initialized;
    private static float appVolume = 1f;

    private MobileAds() {
    }

    /** Marks the ads as initialised and reports completion to the listener. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initialized = true;
        if (listener != null) {
            // Called at once on the caller's thread, whereas the SDK initialises in the background
            // and calls back later.
            listener.onInitializationComplete(READY);
        }
    }

    /** The volume of ads' sound, 0 (muted) to 1. */
    public static void setAppVolume(float volume) {
        if (volume < 0f || volume > 1f) {
            throw new IllegalArgumentException("The app volume must be a value between 0 and 1 inclusive.");
        }
        appVolume = volume;
    }
}
