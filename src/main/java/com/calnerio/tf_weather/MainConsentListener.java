/*
 * Receives the consent information update for Main and sets analytics collection and ad
 * personalisation from region and status. Inside the EEA or an unknown region, analytics
 * collection is turned off and its data reset. An UNKNOWN status there opens the consent form with
 * Main and mode 1, then returns without showing the banner. In every other case Main's banner is
 * shown at the end.
 */
package com.calnerio.tf_weather;

import android.content.Context;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import logging.Logger;
import app.util.WidgetHelper;

class MainConsentListener implements ConsentInfoUpdateListener {

    final Main main;
    final Context context;

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        // User's consent status successfully updated.
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);

        if(consentInformation.isRequestLocationInEeaOrUnknown()){
            Logger.info("GDPR: reset & disable Firebase analytics");
            this.main.analytics.setCollectionEnabled(false);
            this.main.analytics.resetData();

            if(consentStatus == ConsentStatus.UNKNOWN) {
                Logger.info("GDPR: user in EU, showing consent from");
                // Returns before the banner call at the end, so on this path this listener shows
                // no banner.
                Favourites.showConsentForm(main, 1);
                return;
            }else if(consentStatus == ConsentStatus.PERSONALIZED) {
                main.nonPersonalisedAds = false;
                Logger.debug("GDPR check: ConsentStatus.PERSONALIZED");

            }
            // NON_PERSONALIZED changes nothing, keeping whatever nonPersonalisedAds value Main
            // already holds.
            if(consentStatus == ConsentStatus.NON_PERSONALIZED) {
                Logger.debug("GDPR check: ConsentStatus.NON_PERSONALIZED");
            }
        }else {
            Logger.info("GDPR: non-EU user carry on");
            main.analytics.setCollectionEnabled(true);
            main.nonPersonalisedAds = false;
        }
        this.main.showAdMobBanner();
    }

    @Override
    public void onFailedToUpdateConsentInfo(String errorDescription) {
        // User's consent status failed to update.
        WidgetHelper.saveStringPref("GDPR Update", "failed", this.context);
    }

    MainConsentListener(Main main, Context context) {
        this.main = main;
        this.context = context;
    }

}
