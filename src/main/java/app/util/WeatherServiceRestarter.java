/*
 * Restarts the weather service on a background thread: a stop request whose failures are ignored,
 * then a start carrying the current widget ids as an extra; WidgetHelper.appContext must be set
 * first.
 */
package app.util;

import android.content.Intent;

import com.calnerio.tf_weather.WeatherService;

/**
 * Thread that attempts to stop and restart the weather service.
 */
class WeatherServiceRestarter extends Thread {
	@Override
	public void run() {
		Intent svcIntent = new Intent();
		svcIntent.setClass(WidgetHelper.appContext, WeatherService.class);
		try {
			WidgetHelper.appContext.stopService(svcIntent);
		} catch (Exception ex) {}

		int[] widgetIds = WidgetHelper.getWidgetIds(WidgetHelper.appContext);
		svcIntent.putExtra("com.calnerio.tf_weather.widgetIds", widgetIds);
		WidgetHelper.appContext.startService(svcIntent);
	}

}
