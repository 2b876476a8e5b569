/*
 * Wraps an AppMeasurementSdk behind AnalyticsService, passing collection toggling and data reset
 * straight to the SDK. getInstance creates one process-wide instance on first use, with
 * double-checked locking on the volatile field. On that first creation it may register
 * DataCollectionListener for DataCollectionEvent and put the default-collection flag into a
 * one-entry Bundle that reaches the SDK. Later calls return the same instance and use their
 * arguments only for the null checks.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import appcore.AnalyticsOptions;
import appcore.DataCollectionEvent;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzee;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import events.EventRegistry;

import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsProvider implements AnalyticsService {

  private static volatile AnalyticsService instance;

  private final AppMeasurementSdk sdk;

  AnalyticsProvider(AppMeasurementSdk appMeasurementSdk) {
    Preconditions.checkNotNull(appMeasurementSdk);
    sdk = appMeasurementSdk;
    new ConcurrentHashMap();
  }

  @Override
  public void setCollectionEnabled(boolean enabled) {
    sdk.setMeasurementEnabled(enabled);
  }

  @Override
  public void resetData() {
    sdk.resetAnalyticsData();
  }

  @KeepForSdk
  public static AnalyticsService getInstance(
      AnalyticsOptions options, Context context, EventRegistry eventRegistry) {
    Preconditions.checkNotNull(options);
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(eventRegistry);
    Preconditions.checkNotNull(context.getApplicationContext());
    if (instance == null) {
      synchronized (AnalyticsProvider.class) {
        if (instance == null) {
          Bundle bundle = new Bundle(1);
          // The listener is registered and the flag is stored only when the options carry a
          // default; otherwise the Bundle reaches the SDK empty.
          if (options.hasDefaultDataCollection()) {
            eventRegistry.register(
                DataCollectionEvent.class, Runnable::run, DataCollectionListener.INSTANCE);
            bundle.putBoolean("dataCollectionDefaultEnabled", options.isDataCollectionDefaultEnabled());
          }
  
          instance = new AnalyticsProvider(zzee.zza(context, null, null, null, bundle).zzb());
        }
      }
    }
    return instance;
  }
}
