/*
 * Checks how Favourites and Main act on ad consent: whether measurement is turned on, whether the
 * consent form shows, and whether the banner request asks for non-personalised ads. setUp points
 * the app at a stub weather server and holds the ConsentInformation instance and the measurement
 * object, which each test sets before start launches a screen and idles the main looper. The
 * helpers then read the outcome: banner takes the first child of llAds, nonPersonalised reads the
 * AdMob network extras, and form finds the showing consent dialog, which answer clicks.
 */
package com.calnerio.tf_weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.internal.measurement.zzee;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import weatherstub.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    private Application app;
    private WeatherServer server;
    private ConsentInformation consent;
    /** What the app's analytics asked of the measurement (one per process, as in the app). */
    private AppMeasurementSdk measurement;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new WeatherServer(0);
        app.getSharedPreferences("AUW_prefs", 0).edit().putString("server_url", server.getUrl()).commit();
        consent = ConsentInformation.getInstance(app);
        measurement = zzee.zza(app, null, null, null, null).zzb();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // Every screen gets loc_id 94768; idling afterwards lets posted consent callbacks and
        // dialogs appear before the test looks for them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(Favourites.LOC_ID, 94768);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The banner in the screen's ad area, or null when none was loaded. */
    private static AdView banner(Activity a) {
        LinearLayout ads = a.findViewById(R.id.llAds);
        // An empty ad area means no banner was added, as while the consent form is still
        // unanswered.
        return ads.getChildCount() == 0 ? null : (AdView) ads.getChildAt(0);
    }

    /** Whether the banner's request asks for non-personalised ads ("npa" = "1" for AdMob). */
    private static boolean nonPersonalised(AdView banner) {
        Bundle extras = banner.getRequest().getNetworkExtrasBundle(AdMobAdapter.class);
        // A missing extras bundle counts as personalised.
        return extras != null && "1".equals(extras.getString("npa"));
    }

    /** The consent form showing (an update's progress dialog may show beside it), or null. */
    private static AlertDialog form() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it has to be excluded or an update's progress
            // dialog could be taken for the form.
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing())
                return (AlertDialog) d;
        }
        return null;
    }

    private static void answer(int button) {
        // Expects a form to be showing; with none, form() returns null and the click fails.
        form().getButton(button).performClick();
        // Idling runs the click's callbacks, which store the consent and load the banner.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void outsideEeaCollectionIsOnAndPersonalisedAdsLoad() {
        // Measurement starts off to show that the screen itself turns it on when the EEA flag is
        // left unset.
        measurement.setMeasurementEnabled(false);
        Favourites f = start(Favourites.class);
        assertTrue(measurement.isMeasurementEnabled());
        assertFalse(f.nonPersonalisedAds);
        assertFalse(nonPersonalised(banner(f)));
        assertNull(form());
    }

    @Test
    public void inEeaWithUnknownConsentTheFormsAnswerSetsTheAds() {
        consent.setRequestLocationInEeaOrUnknown(true);
        measurement.setMeasurementEnabled(true);
        // Counted before start, so exactly one reset is expected from starting in the EEA with
        // unknown consent.
        int resets = measurement.getResetCount();

        Favourites f = start(Favourites.class);
        assertFalse(measurement.isMeasurementEnabled());
        assertEquals(resets + 1, measurement.getResetCount());
        // No banner is loaded until the form is answered.
        assertNull(banner(f));

        // The negative answer stores NON_PERSONALIZED and loads a non-personalised banner.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(f.nonPersonalisedAds);
        assertTrue(nonPersonalised(banner(f)));
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
    }

    @Test
    public void mainFollowsTheStoredOrGivenConsent() {
        consent.setRequestLocationInEeaOrUnknown(true);

        // a stored non-personalised answer: no form, non-personalised ads
        consent.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        Main m = start(Main.class);
        assertNull(form());
        assertTrue(nonPersonalised(banner(m)));
        // The interstitial is still created under non-personalised consent.
        assertNotNull(m.interstitialAd);

        // unknown consent: the form's personalised answer allows personalised ads
        consent.setConsentStatus(ConsentStatus.UNKNOWN);
        // A second Main runs against the same ConsentInformation instance, now reset to UNKNOWN,
        // so it shows a form.
        m = start(Main.class);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(m.nonPersonalisedAds);
        assertFalse(nonPersonalised(banner(m)));
        assertEquals(ConsentStatus.PERSONALIZED, consent.getConsentStatus());
    }
}
