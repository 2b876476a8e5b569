/*
 * Handles the outcome of a consent form shown from either the Favourites screen or the Main
 * screen, chosen by the mode value given at construction. When the form closes, a PERSONALIZED
 * choice clears the target's nonPersonalisedAds flag and any other status sets it. A form error
 * also sets the flag. On every path the target's banner is then shown, so ads still load with the
 * chosen personalisation.
 */
package com.calnerio.tf_weather;

import android.app.Activity;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

import logging.Logger;

class ConsentFormCallback extends ConsentFormListener {

    /**
     * Held as Object and cast according to mode: mode 0 requires a Favourites and any other value
     * requires a Main, or the casts throw ClassCastException.
     */
    public final Object target;
    public final int mode;

    public ConsentFormCallback(Activity activity, int mode){
        this.mode = mode;
        target = activity;
    }

    @Override
    public void onConsentFormLoaded() {

    }
    @Override
    public void onConsentFormOpened() {
// Consent form was displayed.
    }
    @Override
    public void onConsentFormClosed(
            ConsentStatus consentStatus, Boolean userPrefersAdFree) {

        switch(mode) {
            case 0:
                // NON_PERSONALIZED and UNKNOWN both fall into the else branch, so ads are
                // non-personalised unless personalisation was explicitly chosen.
                if(consentStatus == ConsentStatus.PERSONALIZED) {
                    ((Favourites)target).nonPersonalisedAds = false;
                    Logger.info("GDPR Form:  Personalised ads");
                } else {
                    ((Favourites)target).nonPersonalisedAds = true;
                    Logger.info("GDPR Form:  NON-Personalised ads");
                }
                Favourites.showAdMobBanner((Favourites)target);
                break;
            default:
                if(consentStatus == ConsentStatus.PERSONALIZED) {
                    ((Main)target).nonPersonalisedAds = false;
                    Logger.info("GDPR Form:  Personalised ads");
                } else {
                    ((Main)target).nonPersonalisedAds = true;
                    Logger.info("GDPR Form:  NON-Personalised ads");
                }
               ((Main)target).showAdMobBanner();
        }
    }
    @Override
    public void onConsentFormError(String errorDescription) {

        switch(mode) {
            case 0:
                Logger.error("GDPR From Error: " + errorDescription);
                ((Favourites)target).nonPersonalisedAds = true;
                Favourites.showAdMobBanner((Favourites)target);
                break;
            default:
                Logger.error("GDPR From Error: " + errorDescription);
                ((Main)target).nonPersonalisedAds = true;
                ((Main)target).showAdMobBanner();
        }
    }
}
