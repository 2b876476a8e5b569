// Stand-in for the Google Mobile Ads consent SDK's com.google.ads.consent.ConsentStatus: the
// user's answer to the consent form.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
