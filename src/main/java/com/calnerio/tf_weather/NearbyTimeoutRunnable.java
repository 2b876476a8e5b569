/*
 * Timeout check for the nearby lookup. If the task is still RUNNING when this runs, it cancels the
 * task with interruption and shows a "Connection timeout" toast.
 */
package com.calnerio.tf_weather;

import android.os.AsyncTask;
import android.widget.Toast;

import app.util.WidgetHelper;

class NearbyTimeoutRunnable implements Runnable {

    final locationselect activity;
    final NearbyLocationsTask task;

    NearbyTimeoutRunnable(locationselect selector, NearbyLocationsTask nearbyTask) {
        activity = selector; task = nearbyTask;
    }

    @Override
    public void run() {
        WidgetHelper.logDebug("Async Status: " + task.getStatus());
        // A task that has already FINISHED is left alone, so a completed lookup keeps its results.
        if(task.getStatus().equals(AsyncTask.Status.RUNNING)){
            // cancel task
            task.cancel(true);
            WidgetHelper.logWarning("Cancelling Async nearbyLocationsTask: 30s timeout");
            Toast.makeText(activity.context, "Connection timeout", Toast.LENGTH_LONG).show();
        }
    }
}
