/*
 * Checks how WeatherService draws the home-screen widgets from the Stations table, and how the
 * providers, click intents, Ticker and the boot broadcast start and stop that work. setUp fills
 * Sydney's row with fixed values. Each widget() call binds a provider in Robolectric's widget host
 * and writes the app's own widget row with its size, station and colour codes. AsyncTasks run on
 * one real background thread, so drain() and awaitStartedService() wait on it. HostShadow makes
 * partial updates reach the hosted views, so texts and images can be read back.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.util.WeatherDatabase;
import app.util.WidgetHelper;
import weatherstub.WeatherServer;

/**
 * The Config line registers HostShadow for every test in the class, so all AppWidgetManager calls
 * go through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetServiceTest.HostShadow.class)
public class WidgetServiceTest {

    /** Robolectric drops partial updates; apply them to the widget's view as a host does. */
    @Implements(AppWidgetManager.class)
    public static class HostShadow extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int id, RemoteViews views) {
            // reapply writes the partial RemoteViews onto the view already hosted for the id and
            // leaves the views it does not touch as they were.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
        }
    }

    static final int SYDNEY = 94768;
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager host;
    /**
     * A single thread runs tasks in submission order, which drain() relies on.
     */
    private final ExecutorService tasks = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() {
        app.getSharedPreferences("AUW_prefs", 0).edit().putInt("version", 230).commit();
        WidgetHelper.initDatabase(app);
        host = shadowOf(AppWidgetManager.getInstance(app));
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // All values are strings, and every drawing test uses this row unless it overwrites
        // columns.
        station(SYDNEY, "Temp", "21.4", "min_0", "12", "max_0", "25", "forecast_0", "Rain", "Speed", "5",
                "Pressure", "1015", "forecast_1", "Sunny", "min_1", "10", "max_1", "20", "forecast_2", "Rain");
    }

    @After
    public void tearDown() {
        tasks.shutdownNow();
    }

    static void station(int loc, String... columnValues) {
        ContentValues values = new ContentValues();
        // The arguments alternate column and value; a null value sets the column to NULL.
        for (int i = 0; i < columnValues.length; i += 2) values.put(columnValues[i], columnValues[i + 1]);
        WeatherDatabase.database.update("Stations", values, "loc_id=?", new String[] { "" + loc });
    }

    private int widget(Class<? extends AppWidgetProvider> provider, int id, String size, int loc, int text, int back, boolean sbTemp) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        // The host needs the bound provider to create a view for the id, and the app reads size,
        // station and colour codes from its own widget row.
        host.addBoundWidget(id, info);
        WidgetHelper.addWidgetInfo(app, id, loc, size, text, back, sbTemp, 0, true);
        return id;
    }

    private ServiceController<WeatherService> draw(boolean online, int... ids) {
        // Offline draws come from the database alone, and the tests read them right after
        // startCommand without draining.
        if (!online) shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The ids travel in the widgetIds extra, the same extra the providers and the boot
        // broadcast put on their service intents.
        return Robolectric.buildService(WeatherService.class,
                new Intent().putExtra("com.calnerio.tf_weather.widgetIds", ids)).create().startCommand(0, 1);
    }

    private View view(int widgetId, int viewId) {
        return host.getViewFor(widgetId).findViewById(viewId);
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    private int image(int widgetId, int viewId) {
        // The resource id recorded when the drawable was created shows which image the widget set.
        return shadowOf(((ImageView) view(widgetId, viewId)).getDrawable()).getCreatedFromResId();
    }

    /** Runs the queued background work and what it posts back, until both are quiet. */
    private void drain() throws Exception {
        // In each of three rounds, an empty task submitted to the single thread returns only after
        // all earlier work, and the idle then runs what that work posted, which may queue more.
        for (int i = 0; i < 3; i++) {
            tasks.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent awaitStartedService(Class<?> service) throws InterruptedException {
        // Polls for about five seconds, because the start need not have happened yet when the
        // caller returns.
        for (int i = 0; i < 100; i++) {
            for (Intent started : shadowOf(app).getAllStartedServices())
                if (started.getComponent() != null && started.getComponent().getClassName().equals(service.getName())) return started;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void serviceDrawsEachSizeFromTheDatabase() {
        int small = widget(WeatherWidget.class, 11, "2x1", SYDNEY, 0, 0, false);
        int wide = widget(Widget4x1.class, 12, "4x1", SYDNEY, 0, 0, false);
        int big = widget(Widget4x2.class, 13, "4x2", SYDNEY, 0, 0, false);
        ServiceController<WeatherService> service = draw(false, small, wide, big);

        assertEquals("Sydney Observatory Hill", text(small, R.id.txtWWStation));
        // Temp 21.4 is shown as 21°C, and the wide widget shows Speed 5 m/s × 3.6 = 18 km/h.
        assertEquals("21°C", text(small, R.id.txtWWTemp));
        assertEquals("Lo 12°C Hi 25°C", text(small, R.id.txtWWMinMax));
        assertEquals(R.drawable.rain, image(small, R.id.imgWWSymbol));
        assertEquals("12°C", text(wide, R.id.txtWWmin));
        assertEquals("25°C", text(wide, R.id.txtWWmax));
        assertEquals("18 km/h  1015hPa", text(wide, R.id.txtWWwindpres));
        assertEquals("20°", text(wide, R.id.txtMax1));
        assertEquals(R.drawable.sunny, image(wide, R.id.imgDay1));
        // The 4x2 shows its degrees without a unit letter.
        assertEquals("21°", text(big, R.id.txtWWTemp));
        assertEquals("12°", text(big, R.id.txtWWmin));
        assertEquals("Rain", text(big, R.id.txtWWforecast));
        assertTrue(text(big, R.id.txtWWhour).matches("\\d\\d?"));

        // A click on the 4x2 opens Favourites with the station under the loc_id extra, and by this
        // point Ticker has also been started.
        view(big, R.id.relativeLayout1).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Favourites.class.getName(), opened.getComponent().getClassName());
        assertEquals(SYDNEY, opened.getIntExtra("com.calnerio.tf_weather.loc_id", 0));
        assertNotNull(shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(Ticker.class.getName())).findFirst().orElse(null));
        // no widget shows the status bar temperature: notification 123 goes and the service stops
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void backgroundAndTextColourCodesOfThe2x1() {
        int[][] cases = { // text code, background code, expected colour, expected background
                { 1, 3, Color.BLACK, R.drawable.au_weather_widget_grey },
                { 9, 7, Color.rgb(255, 243, 156), R.drawable.au_weather_widget_trans2 },
                { 0, 0, Color.WHITE, R.drawable.blank },
                { 10, 8, Color.WHITE, R.drawable.blank } };
        // Each case gets its own widget id from 20 up; the codes 10 and 8 give the same white text
        // and blank background as the codes 0.
        for (int i = 0; i < cases.length; i++) {
            int id = widget(WeatherWidget.class, 20 + i, "2x1", SYDNEY, cases[i][0], cases[i][1], false);
            draw(false, id);
            assertEquals("text code " + cases[i][0], cases[i][2], ((TextView) view(id, R.id.txtWWTemp)).getCurrentTextColor());
            assertEquals("background code " + cases[i][1], cases[i][3], image(id, R.id.imgWidgetBackground));
        }
    }

    @Test
    public void forecastRowsWithoutDataAreHidden() {
        int id = widget(Widget4x1.class, 14, "4x1", SYDNEY, 0, 0, false);
        draw(false, id);
        // Day 2 has forecast text and day 3 has none, so only day 3 is hidden; clearing days 1 and
        // 2 and drawing again hides day 1 as well.
        assertEquals(View.VISIBLE, view(id, R.id.rlDay2).getVisibility());
        assertEquals(View.GONE, view(id, R.id.rlDay3).getVisibility());

        station(SYDNEY, "forecast_1", null, "forecast_2", null);
        draw(false, id);
        assertEquals(View.GONE, view(id, R.id.rlDay1).getVisibility());
    }

    @Test
    public void widgetOnLocationZeroFollowsNearestStationAndDueStationsAreUpdated() throws Exception {
        WeatherServer server = new WeatherServer(0);
        try {
            app.getSharedPreferences("AUW_prefs", 0).edit().putString("server_url", server.getUrl()).commit();
            // With location permission granted, the widget on location 0 is drawn with the station
            // the service resolves, which this test expects to be Sydney.
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION);
            station(SYDNEY, "Temp", null);
            int id = widget(WeatherWidget.class, 15, "2x1", 0, 0, 0, false);
            draw(true, id);
            assertEquals("Sydney Observatory Hill", text(id, R.id.txtWWStation));
            // drain() waits for the fetch of the due station and for what it posts; afterwards the
            // second entry of the station summary is filled.
            drain();
            assertNotNull(WeatherUtils.getStationSummary(SYDNEY, app)[1]);
            assertFalse(WeatherUtils.getStationSummary(SYDNEY, app)[1].isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void statusBarWidgetKeepsServiceAndPostsNotification() {
        int id = widget(WeatherWidget.class, 16, "2x1", SYDNEY, 0, 0, true);
        ServiceController<WeatherService> service = draw(false, id);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A widget with the status-bar flag set gets notification 123 and keeps the service
        // running.
        assertNotNull(shadowOf(manager).getNotification(123));
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void providersStartUpdatesAndDeleteRows() throws Exception {
        WidgetHelper.addWidgetInfo(app, 17, SYDNEY, "2x1", 0, 0, true, 0, true);
        WeatherWidget provider = new WeatherWidget();
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 17 }));
        // The start is awaited by polling, because it need not have happened by the time onReceive
        // returns.
        Intent update = awaitStartedService(WeatherService.class);
        assertArrayEquals(new int[] { 17 }, update.getIntArrayExtra("com.calnerio.tf_weather.widgetIds"));
        shadowOf(app).getNextStoppedService(); // the restart stops the service first

        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertNull(shadowOf(app).getNextStoppedService()); // a widget row remains

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(123, new Notification());
        // Deleting widget 17, the one with the status-bar flag, removes its row and cancels
        // notification 123.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 17));
        assertFalse(WidgetHelper.widgetExists(17, app));
        assertNull(shadowOf(manager).getNotification(123));

        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // With no widget row left, DISABLED stops WeatherService.
        assertEquals(WeatherService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void clickOnEachWidgetOpensMain() {
        // The system hands each click to a new provider instance.
        AppWidgetProvider[] clicked = { new WeatherWidget(), new Widget4x1(), new Widget4x2(), new Widget4x2c() };
        for (int i = 0; i < clicked.length; i++) {
            int id = widget(clicked[i].getClass(), 51 + i, "4x1", SYDNEY, 0, 0, false);
            // The click intent's action is the widget id as text, with the id also in the extra,
            // and the provider starts Main with it under widgetId.
            clicked[i].onReceive(app, new Intent("" + id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
            Intent main = shadowOf(app).getNextStartedActivity();
            assertEquals(Main.class.getName(), main.getComponent().getClassName());
            assertEquals(id, main.getIntExtra("com.calnerio.tf_weather.widgetId", 0));
        }
    }

    @Test
    public void tickerDrawsTheClockOnClockWidgetsOnly() {
        int clock = widget(Widget4x2c.class, 31, "4x2c", SYDNEY, 0, 0, false);
        int other = widget(Widget4x2.class, 32, "4x2", SYDNEY, 0, 0, false);
        draw(false, clock, other);
        TextView clockHour = (TextView) view(clock, R.id.txtWWhour);
        TextView otherHour = (TextView) view(other, R.id.txtWWhour);
        // Both hour fields are blanked, so any text found afterwards was written by Ticker, and
        // only the clock widget should get it.
        clockHour.setText("");
        otherHour.setText("");

        // Creating Ticker draws the clock at once, and the loop below shows it redraws on
        // TIME_TICK and SCREEN_ON.
        Robolectric.buildService(Ticker.class).create();
        assertTrue(clockHour.getText().toString().matches("\\d\\d?"));
        assertTrue(((TextView) view(clock, R.id.txtWWminute)).getText().toString().matches("\\d\\d"));
        assertEquals("", otherHour.getText().toString());

        for (String action : new String[] { Intent.ACTION_TIME_TICK, Intent.ACTION_SCREEN_ON }) {
            clockHour.setText("");
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(action, clockHour.getText().toString().matches("\\d\\d?"));
        }
    }

    @Test
    public void bootStartsTickerAndBackgroundUpdate() throws Exception {
        WidgetHelper.addWidgetInfo(app, 41, SYDNEY, "2x1", 0, 0, false, 0, true);
        // BOOT_COMPLETED starts Ticker and a WeatherService update whose widgetIds hold the stored
        // widget rows, here only 41.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(awaitStartedService(Ticker.class));
        Intent update = awaitStartedService(WeatherService.class);
        assertArrayEquals(new int[] { 41 }, update.getIntArrayExtra("com.calnerio.tf_weather.widgetIds"));
    }
}
