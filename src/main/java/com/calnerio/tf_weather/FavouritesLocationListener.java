/*
 * Connects location updates to the Favourites screen. A new fix is saved as the lat and lon
 * preferences before Favourites is told the location was updated. An error tells Favourites the
 * update failed and shows a long toast with permission advice. The remaining provider and status
 * callbacks do nothing.
 */
package com.calnerio.tf_weather;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import alert.AlertHelper;
import location.LocationUpdateListener;
import app.util.WidgetHelper;

class FavouritesLocationListener implements LocationUpdateListener {

    final Favourites lFavourites;

    @Override
    public void onLocationChanged(Location location) {
        Context c = lFavourites.context;

        // A null location skips the save but still notifies Favourites, so the saved coordinates
        // keep their previous values.
        if(null != location){
            WidgetHelper.saveDoublePref("lat", location.getLatitude(), c);
            WidgetHelper.saveDoublePref("lon", location.getLongitude(), c);
        }
        Favourites.onLocationUpdated(lFavourites);
    }

    @Override
    public void onLocationAvailable(boolean gpsLocationProviderEnabled) {

    }

    @Override
    public void onLocationError(int error) {
        Favourites.onLocationFailed(lFavourites);
        // The failure is reported to Favourites before the advice toast is built and shown.
        AlertHelper.make
                (lFavourites.context,
                        lFavourites.context.getString(R.string.locationPermissionAdvice),
                        Toast.LENGTH_LONG, true
                ).show();
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onLocationStatus(int status) {

    }

    FavouritesLocationListener(Favourites favourites) { lFavourites = favourites; }
}
