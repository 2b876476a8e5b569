/*
 * Checks what LocationManagerImpl reports to its listener in each situation the platform can
 * produce, using Robolectric's shadow location service. Every callback is recorded in order as a
 * string, so each test can compare the full sequence. The tests cover last-known and live fixes,
 * the effect of pause and resume, providers that are switched off followed by a return from the
 * settings screen, and the three possible answers to a runtime permission request. Both the app's
 * Play services configuration and a provider-only fallback configuration are used.
 */
package locationmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import location.LocationUpdateListener;
import locationconfig.ConfigurationBuilder;
import locationconfig.LocationConfigFactory;
import locationconfig.LocationConfiguration;
import locationconfig.ProviderConfigBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

  /**
   * Callbacks are recorded as strings in arrival order; a fix becomes "lat,lon" from double
   * concatenation, for example -27.5 and 153.0 become "-27.5,153.0".
   */
  private final List<String> events = new ArrayList<>();
  private final LocationUpdateListener listener = new LocationUpdateListener() {
    public void onLocationChanged(Location l) { events.add(l.getLatitude() + "," + l.getLongitude()); }
    public void onLocationAvailable(boolean available) { events.add("available " + available); }
    public void onLocationError(int error) { events.add("error " + error); }
    public void onLocationStatus(int status) { events.add("status " + status); }
  };
  private Application app;
  private ShadowLocationManager shadowLocations;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    shadowLocations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
  }

  private static Location at(double lat, double lon) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(lat);
    location.setLongitude(lon);
    // Stamped with the current time so the fix counts as recent.
    location.setTime(System.currentTimeMillis());
    return location;
  }

  /** No services config: the fallback (platform) provider. */
  private static LocationConfiguration fallbackConfig() {
    return new ConfigurationBuilder().setProviderConfig(new ProviderConfigBuilder().build()).build();
  }

  private void idle() {
    // Location callbacks reach the listener through the main looper, so events are checked only
    // after it has been drained.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void deliversLastKnownThenUpdatesUntilPaused() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    shadowLocations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(-27.5, 153.0));

    // The app's own configuration: Play services, which this host lacks (a resolvable error).
    LocationManagerImpl manager = new LocationManagerBuilder(app)
        .setConfiguration(LocationConfigFactory.createConfiguration("", "")).setListener(listener).build();
    shadowLocations.simulateLocation(at(-31.9, 116.0));
    idle();
    // The last known fix comes first, then error 1 because Play services cannot be used, and then
    // the live GPS fix, so the manager falls back to the platform provider.
    assertEquals(Arrays.asList("-27.5,153.0", "error 1", "-31.9,116.0"), events);

    // The fix simulated while paused must not reach the listener; after resume the next one
    // becomes the fourth event, and the size check confirms nothing else arrived.
    manager.onPause();
    shadowLocations.simulateLocation(at(-37.8, 145.0));
    idle();
    manager.onResume();
    shadowLocations.simulateLocation(at(-33.9, 151.2));
    idle();
    assertEquals("-33.9,151.2", events.get(3));
    assertEquals(4, events.size());
  }

  @Test
  public void fallbackAvailableStopsTheUpdates() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    shadowLocations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(-27.5, 153.0));

    new LocationManagerBuilder(app).setConfiguration(fallbackConfig()).setListener(listener).build();
    shadowLocations.simulateLocation(at(-31.9, 116.0));
    idle();
    // With the fallback configuration, "available true" follows the last known fix and the
    // simulated -31.9 fix is never delivered, so the updates stop at that point.
    assertEquals(Arrays.asList("-27.5,153.0", "available true"), events);
  }

  @Test
  public void providersOffReportErrorAndStatusThenSettingsResume() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    shadowLocations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    shadowLocations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    LocationManagerImpl manager = new LocationManagerBuilder(app).setActivity(activity)
        .setConfiguration(fallbackConfig()).setListener(listener).build();
    // With both providers off, error 1 and status 2 are reported during build, before any fix, and
    // the activity is sent to the location settings.
    assertEquals(Arrays.asList("error 1", "status 2"), events);

    // The user is sent to the location settings; a provider switched on there is used.
    ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());
    shadowLocations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowLocations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(-27.5, 153.0));
    // Even with RESULT_CANCELED the manager checks the providers again, finds GPS enabled and
    // delivers its last known fix as the third event.
    manager.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
    assertEquals("-27.5,153.0", events.get(2));
  }

  @Test
  public void playServicesAskForPermissionAndHandleEachAnswer() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // One expected sequence per answer: granted, denied, and a result with an empty array.
    String[][] expected = {{"error 1"}, {"available false"}, {"status 2"}};
    for (int answer = 0; answer < 3; answer++) {
      events.clear();
      LocationManagerImpl manager = new LocationManagerBuilder(app).setActivity(activity)
          .setConfiguration(LocationConfigFactory.createConfiguration("", "")).setListener(listener).build();
      ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
      assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
          Arrays.asList(request.requestedPermissions));
      // Nothing is reported until the permission answer arrives.
      assertEquals(new ArrayList<String>(), events);

      // granted, denied, interrupted (no results)
      if (answer == 0) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
      }
      // 0 is PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED; answer 0 grants only
      // coarse, yet ends in error 1 because Play services are still missing.
      int[] results = answer == 2 ? new int[0] : new int[] {answer == 0 ? 0 : -1, -1};
      manager.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
      assertEquals(Arrays.asList(expected[answer]), events);
      // Coarse is revoked so the next round starts without it; because the same activity is
      // reused, getLastRequestedPermission returns this round's request.
      shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }
  }
}
