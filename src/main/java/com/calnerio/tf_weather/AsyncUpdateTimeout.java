/*
 * When run, logs the status of its ObservationTask and, only if the task is still RUNNING, cancels
 * it with interruption allowed; pending or finished tasks are left alone.
 */
package com.calnerio.tf_weather;

import android.os.AsyncTask;

import app.util.WidgetHelper;

class AsyncUpdateTimeout implements Runnable
{
    final ObservationTask task;

    AsyncUpdateTimeout(ObservationTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        WidgetHelper.logDebug("Async Status: " + task.getStatus());
        if (task.getStatus().equals(AsyncTask.Status.RUNNING))
        {
            task.cancel(true);
            WidgetHelper.logWarning("Cancelling Async Update: 30s timeout");
        }
    }
}
