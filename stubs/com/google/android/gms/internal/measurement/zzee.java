// Stand-in for Google Analytics for Firebase's internal measurement client
// com.google.android.gms.internal.measurement.zzee: one client per process, built by the first
// zza call from its options bundle; zzb gives its AppMeasurementSdk.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public class zzee {

    private static zzee instance;

    private final AppMeasurementSdk sdk;

    private zzee(Bundle options) {
        sdk = new AppMeasurementSdk(options);
    }

    /** The process's client; later calls return the first one and their arguments are ignored. */
    public static synchronized zzee zza(Context context, String origin, String appId, String appIdOrigin, Bundle options) {
        if (instance == null) {
            instance = new zzee(options);
        }
        return instance;
    }

    public AppMeasurementSdk zzb() {
        return sdk;
    }
}
