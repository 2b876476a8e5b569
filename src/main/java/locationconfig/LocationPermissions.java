/*
 * Coarse and fine location permissions, which ServicesConfigBuilder passes to
 * GooglePlayServiceProvider.
 */
package locationconfig;

import android.Manifest;

public class LocationPermissions {

  static public final String[] PERMISSIONS =
      new String[] {
          Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.ACCESS_FINE_LOCATION,
      };

}
