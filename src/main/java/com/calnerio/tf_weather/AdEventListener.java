package com.calnerio.tf_weather;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import logging.Logger;

/**
 * Logs ad clicks and load failures. The other callbacks simply defer to AdListener.
 */
class AdEventListener extends AdListener {
    
    /**
     * The Favourites argument is not kept.
     */
    AdEventListener(Favourites favourites) {
        
    }
    
    @Override
    public void onAdClicked() {
        Logger.logInfo("admob alt onAdClicked");
      }

      @Override
      public void onAdClosed() {
        // Code to be executed when the user is about to return
        // to the app after tapping on an ad.
        super.onAdClosed();
      }

      @Override
      public void onAdFailedToLoad(LoadAdError adError) {
          // Code to be executed when an ad request fails.
          Logger.logWarning(

                  "Admob Failed to load ad: %s \n due to: %s\nError:%s", 
                  adError.getMessage(), adError.getCause(),
                  adError
              );
      }
      

      @Override
      public void onAdLoaded() {
        // Code to be executed when an ad finishes loading.
        super.onAdLoaded();
      }
      

      @Override
      public void onAdOpened() {
        // Code to be executed when an ad opens an overlay that
        // covers the screen.
        super.onAdOpened();
      }

  }
