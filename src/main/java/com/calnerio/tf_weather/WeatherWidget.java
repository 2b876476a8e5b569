/*
 * Connects home-screen widget broadcasts to the app's background updating. onUpdate asks
 * WidgetHelper to start background updates, and onDeleted removes each deleted id through
 * WidgetHelper. onReceive handles deletion broadcasts itself and hands every other broadcast to
 * the base class. Among those, any broadcast whose action matches one of this provider's widget
 * ids also counts as a click that opens Main. onDisabled stops WeatherService once neither the
 * helper's count nor the widgets table shows a widget.
 */
package com.calnerio.tf_weather;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import app.util.WeatherDatabase;
import app.util.WidgetHelper;

public class WeatherWidget extends AppWidgetProvider {
    /**
     * Holds the ids from the latest onUpdate on this instance. A click reads them again from the
     * widget manager, because each broadcast may reach a new instance.
     */
    int[] widgetIds;
  
    public WeatherWidget() {
    }
  
    @Override
    public void onDisabled(Context context) {
        // The widgets table is queried only when the helper already counts fewer than one widget.
        if (WidgetHelper.getWidgetCount(context) < 1) {
            if (WidgetHelper.debugEnabled) Log.i("All_Weather", "WeatherWidget: No more widgets bye bye now: stopping WeatherService.");
            
            boolean widexists=false;
            // If the database cannot be opened, widexists stays false and the service is stopped.
            if (!WeatherDatabase.openDatabase(context)) {
                if (WidgetHelper.debugEnabled) Log.d("All_Weather", "widgetExists: could not open database.");
            } else {
                WidgetHelper.checkWidgetTable(context);
                // Any row with a non-zero widgetid counts; finding a first row is enough.
                Cursor cursor=WeatherDatabase.database.query("widgets",
                    new String[] { "widgetid" }, "widgetid<>0", null, null, null, null);
                
                if (cursor==null) widexists=false;
                else { 
                    if (cursor.moveToFirst()) { widexists=true; WidgetHelper.logDebug("widgetsExist: widgets found"); }
                    else { widexists=false; WidgetHelper.logDebug("widgetsExist: no widgets found"); }
                }
                cursor.deactivate();
                cursor.close();
            }
            
            // The service stops only when both the helper count and the table lookup found no
            // widget.
            if (widexists==false) {
                if (WidgetHelper.debugEnabled) Log.i("All_Weather", "WeatherWidget 2x1: No more widgets: stopping WeatherService.");
                context.stopService(new Intent(context, WeatherService.class));
            }
        }
        super.onDisabled(context);
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // delete widget/location
        for (int i=0;i<appWidgetIds.length;i++) {
            int id = appWidgetIds[i];
            WidgetHelper.logDebug("WeatherWidget2x1: onDelete: deleting widgetId="+id);
            WidgetHelper.deleteWidget(id, context);
        }
        super.onDeleted(context, appWidgetIds);
    }
      
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        int widgetid=0;
        
        // INVALID_APPWIDGET_ID is 0, so a missing extra leaves widgetid invalid and the deletion
        // branch skips it.
        if (extras != null) widgetid = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        
        // delete intent
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
                WidgetHelper.logDebug("WeatherWidget2x1: onReceive; delete widgetId="+widgetid);
                if (widgetid != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    // This branch does not call super.onReceive, so the base class does not also
                    // dispatch the deletion.
                    this.onDeleted(context, new int[] { widgetid });
                } 
        } 
        // click intent - open Main
        else {
            
          // react on a click on one of our widgets
          widgetIds=AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WeatherWidget.class));
          if (widgetIds!=null) {
            for (int i=0;i<widgetIds.length;i++) {
                // A click matches only if the action text is a widget id, e.g. action "42" for
                // widget 42; the id sent on to Main comes from the extras, not from the match.
                if (intent.getAction().equals(String.valueOf(widgetIds[i]))) {
                    WidgetHelper.logDebug("WeatherWidget2x1: onReceive; opening main for widgetId="+widgetid);
                    try {
                        Intent launchintent=new Intent(context, Main.class);
                        // send the id over to Main....
                        launchintent.putExtra("com.calnerio.tf_weather.widgetId", widgetid);
                        // Starting an activity from a receiver context needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        launchintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchintent);
                    } catch (Exception e) {
                        WidgetHelper.logError("WeatherWidget2x1: onReceive", e);
                    }
                }
            }
          }
          // The base class dispatches update and disable broadcasts to onUpdate and onDisabled
          // here.
          super.onReceive(context, intent);
        }
    }
  
  
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetHelper.logDebug("WeatherWidget 2x1: Updating: starting WidgetService.");
        // ensure there is a service started...
        WidgetHelper.startBackgroundUpdate(context);
        widgetIds=appWidgetIds;
    }

}
