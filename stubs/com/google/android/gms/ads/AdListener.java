// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (play-services-ads is not
// served): the callbacks a banner reports to; each does nothing unless a subclass overrides it.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdImpression callback.
 */
public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
