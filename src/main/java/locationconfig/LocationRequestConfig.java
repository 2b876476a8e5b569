/*
 * Read-only snapshot of a LocationRequestSettings, holding provider flags, interval, priority and
 * the prepared LocationRequest, all copied at construction. The LocationRequest is held by
 * reference, not copied, so later changes to that object show through getLocationRequest.
 */
package locationconfig;

import com.google.android.gms.location.LocationRequest;

public class LocationRequestConfig {

  private final boolean useGps;
  private final boolean useNetwork;
  private final boolean useFused;
  /**
   * This interval is separate from the LocationRequest's own interval: with the defaults it is
   * 20000 ms, while the request polls every 300000 ms.
   */
  private final long intervalMs;
  private final int priority;
  private final LocationRequest locationRequest;

  LocationRequestConfig(LocationRequestSettings builder) {
    this.locationRequest = builder.locationRequest;
    this.useGps = builder.useGps;
    this.useNetwork = builder.useNetwork;
    this.useFused = builder.useFused;
    this.intervalMs = builder.intervalMs;
    this.priority = builder.priority;
  }

  public boolean isNetworkEnabled() {
    return useNetwork;
  }

  public boolean isFusedEnabled() {
    return useFused;
  }

  public boolean isGpsEnabled() {
    return useGps;
  }

  public long getIntervalMs() {
    return intervalMs;
  }

  public LocationRequest getLocationRequest() {
    return locationRequest;
  }

  public int getPriority() {
    return priority;
  }

}
