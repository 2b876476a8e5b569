/*
 * Drives WidgetHelper's wear notification and weather refresh for the Sydney station under
 * Robolectric. setUp writes the Sydney row of the Stations table through temperature, and routes
 * AsyncTask background work onto a single-thread executor so that drain can wait for it before
 * idling the main looper. posted reads back the notification kept under id 123, and
 * companionIntents counts started services that carry the companion update action. temperature
 * writes through WeatherDatabase.database, so it must run after WidgetHelper.initDatabase in
 * setUp.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.calnerio.tf_weather.Favourites;
import com.calnerio.tf_weather.R;
import com.calnerio.tf_weather.WeatherUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import weatherstub.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * The loc_id of the Stations row every test rewrites; it is passed as both arguments of
     * showWearNotification.
     */
    static final int SYDNEY = 94768;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * With one worker thread, background tasks run in submission order, so waiting on an empty
     * task proves all earlier ones have finished.
     */
    private final ExecutorService tasks = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() {
        app.getSharedPreferences("AUW_prefs", 0).edit().putInt("version", 230).commit();
        WidgetHelper.initDatabase(app);
        // Must be in place before refreshWeather starts any task, or drain would have nothing to
        // wait on.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // Every test starts from 21.4 with min 12, max 25 and forecast Rain, which the
        // notification test expects to see shown as "21° Rain".
        temperature("21.4");
    }

    @After
    public void tearDown() {
        tasks.shutdownNow();
    }

    /**
     * A null temp stores SQL NULL, so in the refresh test a non-empty summary afterwards can only
     * come from the refresh.
     */
    private static void temperature(String temp) {
        ContentValues values = new ContentValues();
        values.put("Temp", temp);
        values.put("min_0", "12");
        values.put("max_0", "25");
        values.put("forecast_0", "Rain");
        // The loc_id is matched as text; if no row matches, nothing is written and the later
        // assertions fail.
        WeatherDatabase.database.update("Stations", values, "loc_id=?", new String[] { "" + SYDNEY });
    }

    private Notification posted() {
        // Returns null when nothing was posted under id 123, which the refresh test checks with
        // assertNotNull.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123);
    }

    private int companionIntents() {
        int sent = 0;
        // Counts every matching service started so far, so the refresh test's counts are
        // cumulative across its steps.
        for (Intent started : shadowOf(app).getAllStartedServices())
            if ("com.tonfusion.au_weather_swx.update".equals(started.getAction())) sent++;
        return sent;
    }

    private void drain() throws Exception {
        // Three rounds cover work that passes between threads: each round waits for queued
        // background work, then runs main-looper callbacks, which may queue more background work
        // for the next round.
        for (int i = 0; i < 3; i++) {
            tasks.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showWearNotificationPostsTemperatureAndForecast() {
        WidgetHelper.showWearNotification(SYDNEY, SYDNEY, app);

        Notification notification = posted();
        // sb_colour is unset here; 21 degrees then maps to p21.
        assertEquals(R.drawable.p21, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertEquals("21° Rain", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Sydney Observatory Hill 21° Rain Lo 12°C Hi 25°C",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Without the wear_notification preference the notification is ongoing; once it is set to
        // true, the same call posts one without FLAG_ONGOING_EVENT.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Favourites.class.getName(), opens.getComponent().getClassName());
        assertEquals(SYDNEY, opens.getIntExtra("com.calnerio.tf_weather.loc_id", 0));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("wear_notification", true).commit();
        WidgetHelper.showWearNotification(SYDNEY, SYDNEY, app);
        assertEquals(0, posted().flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void smallIconFollowsColourSchemeAndRange() {
        // Rows are sb_colour, temperature, expected icon: 125 keeps its own icon while 126 gets
        // p125p, -20 and -21 get different icons, and colour 3 at 99 falls back to blank while
        // colour 2 already has p51pc at 51, so the ranges differ per colour scheme.
        Object[][] cases = { // sb_colour, temperature, icon
                { 1, "21", R.drawable.p21w }, { 2, "21", R.drawable.p21c }, { 3, "21", R.drawable.p21b },
                { 0, "125", R.drawable.p125 }, { 0, "126", R.drawable.p125p }, { 0, "-21", R.drawable.m20p },
                { 2, "-20", R.drawable.m20c }, { 2, "51", R.drawable.p51pc }, { 2, "-21", R.drawable.m20pc },
                { 3, "-21", R.drawable.m20pb }, { 3, "99", R.drawable.blank } };
        for (Object[] c : cases) {
            // Both the preference and the row are rewritten before each call, so cases do not
            // depend on order, and the message names the failing case.
            WidgetHelper.saveIntPref("sb_colour", (Integer) c[0], app);
            temperature((String) c[1]);
            WidgetHelper.showWearNotification(SYDNEY, SYDNEY, app);
            assertEquals("colour " + c[0] + " at " + c[1], c[2], posted().getSmallIcon().getResId());
        }
    }

    @Test
    public void refreshUpdatesDueStationAndSendsCompanionIntentOncePer14Minutes() throws Exception {
        WeatherServer server = new WeatherServer(0);
        try {
            app.getSharedPreferences("AUW_prefs", 0).edit().putString("server_url", server.getUrl()).commit();
            temperature(null);
            // The first refresh fills the summary, posts the notification and sends one companion
            // intent.
            WidgetHelper.refreshWeather(SYDNEY, app);
            drain();
            assertFalse(WeatherUtils.getStationSummary(SYDNEY, app)[1].isEmpty());
            assertNotNull(posted());
            assertEquals(1, companionIntents());

            // An immediate second refresh sends no further companion intent.
            WidgetHelper.refreshWeather(SYDNEY, app);
            drain();
            assertEquals(1, companionIntents());

            long now = System.currentTimeMillis();
            // 13 minutes back is still inside the 14-minute window, so the count stays 1; 15
            // minutes back is outside it and the count becomes 2.
            WidgetHelper.saveLongPref("last_update_swx", now - 13 * 60000L, app);
            WidgetHelper.refreshWeather(SYDNEY, app);
            drain();
            assertEquals(1, companionIntents());

            WidgetHelper.saveLongPref("last_update_swx", now - 15 * 60000L, app);
            WidgetHelper.refreshWeather(SYDNEY, app);
            drain();
            assertEquals(2, companionIntents());
        } finally {
            server.stop();
        }
    }
}
