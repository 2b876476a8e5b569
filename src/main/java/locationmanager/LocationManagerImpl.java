/*
 * Links the configured ServiceProvider to the controller and listener. The constructor binds the
 * builder's context to the provider and registers this object as its callbacks. Lifecycle calls
 * from the host are forwarded to the controller or, for permission results, to the provider. The
 * listener is optional, and each notification is skipped when it is null.
 */
package locationmanager;

import android.content.Intent;

import listener.LocationLifecycleCallbacks;
import location.LocationUpdateListener;

import controller.LocationController;

import services.ServiceProvider;

import locationconfig.LocationConfiguration;

public class LocationManagerImpl implements LocationLifecycleCallbacks {

  private LocationUpdateListener listener;
  private LocationConfiguration configuration;
  private LocationController controller;
  private ServiceProvider serviceProvider;

  LocationManagerImpl(LocationManagerBuilder builder) {
    listener = builder.listener;
    configuration = builder.configuration;
    controller = builder.controller;
    serviceProvider = configuration.getServicesConfig().getServiceProvider();
    serviceProvider.bindContext(builder.context);
    serviceProvider.setCallbacks(this);
  }

  public void onConnected() {

    if (serviceProvider.isAvailable()) {
      if (listener != null) {
        listener.onLocationAvailable(true);
      }
      controller.stop();
    } else {
      if (listener != null) {
        listener.onLocationError(1);
      }

      if (!serviceProvider.canResolve()) {
        if (listener != null) {
          // Status 2 is also what onStopped reports, so an unavailable provider that cannot
          // resolve and a stop look the same to the listener.
          listener.onLocationStatus(2);
        }
      }
    }

  }

  @Override
  public void onStopped() {
    if (listener != null) {
      listener.onLocationStatus(2);
    }
  }

  @Override
  public void onConnectionFailed() {
    if (listener != null) {
      listener.onLocationAvailable(false);
    }
    // A failed connection also stops the controller, just as an available provider does in
    // onConnected.
    controller.stop();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    controller.handleActivityResult(requestCode, resultCode, data);
  }

  public void onPause() {
    controller.pause();
  }

  public void onResume() {
    controller.resume();
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    serviceProvider.handleRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  public void onDestroy() {
    controller.release();
  }

}
