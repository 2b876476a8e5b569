/*
 * Checks Google Play services on connect. If no permission in the set is granted, it asks through
 * the activity and continues in handleRequestPermissionsResult. Otherwise it stores the
 * GoogleApiAvailability code and reports connected. isAvailable and canResolve both read that
 * stored code, so they are only meaningful after onConnected.
 */
package services;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import androidx.core.content.ContextCompat;

import provider.LocationProvider;

/**
 * Google Play services: connecting checks the permissions (requesting them through the activity
 * when none is granted), then asks GoogleApiAvailability whether the services are usable.
 */
public class GooglePlayServiceProvider extends ServiceProvider {

  /**
   * handleRequestPermissionsResult ignores results with any other request code.
   */
  static final int REQUEST_PERMISSIONS = 24;

  private final String[] permissions;
  private final LocationProvider provider;
  /**
   * The code starts as SERVICE_MISSING, so isAvailable is false before any check.
   */
  private int availability = ConnectionResult.SERVICE_MISSING;

  public GooglePlayServiceProvider(String[] permissions, LocationProvider provider) {
    this.permissions = permissions;
    this.provider = provider;
  }

  @Override
  protected void connect() {
    if (hasPermission()) {
      checkAvailability();
      return;
    }

    // The answer arrives in handleRequestPermissionsResult.
    Activity activity = context.getActivity();
    if (activity != null) {
      activity.requestPermissions(permissions, REQUEST_PERMISSIONS);
    } else {
      // With no activity there is no way to ask, so connecting fails at once.
      callbacks.onConnectionFailed();
    }
  }

  /**
   * Granted: connects. Denied: fails. Interrupted (no results): stopped.
   */
  @Override
  public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode != REQUEST_PERMISSIONS) {
      return;
    }

    if (grantResults.length == 0) {
      callbacks.onStopped();
    } else if (hasPermission()) {
      checkAvailability();
    } else {
      callbacks.onConnectionFailed();
    }
  }

  @Override
  public boolean isAvailable() {
    return availability == ConnectionResult.SUCCESS;
  }

  @Override
  public boolean canResolve() {
    return GoogleApiAvailability.getInstance().isUserResolvableError(availability);
  }

  /**
   * One permission of the set is enough.
   */
  private boolean hasPermission() {
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(context.getContext(), permission) == PackageManager.PERMISSION_GRANTED) {
        return true;
      }
    }
    return false;
  }

  /**
   * GoogleApiAvailability cannot check without the services version in the manifest.
   */
  private void checkAvailability() {
    try {
      // onConnected follows for every returned code, not only SUCCESS, and the caller decides from
      // isAvailable and canResolve.
      availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context.getContext());
    } catch (IllegalStateException e) {
      // On failure the stored code keeps its earlier value.
      callbacks.onConnectionFailed();
      return;
    }
    callbacks.onConnected();
  }

}
