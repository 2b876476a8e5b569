/*
 * Collects a context, configuration and listener; build then starts a location controller and
 * returns a LocationManagerImpl that uses the same controller and context. The constructor wraps
 * the context in a LocationContext, and setActivity stores the activity on that wrapper.
 */
package locationmanager;

import android.app.Activity;
import android.content.Context;

import controller.DefaultLocationController;
import controller.LocationController;

import locationcontext.LocationContext;

import location.LocationUpdateListener;

import locationconfig.LocationConfiguration;

public class LocationManagerBuilder {

  LocationController controller;
  LocationConfiguration configuration;
  LocationContext context;
  LocationUpdateListener listener;

  public LocationManagerBuilder(Context context) {
    this.context = new LocationContext(context);
  }

  public LocationManagerBuilder setActivity(Activity activity) {
    this.context.setActivity(activity);
    return this;
  }

  public LocationManagerBuilder setConfiguration(LocationConfiguration configuration) {
    this.configuration = configuration;
    return this;
  }

  public LocationManagerBuilder setListener(LocationUpdateListener listener) {
    this.listener = listener;
    return this;
  }

  public LocationManagerImpl build() {
    // The constructor always sets context, so this check fails only if the package-level field was
    // cleared afterwards.
    if (context == null) {
      throw new IllegalStateException("You must set a context to LocationManager.");
    }

    if (configuration == null) {
      throw new IllegalStateException("You must set a configuration object.");
    }

    // No setter assigns controller, so build() uses DefaultLocationController unless code in this
    // package sets the field.
    if (controller == null) {
      controller = new DefaultLocationController();
    }

    // The controller starts before the manager exists, so the service provider is bound and gets
    // its callbacks only after start has run; listener may still be null here.
    controller.start(context, configuration, listener);
    return new LocationManagerImpl(this);
  }

}
