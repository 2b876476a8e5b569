// Stand-in for the Google Mobile Ads consent SDK's com.google.ads.consent.ConsentFormListener: the
// callbacks of a ConsentForm; each does nothing unless a subclass overrides it.
package com.google.ads.consent;

public abstract class ConsentFormListener {

    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
