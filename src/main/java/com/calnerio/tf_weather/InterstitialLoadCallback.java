/*
 * Receives the interstitial load result for Main. On success it stores the ad on Main, sets the
 * app ad volume to zero, shows the ad at once on the given activity, and records the time in epoch
 * milliseconds under "last_interstitial".
 */
package com.calnerio.tf_weather;

import android.app.Activity;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Calendar;

import logging.Logger;
import app.util.WidgetHelper;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    final Main main;
    final Activity activity;

    @Override
    public void onAdLoaded(InterstitialAd adObject) {

        main.interstitialAd = adObject;
        MobileAds.setAppVolume(0);
        Logger.info("Interstitial loaded: onAdLoaded");

        main.interstitialAd.show(activity);
        // The timestamp is taken right after show is requested, not when the ad is dismissed.
        WidgetHelper.saveLongPref("last_interstitial", Calendar.getInstance().getTimeInMillis(), main.context);
    }
    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        // Handle the error
        Logger.error("Interstitial load error: %s", adError.getMessage());
        // Clearing the reference leaves Main holding no ad after a failed load.
        main.interstitialAd = null;
    }

    InterstitialLoadCallback(Main main, Activity activity){
        super();this.main = main; this.activity = activity; }
}
