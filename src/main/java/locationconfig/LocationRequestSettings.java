/*
 * Mutable defaults for LocationRequestConfig: all three providers on, a 20000 ms interval, and a
 * balanced-power request every 5 minutes, at most once a minute.
 */
package locationconfig;

import com.google.android.gms.location.LocationRequest;

public class LocationRequestSettings {

  boolean useGps = true;
  boolean useNetwork = true;
  boolean useFused = true;
  long intervalMs = 20000;
  int priority = 2;

  LocationRequest locationRequest = LocationRequest.create()
      .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
      .setInterval(5 * 60 * 1000)
      .setFastestInterval(1 * 60 * 1000);

}
