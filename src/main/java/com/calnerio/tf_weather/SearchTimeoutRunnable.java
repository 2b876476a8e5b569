/*
 * Timeout check for a location search. If the search task is still RUNNING when this runs, it
 * cancels the task, logs a warning and shows a "Connection timeout" toast; otherwise it only logs
 * the status.
 */
package com.calnerio.tf_weather;

import android.os.AsyncTask;
import android.widget.Toast;

import app.util.WidgetHelper;

class SearchTimeoutRunnable implements Runnable {
    final locationselect activity;
    final SearchLocationsTask task;

    SearchTimeoutRunnable(locationselect selector, SearchLocationsTask searchTask) {
        activity = selector; task = searchTask;
    }

    @Override
    public void run() {
        WidgetHelper.logDebug("Async Status: " + task.getStatus());
        if(task.getStatus().equals(AsyncTask.Status.RUNNING)){
            // cancel task
            task.cancel(true);
            WidgetHelper.logWarning("Cancelling Async search: 30s timeout");
            Toast.makeText(activity.context, "Connection timeout", Toast.LENGTH_LONG).show();
        }
    }
}
