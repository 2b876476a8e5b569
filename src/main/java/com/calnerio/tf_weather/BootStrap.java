/*
 * Broadcast receiver that logs, starts the Ticker service and then asks WidgetHelper to schedule
 * background updates. It does not check the intent's action, so any broadcast it receives triggers
 * both steps.
 */
package com.calnerio.tf_weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.WidgetHelper;

/**
 * Bootstrap: starts the ticker service and the background updates.
 */
public class BootStrap extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        WidgetHelper.logInfo("Starting ticker");

        Intent bootIntent = new Intent(context, Ticker.class);

        context.startService(bootIntent);
        WidgetHelper.startBackgroundUpdate(context);

    }

}
