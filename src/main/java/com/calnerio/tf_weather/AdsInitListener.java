/*
 * Receives the Mobile Ads SDK initialisation-complete callback and ignores both the status and the
 * Favourites instance it is constructed with.
 */
package com.calnerio.tf_weather;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

class AdsInitListener implements OnInitializationCompleteListener {
    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
    }

    AdsInitListener(Favourites favourites) { ; }
}
