/*
 * Reacts to app broadcasts by reloading the part of Main named in the "action" extra: observations
 * for the current station or the forecast for the forecast station. It then starts a background
 * widget update.
 */
package com.calnerio.tf_weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.Logger;
import app.util.WidgetHelper;

class MainBroadcastReceiver extends BroadcastReceiver {

    final Main main;
    final Context context;

    MainBroadcastReceiver(Main main, Context context){
        this.main = main;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("action");
        Logger.debug("Main received broadcast: "+action);

        if(
                action.equals("refreshobs")
        ){
            // stationId is read when the broadcast arrives, so the refresh targets whichever
            // station Main is showing at that moment.
            main.displayStationData(main.stationId);
        }
        if(
                action.equals("refreshforecast")
        ){
            main.loadForecast(main.forecastStationId);
        }
        WidgetHelper.startBackgroundUpdate(this.context);
    }

}
