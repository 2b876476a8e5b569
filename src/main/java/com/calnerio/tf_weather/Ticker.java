/*
 * Keeps the clock text on "4x2c" widgets current as a started service. onCreate registers
 * receivers for the minute tick and screen-on broadcasts and refreshes at once, and onDestroy
 * unregisters them. updateWidgetClocks finds each widget's size in the "widgets" table, defaulting
 * to "2x1". Only "4x2c" widgets get a partial update with hour, minute and AM/PM text.
 */
package com.calnerio.tf_weather;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.IBinder;
import android.widget.RemoteViews;
import app.util.WeatherDatabase;
import app.util.WidgetHelper;

public class Ticker extends Service {

	@Override
	public void onCreate() {
		WidgetHelper.logDebug("Ticker onStart: Setting litener now");
		IntentFilter mFilter;
        mFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        this.registerReceiver(timeTickReceiver, mFilter);
        
        mFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        this.registerReceiver(screenOnReceiver, mFilter);
        // Refreshes right away so the clock is correct before the first tick arrives.
        updateWidgetClocks();
	}

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	super.onStartCommand(intent, flags, startId);
    	
        // START_STICKY asks the system to restart the service if it is killed; a restart runs
        // onCreate again, which re-registers both receivers.
        return Service.START_STICKY;
    }

	@Override
	public void onDestroy() {
		// Registered in onCreate, which registers them again when the service is recreated.
		this.unregisterReceiver(timeTickReceiver);
		this.unregisterReceiver(screenOnReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	/**
	 * Both receivers are built during field initialisation with this service, before onCreate
	 * registers them.
	 */
	BroadcastReceiver timeTickReceiver = new TickerReceiver(this);
    BroadcastReceiver screenOnReceiver = new TickerScreenReceiver(this);

    /**
     * Registers the given service's screen-on receiver and refreshes its clocks straight away.
     */
    static void startScreenListener(Ticker clockService){
        // register receiver that handles screen on
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        clockService.registerReceiver(clockService.screenOnReceiver, filter);
        clockService.updateWidgetClocks();
    }
	
	private void updateWidgetClocks()
	{
		Cursor cursor;
		int[] widgetIds;
		String size;
    	RemoteViews remoteViews;

        widgetIds = WidgetHelper.getWidgetIds(this);
        
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        for (int i=0; i<widgetIds.length;i++) {
            int currentWidgetId = widgetIds[i];
            
            // Skips ids that AppWidgetManager no longer knows, or that WidgetHelper.widgetExists
            // rejects.
            if (appWidgetManager.getAppWidgetInfo(currentWidgetId) != null &&
            		WidgetHelper.widgetExists(currentWidgetId, this)) {
	            WidgetHelper.checkWidgetTable(this);
	            if (WeatherDatabase.widgetTableExists(this)) {
	            	// Looks up the stored size for this widget id; the first matching row's "size"
	            	// value is used.
	            	cursor = WeatherDatabase.database.query("widgets", new String[]{"_id","widgetid","size"}, "widgetid=" + currentWidgetId, null,null,null,null);
	            	if (cursor != null && cursor.moveToFirst()) {
	            		size = cursor.getString(cursor.getColumnIndex("size"));
	            	} else {
	            		// With no row, the widget is treated as "2x1", which gets no clock update.
	            		size = "2x1";
	            	}
	    	        cursor.deactivate();
	    	        cursor.close();
	            } else {
            		size = "2x1";
	            }
	    
	            remoteViews = null;
	            // Any size other than "4x2c" leaves remoteViews null, so no update is sent for
	            // that widget.
	            if (size.equals("4x2c")) {
	        		remoteViews = new RemoteViews(getPackageName(), R.layout.ww_layout_4x2c);
	        		WidgetHelper.logDebug("Ticker:updateWidgetClocks: Found clock! widgetId=" + currentWidgetId);
	        		remoteViews.setTextViewText(R.id.txtWWhour, WidgetHelper.getHour12(this));
	        		remoteViews.setTextViewText(R.id.txtWWminute, WidgetHelper.getMinutesText());
	        		remoteViews.setTextViewText(R.id.txtWWamPM, WidgetHelper.getAmPm(this));
	            }
	            // Update the widget
	            if (remoteViews != null) {
	    			// A partial update changes only the three clock text views and leaves the rest
	    			// of the widget as drawn.
	    			AppWidgetManager.getInstance(getApplicationContext()).partiallyUpdateAppWidget(currentWidgetId, remoteViews);
	            }
            }
        }
	}
}
