/*
 * Checks the TedPermission request flow from its builder through TedPermissionActivity to the
 * listener. request() captures the activity intent that start() sends from the application and
 * builds that activity, because Robolectric does not launch it by itself. The tests cover the case
 * where everything is already granted, which gives onGranted and records first-request flags, a
 * partial grant, where only the missing permission is requested and then reported as denied, and
 * invalid builders, which fail before any activity starts.
 */
package permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.gun0912.tedpermission.TedPermissionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

  private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
  private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

  private final Application app = RuntimeEnvironment.getApplication();
  private final List<String> outcome = new ArrayList<>();
  private final PermissionListener listener = new PermissionListener() {
    public void onGranted() { outcome.add("granted"); }
    // The denied permissions appear in List.toString form, for example
    // "[android.permission.ACCESS_FINE_LOCATION]".
    public void onDenied(List<String> denied) { outcome.add("denied " + denied); }
  };

  /** Starts the request and the activity it asks for, as Android would. */
  private TedPermissionActivity request() {
    TedPermission.create(app).setPermissionListener(listener).setPermissions(COARSE, FINE).start();
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(TedPermissionActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(TedPermissionActivity.class, intent).setup().get();
  }

  @Test
  public void grantedPermissionsGiveOnGrantedAndWriteTheFirstRequestFlags() {
    // With both permissions already granted, the activity reports onGranted and finishes without
    // asking the user.
    shadowOf(app).grantPermissions(COARSE, FINE);
    TedPermissionActivity activity = request();

    assertEquals(Arrays.asList("granted"), outcome);
    assertTrue(activity.isFinishing());
    SharedPreferences prefs = app.getSharedPreferences("PREFS_NAME_PERMISSION", Context.MODE_PRIVATE);
    // getBoolean defaults to true here, so false proves that a flag was written for each
    // permission.
    assertFalse(prefs.getBoolean("IS_FIRST_REQUEST_" + COARSE, true));
    assertFalse(prefs.getBoolean("IS_FIRST_REQUEST_" + FINE, true));
  }

  @Test
  public void deniedPermissionIsRequestedAndReportedToOnDenied() {
    shadowOf(app).grantPermissions(COARSE);
    TedPermissionActivity activity = request();

    ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
    // Only FINE is missing, so the request asks for FINE alone and the listener hears nothing
    // until the answer arrives.
    assertEquals(Arrays.asList(FINE), Arrays.asList(asked.requestedPermissions));
    assertEquals(new ArrayList<String>(), outcome);

    shadowOf(app).denyPermissions(FINE);
    // -1 is PackageManager.PERMISSION_DENIED.
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1});
    assertEquals(Arrays.asList("denied [" + FINE + "]"), outcome);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void noPermissionsOrNoListenerFailsBeforeAnyRequest() {
    // An empty permission list or a missing listener throws in start(), and no activity is
    // started.
    assertThrows(IllegalArgumentException.class,
        () -> TedPermission.create(app).setPermissionListener(listener).setPermissions().start());
    assertThrows(IllegalArgumentException.class,
        () -> TedPermission.create(app).setPermissions(COARSE).start());
    assertEquals(null, shadowOf(app).getNextStartedActivity());
  }
}
