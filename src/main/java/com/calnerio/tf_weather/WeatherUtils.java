/*
 * Turns rows of the Stations table into display strings for widgets and lists, converting
 * temperatures and wind speeds into the units chosen in the default shared preferences. The
 * database readers open the database through WeatherDatabase.openDatabase, query rows by loc_id,
 * use only the first row and close the cursor; when the database cannot be opened or no row
 * matches they fall back to empty strings, zeros or the device time zone. Every temperature passes
 * through parseTemperature, so Fahrenheit conversion happens in one place. Night detection
 * compares stored sunrise and sunset times as HHMM integers, and updateStationData starts the
 * network tasks that refresh the rows, each paired with a delayed runnable.
 */
package com.calnerio.tf_weather;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import app.util.WeatherDatabase;
import app.util.WidgetHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Misc reusable functions that are related to weather stations, observations, etc.
  */
public class WeatherUtils {

    // formatTemperature
    // Returns temperature plus units
    public static String formatTemperature(String tempVal, Context context) {
        // parseTemperature already converts to Fahrenheit when TempUnits is "F", so only rounding
        // and the unit suffix are added here; a null result (empty or non-numeric input) gives an
        // empty string.
        Double t = WeatherUtils.parseTemperature(tempVal, context);
        if (t == null)
            return "";

        // Example: "21.6" with units C rounds to 22 and gives "22°C"; with units F it becomes
        // 70.88, rounds to 71 and gives "71°F".
        long rndTmp = Math.round(t);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The suffix is the stored setting itself, so it always matches the unit parseTemperature
        // converted to.
        String units = settings.getString("TempUnits", "C");

        return rndTmp + "\u00B0" + units;
    }

    // Converts the speed (m/s) to the selected wind units
    public static String formatWindSpeed(String spdIn, Context context) {
        Double spd = null;

        // Input is metres per second; null, empty or non-numeric text returns an empty string
        // before any preference is read.
        if (spdIn == null || spdIn.equals(""))
            return "";

        try { spd = Double.parseDouble(spdIn); } catch (Exception e1) { return ""; }

        try {
            SharedPreferences defSettings = PreferenceManager.getDefaultSharedPreferences(context);

            // With "10" m/s, kmh gives 36, kts gives 19.44 and mph gives 22.37; "mps", or any
            // other stored key, matches no branch and leaves the value in m/s.
            String windUnits = defSettings.getString("WindUnits", "kmh");
            if (windUnits.equals("kmh")) spd = spd * 3.6;
            if (windUnits.equals("kts")) spd = spd / 0.5144444444444445;
            if (windUnits.equals("mph")) spd = spd * 2.2369362920544;
        }
        catch (Exception e) {}

        if (spd == null) return "";
        // The setting is read again for the suffix and only "kmh" is rewritten, so 10 m/s shows
        // "36 km/h" in km/h but "19 kts" in knots.
        return Math.round(spd) + " " + PreferenceManager.getDefaultSharedPreferences(context).getString("WindUnits", "kmh").replace("kmh", "km/h");
    }

    // populateForecastData
    // Populates & returns HashMap for the forecasts.
    public static ArrayList<HashMap<String, Object>> buildForecastList(Context context, int locId) {
        WidgetHelper.logDebug("populateForecastData");
        // Each map holds day, min, max, forecast and icon for one of the forecast days 1 to 5; the
        // list stays empty when the database cannot be opened or no row matches.
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

        // Get the forecasts from db
        if (!WeatherDatabase.openDatabase(context)) {
            WidgetHelper.logDebug("populateForecastData: could not open database.");
            return list;
        }

        String[] columns = new String[] {"_id", "STATION_NAME", "Lat", "Lon", "SName", "State", "forecast_date", "min_0", "max_0",
                "min_1", "max_1", "forecast_0", "forecast_1", "forecast_2", "forecast_3", "forecast_4", "forecast_5",
                "min_2", "max_2", "min_3", "max_3", "min_4", "max_4", "min_5", "max_5", "forecast_6", "min_6", "max_6",
                "forecast_7", "min_7", "max_7" };

        // Only the first matching row is read; loc_id is compared against the id written as a
        // quoted string.
        Cursor cursor = WeatherDatabase.database.query("Stations", columns, "loc_id=\"" + locId + "\"", null, null, null, null);

        String min0, max0, min1, max1, min2, max2, min3, max3,
                min4, max4, min5, max5;
        String day1, day2, day3, day4, day5;
        String forecast0, forecast1, forecast2, forecast3, forecast4, forecast5;

        // Set the initial date (this will be used in calculating date for the forecasts
        // (we get only "today" date from forecasts (date when the forecast was retrieved, that is))
        if (cursor != null && cursor.moveToFirst()) {
            min0 = cursor.getString(cursor.getColumnIndex("min_0"));
            max0 = cursor.getString(cursor.getColumnIndex("max_0"));

            forecast0 = cursor.getString(cursor.getColumnIndex("forecast_0"));
            String forecast = (forecast0 == null) ? "" : forecast0;
            boolean night = WeatherUtils.isNight(locId, Calendar.getInstance(), context);

            forecast0 = forecast.replace("Sky is clear", "Sunny").replace("sky is clear", "sunny");
            if (night)
                forecast0 = forecast0.replace("Sunny", "Clear").replace("sunny", "clear");

            // Null columns become empty strings and are trimmed, so the emptiness checks below
            // treat blank and missing values alike.
            min1 = cursor.getString(cursor.getColumnIndex("min_1"));
            min1 = (min1 == null) ? "" : min1;
            min1 = min1.trim();

            max1 = cursor.getString(cursor.getColumnIndex("max_1"));
            max1 = (max1 == null) ? "" : max1;
            max1 = max1.trim();

            min2 = cursor.getString(cursor.getColumnIndex("min_2"));
            min2 = (min2 == null) ? "" : min2;
            min2 = min2.trim();

            max2 = cursor.getString(cursor.getColumnIndex("max_2"));
            max2 = (max2 == null) ? "" : max2;
            max2 = max2.trim();

            min3 = cursor.getString(cursor.getColumnIndex("min_3"));
            min3 = (min3 == null) ? "" : min3;
            min3 = min3.trim();

            max3 = cursor.getString(cursor.getColumnIndex("max_3"));
            max3 = (max3 == null) ? "" : max3;
            max3 = max3.trim();

            min4 = cursor.getString(cursor.getColumnIndex("min_4"));
            min4 = (min4 == null) ? "" : min4;
            min4 = min4.trim();

            max4 = cursor.getString(cursor.getColumnIndex("max_4"));
            max4 = (max4 == null) ? "" : max4;
            max4 = max4.trim();

            min5 = cursor.getString(cursor.getColumnIndex("min_5"));
            min5 = (min5 == null) ? "" : min5;
            min5 = min5.trim();

            max5 = cursor.getString(cursor.getColumnIndex("max_5"));
            max5 = (max5 == null) ? "" : max5;
            max5 = max5.trim();

            // normalizeForecast turns null into "" and rewrites "Sky is clear" to "Sunny", so each
            // of these is a non-null, trimmed string.
            forecast1 = WeatherUtils.normalizeForecast(cursor.getString(cursor.getColumnIndex("forecast_1")));
            forecast2 = WeatherUtils.normalizeForecast(cursor.getString(cursor.getColumnIndex("forecast_2")));
            forecast3 = WeatherUtils.normalizeForecast(cursor.getString(cursor.getColumnIndex("forecast_3")));
            forecast4 = WeatherUtils.normalizeForecast(cursor.getString(cursor.getColumnIndex("forecast_4")));
            forecast5 = WeatherUtils.normalizeForecast(cursor.getString(cursor.getColumnIndex("forecast_5")));

            // forecast_date is read as yyyyMMdd: characters 0–3 are the year, 4–5 the month and
            // 6–7 the day; if any part fails to parse, fdateCal stays at the current date.
            String fdate = "" + cursor.getString(cursor.getColumnIndex("forecast_date"));
            fdate = fdate.trim();
            Calendar fdateCal = Calendar.getInstance();
            try {
                int year = Integer.parseInt(fdate.substring(0, 4));
                int month = Integer.parseInt(fdate.substring(4, 6));
                int date = Integer.parseInt(fdate.substring(6, 8));

                fdateCal = Calendar.getInstance();
                // Calendar months are zero-based, hence month - 1: a stored month of 03 sets index
                // 2.
                fdateCal.set(year, month - 1, date);
            } catch (Exception e1) {
                if (WidgetHelper.debugEnabled)
                    Log.w("All_Weather", "parseDate: Could not convert '" + fdate + "' to date.");
            }

            // Have the date, skip to the next day
            fdateCal.add(Calendar.DATE, 1);
            // Each block advances the calendar one day before labelling, so day1 is the day after
            // forecast_date, day2 the one after that, and so on. The label is the first three
            // letters of the day name, and is blank only when min, max and forecast are all empty.
            day1 = (min1.equals("") && max1.equals("") && forecast1.equals("")) ? "" : WidgetHelper.getDayName(fdateCal).substring(0, 3);
            // Non-empty values go through roundTemperature, which applies Fahrenheit conversion,
            // then WidgetHelper.padLeft with width 2 and a degree sign; e.g. "7.4" in Celsius
            // becomes padLeft("7", 2) followed by "°".
            min1 = (!min1.equals("")) ? WidgetHelper.padLeft("" + WeatherUtils.roundTemperature(min1, context), 2) + "\u00B0" : min1;
            max1 = (!max1.equals("")) ? WidgetHelper.padLeft("" + WeatherUtils.roundTemperature(max1, context), 2) + "\u00B0" : max1;

            fdateCal.add(Calendar.DATE, 1);
            day2 = (min2.equals("") && max2.equals("") && forecast2.equals("")) ? "" : WidgetHelper.getDayName(fdateCal).substring(0, 3);
            min2 = (!min2.equals("")) ? WidgetHelper.padLeft("" + WeatherUtils.roundTemperature(min2, context), 2) + "\u00B0" : min2;
            max2 = (!max2.equals("")) ? WidgetHelper.padLeft("" + WeatherUtils.roundTemperature(max2, context), 2) + "\u00B0" : max2;

            fdateCal.add(Calendar.DATE, 1);
            day3 = (min3.equals("") && max3.equals("") && forecast3.equals("")) ? "" : WidgetHelper.getDayName(fdateCal).substring(0, 3);
            min3 = (!min3.equals("")) ? WidgetHelper.padLeft("" + WeatherUtils.roundTemperature(min3, context), 2) + "\u00B0" : min3;
            max3 = (!max3.equals("")) ? WidgetHelper.padLeft("" + WeatherUtils.roundTemperature(max3, context), 2) + "\u00B0" : max3;

            fdateCal.add(Calendar.DATE, 1);
            day4 = (min4.equals("") && max4.equals("") && forecast4.equals("")) ? "" : WidgetHelper.getDayName(fdateCal).substring(0, 3);
            min4 = (!min4.equals("")) ? WidgetHelper.padLeft("" + WeatherUtils.roundTemperature(min4, context), 2) + "\u00B0" : min4;
            max4 = (!max4.equals("")) ? WidgetHelper.padLeft("" + WeatherUtils.roundTemperature(max4, context), 2) + "\u00B0" : max4;

            fdateCal.add(Calendar.DATE, 1);
            day5 = (min5.equals("") && max5.equals("") && forecast5.equals("")) ? "" : WidgetHelper.getDayName(fdateCal).substring(0, 3);
            min5 = (!min5.equals("")) ? WidgetHelper.padLeft("" + WeatherUtils.roundTemperature(min5, context), 2) + "\u00B0" : min5;
            max5 = (!max5.equals("")) ? WidgetHelper.padLeft("" + WeatherUtils.roundTemperature(max5, context), 2) + "\u00B0" : max5;

            // A day is added only when its forecast text is non-empty, so every added entry has a
            // day label; days with temperatures but no text are dropped, and the remaining entries
            // keep day order even with gaps.
            if (!forecast1.equals("")) addForecastEntry(list, day1, min1, max1, forecast1, WidgetHelper.getForecastIcon(forecast1, false));
            if (!forecast2.equals("")) addForecastEntry(list, day2, min2, max2, forecast2, WidgetHelper.getForecastIcon(forecast2, false));
            if (!forecast3.equals("")) addForecastEntry(list, day3, min3, max3, forecast3, WidgetHelper.getForecastIcon(forecast3, false));
            if (!forecast4.equals("")) addForecastEntry(list, day4, min4, max4, forecast4, WidgetHelper.getForecastIcon(forecast4, false));
            if (!forecast5.equals("")) addForecastEntry(list, day5, min5, max5, forecast5, WidgetHelper.getForecastIcon(forecast5, false));
        }

        // The cursor is released here whether or not a row matched, and the list is returned as
        // built.
        cursor.deactivate();
        cursor.close();

        return list;
    }
    // /populateForecastData

    // Should we update weather?
    // Based on time elapsed from the last autoupdate.
    // If time elapsed is more than update interval, update. Otherwise not.
    public static boolean requiresUpdate(int loc, Context context) {
        // A loc of 0 is replaced by the id WidgetHelper.findNearestStationId returns before the
        // setting is looked up.
        if (loc == 0)
            loc = WidgetHelper.findNearestStationId(context);

        Calendar threshold = Calendar.getInstance();
        // The interval is in minutes, read from the private AUW_prefs file with a default of 30.
        int updateInterval = context.getSharedPreferences("AUW_prefs", Context.MODE_PRIVATE).getInt("update_interval", 30);
        WidgetHelper.logDebug("requiresUpdate: interval=" + updateInterval);
        boolean noupdate = false;

        // The threshold is now minus (interval - 1) minutes; with 30 it is 29 minutes ago. A
        // last_update later than that blocks the update.
        threshold.add(Calendar.MINUTE, -(updateInterval - 1));
        // With no stored last_update the default is the threshold itself, which is not later than
        // the threshold, so a location never updated reports that it needs an update.
        long lastUpd = Long.parseLong(WidgetHelper.getSetting(loc, "last_update", "" + threshold.getTimeInMillis()));

        if (lastUpd > threshold.getTimeInMillis()) {
            if (WidgetHelper.debugEnabled) Log.i("All_Weather", "requiresUpdate: not updating - last update less than " + updateInterval + " min ago (updated=" + lastUpd + " > (now-interval)=" + threshold.getTimeInMillis() + ")");
            noupdate = true;
        }

        return !noupdate;
    }

    private static void addForecastEntry(ArrayList<HashMap<String, Object>> list,
                                         String date, String min, String max, String forecast, int icon) {
        // Each call appends a new map, so the list order is the order of the calls.
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("day", date); item.put("min", min );
        item.put("max", max); item.put("forecast", forecast);
        item.put("icon", icon);

        list.add(item);
    }

    // addStation
    // Adds the station (location) as found by the scanner to the db.
    // returns true on success.
    public static boolean addStation(Context context, String locId, String aid, 
            String staName, String sname, String code, String state, double lat, double lon) {
        WidgetHelper.logDebug("checkAddStation: loc_id=" + locId);
        boolean result = true;
        try {
            ContentValues cv = new ContentValues();

            // The new _id is one past the current maximum and is computed before the existence
            // check; it is simply unused when the station already exists.
            int max = WeatherDatabase.getMaxId("Stations", "_id") + 1;

            cv.put("_id", "" + max); //ID
            cv.put("loc_id", locId); //loc_id
            cv.put("AID", aid);
            cv.put("STATION_NAME", staName);

            cv.put("Sname", sname);
            cv.put("Code", code);
            cv.put("State", state);
            cv.put("Lat", lat);
            cv.put("Lon", lon);

            cv.put("Forecast", "N");

            // Check if this station already exists (quotes in the id are escaped).
            String where = "loc_id=\"" + String.valueOf(locId).replace("\"", "\"\"") + "\"";
            WidgetHelper.logDebug("checkAddStation: where " + where);

            // The station does not exist, add it.
            if (!WeatherDatabase.rowExists("Stations", where, context)) {
                // A row is inserted only when no row has this loc_id, so adding a known station
                // again changes nothing; insert returns the new row id, or -1 on failure, which is
                // only logged.
                long rowId = WeatherDatabase.database.insert("Stations", null, cv);
                WidgetHelper.logDebug("checkAddStation: _inserted row=" + rowId + "; _id(mx)=" + max + "; loc_id=" + locId);
            }
                else {
                WidgetHelper.logDebug("checkAddStation: station exists loc_id=" + locId);
            }
        }
        catch (Exception e1) {
            // The result is false only when an exception is thrown; an existing station or an
            // insert returning -1 still reports true.
            result = false;
            WidgetHelper.logError("checkAddStation", e1);
        }

        return result;
    }

    // Simplifies/fixes some forecast text
    public static String normalizeForecast(String forecast) {
        // Only the capitalised phrase is replaced, then surrounding whitespace is trimmed.
        if (forecast == null) forecast = "";
        forecast = forecast.replace("Sky is clear", "Sunny").trim();

        return forecast;
    }

    // Returns current conditions as formatted strings
    // For use in the widget mainly, that's why formatting
    // cond[0] = "" - forecast
    // cond[1] = "" - temp min
    // cond[2] = "" - temp max
    // cond[3] = night/day
    public static String[] getCurrentConditions(int loc_id, Context context) {
        // All four slots start empty and stay so when the database cannot be opened or no row
        // matches.
        String[] cond = new String[] {"", "", "", ""};

        // Get the conditions from db
        if (!WeatherDatabase.openDatabase(context))
            return cond;

        String[] columns = new String[] {"_id", "STATION_NAME", "Lat", "Lon", "SName", "State", "forecast_date", "min_0", "max_0", "forecast_0"};

        Cursor cursor = WeatherDatabase.database.query("Stations", columns, "loc_id=\"" + loc_id + "\"", null, null, null, null);
        String min, max, forecast;
        if (cursor != null && cursor.moveToFirst()) {
            min = cursor.getString(cursor.getColumnIndex("min_0"));
            min = (min == null) ? "" : min;
            max = cursor.getString(cursor.getColumnIndex("max_0"));
            max = (max == null) ? "" : max;
            // Non-empty values go through formatTemperature, e.g. "18" in Fahrenheit mode becomes
            // 64.4, rounded to "64°F".
            min = (!min.equals("")) ? WeatherUtils.formatTemperature(min, context) : min;
            max = (!max.equals("")) ? WeatherUtils.formatTemperature(max, context) : max;
            // The forecast text is returned as stored, without normalizeForecast.
            forecast = cursor.getString(cursor.getColumnIndex("forecast_0"));
            cond[0] = (forecast == null) ? "" : forecast;
            cond[1] = min;
            cond[2] = max;

            // Night/day is judged in the station's own time zone
            Calendar stationNow = Calendar.getInstance(WidgetHelper.getStateTimeZone(cursor.getString(cursor.getColumnIndex("State"))));
            // isNight reads only the hour and minute of stationNow, so building it in the state's
            // zone changes the HHMM value compared with sunrise and sunset.
            if (WeatherUtils.isNight(loc_id, stationNow, context))
                cond[3] = "night";
            else cond[3] = "day";
        }

        cursor.deactivate();
        cursor.close();

        return cond;
    }

    // Returns temp/forecast for widget
    // [0] - forecast
    // [1] - min
    // [2] - max
    public static String[] getForecastForToday(Context context, int loc_id) {
        // Same lookup as getCurrentConditions without the night/day slot; all three strings stay
        // empty on failure.
        String[] cond = new String[] {"", "", ""};

        // Get the temp from db
        if (!WeatherDatabase.openDatabase(context)) {
            WidgetHelper.logDebug("getForecastForToday: could not open database.");
            return cond;
        }

        String[] columns = new String[] {"_id", "STATION_NAME", "Lat", "Lon", "SName", "State", "forecast_date", "min_0", "max_0", "forecast_0"};

        Cursor cursor = WeatherDatabase.database.query("Stations", columns, "loc_id=\"" + loc_id + "\"", null, null, null, null);
        String min, max, forecast;
        if (cursor != null && cursor.moveToFirst()) {
            min = cursor.getString(cursor.getColumnIndex("min_0"));
            min = (min == null) ? "" : min;
            max = cursor.getString(cursor.getColumnIndex("max_0"));
            max = (max == null) ? "" : max;

            min = (!min.equals("")) ? WeatherUtils.formatTemperature(min, context) : min;
            max = (!max.equals("")) ? WeatherUtils.formatTemperature(max, context) : max;

            forecast = cursor.getString(cursor.getColumnIndex("forecast_0"));
            cond[0] = (forecast == null) ? "" : forecast;
            cond[1] = min;
            cond[2] = max;
        }

        cursor.deactivate();
        cursor.close();

        return cond;
    }

    // Returns lat/lon for given station
    public static double[] getStationCoordinates(int loc_id, Context context) {
        // {0, 0} is returned when the database cannot be opened or no row matches;
        // getStationLocation treats a zero coordinate as missing.
        double[] coord = new double[] {0, 0};

        if (!WeatherDatabase.openDatabase(context)) {
            return coord;
        }

        // loc_id 0 is replaced by the nearest station's id, and only after the database has
        // opened.
        if (loc_id == 0)
            loc_id = WidgetHelper.findNearestStationId(context);


        String[] columns = new String[] {"_id", "STATION_NAME", "Temp", "Lat", "Lon"};
        Cursor cursor = WeatherDatabase.database.query("Stations", columns, "loc_id=\"" + loc_id + "\"", null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            coord[0] = cursor.getDouble(cursor.getColumnIndex("Lat"));
            coord[1] = cursor.getDouble(cursor.getColumnIndex("Lon"));
        }

        cursor.deactivate();

        cursor.close();

        return coord;
    }

    // return Location object for given station
    public static Location getStationLocation(int loc_id, Context context) {
        Location location = null;

        double[] coord = WeatherUtils.getStationCoordinates(loc_id, context);
        // Either coordinate being exactly 0 gives null, the same result as a failed lookup.
        if (coord[0] != 0 && coord[1] != 0) {
            location = new Location("me");
            location.setLatitude(coord[0]);
            location.setLongitude(coord[1]);
        }

        return location;
    }

    // getStationTemp and name
    public static String[] getStationSummary(int loc_id, Context context) {
        // [0] is the station name and [1] the formatted current temperature; both stay empty on
        // failure.
        String[] summary = new String[] {"", ""};

        // Get the temp from db
        if (!WeatherDatabase.openDatabase(context)) {
            return summary;
        }

        String[] columns = new String[] {"_id", "STATION_NAME", "Temp"};
        Cursor cursor = WeatherDatabase.database.query("Stations", columns, "loc_id=\"" + loc_id + "\"", null, null, null, null);
        String temp, tempNotConverted = "";

        if (cursor != null && cursor.moveToFirst()) {
            tempNotConverted = cursor.getString(cursor.getColumnIndex("Temp"));
            tempNotConverted = (tempNotConverted == null) ? "" : tempNotConverted;
            temp = (!tempNotConverted.equals("")) ? WeatherUtils.formatTemperature(tempNotConverted, context) : "";
            summary[1] = temp;

            String name = cursor.getString(cursor.getColumnIndex("STATION_NAME"));
            name = (name == null) ? "" : name;
            // Null names become empty before WidgetHelper.capitalizeWords is applied.
            name = WidgetHelper.capitalizeWords(name);
            summary[0] = name;
        }

        cursor.deactivate();
        cursor.close();
        return summary;
    }

    //getSunrise, getSunset
    public static Calendar getSunrise(int loc_id) {
        // The setting holds epoch milliseconds as text and is parsed into a Calendar in the device
        // zone; isNight moves it to the station's zone before reading hour and minute.
        String sunriseStr = WidgetHelper.getSetting(loc_id, "sunrise", 1, "0");
        if (sunriseStr == "0")
            return null;
        long sunrise = Long.parseLong(sunriseStr);

        Calendar sunriseCal = Calendar.getInstance();
        sunriseCal.setTimeInMillis(sunrise);

        return sunriseCal;
    }

    public static Calendar getSunset(int loc_id) {
        // Read and parsed the same way as the sunrise setting.
        String sunsetStr = WidgetHelper.getSetting(loc_id, "sunset", 1, "0");
        if (sunsetStr == "0")
            return null;
        long sunset = Long.parseLong(sunsetStr);

        Calendar sunsetCal = Calendar.getInstance();
        sunsetCal.setTimeInMillis(sunset);

        return sunsetCal;
    }
    // /getSunrise, getSunset

    // Return timezone for station
    public static TimeZone getStationTimeZone(int loc_id, Context context) {
        // Starts from the device's default zone, which is returned unchanged if the database
        // cannot be opened, no row matches or the query throws.
        TimeZone tz = Calendar.getInstance().getTimeZone();

        if (!WeatherDatabase.openDatabase(context)) {
            return tz;
        }

        try {
            String[] columns = new String[] {"_id", "STATION_NAME", "State"};
            Cursor cursor = WeatherDatabase.database.query("Stations", columns, "loc_id=\"" + loc_id + "\"", null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                String state = cursor.getString(cursor.getColumnIndex("State"));

                // The State column is mapped to a zone by WidgetHelper.getStateTimeZone.
                tz = WidgetHelper.getStateTimeZone(state);
            }
            cursor.deactivate();
            cursor.close();
        }
        catch (Exception e1) {
            WidgetHelper.logError("getStationTimeZone", e1);
        }

        return tz;
    }

    public static Double parseTemperature(String tempVal, Context context) {
        // Null, empty or non-numeric text gives null, which formatTemperature turns into an empty
        // string.
        if (tempVal == null || tempVal.equals("")) {
            return null;
        }

        Double t;
        try {
            t = Double.parseDouble(tempVal);
        }
        catch (Exception e) {
            return null;
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String units = settings.getString("TempUnits", "C");

        // Stored values are Celsius; with TempUnits "F", 25 becomes 25 * 9 / 5 + 32 = 77. Any
        // other setting leaves the value unchanged.
        if (units.equals("F")) { // Convert to F
            t = t * 9 / 5 + 32;
        }

        return t;
    }

    public static int roundTemperature(String tempVal, Context context) {
        // Uses the same conversion, then Math.round, which rounds halves up: 21.5 gives 22 and
        // -2.5 gives -2.
        return (int) Math.round(WeatherUtils.parseTemperature(tempVal, context));
    }

    // isNight:
    // Returns true if it is night.
    // Uses sunrise & sunset times.
    public static boolean isNight(int locId, Calendar curDate, Context context) {
        int curTime, sunrise, sunset;
        // Times are compared as HHMM integers: 21:05 becomes 2105, which keeps minute order within
        // one day.
        curTime = curDate.get(Calendar.HOUR_OF_DAY) * 100 + curDate.get(Calendar.MINUTE);
        boolean night = false;

        Calendar sunriseCal = WeatherUtils.getSunrise(locId);
        Calendar sunsetCal = WeatherUtils.getSunset(locId);

        // Without stored times, sunrise defaults to 0600 and sunset to 1800. Only the hour and
        // minute of the stored times are used, read in curDate's time zone.
        if (sunriseCal != null) sunriseCal.setTimeZone(curDate.getTimeZone());
        if (sunsetCal != null) sunsetCal.setTimeZone(curDate.getTimeZone());
        sunrise = (sunriseCal != null) ?
                sunriseCal.get(Calendar.HOUR_OF_DAY) * 100 + sunriseCal.get(Calendar.MINUTE) : 600;

        sunset = (sunsetCal != null) ?
                sunsetCal.get(Calendar.HOUR_OF_DAY) * 100 + sunsetCal.get(Calendar.MINUTE) : 1800;

        WidgetHelper.logDebug("isNight: using for loc_id=" + locId + ": now=" + curTime + ";" +
                " sunrise=" + sunrise + "; " + sunset);

        // Usual case, sunrise before sunset: with sunrise 615 and sunset 1930, 2205 and 500 are
        // night and 1200 is day; a time equal to sunrise or sunset counts as day.
        if (sunrise < sunset && (curTime < sunrise || curTime > sunset)) {
            WidgetHelper.logDebug("isNight: true - regular");
            night = true;
        }

        // After the change of zone, sunset can come before sunrise within the day, e.g. sunrise
        // 2300 and sunset 1000; then night is the span strictly between them, such as 1500. Equal
        // sunrise and sunset match neither branch, so the result is day.
        if (sunrise > sunset && (curTime > sunset && curTime < sunrise)) {
            WidgetHelper.logDebug("isNight: true - reversed");
            night = true;
        }

        if (!night) WidgetHelper.logDebug("isNight: falser");

        return night;
    }
    // /isNight

    // openStationHistory
    // Opens the historical chart for a given station
    public static void openStationHistory(int loc_id, String staName, Context context) {
        Calendar c = Calendar.getInstance(WeatherUtils.getStationTimeZone(loc_id, context));
        // Zone plus daylight-saving offset at the current instant, in milliseconds, so the value
        // follows daylight saving when it is in effect.
        int offset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);

        // Milliseconds to hours: 36000000 ms gives 10.0, and a half-hour zone gives values such as
        // 9.5.
        double offsetHours = (((double)offset) / 60000) / 60;
        WidgetHelper.logInfo("openStationHistory: Opening history - station GMT offset=" + offsetHours);

        // The parameters are loc_id, station name and the GMT offset in hours, joined by
        // WidgetHelper.composeRequestString.
        String[] params = new String[] {loc_id + "", staName, offsetHours + ""};
        WidgetHelper.logDebugArray("openStationHistory", params);
        String reqStr = WidgetHelper.composeRequestString(params, context);
        // The request string is URL-encoded as UTF-8 before being sent as the r query value; if
        // encoding fails the unencoded string is used.
        try { reqStr = URLEncoder.encode(reqStr, "UTF-8"); }
        catch (UnsupportedEncodingException e) { WidgetHelper.logError("Could not encode outgoing URL", e); }
        WidgetHelper.logDebug("openStationHistory: req str=" + reqStr);
        // The browser is opened through WidgetHelper.openBrowser with a tag built from the station
        // id.
        WidgetHelper.openBrowser("http://charts.example/Wws/chart.aspx?r=" + reqStr, "station:" + loc_id, context);
    }
    // /openStationHistory

    // updateStationData
    // Starts the observation and forecast updates, each cancelled after a timeout
    public static void updateStationData(int loc_id, Context context, boolean noProgress) {
        // Without a connection no task or delayed runnable is created.
        if (!WidgetHelper.isNetworkConnected(context)) {
            WidgetHelper.logDebug("updateStationData: no connection - not updating");
            return;
        }

        // The observation task is handed to AsyncUpdateTimeout, posted to run 30 seconds later.
        ObservationTask obsTask = new ObservationTask(loc_id, context, noProgress);
        obsTask.execute();
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new AsyncUpdateTimeout(obsTask), 30000);

        ForecastTask fcastTask = new ForecastTask(loc_id, context);
        fcastTask.execute();
        // DelayedAction with kind 2 takes its default branch: after 60 seconds it logs the task
        // status and cancels the task if it is still RUNNING.
        new Handler().postDelayed(new DelayedAction(fcastTask, 2), 60000);
    }
    // /updateStationData

}
