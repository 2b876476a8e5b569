/*
 * Receives the result of a location permission request for one Favourites instance: a grant loads
 * its current location, a denial turns its location use off.
 */
package com.calnerio.tf_weather;

import logging.Logger;
import permission.PermissionListener;

import java.util.List;

class FavouritesPermissionCallback implements PermissionListener {
    final Favourites favourites;

    FavouritesPermissionCallback(Favourites favourites) {
        this.favourites = favourites;
    }

    @Override
    public void onGranted() {
        Logger.info("Location permission granted.");
        Favourites.loadCurrentLocation(favourites);
    }

    @Override
    public void onDenied(List<String> deniedPermissions) {
        favourites.usesLocation = false;
        Logger.warn("Location permission denied");
    }
}
