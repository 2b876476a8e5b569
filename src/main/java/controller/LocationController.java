/*
 * Sets the lifecycle a location source follows for one listener. start begins delivery, pause and
 * resume suspend and restart it, stop ends it, release drops the references, and
 * handleActivityResult continues after a screen that start opened.
 */
package controller;

import android.content.Intent;

import location.LocationUpdateListener;

import locationcontext.LocationContext;

import locationconfig.LocationConfiguration;

/**
 * Gets locations for a listener; LocationManagerImpl forwards the activity's lifecycle to it.
 */
public interface LocationController {

  void start(LocationContext context, LocationConfiguration configuration, LocationUpdateListener listener);

  void stop();

  void pause();

  void resume();

  void release();

  void handleActivityResult(int requestCode, int resultCode, Intent data);

}
