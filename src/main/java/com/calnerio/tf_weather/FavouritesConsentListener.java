/*
 * Receives the result of a consent information update for the Favourites screen and sets analytics
 * collection and ad personalisation from the user's region and status. Inside the EEA or an
 * unknown region, analytics collection is disabled and its data reset. An UNKNOWN status there
 * opens the consent form and returns without showing the banner. In every other case the banner is
 * shown at the end of this method.
 */
package com.calnerio.tf_weather;

import android.content.Context;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import logging.Logger;
import app.util.WidgetHelper;

class FavouritesConsentListener implements ConsentInfoUpdateListener {

    FavouritesConsentListener(Favourites favourites, Context context) { lFavourites = favourites; lContext=context; }

    final Context lContext;
    final Favourites lFavourites;

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        // User's consent status successfully updated.
        ConsentInformation consentInformation = ConsentInformation.getInstance(lContext);

        if(consentInformation.isRequestLocationInEeaOrUnknown()){
            Logger.info("GDPR: reset & disable Firebase analytics");
            lFavourites.analytics.setCollectionEnabled(false);
            lFavourites.analytics.resetData();
            // Returning here skips the banner call at the end, so on this path this listener shows
            // no banner.
            if(consentStatus == ConsentStatus.UNKNOWN) {
                Logger.info("GDPR: user in EU, showing consent from");
                lFavourites.showConsentForm();
                return;
            } else if(consentStatus == ConsentStatus.PERSONALIZED) {
                lFavourites.nonPersonalisedAds = false;
                Logger.debug("GDPR check: ConsentStatus.PERSONALIZED");
            }
            // NON_PERSONALIZED leaves nonPersonalisedAds untouched, so the value Favourites
            // already holds decides.
            if(consentStatus == ConsentStatus.NON_PERSONALIZED) {
                Logger.debug("GDPR check: ConsentStatus.NON_PERSONALIZED");
            }
        } else  {
            Logger.info("GDPR: non-EU user carry on");
            lFavourites.analytics.setCollectionEnabled(true);
            lFavourites.nonPersonalisedAds = false;
        }
       Favourites.showAdMobBanner(lFavourites);
    }

    /**
     * On failure only a "failed" marker is saved, and no banner is shown from this path.
     */
    @Override
    public void onFailedToUpdateConsentInfo(String errorDescription) {
        // User's consent status failed to update.
        WidgetHelper.saveStringPref("GDPR Update", "failed", lContext);
    }
}
