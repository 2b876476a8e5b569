/*
 * Tests how Favourites puts the nearest station before the favourites when location permission is
 * granted, and shows the favourites alone when it is denied. setUp stores 95936 as a favourite
 * default station, gives the shadow LocationManager a GPS fix at the Brisbane coordinates and
 * fully starts Favourites, whose resume starts a permission request; answerPermissionRequest
 * completes that request through TedPermissionActivity. stationsShown reads the loc_id of each
 * entry in Favourites.rows, and nearbyOffered builds a fresh options menu to see whether Nearby is
 * visible. tearDown ends the activity's lifecycle before it stops the stub server.
 */
package com.calnerio.tf_weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;

import app.location.LocationHelper;
import app.util.WidgetHelper;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.gun0912.tedpermission.TedPermissionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import weatherstub.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class FavouritesLocationTest {

    /**
     * Order matters: answerPermissionRequest compares it, as a list, with the permissions the
     * request carries.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /** Google Play services as a device that has them reports them (this host has none). */
    @Implements(GoogleApiAvailabilityLight.class)
    public static class ShadowPlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minVersion) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherServer server;
    private ActivityController<Favourites> controller;

    @Before
    public void setUp() throws Exception {
        server = new WeatherServer(0);
        app.getSharedPreferences("AUW_prefs", 0).edit().putString("server_url", server.getUrl()).commit();
        WidgetHelper.initDatabase(app);
        // This favourite is the only station shown before any permission is answered.
        WidgetHelper.saveDefaultLocationSetting(app, 95936, "favourite", "yes");

        // The device is in Brisbane.
        Location brisbane = new Location(LocationManager.GPS_PROVIDER);
        brisbane.setLatitude(-27.47);
        brisbane.setLongitude(153.02);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, brisbane);

        // setup() runs create, start and resume, so the permission request has already been
        // started when each test begins.
        controller = Robolectric.buildActivity(Favourites.class).setup();
    }

    @After
    public void tearDown() {
        // The activity is taken through pause, stop and destroy before the server it may be
        // calling stops.
        controller.pause().stop().destroy();
        server.stop();
    }

    private List<Object> stationsShown() {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> row : controller.get().rows) {
            ids.add(row.get("loc_id"));
        }
        return ids;
    }

    /** Whether the options menu, as it is shown now, offers Nearby locations. */
    private boolean nearbyOffered() {
        // A new RoboMenu on each call, so visibility reflects the current state rather than an
        // earlier menu.
        Menu menu = new RoboMenu(controller.get());
        controller.get().onCreateOptionsMenu(menu);
        controller.get().onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.menuNearby).isVisible();
    }

    /** Answers the permission request that Favourites started on resume. */
    private void answerPermissionRequest(boolean grant) {
        // Asserting the permissions extra catches the case where some other activity was started
        // first.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Arrays.asList(LOCATION), Arrays.asList(intent.getStringArrayExtra("permissions")));
        TedPermissionActivity activity = Robolectric.buildActivity(TedPermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            // Granted in the shadow application before the result is delivered, so code that
            // checks the permission after the callback sees it granted.
            shadowOf(app).grantPermissions(LOCATION);
        }
        // One result per permission; 0 is PackageManager.PERMISSION_GRANTED and -1
        // PERMISSION_DENIED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {grant ? 0 : -1, grant ? 0 : -1});
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void grantedLocationPutsTheNearestStationFirst() {
        assertEquals(Arrays.asList((Object) 95936), stationsShown());

        answerPermissionRequest(true);

        // After granting, 94576 is found for the Brisbane fix and shown before favourite 95936.
        assertEquals(Arrays.asList((Object) 94576, 95936), stationsShown());
        // The location that findNearestStationId used is the one the app keeps.
        assertEquals(-27.47, LocationHelper.getLastLocation(app).getLatitude(), 1e-9);
        assertFalse(LocationHelper.isDefaultLocation(LocationHelper.getLastLocation(app)));
        assertTrue(nearbyOffered());
    }

    @Test
    public void nearestStationUsesAnEnabledProvidersFixWhenALaterOneHasNone() {
        shadowOf(app).grantPermissions(LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The Brisbane fix set in setUp is moved from GPS to the enabled "fused" provider, and
        // network is then enabled with no fix, so the lookup must keep the fused fix rather than
        // give up at a later provider with none; the answer matches the granted case, 94576.
        Location brisbane = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(manager).setProviderEnabled("fused", true);
        shadowOf(manager).setLastKnownLocation("fused", brisbane);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        assertEquals(94576, WidgetHelper.findNearestStationId(app));
    }

    @Test
    public void deniedLocationShowsTheFavouritesAlone() {
        answerPermissionRequest(false);

        // After denial usesLocation is false, and the resume below starts no new permission
        // request.
        assertFalse(controller.get().usesLocation);
        // Cleared first, so a null next activity afterwards proves the resume started nothing.
        shadowOf(app).clearNextStartedActivities();
        controller.pause().resume();
        assertEquals(Arrays.asList((Object) 95936), stationsShown());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // with no known location, Nearby would end in an empty list
        assertFalse(nearbyOffered());
        // With no fix taken, the stored last location is still the default one.
        assertTrue(LocationHelper.isDefaultLocation(LocationHelper.getLastLocation(app)));
    }
}
