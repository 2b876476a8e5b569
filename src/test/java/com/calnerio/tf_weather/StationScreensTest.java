/*
 * Drives the app's screens (Favourites, Main and the unit dialogs) through Robolectric against a
 * local WeatherServer and the bundled database. setUp stores the server URL and version 230 in
 * AUW_prefs and opens the shared database. favourite() and fresh() then write Settings rows that
 * decide which stations are listed and which are due for a fetch. Fetches run on real background
 * threads here, so waitFor() polls the main looper until the screen shows the expected text.
 * started() consumes the recorded start intents until it finds the wanted activity.
 */
package com.calnerio.tf_weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util.WeatherDatabase;
import app.util.WidgetHelper;
import weatherstub.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class StationScreensTest {

    /**
     * The tests rely on the name order of these stations: Brisbane, Melbourne, Perth, Sydney.
     */
    private static final int SYDNEY = 94768, MELBOURNE = 95936, BRISBANE = 94576, PERTH = 94610;

    private Application app;
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new WeatherServer(0);
        app.getSharedPreferences("AUW_prefs", 0).edit()
                .putString("server_url", server.getUrl()).putInt("version", 230).commit();
        WidgetHelper.initDatabase(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void favourite(int... ids) {
        // Favourites lists the stations whose favourite setting is "yes".
        for (int id : ids)
            WidgetHelper.saveDefaultLocationSetting(app, id, "favourite", "yes");
    }

    /** The station counts as just updated, so that no screen fetches it. */
    private void fresh(int... ids) {
        // A last_update of now keeps requiresUpdate false for over 27 minutes (see
        // StationDataTest), far longer than a test runs.
        for (int id : ids)
            WidgetHelper.saveDefaultLocationSetting(app, id, "last_update", "" + System.currentTimeMillis());
    }

    private Main launchMain(String extra, int value) {
        // The extra says what the value is: Favourites.LOC_ID for a station id, or Main.WIDGET_ID
        // for a widget whose row names the station.
        return Robolectric.buildActivity(Main.class, new Intent(app, Main.class).putExtra(extra, value)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of the list row at the position, joined by "|". */
    private static String row(ListView list, int position) {
        // A new row view is built from the adapter instead of reading a laid-out child, so it
        // shows the adapter's current data.
        View v = list.getAdapter().getView(position, null, list);
        return text(v, R.id.txtFavName) + "|" + text(v, R.id.txtFavTemp) + "|" + text(v, R.id.txtFavLoHi);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int count(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list without an adapter counts as empty.
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Lets background tasks and their broadcasts run until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds; the assertion after the loop fails with
        // its message if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The next activity started for the class (skipping others, such as the permission screen). */
    private static Intent started(Activity a, Class<?> cls) {
        Intent intent;
        // Each call removes the intent from the recorded queue, so intents skipped here are gone
        // for later calls.
        while ((intent = shadowOf(a).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName()))
                return intent;
        }
        return null;
    }

    /** A horizontal fling over the station: negative dx right to left (next), positive back. */
    private static void swipe(Main main, float dx) {
        View content = main.findViewById(R.id.llMain);
        long t = SystemClock.uptimeMillis();
        // DOWN, a MOVE halfway and UP within 40 ms at the same height form a fast horizontal fling
        // of dx pixels; the idle afterwards lets the resulting change of station run.
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500 + dx / 2, 300, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500 + dx, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a unit dialog from the menu, picks the unit at the position and closes it with OK. */
    private static void chooseUnit(Main main, int menuId, int position) {
        shadowOf(main).clickMenuItem(menuId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView units = dialog.getListView();
        // The item click selects the unit, the positive button applies it, and the idle lets Main
        // redraw.
        units.performItemClick(units.getAdapter().getView(position, null, units), position, position);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 1: the favourites with their temperatures and forecasts, filled in by the finished
    // updates from the stand-in; a tap opens Main; a station from Search becomes a favourite.
    @Test
    public void failedUpdateIsNotStartedAgainByTheBroadcastItSends() throws Exception {
        favourite(SYDNEY);
        // A server URL where nothing answers makes the update fail; broadcasts are then counted
        // again after about another second (20 rounds of 50 ms) to show that none follows.
        app.getSharedPreferences("AUW_prefs", 0).edit().putString("server_url", "http://127.0.0.1:1").commit();
        Robolectric.buildActivity(Favourites.class).setup();
        waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());

        int sent = shadowOf(app).getBroadcastIntents().size();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void favouritesListUpdateTapAndAdd() throws Exception {
        favourite(SYDNEY, MELBOURNE);
        ActivityController<Favourites> controller = Robolectric.buildActivity(Favourites.class).setup();
        Favourites favourites = controller.get();
        ListView list = favourites.getListView();

        assertEquals(2, count(list));
        // the bundled database holds no observations: the values come with the updates' broadcasts
        waitFor(() -> row(list, 1).equals("Sydney Observatory Hill|22°C|Lo 17°C  Hi 24°C"));
        View sydney = list.getAdapter().getView(1, null, list);
        assertTrue(text(sydney, R.id.txtFavForecast).length() > 0);

        // The tap starts Main with the station's id under Favourites.LOC_ID.
        list.performItemClick(sydney, 1, 1);
        assertEquals(SYDNEY, started(favourites, Main.class).getIntExtra(Favourites.LOC_ID, 0));

        shadowOf(favourites).clickMenuItem(R.id.menuSearch);
        Intent search = started(favourites, locationselect.class);
        assertEquals("Search", search.getStringExtra("Type"));
        // locationselect answers with the chosen station's id as its result code
        shadowOf(favourites).receiveResult(search, BRISBANE, null);
        // Pausing and resuming makes Favourites reload, and the list now has three rows with
        // Brisbane first by name.
        controller.pause().resume();
        assertEquals(3, count(list));
        assertTrue(row(list, 0).startsWith("Brisbane|"));
    }

    // Job 2: Main shows the station and its forecast days; Refresh fetches the new values; the
    // unit dialogs change what is shown; a swipe shows the next favourite.
    @Test
    public void mainShowsRefreshesChangesUnitsAndSwipes() throws Exception {
        favourite(SYDNEY, MELBOURNE);
        fresh(SYDNEY);
        // A stored 30.0 together with a fresh last_update shows that Main draws from the database
        // without fetching: 30°C and no forecast rows.
        ContentValues old = new ContentValues();
        old.put("Temp", 30.0);
        WeatherDatabase.database.update("Stations", old, "loc_id=?", new String[] {"" + SYDNEY});

        Main main = launchMain(Favourites.LOC_ID, SYDNEY);
        ListView forecast = main.findViewById(R.id.lvForecast);
        assertEquals("Sydney Observatory Hill", text(main, R.id.txtStationName));
        assertEquals("30°C", text(main, R.id.txtTemp));
        assertEquals(0, count(forecast));

        shadowOf(main).clickMenuItem(R.id.menuRefresh);
        // Refresh fetches even though the station is fresh, and the fetch is done once 22°C and
        // five forecast days are shown.
        waitFor(() -> text(main, R.id.txtTemp).equals("22°C") && count(forecast) == 5);
        // 5.1 m/s × 3.6 = 18.36 shows as 18 km/h, and the gust of 8.2 × 3.6 = 29.52 shows as 30
        // km/h, so values are rounded; 1015.2 hPa shows as 1015.
        assertEquals("Wind SE 18 km/h", text(main, R.id.txtWind));
        assertEquals("Gust 30 km/h", text(main, R.id.txtGust));
        assertEquals("Pressure 1015 hPa", text(main, R.id.txtPressure));
        assertEquals("Humidity 65%", text(main, R.id.txtHumidity));
        assertEquals("Lo 17°C  Hi 24°C", text(main, R.id.txtLoHi));
        assertTrue(text(main, R.id.txtObsTime).startsWith("Observed "));
        View day = forecast.getAdapter().getView(0, null, forecast);
        assertEquals("26°", text(day, R.id.txtFcMax).trim());

        // Temperature unit 1 is Fahrenheit: 21.6 × 9/5 + 32 = 70.88 gives 71°F, and the day's 26°
        // maximum becomes 26 × 9/5 + 32 = 78.8, shown as 79°.
        chooseUnit(main, R.id.menuTempUnits, 1);
        assertEquals("71°F", text(main, R.id.txtTemp));
        assertEquals("79°", text(forecast.getAdapter().getView(0, null, forecast), R.id.txtFcMax).trim());
        // Wind unit 1 is knots: 5.1 m/s × 1.944 ≈ 9.9 gives 10 kts.
        chooseUnit(main, R.id.menuWindUnits, 1);
        assertEquals("Wind SE 10 kts", text(main, R.id.txtWind));

        // Sydney is the last favourite (by name): the next one wraps to the first, which is due
        swipe(main, -300);
        assertEquals(MELBOURNE, main.stationId);
        assertEquals("Melbourne Olympic Park", text(main, R.id.txtStationName));
        // Melbourne was not marked fresh, so the swipe also starts its fetch, and its pressure
        // shows once the fetch arrives.
        waitFor(() -> text(main, R.id.txtPressure).equals("Pressure 1010 hPa"));
    }

    @Test
    public void forecastArrivingAfterTheObservationRedrawsToday() {
        fresh(SYDNEY);
        Main main = launchMain(Favourites.LOC_ID, SYDNEY);
        // Sydney has no forecast yet, so the Lo/Hi line is empty.
        assertEquals("", text(main, R.id.txtLoHi));

        ContentValues forecast = new ContentValues();
        forecast.put("forecast_0", "Overcast clouds");
        forecast.put("min_0", 11);
        forecast.put("max_0", 18);
        WeatherDatabase.database.update("Stations", forecast, "loc_id=?", new String[] {"" + SYDNEY});
        // A refreshforecast broadcast with Main's class name as its action makes Main reread the
        // row and redraw today's text and Lo/Hi.
        app.sendBroadcast(new Intent(Main.class.getName()).putExtra("action", "refreshforecast"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Overcast clouds", text(main, R.id.txtForecast));
        assertEquals("Lo 11°C  Hi 18°C", text(main, R.id.txtLoHi));
    }

    @Test
    public void startupPreferenceOpensTheDefaultStationFromTheLauncher() {
        // obs_loc_id in AUW_prefs names the default station; with startup set to "station", a
        // launcher start of Favourites goes on to Main for that station.
        app.getSharedPreferences("AUW_prefs", 0).edit().putInt("obs_loc_id", MELBOURNE).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("startup", "station").commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, Favourites.class);

        Favourites favourites = Robolectric.buildActivity(Favourites.class, launcher).setup().get();
        assertEquals(MELBOURNE, started(favourites, Main.class).getIntExtra(Favourites.LOC_ID, 0));

        // not from Main's own "Favourites" item (no launcher intent), nor with the favourites
        // as the startup screen
        favourites = Robolectric.buildActivity(Favourites.class).setup().get();
        assertNull(started(favourites, Main.class));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("startup", "favourites").commit();
        favourites = Robolectric.buildActivity(Favourites.class, launcher).setup().get();
        assertNull(started(favourites, Main.class));
    }

    @Test
    public void widgetAndNotificationStartsOpenTheirStation() {
        fresh(BRISBANE, MELBOURNE);
        // An intent that carries LOC_ID, as one from a notification does, makes Favourites start
        // Main for that station.
        Intent fromNotification = new Intent(app, Favourites.class).putExtra(Favourites.LOC_ID, BRISBANE);
        Favourites favourites = Robolectric.buildActivity(Favourites.class, fromNotification).setup().get();
        assertEquals(BRISBANE, started(favourites, Main.class).getIntExtra(Favourites.LOC_ID, 0));

        // Widget 42 is registered for MELBOURNE, and Main started with WIDGET_ID takes its station
        // from that widget's row.
        WidgetHelper.addWidgetInfo(app, 42, MELBOURNE, "4x1", 0, 0, false, 0, true);
        Main main = launchMain(Main.WIDGET_ID, 42);
        assertEquals(MELBOURNE, main.stationId);
        assertEquals("Melbourne Olympic Park", text(main, R.id.txtStationName));
    }

    @Test
    public void swipeWrapsAtBothEndsOfTheFavourites() {
        favourite(SYDNEY, MELBOURNE, PERTH);
        fresh(SYDNEY, MELBOURNE, PERTH, BRISBANE);
        // by name: Melbourne, Perth, Sydney
        Main main = launchMain(Favourites.LOC_ID, MELBOURNE);
        // Positive dx goes back: from Melbourne, the first, it wraps to Sydney, the last; negative
        // dx then returns to Melbourne and goes on to Perth.
        swipe(main, 300);
        assertEquals(SYDNEY, main.stationId);
        swipe(main, -300);
        assertEquals(MELBOURNE, main.stationId);
        swipe(main, -300);
        assertEquals(PERTH, main.stationId);

        // from a station that is no favourite: forward gives the first, back the last
        main = launchMain(Favourites.LOC_ID, BRISBANE);
        swipe(main, -300);
        assertEquals(MELBOURNE, main.stationId);
        // A new Main is launched for the second direction because the first swipe moved away from
        // Brisbane.
        main = launchMain(Favourites.LOC_ID, BRISBANE);
        swipe(main, 300);
        assertEquals(SYDNEY, main.stationId);
    }
}
