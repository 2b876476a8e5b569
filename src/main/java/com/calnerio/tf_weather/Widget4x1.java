/*
 * Widget provider whose onUpdate asks WidgetHelper to start background updates and whose onDeleted
 * removes each deleted id through WidgetHelper. onReceive sends deletion broadcasts to onDeleted,
 * opens Main when a broadcast's action equals one of this provider's widget ids, and passes
 * non-deletion broadcasts to the base class. Unlike WeatherWidget, onDisabled stops no service.
 */
package com.calnerio.tf_weather;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.util.WidgetHelper;

public class Widget4x1 extends AppWidgetProvider {
    /**
     * Ids from the latest onUpdate on this instance. A click reads them again from the widget
     * manager, because each broadcast may reach a new instance.
     */
    int[] widgetIds;
  
    public Widget4x1() {
    }
  
    @Override
    public void onDisabled(Context context) {
        
        super.onDisabled(context);
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // delete widget/location
        for (int i=0;i<appWidgetIds.length;i++) {
            // An empty array deletes nothing and goes straight to the base class.
            int id = appWidgetIds[i];
            WidgetHelper.logDebug("Widget4x1: onDelete: deleting widgetId="+id);
            WidgetHelper.deleteWidget(id, context);
        }
        super.onDeleted(context, appWidgetIds);
    }
      
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        int widgetid=0;
        
        // INVALID_APPWIDGET_ID is 0, the same value widgetid keeps without extras, so a deletion
        // without an id is ignored.
        if (extras != null) widgetid = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        
        // delete intent
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
                WidgetHelper.logDebug("Widget4x1c: onReceive; delete widgetId="+widgetid);
                if (widgetid != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    // No super.onReceive call in this branch, so the deletion is handled once.
                    this.onDeleted(context, new int[] { widgetid });
                } 
        } 
        // click intent - open Main
        else {
          // react on a click on one of our widgets
          widgetIds=AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Widget4x1.class));
          if (widgetIds!=null) {
            for (int i=0;i<widgetIds.length;i++) {
                // The action must be the widget id as text; the id passed to Main is read from the
                // extras.
                if (intent.getAction().equals(String.valueOf(widgetIds[i]))) {
                    WidgetHelper.logDebug("Widget4x1: onReceive; opening main for widgetId="+widgetid);
                    try {
                        Intent launchintent=new Intent(context, Main.class);
                        // send the id over to Main....
                        launchintent.putExtra("com.calnerio.tf_weather.widgetId", widgetid);
                        // Needed because the start comes from a receiver context, not an activity.
                        launchintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchintent);
                    } catch (Exception e) {
                        WidgetHelper.logError("Widget4x1: onReceive", e);
                    }
                }
            }
          }
          // Lets the base class dispatch update and disable broadcasts to onUpdate and onDisabled.
          super.onReceive(context, intent);
        }
    }
  
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetHelper.logDebug("Widget4x1: Updating: starting WidgetService.");
        // ensure there is a service started...
        WidgetHelper.startBackgroundUpdate(context);
        widgetIds=appWidgetIds;
    }

}
