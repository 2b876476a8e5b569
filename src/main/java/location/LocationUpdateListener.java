/*
 * Extends the platform LocationListener with three callbacks: service availability, error codes
 * and status codes.
 */
package location;

import android.location.LocationListener;

/**
 * Receives what the location manager finds: each location (from the platform's LocationListener
 * callbacks), whether the location service is available, its error codes and its status codes.
 */
public interface LocationUpdateListener extends LocationListener {

  void onLocationAvailable(boolean available);

  void onLocationError(int error);

  void onLocationStatus(int status);

}
