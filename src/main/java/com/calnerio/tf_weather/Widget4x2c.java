/*
 * Widget provider with the same flow as Widget4x2: onUpdate asks WidgetHelper to start background
 * updates, onDeleted removes each deleted id through WidgetHelper, and onReceive handles deletions
 * itself. Other broadcasts open Main when their action matches one of this provider's widget ids
 * and are then passed to the base class. onDisabled only calls the base class and stops no
 * service.
 */
package com.calnerio.tf_weather;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.util.WidgetHelper;

public class Widget4x2c extends AppWidgetProvider {
    /**
     * Filled by onUpdate on this instance, and by a click from the widget manager, because each
     * broadcast may reach a new instance.
     */
    int[] widgetIds;
  
    public Widget4x2c() {
    }
  
    @Override
    public void onDisabled(Context context) {
        
        super.onDisabled(context);
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // delete widget/location
        for (int i=0;i<appWidgetIds.length;i++) {
            // Each id in the array is handed to deleteWidget in turn; an empty array skips
            // straight to the base class.
            int id = appWidgetIds[i];
            WidgetHelper.logDebug("Widget4x2c: onDelete: deleting widgetId="+id);
            WidgetHelper.deleteWidget(id, context);
        }
        super.onDeleted(context, appWidgetIds);
    }
      
      
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        int widgetid=0;
        
        // Without extras, or without the key, widgetid stays 0, the INVALID_APPWIDGET_ID value
        // that the deletion branch rejects.
        if (extras != null) widgetid = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        
        // delete intent
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
                WidgetHelper.logDebug("Widget4x2c: onReceive; delete widgetId="+widgetid);
                if (widgetid != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    // Not calling super.onReceive in this branch keeps the deletion from being
                    // dispatched twice.
                    this.onDeleted(context, new int[] { widgetid });
                } 
        } 
        // click intent - open Main
        else {
          // react on a click on one of our widgets
          widgetIds=AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Widget4x2c.class));
          if (widgetIds!=null) {
            for (int i=0;i<widgetIds.length;i++) {
                // Only an action equal to a widget id as text, e.g. "15", counts as a click; Main
                // gets the id from the extras.
                if (intent.getAction().equals(String.valueOf(widgetIds[i]))) {
                    WidgetHelper.logDebug("Widget4x2c: onReceive; opening main for widgetId="+widgetid);
                    try {
                        Intent launchintent=new Intent(context, Main.class);
                        // send the id over to Main....
                        launchintent.putExtra("com.calnerio.tf_weather.widgetId", widgetid);
                        // Required when starting an activity from a receiver context rather than
                        // an activity.
                        launchintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchintent);
                    } catch (Exception e) {
                        WidgetHelper.logError("Widget4x2c: onReceive", e);
                    }
                }
            }
          }
          // The base class turns update and disable broadcasts into calls to onUpdate and
          // onDisabled.
          super.onReceive(context, intent);
        }
    }
  
  
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetHelper.logDebug("Widget4x2c: Updating: starting WidgetService.");
        // ensure there is a service started...
        WidgetHelper.startBackgroundUpdate(context);
        widgetIds=appWidgetIds;
    }

}
