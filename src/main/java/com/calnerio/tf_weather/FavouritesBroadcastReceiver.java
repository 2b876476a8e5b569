/*
 * Reacts to app broadcasts carrying an "action" extra by refreshing the Favourites screen, then
 * starts a background widget update.
 */
package com.calnerio.tf_weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.Logger;
import app.util.WidgetHelper;

class FavouritesBroadcastReceiver extends BroadcastReceiver {

    final Favourites favourites;
    final Context context;

    FavouritesBroadcastReceiver(Favourites favourites, Context context) {
        this.favourites = favourites;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("action");
        Logger.debug("Main received broadcast: "+action);
        // Both refresh actions lead to the same full refresh; any other action skips the refresh
        // but still reaches the widget update below.
        if(
                action.equals("refreshobs")
        ){
            favourites.refresh();
        }
        if(
                action.equals("refreshforecast")
        ){
            favourites.refresh();
        }
        // Uses the context captured at construction, not the one passed to onReceive.
        WidgetHelper.startBackgroundUpdate(this.context);
    }
}
