// Stand-in for Google Analytics for Firebase's com.google.android.gms.measurement.api.AppMeasurementSdk
// (play-services-measurement-api is not served): it sends nothing, and records what it is asked
// (whether collection is on, how often the data was reset) for anyone who reads it back.
package com.google.android.gms.measurement.api;

import android.os.Bundle;

public class AppMeasurementSdk {

    private boolean measurementEnabled;
    private int resetCount;

    /** The options bundle may set "dataCollectionDefaultEnabled"; collection is on otherwise. */
    public AppMeasurementSdk(Bundle options) {
        measurementEnabled = options == null || options.getBoolean("dataCollectionDefaultEnabled", true);
    }

    public synchronized void setMeasurementEnabled(boolean enabled) {
        measurementEnabled = enabled;
    }

    public synchronized boolean isMeasurementEnabled() {
        return measurementEnabled;
    }

    /** Clears the collected data: the stand-in holds none, so it counts the request. */
    public synchronized void resetAnalyticsData() {
        resetCount++;
    }

    public synchronized int getResetCount() {
        return resetCount;
    }
}
