/*
 * Gives a listener device locations from the platform LocationManager. start keeps the context,
 * configuration and listener. If no configured provider is switched on and there is an activity,
 * it opens the location settings screen, and handleActivityResult continues once it returns.
 * Otherwise deliverLocations sends the newest cached fix and then registers for updates. pause,
 * resume and stop remove or re-request updates only while started is true, and release also drops
 * the references, so start must come before the others.
 */
package controller;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import app.location.LocationHelper;

import location.LocationUpdateListener;

import locationcontext.LocationContext;

import locationconfig.LocationConfiguration;
import locationconfig.LocationRequestConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the device's location from the platform LocationManager: the newest last known location
 * first, then updates from the providers that the LocationRequestConfig enables, at its interval
 * (with only a ProviderConfig: the GPS and network providers at its interval).
 */
public class DefaultLocationController implements LocationController {

  /**
   * This is the request code handleActivityResult matches to recognise the return from the
   * location settings screen.
   */
  static final int REQUEST_LOCATION_SETTINGS = 23;

  private LocationContext context;
  private LocationConfiguration configuration;
  private LocationUpdateListener listener;
  private LocationManager locationManager;

  /**
   * True from start (with a listener) until stop or release.
   */
  private boolean started;

  @Override
  public void start(LocationContext context, LocationConfiguration configuration, LocationUpdateListener listener) {
    this.context = context;
    this.configuration = configuration;
    this.listener = listener;
    // The manager is fetched even when there is no listener, so pause and resume never see it null
    // once start has run.
    locationManager = (LocationManager) context.getContext().getSystemService(Context.LOCATION_SERVICE);
    // A null listener leaves the controller stopped: pause, resume and handleActivityResult then
    // do nothing.
    started = listener != null;

    if (!started) {
      return;
    }

    // With every provider of the config switched off, the user is asked to switch one on;
    // handleActivityResult carries on when the settings screen returns.
    if (!hasEnabledProvider() && context.getActivity() != null) {
      context.getActivity().startActivityForResult(
          new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
      return;
    }

    // This is also reached when every provider is off but no activity is set, so no settings
    // screen is shown.
    deliverLocations();
  }

  @Override
  public void stop() {
    pause();
    // Clearing the flag after pause means a later resume requests nothing until start runs again.
    started = false;
  }

  @Override
  public void pause() {
    if (started) {
      // LocationManager.removeUpdates with a listener drops that listener from every provider at
      // once, so no loop over the providers is needed.
      locationManager.removeUpdates(listener);
    }
  }

  @Override
  public void resume() {
    if (started) {
      requestUpdates();
    }
  }

  @Override
  public void release() {
    stop();
    // stop runs first while the listener is still set, because pause passes it to removeUpdates.
    listener = null;
    context = null;
    configuration = null;
  }

  @Override
  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    // The settings screen returns no result code; what counts is whether a provider is on now.
    if (requestCode == REQUEST_LOCATION_SETTINGS && started) {
      // Providers are not checked again, so updates are requested even if the user switched
      // nothing on.
      deliverLocations();
    }
  }

  /**
   * The last known location now, then the updates.
   */
  private void deliverLocations() {
    Location lastLocation = getLastKnownLocation();
    if (lastLocation != null) {
      // The cached fix goes through the same onLocationChanged call as live updates.
      listener.onLocationChanged(lastLocation);
    }
    requestUpdates();
  }

  /**
   * The platform providers that exist and that the config enables ("fused" exists from API 31).
   */
  private List<String> getProviders() {
    LocationRequestConfig requestConfig = configuration.getLocationConfig();
    List<String> providers = new ArrayList<>();
    // getAllProviders also lists disabled providers, so this keeps any provider the config names,
    // whether or not it is switched on. For example, with gps and fused enabled in the config and
    // the device listing passive, gps, network and fused, the result is [gps, fused], in the
    // device's order.
    for (String provider : locationManager.getAllProviders()) {
      boolean gps = LocationManager.GPS_PROVIDER.equals(provider);
      boolean network = LocationManager.NETWORK_PROVIDER.equals(provider);
      if (requestConfig == null ? gps || network
          : (gps && requestConfig.isGpsEnabled()) || (network && requestConfig.isNetworkEnabled())
              || ("fused".equals(provider) && requestConfig.isFusedEnabled())) {
        providers.add(provider);
      }
    }
    return providers;
  }

  private long getIntervalMs() {
    LocationRequestConfig requestConfig = configuration.getLocationConfig();
    // The request config's interval wins; the provider config's interval is used only when there
    // is no request config.
    return requestConfig != null ? requestConfig.getIntervalMs() : configuration.getProviderConfig().getIntervalMs();
  }

  private boolean hasEnabledProvider() {
    for (String provider : getProviders()) {
      if (locationManager.isProviderEnabled(provider)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The newest last known location of the providers, or null (also without location permission).
   */
  private Location getLastKnownLocation() {
    Location newest = null;
    if (!LocationHelper.hasLocationPermission(context.getContext())) {
      return null;
    }
    for (String provider : getProviders()) {
      Location location = locationManager.getLastKnownLocation(provider);
      // The strict comparison keeps the earlier provider on equal times. For example, gps at 1000
      // ms and network at 2000 ms gives the network fix.
      if (location != null && (newest == null || location.getTime() > newest.getTime())) {
        newest = location;
      }
    }
    return newest;
  }

  /**
   * Without location permission nothing is requested; a later resume tries again.
   */
  private void requestUpdates() {
    if (!LocationHelper.hasLocationPermission(context.getContext())) {
      return;
    }
    for (String provider : getProviders()) {
      // A minimum distance of 0 means updates are paced by the interval alone. Every provider
      // reports to the same listener.
      locationManager.requestLocationUpdates(provider, getIntervalMs(), 0, listener);
    }
  }

}
