// Stand-in for the Google Mobile Ads consent SDK's com.google.ads.consent.ConsentInformation: the
// user's consent status and whether the request comes from the EEA, kept in the app's shared
// preferences (file "consent_info"). No network: the user counts as outside the EEA unless
// setRequestLocationInEeaOrUnknown(true) says otherwise.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static final String PREFS = "consent_info";
    private static final String KEY_STATUS = "consent_status";
    private static final String KEY_IN_EEA = "in_eea_or_unknown";

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        // This returns a new object on every call, where the SDK hands out one shared instance.
        // Every object reads the same preferences file, so they all see the same stored status.
        return new ConsentInformation(context);
    }

    /**
     * Reports the stored consent status to the listener on the main thread, or a failure when no
     * publisher id is given.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (publisherIds == null || publisherIds.length == 0) {
            handler.post(() -> listener.onFailedToUpdateConsentInfo("No publisher ids given."));
            return;
        }
        final ConsentStatus status = getConsentStatus();
        handler.post(() -> listener.onConsentInfoUpdated(status));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return prefs.getBoolean(KEY_IN_EEA, false);
    }

    /** Sets where the request counts as coming from (the real SDK asks its server). */
    public void setRequestLocationInEeaOrUnknown(boolean inEeaOrUnknown) {
        prefs.edit().putBoolean(KEY_IN_EEA, inEeaOrUnknown).commit();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        prefs.edit().putString(KEY_STATUS, consentStatus.name()).commit();
    }
}
