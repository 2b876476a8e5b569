/*
 * Moves the stored last-update time back whenever this receiver fires, saving it both as a long
 * preference and as a global setting.
 */
package com.calnerio.tf_weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import app.util.WidgetHelper;

public class TimeChanged extends BroadcastReceiver {

@Override
public void onReceive(Context context, Intent intent) {
    WidgetHelper.logInfo("Time/time zone changed - updating last updated value");
    int update_interval = context.getSharedPreferences("AUW_prefs", Context.MODE_PRIVATE).getInt("update_interval", 30);

    WidgetHelper.logDebug("resetLastUpdate");
    Calendar calendar = Calendar.getInstance();
    // The time is set one interval plus two minutes in the past. Example: with the default
    // interval of 30, the saved value is now minus 32 minutes.
    calendar.add(Calendar.MINUTE, -(update_interval + 2));
    long update_time = calendar.getTimeInMillis();
    WidgetHelper.saveLongPref("last_update", update_time, context);
    WidgetHelper.saveGlobalSetting(context, "last_update", update_time + "");

}
}
