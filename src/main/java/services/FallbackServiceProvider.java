/*
 * Stands in as a service provider for the platform's own location. It reports connected at once
 * and answers isAvailable from the live state of the GPS and network providers. It never asks for
 * permissions and never resolves.
 */
package services;

import android.content.Context;
import android.location.LocationManager;

/**
 * The platform's own location: available while the GPS or network provider is switched on; the
 * app cannot switch them on, so it never resolves.
 */
public class FallbackServiceProvider extends ServiceProvider {

  @Override
  protected void connect() {
    // No check is needed before connecting, because isAvailable reads the providers again on every
    // call.
    callbacks.onConnected();
  }

  @Override
  public boolean isAvailable() {
    LocationManager locationManager = (LocationManager) context.getContext().getSystemService(Context.LOCATION_SERVICE);
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
  }

  @Override
  public boolean canResolve() {
    return false;
  }

  /**
   * Requests no permissions.
   */
  @Override
  public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  }

}
