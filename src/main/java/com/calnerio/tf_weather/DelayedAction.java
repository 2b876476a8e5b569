package com.calnerio.tf_weather;

import android.os.AsyncTask;

import app.util.WidgetHelper;

/*
 * A delayed action.
 */
class DelayedAction implements Runnable {
    /**
     * Kind 1 requires target to be a NavigationDrawerFragment. Any other kind requires a
     * ForecastTask, and a mismatched target throws ClassCastException in run.
     */
    public final int kind;
    final Object target;

    /*
     * kind (action) types:
     * 1 - syncs the navigation drawer of the given fragment
     * other - cancels the forecast task if it's still running
     */
    public DelayedAction(Object _target, int _kind) {
        kind = _kind;
        target = _target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                ((NavigationDrawerFragment) target).drawerToggle.syncState();
                break;

            default:
                WidgetHelper.logDebug("Forecast Async Status: " + ((ForecastTask) target).getStatus());
                // Only a task still running is cancelled. A finished or pending task is left
                // alone.
                if (((ForecastTask) target).getStatus().equals(AsyncTask.Status.RUNNING)) {
                    ((ForecastTask) target).cancel(true);
                    WidgetHelper.logWarning("Cancelling fcastTask Async Update: 60s timeout");
                }
        }
    }
}
