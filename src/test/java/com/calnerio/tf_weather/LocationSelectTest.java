/*
 * Exercises the locationselect screen's search and nearby modes against a stub weather server, and
 * against a local server that answers with an HTML error page. setUp points server_url at the stub
 * and makes AsyncTask background work run inline on the test thread, so search only needs to idle
 * the main looper for results to reach the list. open launches the screen with one extra plus a
 * Type, row reads a field of one list entry as text, and stationRows counts Stations rows for a
 * loc_id to check that choosing a result adds a station at most once.
 */
package com.calnerio.tf_weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.util.WeatherDatabase;
import app.util.WidgetHelper;
import weatherstub.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class LocationSelectTest {

    private Application app;
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new WeatherServer(0);
        pointAt(server.getUrl());
        // the tasks' background work runs on the test thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void pointAt(String url) {
        // Must run before open, since the screen's requests go to whatever server_url holds when
        // they start.
        app.getSharedPreferences("AUW_prefs", 0).edit().putString("server_url", url).commit();
    }

    /**
     * The tests pass State as "" for a search screen or "nearby" for the nearby list, with Type
     * "Search" or "Favourite".
     */
    private static locationselect open(String extra, String value, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), locationselect.class)
                .putExtra(extra, value).putExtra("Type", type);
        return Robolectric.buildActivity(locationselect.class, intent).setup().get();
    }

    private static void search(locationselect s, String text) {
        s.searchBox.setText(text);
        s.searchButton.performClick();
        // Idling delivers the task's result to the main thread, where the list adapter or a toast
        // is set.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String row(locationselect s, int position, String key) {
        // Each list item is a map; the tests read its displayname and coordinates entries.
        return ((Map<?, ?>) s.getListAdapter().getItem(position)).get(key).toString();
    }

    private int stationRows(String locId) {
        // Opened here too because a test may count rows before anything else has opened the
        // database.
        WeatherDatabase.openDatabase(app);
        Cursor c = WeatherDatabase.database.query("Stations", new String[] {"STATION_NAME", "Lat"}, "loc_id=?",
                new String[] {locId}, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void searchListsMatchesAndChoosingAddsNewStation() {
        WeatherDatabase.openDatabase(app);
        // London is removed first so that choosing it must insert a row, and a count of 1
        // afterwards proves exactly one was added.
        WeatherDatabase.database.delete("Stations", "loc_id=?", new String[] {"2643743"});

        locationselect s = open("State", "", "Search");
        assertEquals(View.VISIBLE, s.searchLayout.getVisibility());
        // Text of spaces alone counts as empty: a toast, and no adapter is set.
        search(s, "  ");
        assertEquals("Enter search text", ShadowToast.getTextOfLatestToast());
        assertNull(s.getListAdapter());

        search(s, "London");
        assertEquals(1, s.getListAdapter().getCount());
        assertEquals("London, GB", row(s, 0, "displayname"));
        assertEquals("Lat:51.51 Lon:-0.13", row(s, 0, "coordinates"));

        // Choosing an entry finishes the screen with the station's loc_id as the result code, here
        // 2643743.
        s.getListView().performItemClick(null, 0, 0);
        assertTrue(s.isFinishing());
        assertEquals(2643743, shadowOf(s).getResultCode());
        assertEquals(1, stationRows("2643743"));

        // a station already known is returned without a second row
        locationselect again = open("State", "", "Search");
        search(again, "Sydney");
        again.getListView().performItemClick(null, 0, 0);
        assertEquals(94768, shadowOf(again).getResultCode());
        assertEquals(1, stationRows("94768"));
    }

    @Test
    public void nearbyListsTheNearestStationsFirst() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        WidgetHelper.initDatabase(app);
        WidgetHelper.saveDoublePref("lat", -31.95, app);
        // The nearby list is ordered by distance from this stored position: Perth Airport first,
        // Melbourne Olympic Park second.
        WidgetHelper.saveDoublePref("lon", 115.86, app);

        locationselect s = open("State", "nearby", "Favourite");
        // A further idle delivers the nearby results whose loading began during setup.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Perth Airport, AU", row(s, 0, "displayname"));
        assertEquals("Melbourne Olympic Park, AU", row(s, 1, "displayname"));
        // Nothing was chosen, yet the result is already -1, Activity.RESULT_OK.
        assertEquals(-1, shadowOf(s).getResultCode());
    }

    @Test
    public void replyThatIsNotJsonShowsErrorToast() throws Exception {
        // Port 0 on the loopback address lets the system pick a free port, read back below for the
        // URL.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            byte[] body = "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8);
            // A 503 with an HTML body, so the reply cannot be parsed as JSON.
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            pointAt("http://127.0.0.1:" + broken.getAddress().getPort());
            locationselect s = open("State", "", "Search");
            search(s, "London");
            // A search reply that fails shows the same toast text as the nearby path, and no
            // adapter is set.
            assertEquals("Could not retrieve nearby locations", ShadowToast.getTextOfLatestToast());
            assertNull(s.getListAdapter());
        } finally {
            broken.stop(0);
        }
    }
}
