/*
 * Base for the location services the manager checks. bindContext must come first, because
 * setCallbacks stores the callbacks and then calls connect at once, and subclasses read the
 * context in connect. Each subclass reports exactly one of the three callbacks when connecting,
 * possibly later through handleRequestPermissionsResult.
 */
package services;

import listener.LocationLifecycleCallbacks;

import locationcontext.LocationContext;

/**
 * A location service that the location manager checks: binding the context and then setting the
 * callbacks connects it, and it answers through the callbacks.
 */
public abstract class ServiceProvider {

  protected LocationContext context;
  protected LocationLifecycleCallbacks callbacks;

  public void bindContext(LocationContext context) {
    this.context = context;
  }

  public void setCallbacks(LocationLifecycleCallbacks callbacks) {
    this.callbacks = callbacks;
    // The callbacks are stored before connect because connect may report through them right away.
    connect();
  }

  /**
   * Checks the service, then calls onConnected, onStopped or onConnectionFailed.
   */
  protected abstract void connect();

  public abstract boolean isAvailable();

  /**
   * Whether the user can make an unavailable service available.
   */
  public abstract boolean canResolve();

  public abstract void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

}
