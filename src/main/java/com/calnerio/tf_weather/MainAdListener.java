/*
 * Logs banner ad events for Main: clicks at info level and load failures at error level, with
 * message, cause and full error. Close, load and open only defer to the AdListener defaults. The
 * Main passed to the constructor is not kept.
 */
package com.calnerio.tf_weather;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import logging.Logger;

class MainAdListener extends AdListener {

    MainAdListener(Main main) { ; }

    @Override
    public void onAdClicked() {
        // Code to be executed when the user clicks on an ad.
        Logger.info("admob alt onAdClicked");
    }
    @Override
    public void onAdClosed() {
        super.onAdClosed();
        // Code to be executed when the user is about to return
        // to the app after tapping on an ad.
    }
    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        // Code to be executed when an ad request fails.
        Logger.error("Admob Failed to load ad: %s \n due to: %s\nError:%s", adError.getMessage(), adError.getCause(), adError);
    }
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // Code to be executed when an ad finishes loading.
    }
    @Override
    public void onAdOpened() {
        super.onAdOpened();
        // Code to be executed when an ad opens an overlay that
        // covers the screen.
    }
}
