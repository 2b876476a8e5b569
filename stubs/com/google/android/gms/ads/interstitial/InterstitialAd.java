// Stand-in for Google Mobile Ads' com.google.android.gms.ads.interstitial.InterstitialAd: a
// full-screen ad that loads at once (no network) and remembers where it was shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {

    private Activity shownOn;

    private InterstitialAd() {
    }

    /** Loads an interstitial: without an ad unit id the load fails, otherwise the ad is loaded. */
    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        // The callback runs at once on the caller's thread; the SDK calls back later, after a
        // network load.
        if (adUnitId == null || adUnitId.isEmpty()) {
            callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: the ad unit ID is not set.", null));
        } else {
            callback.onAdLoaded(new InterstitialAd());
        }
    }

    /** Shows the ad over the activity; the stand-in has no ad content, so it only notes where. */
    public void show(Activity activity) {
        shownOn = activity;
    }
}
