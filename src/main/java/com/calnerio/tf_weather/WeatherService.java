/*
 * Rebuilds the home-screen widgets each time the service is started, then decides whether the
 * service should keep running for the status-bar temperature. onStartCommand resolves the widget
 * ids, finds each widget's location (or the station nearest the device when none is stored),
 * refreshes station data when due, and collects per-widget options into a ContentValues bundle. It
 * then picks a layout by size and fills the shared remoteViews through updateWidget,
 * updateStationText, setForecast and setIntents before pushing it to AppWidgetManager. Those
 * helpers read the context and remoteViews fields, so they are only valid after onStartCommand has
 * assigned both for the current widget.
 */
package com.calnerio.tf_weather;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.WidgetHelper;
import app.util.WeatherDatabase;

/**
 * A started, unbound service whose fields are rewritten on every start command rather than kept
 * between runs.
 */
public class WeatherService extends Service {
// globals
private RemoteViews remoteViews;
/**
 * Application context set at the top of onStartCommand; every helper below reads it, so none may
 * be called before that assignment.
 */
private Context context;
/**
 * Ids to draw in this run, either from the start intent or from the database, replaced by the
 * single id -1 when none are available.
 */
private int[] widgetIds;

// widget update function: update widget with current data
private void updateWidget(int loc_id, int tempLocId, int widgetId, ContentValues settings) {
    // set intents for widgets
    setIntents(loc_id, widgetId);

    // get widget settings from pref
    String size = settings.getAsString("size");

    // compact temperature text for the 4x2 layouts
    boolean minimiseText = false;
    // Both 4x2 sizes use compact text: the "C" unit is stripped from temperatures and the forecast
    // and clock fields are filled. Other sizes instead join wind and pressure onto one line.
    if (size.equals("4x2c")) {
	minimiseText = true;
    }
    if (size.equals("4x2")) {
	minimiseText = true;
    }

    // update station name/temp/timestamp
    updateStationText(loc_id, settings, minimiseText);

    // get forecasts
    String[] forecast = WeatherUtils.getCurrentConditions(tempLocId, context);

    // wind and pressure text
    String srcText = "";

    // low
    String txtLow = "";

    // high
    String txtHigh = "";

    // lo/hi
    if (forecast[1] != null)
	txtLow = forecast[1];
    // forecast holds the condition text at index 0, low at 1, high at 2 and day period at 3; null
    // low or high stay as empty strings.
    if (forecast[2] != null)
	txtHigh = forecast[2];

    // wind and pressure
    StringBuilder sb = new StringBuilder();

    // If the database cannot be opened, the wind/pressure text stays empty; otherwise it comes
    // from the Stations row for this loc_id.
    if (!WeatherDatabase.openDatabase(this))
	srcText = "";
    else {
	final String[] columns = new String[] { "_id", "STATION_NAME", "Lat", "Lon", "SName", "State", "Timestamp",
		"Temp", "AppTemp", "DewPoint", "Humidity", "DeltaT", "WindDir", "Speed", "Gust", "SpeedKts", "GustKts",
		"Pressure", "Rain", "Low", "High", "Updated" };

	// Only the first row matching loc_id is read; with no match sb stays empty, so srcText ends up
	// as an empty string.
	final Cursor cursor = WeatherDatabase.database.query("Stations", columns,
		"loc_id=\"" + loc_id + "\"", null, null, null, null);

	if ((cursor != null) && cursor.moveToFirst()) {
	    // wind
	    String wind_speed = cursor.getString(cursor.getColumnIndex("Speed"));
	    sb.append(WeatherUtils.formatWindSpeed(wind_speed, this));
	    sb.append("\n");

	    // pressure
	    String user_pressure_units = "hPa";
	    // A pressure equal to "--hPa" is dropped, so a station without a value shows only the wind
	    // line. Example: a value of 1013.2 is appended as "1013.2hPa".
	    String pressure = WidgetHelper.nullToDash(cursor.getString(cursor.getColumnIndex("Pressure")))
		    + user_pressure_units;
	    if (!pressure.equals("--" + user_pressure_units))
		sb.append(pressure);
	}
	cursor.deactivate();
	cursor.close();
	srcText = sb.toString();
    }

    // drop the unit from the temperatures and show forecast and time
    if (minimiseText) {
	// replace removes every capital C, not only a trailing unit. Example: "12C" becomes "12".
	txtLow = txtLow.replace("C", "");
	txtHigh = txtHigh.replace("C", "");

	// The condition text and the hour, minute and AM/PM fields are set only in the compact
	// layouts.
	remoteViews.setTextViewText(R.id.txtWWforecast, forecast[0]);

	remoteViews.setTextViewText(R.id.txtWWhour, WidgetHelper.getHour12(context));
	remoteViews.setTextViewText(R.id.txtWWminute, WidgetHelper.getMinutesText());
	remoteViews.setTextViewText(R.id.txtWWamPM, WidgetHelper.getAmPm(context));
    } else {
	// Wide layouts show both values on one line. Example: wind text W and pressure P, built as
	// "W\nP", become "W  P".
	srcText = srcText.replace("\n", "  ");
    }

    // update labels
    remoteViews.setTextViewText(R.id.txtWWmin, txtLow);
    remoteViews.setTextViewText(R.id.txtWWmax, txtHigh);
    remoteViews.setTextViewText(R.id.txtWWwindpres, srcText);

    // night?
    boolean isNight = false;
    String period = forecast[3];
    // Only the exact string "night" selects the night icon; calling equals on the literal means a
    // null period gives false instead of throwing.
    if ("night".equals(period))
	isNight = true;

    // icon
    int drawable_id = WidgetHelper.getForecastIcon(forecast[0], isNight);

    remoteViews.setImageViewResource(R.id.imgWWSymbol, drawable_id);

}

/**
 * Runs the full refresh for every resolved widget id, starts Ticker, then either keeps the service
 * alive for the status-bar temperature or cancels that notification and stops itself.
 */
@Override
public int onStartCommand(Intent intent, int flags, int startId) {
    // get app context
    context = getApplicationContext();

    WidgetHelper.logInfo("Weather service start");

    // get default shared preferences
    PreferenceManager.getDefaultSharedPreferences(this);

    WidgetHelper.logDebug("WeatherService: Starting.");

    // get widget ids
    try {
	// Because the method returns START_STICKY, the system may restart the service with a null
	// intent; the resulting exception lands in the catch, which loads the ids from the database
	// instead.
	widgetIds = intent.getIntArrayExtra("com.calnerio.tf_weather.widgetIds");
    } catch (Exception e) {
	WidgetHelper.logError("WeatherService.runService: getting widget extras", e);
	WidgetHelper.logDebug("Using widget ides from database.");

	// if no id passed then get from database
	widgetIds = WidgetHelper.getWidgetIds(this);
    }
    // Both a null array and an empty one become the single id -1, so the loop below always runs at
    // least once.
    if (widgetIds == null) {
	WidgetHelper.logDebug("WeatherService:  widgetIds==null -  going with  location  from  settings");
	widgetIds = new int[1];
	widgetIds[0] = -1;
    } else {
	if (widgetIds.length == 0) {
	    // no widgets being used - check preferences for location
	    WidgetHelper.logDebug("WeatherService: no widget id passed - going with location from settings");
	    widgetIds = new int[1];
	    widgetIds[0] = -1;
	}
    }

    // get app widget manager
    AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);

    // loop through  widgets  and  update widget data from database
    for (int idx = 0; idx < widgetIds.length; idx++) {
	int widgetId = widgetIds[idx];

	// for debug only - get provider information
	AppWidgetProviderInfo widgetProviderInfo = widgetManager.getAppWidgetInfo(widgetId);

	// check not found...
	if (widgetProviderInfo == null) {
	    // Missing provider info is only logged; it does not stop this widget from being processed.
	    WidgetHelper.logDebug("WeatherService: widget id=" + widgetId + " no info found: ignoring");
	} else {
	    WidgetHelper.logDebug("WeatherService: widget provider label=" + widgetProviderInfo.label);
	}

	// Whether the widget is drawn depends only on widgetExists; ids for which it returns false are
	// logged and receive no update.
	if (!WidgetHelper.widgetExists(widgetId, context)) {
	    WidgetHelper.logDebug("WeatherService: widgetId=" + widgetId + " not found - configuring?");
	} else {
	    WidgetHelper.logDebug("WeatherService: widgetId=" + widgetId);

	    // get location from widget table - only select station if there is a widget record with station id
	    // 0 if no widget record even if there is a location in the stations table
	    int loc_id;

	    WidgetHelper.logInfo("getWidgetLocId");
	    WidgetHelper.checkWidgetTable(context);
	    // A missing widgets row and an unopenable database both give loc_id 0, which is treated as
	    // a request to follow the device's position.
	    if (WeatherDatabase.openDatabase(context)) {
		Cursor widgetCursor = WeatherDatabase.database.query("widgets",
			new String[] { "_id", "widgetid", "loc_id" }, "widgetid=" + widgetId, null, null, null, null);
		if ((widgetCursor != null) && widgetCursor.moveToFirst()) {
		    loc_id = widgetCursor.getInt(widgetCursor.getColumnIndex("loc_id"));
		} else {
		    loc_id = 0;
		}
		widgetCursor.deactivate();
		widgetCursor.close();
	    } else {
		loc_id = 0;
	    }

	    // if widget is for current location then get an updated location
	    WidgetHelper.logDebug("WeatherService: widget loc_id=" + loc_id);
	    // For loc_id 0 the station nearest the device is used, and a location-update request is
	    // registered so that later position changes start this service again.
	    if (loc_id == 0) {
		// get nearest location to gps position in widget settings
		loc_id = WidgetHelper.findNearestStationId(context);

		WidgetHelper.logDebug("WeatherService: going with closest cityId=" + loc_id);

		// register location change intent: updates database every xx minutes or xx metres
		Intent intentMessage = new Intent(context, WeatherService.class);
		// The same request code and an equivalent explicit intent are used on every run, so
		// removeUpdates below can match the registration left by an earlier run.
		PendingIntent pendingIntentMessage = PendingIntent.getService(context, 0, intentMessage,
			PendingIntent.FLAG_ONE_SHOT);

		WidgetHelper.logInfo("WeatherService: Registering location update intent.");
		// get location service
		LocationManager locationManager = (LocationManager) context
			.getSystemService(Context.LOCATION_SERVICE);

		// try to remove current request
		try {
		    // Any failure while removing the earlier request is ignored, so registering a new one
		    // still goes ahead.
		    locationManager.removeUpdates(pendingIntentMessage);
		} catch (Exception ex) {
		    // do nothing
		}

		// get location
		try {
		    Criteria criteria = new Criteria();
		    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		    // Only enabled providers are considered. If none fits, best_provider can be null and
		    // the request throws, which the catch logs. Updates are asked for every 15 * 60 * 1000
		    // = 900000 ms or after 5000 metres of movement.
		    String best_provider = locationManager.getBestProvider(criteria, true);
		    WidgetHelper.logInfo("registerLocationChangeIntent: best provider=" + best_provider);

		    // update every 15 mins, and after moving 5000 metres.
		    locationManager.requestLocationUpdates(best_provider, 15 * 60 * 1000L, 5000, pendingIntentMessage);
		} catch (Exception ex) {
		    WidgetHelper.logError("getLocation", ex);
		}
	    }

	    // station
	    WeatherUtils.getStationLocation(loc_id, context);

	    // if update due, and connected to network then update
	    if (WeatherUtils.requiresUpdate(loc_id, this) && WidgetHelper.isNetworkConnected(context)) {
		// Data is fetched only when requiresUpdate reports it due and a network is connected;
		// otherwise the widget is drawn from the values already stored.
		WidgetHelper.logInfo("WidgetService: " + "ASYNC " + "Updating observations & forcasts" + " (loc_id="
			+ loc_id + ").");

		// no progress dialog from a service
		boolean no_progress = true;
		// The true flag is passed because a service has no screen on which to show a progress
		// dialog.
		WeatherUtils.updateStationData(loc_id, this, no_progress);
	    } else {
		if (WidgetHelper.debugEnabled)
		    Log.i("All_Weather", "WidgetService: not eligible for update.");
	    }

	    WidgetHelper.logDebug("WeatherService: Updating widget=" + widgetId);

	    // get widget manager
	    AppWidgetManager updateManager = AppWidgetManager.getInstance(getApplicationContext());

	    // get widget settings for update
	    SharedPreferences widgetPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	    WidgetHelper.logDebug("getWidgetSettings: retrieving widget settings");
	    WidgetHelper.checkWidgetTable(context);
	    Cursor settingsCursor = WeatherDatabase.database.query("widgets", new String[] { "widgetid", "loc_id",
		    "size", "textcolour", "background", "sb_temp", "sb_colour", "interval", "show_name" },
		    "widgetid=" + widgetId, null, null, null, null);

	    // defaults from preferences
	    boolean show_name = widgetPrefs.getBoolean("widget_name", true);
	    // These preference values are defaults only; a matching widgets row overrides show_name,
	    // size, text colour, background, sb_temp and sb_colour.
	    int status_temp = context.getSharedPreferences("AUW_prefs", Context.MODE_PRIVATE).getInt("status_temp", 1);
	    int widget_text = context.getSharedPreferences("AUW_prefs", Context.MODE_PRIVATE).getInt("widget_bg", 0);
	    int widget_back = context.getSharedPreferences("AUW_prefs", Context.MODE_PRIVATE).getInt("widget_back", 0);
	    int sb_colour = context.getSharedPreferences("AUW_prefs", Context.MODE_PRIVATE).getInt("sb_colour", 0);
	    String widget_size;
	    // With no widgets row the size falls back to "2x1", so the widget is drawn with the basic
	    // layout and the preference defaults.
	    if (settingsCursor != null) {
		if (settingsCursor.moveToFirst()) {
		    context.getResources();
		    show_name = settingsCursor.getInt(settingsCursor.getColumnIndex("show_name")) != 0;
		    widget_size = settingsCursor.getString(settingsCursor.getColumnIndex("size"));
		    WidgetHelper.logDebug("getWidgetSettings: widget id=" + widgetId + ": size=" + widget_size);
		    widget_text = settingsCursor.getInt(settingsCursor.getColumnIndex("textcolour"));
		    WidgetHelper.logDebug("getWidgetSettings: widget id=" + widgetId + ": text colour=" + widget_text);
		    widget_back = settingsCursor.getInt(settingsCursor.getColumnIndex("background"));
		    WidgetHelper.logDebug("getWidgetSettings: widget id=" + widgetId + ": theme=" + widget_back);
		    status_temp = settingsCursor.getInt(settingsCursor.getColumnIndex("sb_temp"));
		    WidgetHelper.logDebug("getWidgetSettings: widget id=" + widgetId + ": sb_temp=" + status_temp);
		    sb_colour = settingsCursor.getInt(settingsCursor.getColumnIndex("sb_colour"));
		    WidgetHelper.logDebug("getWidgetSettings: widget id=" + widgetId + ": sb_colour=" + sb_colour);
		} else {
		    WidgetHelper.logDebug("getWidgetSettings: widget id=" + widgetId + ": no record");
		    widget_size = "2x1";
		}
	    } else {
		widget_size = "2x1";
	    }
	    settingsCursor.deactivate();
	    settingsCursor.close();

	    // This bundle is how updateWidget and updateStationText receive per-widget options; its
	    // keys must match their getAs lookups.
	    ContentValues settings = new ContentValues();
	    settings.put("show_name", Boolean.valueOf(show_name));
	    settings.put("status_temp", Integer.valueOf(status_temp));
	    settings.put("widget_text", Integer.valueOf(widget_text));
	    settings.put("widget_back", Integer.valueOf(widget_back));
	    settings.put("widgetid", Integer.valueOf(widgetId));
	    settings.put("size", widget_size);
	    settings.put("sb_colour", Integer.valueOf(sb_colour));

	    // update widget
	    String sizeText = settings.getAsString("size");
	    // Each layout branch creates a new RemoteViews before filling it, because the helpers
	    // write into the shared remoteViews field. The 4x1 and 4x2 branches also add the three-day
	    // forecast; 4x2c does not.
	    if (sizeText.equals("4x1c")) {
		// update widget 4x1c
	    }
	    if (sizeText.equals("4x1")) {
		WidgetHelper.logDebug("WeatherService: Updating widget 4x1, id=" + widgetId);
		// get remote views for the app
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.ww_layout_4x1);

		// update widget
		updateWidget(loc_id, loc_id, widgetId, settings);
		setForecast(loc_id);
	    }
	    if (sizeText.equals("4x2c")) {
		// update widget 4x2c
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.ww_layout_4x2c);

		// update widget -
		updateWidget(loc_id, loc_id, widgetId, settings);
	    }

	    if (sizeText.equals("4x2")) {
		WidgetHelper.logDebug("WeatherService: Updating widget 4x2, id=" + widgetId);
		// get remote views for the app
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.ww_layout_4x2);

		// update widget
		updateWidget(loc_id, loc_id, widgetId, settings);
		setForecast(loc_id);
	    }

	    // The 2x1 layout is filled directly here instead of through updateWidget, with its own
	    // min/max label, background and text colour.
	    if (sizeText.equals("2x1")) {
		// get widget record for update
		WidgetHelper.logDebug("WeatherService: Updating widget 2x1, id=" + widgetId);
		// get remote views for the app
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.ww_layout);

		// update labels
		// update station name/temp/timestamp

		updateStationText(loc_id, settings, false);

		// get forecasts
		String[] forecast = WeatherUtils.getCurrentConditions(loc_id, context);

		String txtLow = "";
		String txtHigh = "";
		txtLow = forecast[1];
		if (txtLow == null)
		    txtLow = "";
		txtHigh = forecast[2];
		if (txtHigh == null)
		    txtHigh = "";

		// Example: low "12C" and high "25C" give "Lo 12C Hi 25C"; only a high gives "Hi 25C"; only
		// a low gives "Lo 12C " with a trailing space; neither gives an empty label.
		String minmax = "";
		if (!txtLow.equals(""))
		    minmax = "Lo " + txtLow + " ";
		if (!txtHigh.equals(""))
		    minmax += "Hi " + txtHigh;

		remoteViews.setTextViewText(R.id.txtWWMinMax, minmax);

		boolean isNight = false;
		String period = forecast[3];
		if ("night".equals(period))
		    isNight = true;

		// icon
		int drawable_id = WidgetHelper.getForecastIcon(forecast[0], isNight);

		remoteViews.setImageViewResource(R.id.imgWWSymbol, drawable_id);

		// update intents
		setIntents(loc_id, widgetId);

		// set background
		int widget_background = settings.getAsInteger("widget_back");

		int resource_id = R.drawable.blank;

		// Values 1 to 7 pick a background drawable; any other value, including the preference
		// default 0, shows the blank drawable.
		switch (widget_background) {
		case 1:
		    WidgetHelper.logDebug("setWidgetBackground: Semi transp.");
		    resource_id = R.drawable.au_weather_widget_trans;
		    remoteViews.setImageViewResource(R.id.imgWidgetBackground, resource_id);
		    break;
		case 2:
		    WidgetHelper.logDebug("setWidgetBackground: White");
		    resource_id = R.drawable.au_weather_widget_white;
		    remoteViews.setImageViewResource(R.id.imgWidgetBackground, resource_id);
		    break;
		case 3:
		    WidgetHelper.logDebug("setWidgetBackground: Dark Grey");
		    resource_id = R.drawable.au_weather_widget_grey;
		    remoteViews.setImageViewResource(R.id.imgWidgetBackground, resource_id);
		    break;
		case 4:
		    WidgetHelper.logDebug("setWidgetBackground: Black");
		    resource_id = R.drawable.au_weather_widget_black;
		    remoteViews.setImageViewResource(R.id.imgWidgetBackground, resource_id);
		    break;
		case 5:
		    WidgetHelper.logDebug("setWidgetBackground: Blue Sky");
		    resource_id = R.drawable.au_weather_widget_sky;
		    remoteViews.setImageViewResource(R.id.imgWidgetBackground, resource_id);
		    break;
		case 6:
		    WidgetHelper.logDebug("setWidgetBackground: Rainbow.");
		    resource_id = R.drawable.au_weather_widget_rainbow;
		    remoteViews.setImageViewResource(R.id.imgWidgetBackground, resource_id);
		    break;
		case 7:
		    WidgetHelper.logDebug("setWidgetBackground: transparent");
		    resource_id = R.drawable.au_weather_widget_trans2;
		    remoteViews.setImageViewResource(R.id.imgWidgetBackground, resource_id);
		    break;
		default:
		    if (WidgetHelper.debugEnabled)
			Log.d("All_Weather", "setWidgetBackground: tranparent");
		    remoteViews.setImageViewResource(R.id.imgWidgetBackground, R.drawable.blank);
		    break;
		}

		// set text colour
		int widget_text_colour = settings.getAsInteger("widget_text");
		// Values 1 to 9 apply a single colour to the temperature, station and min/max text; any
		// other value, including 0, gives white.
		switch (widget_text_colour) {
		case 1:
		    if (WidgetHelper.debugEnabled)
			Log.d("All_Weather", "setWidgetTextColour: black");
		    remoteViews.setTextColor(R.id.txtWWTemp, Color.BLACK);
		    remoteViews.setTextColor(R.id.txtWWStation, Color.BLACK);
		    remoteViews.setTextColor(R.id.txtWWMinMax, Color.BLACK);
		    break;
		case 2:
		    if (WidgetHelper.debugEnabled)
			Log.d("All_Weather", "setWidgetTextColour: yellow");
		    remoteViews.setTextColor(R.id.txtWWTemp, Color.YELLOW);
		    remoteViews.setTextColor(R.id.txtWWStation, Color.YELLOW);
		    remoteViews.setTextColor(R.id.txtWWMinMax, Color.YELLOW);
		    break;
		case 3:
		    if (WidgetHelper.debugEnabled)
			Log.d("All_Weather", "setWidgetTextColour: RED");
		    remoteViews.setTextColor(R.id.txtWWTemp, Color.RED);
		    remoteViews.setTextColor(R.id.txtWWStation, Color.RED);
		    remoteViews.setTextColor(R.id.txtWWMinMax, Color.RED);
		    break;
		case 4:
		    if (WidgetHelper.debugEnabled)
			Log.d("All_Weather", "setWidgetTextColour: BLUE");
		    remoteViews.setTextColor(R.id.txtWWTemp, Color.BLUE);
		    remoteViews.setTextColor(R.id.txtWWStation, Color.BLUE);
		    remoteViews.setTextColor(R.id.txtWWMinMax, Color.BLUE);
		    break;
		case 5:
		    if (WidgetHelper.debugEnabled)
			Log.d("All_Weather", "setWidgetTextColour: green");
		    remoteViews.setTextColor(R.id.txtWWTemp, Color.GREEN);
		    remoteViews.setTextColor(R.id.txtWWStation, Color.GREEN);
		    remoteViews.setTextColor(R.id.txtWWMinMax, Color.GREEN);
		    break;
		case 6:
		    if (WidgetHelper.debugEnabled)
			Log.d("All_Weather", "setWidgetTextColour: grey");
		    remoteViews.setTextColor(R.id.txtWWTemp, Color.DKGRAY);
		    remoteViews.setTextColor(R.id.txtWWStation, Color.DKGRAY);
		    remoteViews.setTextColor(R.id.txtWWMinMax, Color.DKGRAY);
		    break;
		case 7:
		    if (WidgetHelper.debugEnabled)
			Log.d("All_Weather", "setWidgetTextColour: pink");
		    remoteViews.setTextColor(R.id.txtWWTemp, Color.rgb(255, 12, 238));
		    remoteViews.setTextColor(R.id.txtWWStation, Color.rgb(255, 12, 238));
		    remoteViews.setTextColor(R.id.txtWWMinMax, Color.rgb(255, 12, 238));
		    break;
		case 8:
		    if (WidgetHelper.debugEnabled)
			Log.d("All_Weather", "setWidgetTextColour: navy");
		    remoteViews.setTextColor(R.id.txtWWTemp, Color.rgb(11, 68, 121));
		    remoteViews.setTextColor(R.id.txtWWStation, Color.rgb(11, 68, 121));
		    remoteViews.setTextColor(R.id.txtWWMinMax, Color.rgb(11, 68, 121));
		    break;
		case 9:
		    if (WidgetHelper.debugEnabled)
			Log.d("All_Weather", "setWidgetTextColour: orange");
		    remoteViews.setTextColor(R.id.txtWWTemp, Color.rgb(255, 243, 156));
		    remoteViews.setTextColor(R.id.txtWWStation, Color.rgb(255, 243, 156));
		    remoteViews.setTextColor(R.id.txtWWMinMax, Color.rgb(255, 243, 156));
		    break;
		default:
		    if (WidgetHelper.debugEnabled)
			Log.d("All_Weather", "setWidgetTextColour: white");
		    remoteViews.setTextColor(R.id.txtWWTemp, Color.WHITE);
		    remoteViews.setTextColor(R.id.txtWWStation, Color.WHITE);
		    remoteViews.setTextColor(R.id.txtWWMinMax, Color.WHITE);
		    break;
		}
	    }

	    // Pushes the RemoteViews currently held in the field to this widget id.
	    updateManager.updateAppWidget(widgetId, remoteViews);
	}
    }

    // log entry
    WidgetHelper.logInfo("Starting ticker");

    // start the ticker service
    context.startService(new Intent(context, Ticker.class));

    // call super class background service
    super.onStartCommand(intent, flags, startId);

    // if a widget registered to display temperature in status bar then start weather updates
    // check for widget showing system bar temperature
    int status_bar_loc_id = -1;

    // The status-bar temperature follows the first widgets row with sb_temp=1; -1 means either no
    // such row or a database that could not be opened.
    if (!WeatherDatabase.openDatabase(this)) {
	status_bar_loc_id = -1;

	if (WidgetHelper.debugEnabled)
	    Log.d("All_Weather", "widgetShowStatusTemp: could not open database.");
    } else {
	// make sure widget table exists
	WidgetHelper.checkWidgetTable(this);

	// query
	String whereClause = "sb_temp=1";
	Cursor cursor = WeatherDatabase.database.query("widgets", new String[] { "widgetid,loc_id" }, whereClause,
		null, null, null, null);

	if (cursor != null) {
	    if (cursor.moveToFirst()) {
		status_bar_loc_id = cursor.getInt(cursor.getColumnIndex("loc_id"));
	    } else {
		status_bar_loc_id = -1;
		WidgetHelper.logDebug("widgetShowStatusTemp: no widget showing status bar temp");
	    }
	}
	cursor.deactivate();
	cursor.close();

    }

    // With no status-bar widget, notification 123 is cancelled and the service stops itself;
    // otherwise refreshWeather runs for that row's loc_id.
    if (status_bar_loc_id == -1) {
	// remove tf-weather from status bar
	final NotificationManager notificationManager = (NotificationManager) this
		.getSystemService(Context.NOTIFICATION_SERVICE);
	notificationManager.cancel(123);

	// stop service
	stopSelf();
    } else {
	WidgetHelper.refreshWeather(status_bar_loc_id, this);
    }

    // START_STICKY asks the system to recreate the service if it is killed while still started.
    return START_STICKY;
}

/**
 * Set click intents on the remoteViews to open favourites for the location
 * 
 * @param city_id
 * @param id
 */
private void setIntents(int city_id, int id) {

    // set intent for update panel - open favourites for the location
    Intent intentUpdatePanel = new Intent(context, Favourites.class);

    // set intent parameters
    WidgetHelper.logDebug("setIntents: loc_id=" + city_id);
    // The location is passed as an extra so the opened activity receives which location was
    // tapped.
    intentUpdatePanel.putExtra("com.calnerio.tf_weather.loc_id", city_id);

    // set pending intent for update panel
    PendingIntent pendingIntentUpdatePanel = PendingIntent.getActivity(context, id, intentUpdatePanel,
	    PendingIntent.FLAG_CANCEL_CURRENT);

    // Using the widget id as the request code keeps a separate PendingIntent for each widget, and
    // FLAG_CANCEL_CURRENT replaces an older one so a changed loc_id takes effect. The same intent
    // is bound to three containers so a tap on any of them opens it.
    remoteViews.setOnClickPendingIntent(R.id.llWidgetRelative, pendingIntentUpdatePanel);

    remoteViews.setOnClickPendingIntent(R.id.relativeLayout1, pendingIntentUpdatePanel);

    remoteViews.setOnClickPendingIntent(R.id.relativeLayout2, pendingIntentUpdatePanel);

}

// update text
private String[] updateStationText(int loc_id, ContentValues settings, boolean minimiseText) {
    // get station information
    String[] stationSummary = WeatherUtils.getStationSummary(loc_id, context);

    // show or hide station name?
    String txtStation = stationSummary[0];

    // show station
    int show_station = View.VISIBLE;
    // View.GONE, not INVISIBLE, so a hidden name frees its space in the layout.
    boolean show_name = settings.getAsBoolean("show_name");

    // show station name
    if (show_name) {
	// stationSummary holds the station name at index 0 and the temperature text at index 1.
	remoteViews.setTextViewText(R.id.txtWWStation, txtStation);
	show_station = View.VISIBLE;
    } else {
	show_station = View.GONE;
    }

    // show station name or not
    remoteViews.setViewVisibility(R.id.txtWWStation, show_station);

    // get data from retrieved text
    String txtTemp = stationSummary[1];

    // drop the unit from the temperature
    if (minimiseText) {
	// Example: "21.5C" is shown as "21.5" in the compact layouts.
	txtTemp = txtTemp.replace("C", "");
    }

    remoteViews.setTextViewText(R.id.txtWWTemp, txtTemp);

    return stationSummary;
};

// update the forecast information on the widget
private void setForecast(int loc_id) {

    // get upcoming forecasts
    ArrayList<HashMap<String, Object>> data = WeatherUtils.buildForecastList(this, loc_id);

    // clear all forecast data
    remoteViews.setViewVisibility(R.id.rlDay1, View.GONE);
    // All three day panels are hidden first, so any day lacking data stays hidden when the method
    // returns early.
    remoteViews.setViewVisibility(R.id.rlDay2, View.GONE);
    remoteViews.setViewVisibility(R.id.rlDay3, View.GONE);

    // if forecast data exists then use it, if not then clear down widget
    if (data.size() < 1) {
	// An empty forecast list leaves the widget with no day panels showing.
	return;
    }

    // get first forecast
    HashMap<String, Object> item = data.get(0);
    // A day appears only when its "forecast" text is non-empty. Its "icon" value is parsed as a
    // drawable id, so a non-numeric value throws NumberFormatException.
    String msg = item.get("forecast").toString();

    if (!msg.equals("")) {
	// 1st forecast
	remoteViews.setTextViewText(R.id.txtMin1, item.get("min").toString());
	remoteViews.setTextViewText(R.id.txtMax1, item.get("max").toString());
	int weatherId = Integer.parseInt(item.get("icon").toString());

	remoteViews.setImageViewResource(R.id.imgDay1, weatherId);
	remoteViews.setTextViewText(R.id.txtDay1, item.get("day").toString());
	remoteViews.setViewVisibility(R.id.rlDay1, View.VISIBLE);
    }

    // Later days are read only when the list is long enough. Example: a two-item list fills days 1
    // and 2 and leaves day 3 hidden.
    if (data.size() < 2) {
	return;
    }

    // get 2nd forecast
    item = data.get(1);
    msg = item.get("forecast").toString();

    if (msg.equals("")) {
	remoteViews.setViewVisibility(R.id.rlDay2, View.GONE);
    } else {
	remoteViews.setTextViewText(R.id.txtMin2, item.get("min").toString());
	remoteViews.setTextViewText(R.id.txtMax2, item.get("max").toString());
	int weatherId = Integer.parseInt(item.get("icon").toString());
	remoteViews.setImageViewResource(R.id.imgDay2, weatherId);
	remoteViews.setTextViewText(R.id.txtDay2, item.get("day").toString());

	remoteViews.setViewVisibility(R.id.rlDay2, View.VISIBLE);
    }

    if (data.size() < 3) {
	return;
    }

    // get 3rd forecast
    item = data.get(2);
    msg = item.get("forecast").toString();

    if (msg.equals("")) {
	remoteViews.setViewVisibility(R.id.rlDay3, View.GONE);
    } else {
	remoteViews.setTextViewText(R.id.txtMin3, item.get("min").toString());
	remoteViews.setTextViewText(R.id.txtMax3, item.get("max").toString());
	int weatherId = Integer.parseInt(item.get("icon").toString());
	remoteViews.setImageViewResource(R.id.imgDay3, weatherId);
	remoteViews.setTextViewText(R.id.txtDay3, item.get("day").toString());

	remoteViews.setViewVisibility(R.id.rlDay3, View.VISIBLE);
    }

}

/*
 * 
 * Lifecycle functions
 */
@Override
public IBinder onBind(Intent intent) {
    // binding is not supported
    return null;
}

/**
 * Nothing is released here; the fields are simply discarded along with the instance.
 */
@Override
public void onDestroy() {
}
;

}
