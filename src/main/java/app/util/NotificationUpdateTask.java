/*
 * Refreshes weather data off the main thread, then pushes the current station and forecast to a
 * wear notification. At most once per about 14 minutes it also sends them to an external SWX
 * extension service. doInBackground stores the two location ids in fields that onPostExecute reads
 * later, so execute must be given both. The station update is posted to the main looper and not
 * awaited, so the notifications use whatever data is stored when onPostExecute runs. The SWX
 * message is built from the Stations row for the location plus forecast and sunrise/sunset
 * helpers, and sent as intent extras.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calnerio.tf_weather.WeatherUtils;

import java.util.Calendar;

/**
 * Task that triggers the weather station to be updated 
 * then shows the notification (so that data is current).
 */
class NotificationUpdateTask extends AsyncTask<Integer, Long, Long> {
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the main thread
     * after doInBackground returns.
     */
    int locationId = 0;
    int forecastLocationId = 0;

	/**
	 * The owner argument is not stored; all shared state comes from WidgetHelper's statics, so
	 * WidgetHelper.appContext must be set before execute.
	 */
	NotificationUpdateTask(WidgetHelper owner) {
	}

	@Override
	protected Long doInBackground(Integer... params) {
		// params must hold the location id, then the forecast location id; fewer than two throws.
		locationId = params[0];
		forecastLocationId = params[1]; 
		// The refresh runs only when WeatherUtils reports stale data and a network is available;
		// otherwise the notifications are rebuilt from stored data.
		if (WeatherUtils.requiresUpdate(locationId, WidgetHelper.appContext) && WidgetHelper.isNetworkConnected(WidgetHelper.appContext)) {
			WidgetHelper.logInfo("updateNotificationTask: ASYNC Updating notifications observations & forcasts (loc_id=" + locationId + ").");
			// The update tasks set their time-outs with Handlers, which need a Looper: start them on
			// the main thread.
			new Handler(Looper.getMainLooper()).post(() -> WeatherUtils.updateStationData(locationId, WidgetHelper.appContext, false));
		}
		// The result is a constant that onPostExecute does not use.
		return 1L;
	}

	@Override
	protected void onPostExecute(Long result) {
		WidgetHelper.logInfo("updateNotificationTask: ASYNC upate complete - updating notification");
		WidgetHelper.showWearNotification(locationId, forecastLocationId, WidgetHelper.appContext);
		// Example: if last_update_swx was saved 10 minutes ago, it is later than now minus 14
		// minutes, so requiresUpdateSWX returns false and only the wear notification is refreshed.
		if (requiresUpdateSWX(WidgetHelper.appContext)) {
			showSWXNotification(locationId, forecastLocationId, WidgetHelper.appContext);
		}
	}

	/**
	 * Returns true (and records the time) when the SWX notification was last updated
	 * at least 14 minutes ago.
	 */
	private static boolean requiresUpdateSWX(Context context) {
		Calendar threshold = Calendar.getInstance();
		WidgetHelper.logDebug("requiresUpdateSWX: interval=15");
		threshold.add(Calendar.MINUTE, -14);
		// With no saved value, the default equals the threshold itself, which is not greater than
		// it, so the first call returns true.
		long defaultTime = threshold.getTimeInMillis();
		long lastUpdate = context.getSharedPreferences("AUW_prefs", Context.MODE_PRIVATE).getLong("last_update_swx", defaultTime);
		if (lastUpdate > threshold.getTimeInMillis()) {
			if (WidgetHelper.debugEnabled) {
				Log.i("All_Weather",
						"requiresUpdateSWX: not updating - last update less than 15 min ago (updated=" + lastUpdate
						+ " > (now-interval)=" + threshold.getTimeInMillis() + ")");
			}
			return false;
		}
		// The timestamp is saved before the SWX intent is sent, so even if startService fails, no
		// new SWX update goes out for the next 14 minutes.
		WidgetHelper.saveLongPref("last_update_swx", Calendar.getInstance().getTimeInMillis(), context);
		return true;
	}

	private static void showSWXNotification(int locationId, int forecastLocationId, Context context) {
		WidgetHelper.logDebug("Displaying SWX notification...");
		Intent intent = new Intent();
		intent.setClassName("com.calnerio.au_weather_swx", "com.calnerio.au_weather_swx.AuExtensionService");
		String[] station = WeatherUtils.getStationSummary(locationId, context);
		String[] forecast = WeatherUtils.getCurrentConditions(forecastLocationId, context);
		// From the forecast array, index 0 is sent as the forecast extra, 1 and 2 are low and
		// high, and 3 is compared with "night", so it needs at least four entries.
		String forecastLow = forecast[1] == null ? "" : forecast[1];
		String forecastHigh = forecast[2] == null ? "" : forecast[2];
		forecastLow.equals("");
		forecastHigh.equals("");
		boolean isNight = "night".equals(forecast[3]);

		StringBuilder message = new StringBuilder();
		String messageText;
		// When the database cannot be opened, the message is empty but the intent is still sent.
		if (!WeatherDatabase.openDatabase(context)) {
			messageText = "";
		} else {
			Cursor cursor = WeatherDatabase.database.query("Stations",
					new String[]{"_id", "STATION_NAME", "Lat", "Lon", "SName", "State", "Timestamp", "Temp",
					"AppTemp", "DewPoint", "Humidity", "DeltaT", "WindDir", "Speed", "Gust", "SpeedKts", "GustKts",
					"Pressure", "Rain", "Low", "High", "Updated"},
					"loc_id=\"" + locationId + "\"", null, null, null, null);
			// Only the first matching row is used; with no row the message stays empty.
			if (cursor != null && cursor.moveToFirst()) {
				String[] summary = WeatherUtils.getForecastForToday(context, forecastLocationId);
				message.append(WidgetHelper.safeString(cursor.getString(cursor.getColumnIndex("STATION_NAME"))));
				String temp = WidgetHelper.safeString(cursor.getString(cursor.getColumnIndex("Temp")));
				String tempText = !temp.equals("") && !temp.equals("null") ? WeatherUtils.formatTemperature(temp, context) : "--";
				message.append(" ");
				message.append(tempText);
				message.append("\n");
				// In the today summary, indices 1 and 2 are low and high and index 0 is the text
				// line; empty low or high values are left out.
				if (!summary[1].equals("")) {
					message.append(" Lo " + summary[1]);
				}
				if (!summary[2].equals("")) {
					message.append(" Hi " + summary[2]);
				}
				message.append("\n");
				message.append(summary[0]);
				message.append("\n");
				String speed = cursor.getString(cursor.getColumnIndex("Speed"));
				String windDir = cursor.getString(cursor.getColumnIndex("WindDir"));
				WidgetHelper.logDebug("Wind Dir db=" + windDir);
				message.append("Wind ");
				message.append(WeatherUtils.formatWindSpeed(speed, context) + " " + windDir);
				message.append("\n");
				int gustIndex = cursor.getColumnIndex("Gust");
				WidgetHelper.logDebug("Gust index=" + gustIndex);
				String gust = cursor.getString(gustIndex);
				// A null gust becomes empty, so the Gust line is omitted; the Updated value below
				// is handled the same way.
				if (gust == null) {
					gust = "";
				}
				if (!gust.equals("")) {
					message.append("Gust ");
					message.append(WeatherUtils.formatWindSpeed(gust, context));
					message.append("\n");
				}
				String pressure = WidgetHelper.safeString(cursor.getString(cursor.getColumnIndex("Pressure"))) + "hPa";
				message.append("Pressure ");
				message.append(pressure);
				message.append("\n");
				String humidity = cursor.getString(cursor.getColumnIndex("Humidity"));
				message.append("Humidity ");
				message.append(WidgetHelper.safeString(humidity));
				message.append("%\n");
				String updated = cursor.getString(cursor.getColumnIndex("Timestamp"));
				if (updated == null) {
					updated = "";
				}
				if (!updated.equals("")) {
					message.append("Updated: ");
					message.append(updated);
				}
				message.append("\n");
				// Sunrise and sunset lines appear only when WeatherUtils returns a time, each
				// shown in 12-hour form with its time-zone name.
				Calendar sunrise = WeatherUtils.getSunrise(locationId);
				if (sunrise != null) {
					message.append("Sunrise: ~");
					message.append(WidgetHelper.formatTime12(sunrise));
					message.append(" (" + WidgetHelper.getTimeZoneName(sunrise) + ")");
					message.append("\n");
				}
				Calendar sunset = WeatherUtils.getSunset(locationId);
				if (sunset != null) {
					message.append("Sunset: ~");
					message.append(WidgetHelper.formatTime12(sunset));
					message.append(" (" + WidgetHelper.getTimeZoneName(sunset) + ")");
				}
				message.append("\n\n");
				message.append("All Weather for Android\nby Example Apps");
			}
			cursor.deactivate();
			cursor.close();
			messageText = message.toString();
		}
		WidgetHelper.logDebug("SWX message: " + messageText);
		intent.setAction("com.tonfusion.au_weather_swx.update");
		String stationName = station[0];
		intent.putExtra("station", stationName != null ? stationName : "");
		intent.putExtra("forecast", forecast[0]);
		intent.putExtra("message", messageText);
		intent.putExtra("isnight", isNight);
		// Any exception from startService is logged as a warning and not rethrown.
		try {
			context.startService(intent);
			WidgetHelper.logDebug("Displaying SWX notification - service intent started.");
		} catch (Exception e) {
			WidgetHelper.logWarning("Could not launsh SWX service: " + e.getMessage());
		}
	}
}
