/*
 * Exercises the station data layer against a local WeatherServer. It covers copying the bundled
 * database, the Settings table of per-location values, observation and forecast fetches into the
 * Stations table and the broadcasts they send. It also covers wind units, the update-age
 * threshold, day or night from stored sun times and the encrypted station-history request. Each
 * test stores the server URL in AUW_prefs and makes AsyncTask work run inline at execute(), so
 * only the main looper needs idling before rows are read through the static
 * WeatherDatabase.database handle.
 */
package com.calnerio.tf_weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.util.WeatherDatabase;
import app.util.WidgetHelper;
import weatherstub.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class StationDataTest {

    private static final int SYDNEY = 94768;
    private static final int LONDON = 2643743;

    private WeatherServer server;
    private Application ctx;

    @Before
    public void setUp() throws Exception {
        server = new WeatherServer(0);
        ctx = RuntimeEnvironment.getApplication();
        // This must be written before any fetch, because the tasks take the server address from
        // these preferences.
        ctx.getSharedPreferences("AUW_prefs", 0).edit().putString("server_url", server.getUrl()).commit();
        // Background work runs at execute(); results arrive when the main looper runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads one column of the station's Stations row as a string and fails the test if no row has
     * that loc_id; a NULL column comes back as null, which noNetworkFetchesNothing relies on.
     */
    private String column(int locId, String column) {
        Cursor c = WeatherDatabase.database.query("Stations", new String[]{column}, "loc_id=?",
                new String[]{"" + locId}, null, null, null);
        assertTrue(c.moveToFirst());
        String value = c.getString(0);
        c.close();
        return value;
    }

    /**
     * The first idle runs what initDatabase posted; the second lets the update's posted results
     * and broadcasts land before any assertion.
     */
    private void initAndUpdate(int locId) {
        assertTrue(WidgetHelper.initDatabase(ctx));
        idle();
        WeatherUtils.updateStationData(locId, ctx, true);
        idle();
    }

    @Test
    public void firstStartCopiesDatabaseCreatesSettingsAndStoresVersion() {
        assertTrue(WidgetHelper.initDatabase(ctx));
        idle();

        assertTrue(ctx.getDatabasePath("au_weather.sqlite").exists());
        // Every test class in this program presets or expects this same stored version, 230.
        assertEquals(230, ctx.getSharedPreferences("AUW_prefs", 0).getInt("version", 0));
        assertEquals("Sydney Observatory Hill", WeatherUtils.getStationSummary(SYDNEY, ctx)[0]);
        // The Settings table holds favourites.
        assertTrue(WidgetHelper.saveDefaultLocationSetting(ctx, SYDNEY, "favourite", "yes"));
        assertArrayEquals(new int[]{SYDNEY}, WidgetHelper.getStations(ctx, "favourite", 0, "yes", true));
        // Each value index has its own column.
        assertTrue(WidgetHelper.saveLocationSetting(ctx, SYDNEY, "favourite", 5, "five"));
        assertEquals("yes", WidgetHelper.getSetting(SYDNEY, "favourite", 0, ""));
        assertEquals("five", WidgetHelper.getSetting(SYDNEY, "favourite", 5, ""));
    }

    @Test
    public void failedCopyOfTheBundledDatabaseIsRetriedAtTheNextOpen() throws Exception {
        // An AssetManager made through its bare constructor holds none of the app's assets, so the
        // bundled database cannot be copied through it.
        AssetManager noAssets = AssetManager.class.getDeclaredConstructor().newInstance();
        Context withoutAsset = new ContextWrapper(ctx) {
            @Override
            public AssetManager getAssets() {
                return noAssets;
            }

            // Overriding getApplicationContext as well keeps openDatabase from reaching the real
            // assets through the application context.
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        WeatherDatabase.database = null; // a new install: no database open yet
        // The failed copy is reported as false; the later success with the real context shows that
        // the failure left nothing behind that blocks a second copy.
        assertFalse(WeatherDatabase.openDatabase(withoutAsset));

        assertTrue(WidgetHelper.initDatabase(ctx));
        assertEquals("Sydney Observatory Hill", WeatherUtils.getStationSummary(SYDNEY, ctx)[0]);
    }

    @Test
    public void updateStationFillsRowSettingsAndBroadcasts() {
        initAndUpdate(SYDNEY);

        assertEquals("21.6", column(SYDNEY, "Temp"));
        assertEquals("1015.2", column(SYDNEY, "Pressure"));
        assertEquals("65", column(SYDNEY, "Humidity"));
        assertEquals("SE", column(SYDNEY, "WindDir"));
        assertEquals("5.1", column(SYDNEY, "Speed"));
        assertEquals("8.2", column(SYDNEY, "Gust"));
        assertNotNull(column(SYDNEY, "Timestamp"));
        assertNotNull(column(SYDNEY, "Updated"));
        // The forecast task writes after the observation task: today's text, then days 1..7.
        assertEquals("Light rain", column(SYDNEY, "forecast_0"));
        assertEquals("Sky is clear", column(SYDNEY, "forecast_1"));
        assertEquals("18", column(SYDNEY, "min_1"));
        assertEquals("28", column(SYDNEY, "max_7"));
        assertNotNull(WeatherUtils.getSunrise(SYDNEY));
        assertNotNull(WeatherUtils.getSunset(SYDNEY));
        // Right after the update the station is not due, so the update recorded its time.
        assertFalse(WeatherUtils.requiresUpdate(SYDNEY, ctx));

        List<String> actions = new ArrayList<>();
        // Only broadcasts whose action is Main's class name carry the "action" extra that names
        // what was refreshed.
        for (Intent i : shadowOf(ctx).getBroadcastIntents()) {
            if (Main.class.getName().equals(i.getAction()))
                actions.add(i.getStringExtra("action"));
        }
        assertTrue(actions.contains("refreshobs"));
        assertTrue(actions.contains("refreshforecast"));
    }

    @Test
    public void unknownToPrimarySourceUsesFallbackAndKeepsFirstDescription() {
        assertTrue(WidgetHelper.initDatabase(ctx));
        idle();
        // The task is run on its own, without updateStationData, so only the observation path is
        // exercised; for LONDON its result also fills forecast_0.
        new ObservationTask(LONDON, ctx, true).execute();
        idle();

        assertEquals("6.2", column(LONDON, "Temp"));
        assertEquals("WSW", column(LONDON, "WindDir"));
        assertEquals("light rain", column(LONDON, "forecast_0"));
    }

    @Test
    public void unknownStationShowsErrorAndStillBroadcasts() {
        assertTrue(WidgetHelper.initDatabase(ctx));
        idle();
        // Location id 1 is matched by no source: the task shows the error toast and still sends
        // refreshobs.
        new ObservationTask(1, ctx, true).execute();
        idle();

        assertEquals("Could not retrieve location data", ShadowToast.getTextOfLatestToast());
        assertEquals("refreshobs", shadowOf(ctx).getBroadcastIntents().get(0).getStringExtra("action"));
    }

    @Test
    public void noNetworkFetchesNothing() {
        // With no active network the update fetches nothing: no column is written and no broadcast
        // is sent.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        initAndUpdate(SYDNEY);

        assertNull(column(SYDNEY, "Temp"));
        assertTrue(shadowOf(ctx).getBroadcastIntents().isEmpty());
    }

    @Test
    public void observationStillRunningAtTimeoutIsCancelled() {
        assertTrue(WidgetHelper.initDatabase(ctx));
        idle();
        List<Runnable> queued = new ArrayList<>();
        // From here on tasks are only queued, so the observation is still pending when the timeout
        // passes.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);

        WeatherUtils.updateStationData(SYDNEY, ctx, false);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Advancing the looper clock by 30 seconds fires the timeout, which closes the progress
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(progress.isShowing());

        // Running the queued tasks only now shows that the observation stores nothing after the
        // timeout, while the forecast task still writes its row.
        for (Runnable r : queued) r.run();
        idle();
        assertNull(column(SYDNEY, "Temp"));
        assertEquals("Light rain", column(SYDNEY, "forecast_0"));
    }

    @Test
    public void windSpeedUnits() {
        // The input is metres per second, rounded to whole units: 10 × 3.6 = 36 km/h, 10 × 1.944 ≈
        // 19 kts, 10 × 2.237 ≈ 22 mph, and mps passes through unchanged.
        String[][] cases = {{"kmh", "36 km/h"}, {"kts", "19 kts"}, {"mph", "22 mph"}, {"mps", "10 mps"}};
        for (String[] c : cases) {
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("WindUnits", c[0]).commit();
            assertEquals(c[1], WeatherUtils.formatWindSpeed("10", ctx));
        }
        // An empty speed gives an empty string rather than a parse failure.
        assertEquals("", WeatherUtils.formatWindSpeed("", ctx));
    }

    @Test
    public void requiresUpdateThreshold() {
        assertTrue(WidgetHelper.initDatabase(ctx));
        // With no last_update stored the station is due; 27 minutes old is not due and 30 minutes
        // old is, so the threshold lies between the two.
        assertTrue(WeatherUtils.requiresUpdate(SYDNEY, ctx));
        long now = System.currentTimeMillis();
        WidgetHelper.saveDefaultLocationSetting(ctx, SYDNEY, "last_update", "" + (now - 27 * 60000L));
        assertFalse(WeatherUtils.requiresUpdate(SYDNEY, ctx));
        WidgetHelper.saveDefaultLocationSetting(ctx, SYDNEY, "last_update", "" + (now - 30 * 60000L));
        assertTrue(WeatherUtils.requiresUpdate(SYDNEY, ctx));
    }

    /**
     * Today at the given hour and minute in the default zone; the seconds and milliseconds stay
     * those of the moment of the call.
     */
    private Calendar at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    private void sun(int rise, int set) {
        // Sun times are stored as epoch-millisecond strings under value index 1, the index isNight
        // reads in these tests.
        WidgetHelper.saveLocationSetting(ctx, SYDNEY, "sunrise", 1, "" + at(rise, 0).getTimeInMillis());
        WidgetHelper.saveLocationSetting(ctx, SYDNEY, "sunset", 1, "" + at(set, 0).getTimeInMillis());
    }

    @Test
    public void isNightFromStoredSunriseAndSunset() {
        assertTrue(WidgetHelper.initDatabase(ctx));
        sun(6, 18);
        // With sunrise at 06:00 and sunset at 18:00, 05:30 is night, noon and 18:00 are day, and
        // 18:01 is night.
        assertTrue(WeatherUtils.isNight(SYDNEY, at(5, 30), ctx));
        assertFalse(WeatherUtils.isNight(SYDNEY, at(12, 0), ctx));
        assertFalse(WeatherUtils.isNight(SYDNEY, at(18, 0), ctx));
        assertTrue(WeatherUtils.isNight(SYDNEY, at(18, 1), ctx));
        // Reversed (sunrise after sunset on the clock, as with a zone shift)
        sun(20, 8);
        // In the reversed case noon lies between the 08:00 sunset and the 20:00 sunrise, so it
        // counts as night, while 21:00 counts as day.
        assertTrue(WeatherUtils.isNight(SYDNEY, at(12, 0), ctx));
        assertFalse(WeatherUtils.isNight(SYDNEY, at(21, 0), ctx));

        // Noon at the station is day on a device set to another zone.
        TimeZone device = TimeZone.getDefault();
        // The device zone becomes UTC while the sun times are built in the station's zone, so
        // isNight must compare them in the calendar's own zone; the finally block restores the
        // default for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Calendar station = Calendar.getInstance(TimeZone.getTimeZone("Australia/Sydney"));
            station.set(Calendar.MINUTE, 0);
            station.set(Calendar.HOUR_OF_DAY, 6);
            WidgetHelper.saveLocationSetting(ctx, SYDNEY, "sunrise", 1, "" + station.getTimeInMillis());
            station.set(Calendar.HOUR_OF_DAY, 18);
            WidgetHelper.saveLocationSetting(ctx, SYDNEY, "sunset", 1, "" + station.getTimeInMillis());
            station.set(Calendar.HOUR_OF_DAY, 12);
            assertFalse(WeatherUtils.isNight(SYDNEY, station, ctx));
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void timeChangedBackdatesLastUpdate() {
        assertTrue(WidgetHelper.initDatabase(ctx));
        long now = System.currentTimeMillis();
        WidgetHelper.saveDefaultLocationSetting(ctx, SYDNEY, "last_update", "" + now);
        assertFalse(WeatherUtils.requiresUpdate(SYDNEY, ctx));
        // as in a process that the broadcast starts: the database is not open yet
        WeatherDatabase.database.close();

        ctx.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle();

        assertTrue(WeatherDatabase.openDatabase(ctx));
        assertTrue(WeatherUtils.requiresUpdate(SYDNEY, ctx));
        long last = ctx.getSharedPreferences("AUW_prefs", 0).getLong("last_update", 0);
        // The receiver sets last_update in AUW_prefs to between 31 and 32 minutes before now,
        // which is past the threshold, so the station is due again.
        assertTrue(last >= now - 32 * 60000L && last < now - 31 * 60000L);
    }

    @Test
    public void stationHistoryOpensBrowserWithEncryptedRequest() throws Exception {
        assertTrue(WidgetHelper.initDatabase(ctx));
        idle();
        WeatherUtils.openStationHistory(SYDNEY, "Sydney Observatory Hill", ctx);

        Intent intent = shadowOf(ctx).getNextStartedActivity();
        assertEquals(Browser.class.getName(), intent.getComponent().getClassName());
        assertEquals("station:" + SYDNEY, intent.getStringExtra("extra"));
        String url = intent.getStringExtra("url");
        String prefix = "http://charts.example/Wws/chart.aspx?r=";
        assertTrue(url.startsWith(prefix));

        // The r parameter is URL-encoded Base64 of DESede CBC ciphertext with PKCS5 padding, made
        // with the key and IV bytes that WidgetHelper exposes.
        byte[] encrypted = Base64.getDecoder().decode(URLDecoder.decode(url.substring(prefix.length()), "UTF-8"));
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(WidgetHelper.keyBytes, "DESede"),
                new IvParameterSpec(WidgetHelper.ivBytes));
        // The plaintext has five '#'-separated fields: four to seven letters from A to X, the
        // location id, the station name, a number and the app_id from AUW_prefs.
        String[] parts = new String(cipher.doFinal(encrypted)).split("#");
        String appId = ctx.getSharedPreferences("AUW_prefs", 0).getString("app_id", "");
        assertTrue(parts[0].matches("[A-X]{4,7}"));
        assertEquals("" + SYDNEY, parts[1]);
        assertEquals("Sydney Observatory Hill", parts[2]);
        // parseDouble throws, and so fails the test, if the fourth field is not a number.
        Double.parseDouble(parts[3]);
        assertEquals(appId, parts[4]);

        // A second request keeps the app_id stored by the first instead of making a new one.
        WeatherUtils.openStationHistory(SYDNEY, "Sydney Observatory Hill", ctx);
        assertEquals(appId, ctx.getSharedPreferences("AUW_prefs", 0).getString("app_id", ""));
    }
}
