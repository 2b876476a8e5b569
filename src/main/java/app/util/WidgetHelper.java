/*
 * Gathers the static helpers behind a weather widget app: reading and writing rows of a Settings
 * table and a widgets table through WeatherDatabase, finding the device position and the nearest
 * station, posting one ongoing notification with a temperature small icon, keeping values in the
 * "AUW_prefs" preferences, and formatting times, text and an encrypted request string. All logging
 * helpers write only while debugEnabled is true, and that flag also changes the tail of the
 * request string. Entry points such as refreshWeather, startBackgroundUpdate and initDatabase
 * store the Context they receive in static fields. Most database helpers call
 * WeatherDatabase.openDatabase first, but getSetting and saveLocationSetting do not, so
 * WeatherDatabase.database must already be open when they run.
 */
package app.util;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.calnerio.tf_weather.Favourites;
import com.calnerio.tf_weather.R;
import com.calnerio.tf_weather.WeatherUtils;
import com.calnerio.tf_weather.WeatherWidget;

import app.location.LocationHelper;
import logging.Logger;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds only static members and state, so every caller in the process shares the same flags,
 * contexts and preference file names.
 */
public class WidgetHelper {

    /**
     * Written by refreshWeather with the Context of the latest refresh; no method here reads it
     * back.
     */
    static Context widgetContext;

    public static boolean initialized;
    /**
     * Gates logDebug, logInfo, logWarning, logError and logDebugArray, and makes
     * composeRequestString append "test" instead of the stored app id.
     */
    public static boolean debugEnabled;
    // 24-byte Triple-DES key (placeholder value)
    public static final byte[] keyBytes = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Set by startBackgroundUpdate and initDatabase to the last Context they were given.
     */
    public static Context appContext;
    public static boolean refreshing = false;
    public static int lastObsLocId = -1;

    /**
     * Eight bytes long, which matches the Triple-DES block size that CBC mode in
     * composeRequestString needs for its IV.
     */
    public final static byte[] ivBytes = {0x13, 0x47, 0x08, 0x09, 0x0c, 0x05, 0x09, (byte) 0xe9};

    /**
     * Updates the Value column of every Settings row whose Setting matches, whatever its loc_id,
     * so one call changes the setting for all locations at once. It never inserts, so a name with
     * no rows stays absent. It returns true even when zero rows matched and false only when an
     * exception is caught.
     */
    public static boolean saveGlobalSetting(Context context, String settingName, String newValue) {
        boolean success = false;
        String valueField = "Value";

        // The column index is always 0 here, so the log shows the Value column.
        logDebug("saveAllSettings: saving setting=" + settingName + " ; Valuefield(" + 0 + ")=" + newValue);

        try {
            valueField = getValueColumn(0);

            ContentValues values = new ContentValues();
            values.put("Setting", settingName);
            values.put(valueField, newValue);
            // The filter matches on the name alone, which is why rows for every loc_id are
            // updated.
            String where = "Setting=\"" + settingName + "\"";

            logDebug("saveSetting: where " + where);

            // The boolean from openDatabase is not checked; if the database cannot be used, the
            // update throws and the catch below turns that into false.
            WeatherDatabase.openDatabase(context);
            long updated = WeatherDatabase.database.update("Settings", values, where, null);

            logDebug("saveSetting: " + updated + " rows updated setting=" + settingName + " loc_id=" + "(ALL) " + valueField + "=" + newValue);

            success = true;
        } catch (Exception dbe) {
            logError("saveSetting", dbe);
        }

        return success;
    }

    /**
     * Turns an index of 0 to 5 into the column names Value, Value1 … Value5 of the Settings table.
     * Any other index falls back to "Value", so 3 gives "Value3" while 9 or -1 gives "Value".
     */
    private static String getValueColumn(int valueToUse) {
        String column = "Value";

        switch (valueToUse) {
            case 0:
                column = "Value";
                break;
            case 1:
                column = "Value1";
                break;
            case 2:
                column = "Value2";
                break;
            case 3:
                column = "Value3";
                break;
            case 4:
                column = "Value4";
                break;
            case 5:
                column = "Value5";
                break;
        }
        return column;
    }

    /**
     * Returns the short display name of the calendar's zone, picking the daylight-saving form when
     * the calendar's own instant is in daylight time and the standard form otherwise.
     */
    public static String getTimeZoneName(Calendar calendar) {
        return calendar.getTimeZone().getDisplayName(calendar.getTimeZone().inDaylightTime(calendar.getTime()), TimeZone.SHORT);
    }

    /**
     * Maps an exact, case-sensitive state abbreviation to a zone ID, for example "QLD" to
     * Australia/Brisbane. Any other string, such as "ACT" or "qld", keeps the device's default
     * zone. A null state throws on the first equals call.
     */
    public static TimeZone getStateTimeZone(String state) {
        TimeZone tz = Calendar.getInstance().getTimeZone();

        if (state.equals("NSW"))
            tz = TimeZone.getTimeZone("Australia/Sydney");
        if (state.equals("NT"))
            tz = TimeZone.getTimeZone("Australia/Darwin");
        if (state.equals("SA"))
            tz = TimeZone.getTimeZone("Australia/Adelaide");
        if (state.equals("VIC"))
            tz = TimeZone.getTimeZone("Australia/Sydney");
        if (state.equals("TAS"))
            tz = TimeZone.getTimeZone("Australia/Hobart");
        if (state.equals("QLD"))
            tz = TimeZone.getTimeZone("Australia/Brisbane");
        if (state.equals("WA"))
            tz = TimeZone.getTimeZone("Australia/Perth");

        return tz;
    }

    /**
     * A location_id of 0 means "use the device position": the nearest station id replaces it. Any
     * other id is used as is. The notification is then posted at once with the current stored
     * data, and a NotificationUpdateTask is started with the same id.
     */
    public static void refreshWeather(int location_id, Context context) {
        WidgetHelper.widgetContext = context;
        int nearest_id = location_id;

        if (location_id == 0) {
            // The returned Location is not used here; the call refreshes the saved lat/lon
            // preferences, and findNearestStationId then calls getLocation again itself.
            getLocation(context);
            nearest_id = findNearestStationId(context);
        } else {
            // The returned value is not kept; only the call's own effects matter to this method.
            WeatherUtils.getStationLocation(location_id, context);
        }

        // The same id is passed as both station and location, so the summary and the current
        // conditions come from the same record.
        WidgetHelper.showWearNotification(nearest_id, nearest_id, context);

        NotificationUpdateTask updateTask = new NotificationUpdateTask(null);

        // The task receives the id twice, in the same order as the showWearNotification arguments
        // above.
        updateTask.execute(new Integer[]{nearest_id, nearest_id});
    }

    /**
     * Builds and posts the app's single ongoing notification. Station summary element 0 is the
     * place name and element 1 the temperature text. Condition element 0 is the forecast text, 1
     * the low, 2 the high and 3 a "night" marker. The temperature picks the small icon, the
     * forecast text picks the large icon and wearable background, and the notification always uses
     * id 123, which deleteWidget cancels.
     */
    public static void showWearNotification(int stationId, int locationId, Context context) {
        boolean wearSetting = false;
        int weatherIcon = 0;
        String sLocationName = "";

        String[] stationSummary = WeatherUtils.getStationSummary(stationId, context);
        sLocationName = stationSummary[0];

        logInfo("showWearNotification");

        String[] conditions = WeatherUtils.getCurrentConditions(locationId, context);

        // Null low and high values become empty so the forecast line leaves them out; low "12"
        // with an empty high gives "Lo 12 ", and both empty give "".
        String sLo = conditions[1];
        if (sLo == null)
            sLo = "";
        String sHi = conditions[2];
        if (sHi == null)
            sHi = "";

        String sForecast = "";
        if (!sLo.equals("")) {
            sForecast = "Lo " + sLo + " ";
        }
        if (!sHi.equals("")) {
            sForecast += "Hi " + sHi;
        }

        // Night only when element 3 is exactly "night"; putting the constant first keeps a null
        // element from throwing.
        boolean night = false;
        if ("night".equals(conditions[3])) {
            night = true;
        }

        weatherIcon = getForecastIcon(conditions[0], night);

        // Strips "°C" first, then F, C and ° inside the try, so "23°C" and "23°F" both become 23.
        // Text such as "23.5" or "--" fails to parse, validTemperature stays false and the small
        // icon stays blank.
        String sDegrees = stationSummary[1].replace("°C", "");
        int tempIcon = R.drawable.blank;
        int degrees = 0;
        boolean validTemperature = false;

        try {
            sDegrees = sDegrees.replace("F", "").replace("C", "").replace("°", "");
            degrees = Integer.parseInt(sDegrees);
            validTemperature = true;
        } catch (Exception e) {
            if (debugEnabled)
                Log.e("All_Weather", "getTempIcon: Could not convert temperature '" + sDegrees + "' to int.");
        }

        if (validTemperature) {
            // The sb_colour preference chooses the icon family: 1 looks up drawables named
            // "p<deg>w", 2 and 3 use the explicit tables below, and anything else, including the
            // default 0, looks up "p<deg>".
            SharedPreferences preferences = context.getSharedPreferences("AUW_prefs", Context.MODE_PRIVATE);
            int colour = preferences.getInt("sb_colour", 0);

            // Default-family name, for example "p21" for 21 degrees; the "w" family builds its own
            // name in case 1.
            String name = "p" + degrees;
            // A starting value only; every branch of the switch below assigns its own icon.
            tempIcon = R.drawable.m20p;

            switch (colour) {
                case 1:
                    name = "p" + degrees + "w";

                    tempIcon = getTempIconByName(degrees, name, context);
                    break;

                case 2:
                    // Covers -20 to 50 one degree at a time with the "c" drawables, negatives
                    // named m<n>c and zero and above p<n>c, so -7 gives m7c and 18 gives p18c.
                    switch (degrees) {
                        case -20:
                            tempIcon = R.drawable.m20c;
                            break;
                        case -19:
                            tempIcon = R.drawable.m19c;
                            break;
                        case -18:
                            tempIcon = R.drawable.m18c;
                            break;
                        case -17:
                            tempIcon = R.drawable.m17c;
                            break;
                        case -16:
                            tempIcon = R.drawable.m16c;
                            break;
                        case -15:
                            tempIcon = R.drawable.m15c;
                            break;
                        case -14:
                            tempIcon = R.drawable.m14c;
                            break;
                        case -13:
                            tempIcon = R.drawable.m13c;
                            break;
                        case -12:
                            tempIcon = R.drawable.m12c;
                            break;
                        case -11:
                            tempIcon = R.drawable.m11c;
                            break;
                        case -10:
                            tempIcon = R.drawable.m10c;
                            break;
                        case -9:
                            tempIcon = R.drawable.m9c;
                            break;
                        case -8:
                            tempIcon = R.drawable.m8c;
                            break;
                        case -7:
                            tempIcon = R.drawable.m7c;
                            break;
                        case -6:
                            tempIcon = R.drawable.m6c;
                            break;
                        case -5:
                            tempIcon = R.drawable.m5c;
                            break;
                        case -4:
                            tempIcon = R.drawable.m4c;
                            break;
                        case -3:
                            tempIcon = R.drawable.m3c;
                            break;
                        case -2:
                            tempIcon = R.drawable.m2c;
                            break;
                        case -1:
                            tempIcon = R.drawable.m1c;
                            break;
                        case 0:
                            tempIcon = R.drawable.p0c;
                            break;
                        case 1:
                            tempIcon = R.drawable.p1c;
                            break;
                        case 2:
                            tempIcon = R.drawable.p2c;
                            break;
                        case 3:
                            tempIcon = R.drawable.p3c;
                            break;
                        case 4:
                            tempIcon = R.drawable.p4c;
                            break;
                        case 5:
                            tempIcon = R.drawable.p5c;
                            break;
                        case 6:
                            tempIcon = R.drawable.p6c;
                            break;
                        case 7:
                            tempIcon = R.drawable.p7c;
                            break;
                        case 8:
                            tempIcon = R.drawable.p8c;
                            break;
                        case 9:
                            tempIcon = R.drawable.p9c;
                            break;
                        case 10:
                            tempIcon = R.drawable.p10c;
                            break;
                        case 11:
                            tempIcon = R.drawable.p11c;
                            break;
                        case 12:
                            tempIcon = R.drawable.p12c;
                            break;
                        case 13:
                            tempIcon = R.drawable.p13c;
                            break;
                        case 14:
                            tempIcon = R.drawable.p14c;
                            break;
                        case 15:
                            tempIcon = R.drawable.p15c;
                            break;
                        case 16:
                            tempIcon = R.drawable.p16c;
                            break;
                        case 17:
                            tempIcon = R.drawable.p17c;
                            break;
                        case 18:
                            tempIcon = R.drawable.p18c;
                            break;
                        case 19:
                            tempIcon = R.drawable.p19c;
                            break;
                        case 20:
                            tempIcon = R.drawable.p20c;
                            break;
                        case 21:
                            tempIcon = R.drawable.p21c;
                            break;
                        case 22:
                            tempIcon = R.drawable.p22c;
                            break;
                        case 23:
                            tempIcon = R.drawable.p23c;
                            break;
                        case 24:
                            tempIcon = R.drawable.p24c;
                            break;
                        case 25:
                            tempIcon = R.drawable.p25c;
                            break;
                        case 26:
                            tempIcon = R.drawable.p26c;
                            break;
                        case 27:
                            tempIcon = R.drawable.p27c;
                            break;
                        case 28:
                            tempIcon = R.drawable.p28c;
                            break;
                        case 29:
                            tempIcon = R.drawable.p29c;
                            break;
                        case 30:
                            tempIcon = R.drawable.p30c;
                            break;
                        case 31:
                            tempIcon = R.drawable.p31c;
                            break;
                        case 32:
                            tempIcon = R.drawable.p32c;
                            break;
                        case 33:
                            tempIcon = R.drawable.p33c;
                            break;
                        case 34:
                            tempIcon = R.drawable.p34c;
                            break;
                        case 35:
                            tempIcon = R.drawable.p35c;
                            break;
                        case 36:
                            tempIcon = R.drawable.p36c;
                            break;
                        case 37:
                            tempIcon = R.drawable.p37c;
                            break;
                        case 38:
                            tempIcon = R.drawable.p38c;
                            break;
                        case 39:
                            tempIcon = R.drawable.p39c;
                            break;
                        case 40:
                            tempIcon = R.drawable.p40c;
                            break;
                        case 41:
                            tempIcon = R.drawable.p41c;
                            break;
                        case 42:
                            tempIcon = R.drawable.p42c;
                            break;
                        case 43:
                            tempIcon = R.drawable.p43c;
                            break;
                        case 44:
                            tempIcon = R.drawable.p44c;
                            break;
                        case 45:
                            tempIcon = R.drawable.p45c;
                            break;
                        case 46:
                            tempIcon = R.drawable.p46c;
                            break;
                        case 47:
                            tempIcon = R.drawable.p47c;
                            break;
                        case 48:
                            tempIcon = R.drawable.p48c;
                            break;
                        case 49:
                            tempIcon = R.drawable.p49c;
                            break;
                        case 50:
                            tempIcon = R.drawable.p50c;
                            break;
                        // Outside -20..50 the "c" family uses m20pc below -20 and p51pc above 50,
                        // so -25 gives m20pc and 60 gives p51pc.
                        default:
                            if (degrees < -20) {
                                tempIcon = R.drawable.m20pc;
                            } else {
                                tempIcon = R.drawable.blank;
                            }

                            // 99 is left out of the high range, so a reading of 99 keeps the blank
                            // icon set just above.
                            if (degrees > 50 && degrees != 99) {
                                tempIcon = R.drawable.p51pc;
                            }

                            break;
                    }
                    break;

                case 3:
                    // Same range and naming as the "c" table but with the "b" drawables, for
                    // example 5 gives p5b and -3 gives m3b.
                    switch (degrees) {
                        case 0:
                            tempIcon = R.drawable.p0b;
                            break;
                        case 1:
                            tempIcon = R.drawable.p1b;
                            break;
                        case 2:
                            tempIcon = R.drawable.p2b;
                            break;
                        case 3:
                            tempIcon = R.drawable.p3b;
                            break;
                        case 4:
                            tempIcon = R.drawable.p4b;
                            break;
                        case 5:
                            tempIcon = R.drawable.p5b;
                            break;
                        case 6:
                            tempIcon = R.drawable.p6b;
                            break;
                        case 7:
                            tempIcon = R.drawable.p7b;
                            break;
                        case 8:
                            tempIcon = R.drawable.p8b;
                            break;
                        case 9:
                            tempIcon = R.drawable.p9b;
                            break;
                        case 10:
                            tempIcon = R.drawable.p10b;
                            break;
                        case 11:
                            tempIcon = R.drawable.p11b;
                            break;
                        case 12:
                            tempIcon = R.drawable.p12b;
                            break;
                        case 13:
                            tempIcon = R.drawable.p13b;
                            break;
                        case 14:
                            tempIcon = R.drawable.p14b;
                            break;
                        case 15:
                            tempIcon = R.drawable.p15b;
                            break;
                        case 16:
                            tempIcon = R.drawable.p16b;
                            break;
                        case 17:
                            tempIcon = R.drawable.p17b;
                            break;
                        case 18:
                            tempIcon = R.drawable.p18b;
                            break;
                        case 19:
                            tempIcon = R.drawable.p19b;
                            break;
                        case 20:
                            tempIcon = R.drawable.p20b;
                            break;
                        case 21:
                            tempIcon = R.drawable.p21b;
                            break;
                        case 22:
                            tempIcon = R.drawable.p22b;
                            break;
                        case 23:
                            tempIcon = R.drawable.p23b;
                            break;
                        case 24:
                            tempIcon = R.drawable.p24b;
                            break;
                        case 25:
                            tempIcon = R.drawable.p25b;
                            break;
                        case 26:
                            tempIcon = R.drawable.p26b;
                            break;
                        case 27:
                            tempIcon = R.drawable.p27b;
                            break;
                        case 28:
                            tempIcon = R.drawable.p28b;
                            break;
                        case 29:
                            tempIcon = R.drawable.p29b;
                            break;
                        case 30:
                            tempIcon = R.drawable.p30b;
                            break;
                        case 31:
                            tempIcon = R.drawable.p31b;
                            break;
                        case 32:
                            tempIcon = R.drawable.p32b;
                            break;
                        case 33:
                            tempIcon = R.drawable.p33b;
                            break;
                        case 34:
                            tempIcon = R.drawable.p34b;
                            break;
                        case 35:
                            tempIcon = R.drawable.p35b;
                            break;
                        case 36:
                            tempIcon = R.drawable.p36b;
                            break;
                        case 37:
                            tempIcon = R.drawable.p37b;
                            break;
                        case 38:
                            tempIcon = R.drawable.p38b;
                            break;
                        case 39:
                            tempIcon = R.drawable.p39b;
                            break;
                        case 40:
                            tempIcon = R.drawable.p40b;
                            break;
                        case 41:
                            tempIcon = R.drawable.p41b;
                            break;
                        case 42:
                            tempIcon = R.drawable.p42b;
                            break;
                        case 43:
                            tempIcon = R.drawable.p43b;
                            break;
                        case 44:
                            tempIcon = R.drawable.p44b;
                            break;
                        case 45:
                            tempIcon = R.drawable.p45b;
                            break;
                        case 46:
                            tempIcon = R.drawable.p46b;
                            break;
                        case 47:
                            tempIcon = R.drawable.p47b;
                            break;
                        case 48:
                            tempIcon = R.drawable.p48b;
                            break;
                        case 49:
                            tempIcon = R.drawable.p49b;
                            break;
                        case 50:
                            tempIcon = R.drawable.p50b;
                            break;
                        case -1:
                            tempIcon = R.drawable.m1b;
                            break;
                        case -2:
                            tempIcon = R.drawable.m2b;
                            break;
                        case -3:
                            tempIcon = R.drawable.m3b;
                            break;
                        case -4:
                            tempIcon = R.drawable.m4b;
                            break;
                        case -5:
                            tempIcon = R.drawable.m5b;
                            break;
                        case -6:
                            tempIcon = R.drawable.m6b;
                            break;
                        case -7:
                            tempIcon = R.drawable.m7b;
                            break;
                        case -8:
                            tempIcon = R.drawable.m8b;
                            break;
                        case -9:
                            tempIcon = R.drawable.m9b;
                            break;
                        case -10:
                            tempIcon = R.drawable.m10b;
                            break;
                        case -11:
                            tempIcon = R.drawable.m11b;
                            break;
                        case -12:
                            tempIcon = R.drawable.m12b;
                            break;
                        case -13:
                            tempIcon = R.drawable.m13b;
                            break;
                        case -14:
                            tempIcon = R.drawable.m14b;
                            break;
                        case -15:
                            tempIcon = R.drawable.m15b;
                            break;
                        case -16:
                            tempIcon = R.drawable.m16b;
                            break;
                        case -17:
                            tempIcon = R.drawable.m17b;
                            break;
                        case -18:
                            tempIcon = R.drawable.m18b;
                            break;
                        case -19:
                            tempIcon = R.drawable.m19b;
                            break;
                        case -20:
                            tempIcon = R.drawable.m20b;
                            break;
                        // Same out-of-range rule as the "c" family: below -20 gives m20pb, above
                        // 50 gives p51pb, and 99 stays blank.
                        default:
                            if (degrees < -20) {
                                tempIcon = R.drawable.m20pb;
                            } else {
                                tempIcon = R.drawable.blank;
                            }

                            if (degrees > 50 && degrees != 99) {
                                tempIcon = R.drawable.p51pb;
                            }

                            break;
                    }
                    break;

                default:
                    // Covers sb_colour 0 and any value other than 1, 2 or 3, using the "p<deg>"
                    // name built above.
                    tempIcon = getTempIconByName(degrees, name, context);
                    break;
            }
        }

        // Newlines are flattened so the forecast joins the single-line title and text cleanly.
        sForecast = sForecast.replace("\n", " ");
        // Removes every "C" from the temperature text, so "23°C" shows as "23°". A null forecast
        // text adds nothing after the space.
        String summaryText = stationSummary[1].replace("C", "") + " " + (conditions[0] != null ? conditions[0] : "");

        String sLongSummary = sLocationName + " " + summaryText + " " + sForecast;

        // Tapping opens Favourites for this location; FLAG_ACTIVITY_SINGLE_TOP reuses an instance
        // already at the top instead of stacking a new one.
        Intent intent = new Intent(context, Favourites.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        logDebug("setIntents: loc_id=" + locationId);
        intent.putExtra("com.calnerio.tf_weather.loc_id", locationId);
        // The location id is the request code, so each location gets its own PendingIntent and its
        // own loc_id extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, locationId, intent, 0);

        // The forecast drawable chosen above is the source for the wearable background and the
        // large icon.
        Bitmap background = BitmapFactory.decodeResource(context.getResources(), weatherIcon);

        // Two 400×400 copies: mainBitmap is drawn, backgroundBitmap receives the drawing through
        // the canvas below.
        Bitmap mainBitmap = Bitmap.createScaledBitmap(background, 400, 400, false);
        Bitmap backgroundBitmap = Bitmap.createScaledBitmap(background, 400, 400, false);

        // The canvas first fills the background with a colour and then paints the icon on top, so
        // the colour shows through the icon's transparent areas.
        Canvas canvas = new Canvas(backgroundBitmap);

        int bgColour;

        Resources resources = context.getResources();

        // At night the night colour is used whatever the icon. By day the rain colour goes with
        // fog, overcast and precipitation or storm icons, and the sunny colour with everything
        // else.
        if (night) {
            bgColour = R.color.bgForecastNight;
        } else {
            String bgSource;
            switch (weatherIcon) {
                case R.drawable.fognight:
                case R.drawable.fog:
                case R.drawable.overcast:
                case R.drawable.hail:
                case R.drawable.snow:
                case R.drawable.rain:
                case R.drawable.severeweather:
                case R.drawable.thunderstorm:
                case R.drawable.lightning:
                case R.drawable.sleet:
                    bgColour = R.color.bgForecastRain;
                    bgSource = "Forecast bg=rain";
                    break;
                default:
                    bgColour = R.color.bgForecastSunny;
                    bgSource = "Forecast bg=sunny";
                    break;
            }
            logDebug(bgSource);
        }

        // drawColor replaces the whole bitmap with the chosen colour before the icon is painted
        // over it.
        canvas.drawColor(resources.getColor(bgColour));
        canvas.drawBitmap(mainBitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        // A 100×100 copy of the forecast icon becomes the notification's large icon.
        Bitmap smallBackgroundBitmap = Bitmap.createScaledBitmap(background, 100, 100, false);

        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
        // Hides the app icon on a wearable and uses the colour-plus-icon bitmap as its background.
        extender.setHintHideIcon(true);
        extender.setBackground(backgroundBitmap);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(sLongSummary);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, null);
        builder.setSmallIcon(tempIcon);
        builder.setLargeIcon(smallBackgroundBitmap);
        builder.setContentTitle(summaryText);
        builder.setContentText(sLongSummary);
        builder.setContentIntent(pendingIntent);

        // The wearable extras are applied to the builder before the big-text style and before
        // build is called.
        extender.extend(builder);

        builder.setStyle(style);

        try {

            // "wear_notification" comes from the default shared preferences, not "AUW_prefs", and
            // is false when unset.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            wearSetting = prefs.getBoolean("wear_notification", false);

        } catch (Exception preferror) {
            logError("showWearNotification: getting preferences", preferror);
            wearSetting = false;
        }

        // The notification is ongoing unless the wear option is on and the API level is at least
        // 18. With the default false setting it is always ongoing, and with the option on under
        // API 17 it is still ongoing.
        if (!wearSetting || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            logInfo("showWearNotification: set ongoing; SDK=" + Build.VERSION.SDK_INT);
            builder.setOngoing(true);
        }

        // A fixed id means each call replaces the previous notification instead of adding another
        // one.
        int ONGOING_NOTIFICATION_ID = 123;
        NotificationManagerCompat.from(context).notify(ONGOING_NOTIFICATION_ID, builder.build());

    }

    // Resolves a temperature icon by drawable name for -20..125, with fixed icons outside that range.
    private static int getTempIconByName(int degrees, String name, Context context) {
        int tempIcon;
        if (degrees < -20) {
            tempIcon = R.drawable.m20p;
        } else {
            tempIcon = R.drawable.blank;
        }

        if (degrees > 125) {
            tempIcon = R.drawable.p125p;
        }

        // Inside -20..125 the icon is looked up by drawable name at runtime, so 30 with name "p30"
        // gives the p30 resource. Outside it, the fixed icons set above stay: m20p below -20,
        // p125p above 125.
        if (degrees >= -20 && degrees <= 125) {
            tempIcon = context.getResources().getIdentifier(name, "drawable",
                    context.getPackageName());
        }
        return tempIcon;
    }

    /**
     * Writes the setting into the first value column, Value.
     */
    public static boolean saveDefaultLocationSetting(Context context, int location_id, String settingName, String newValue) {
        return saveLocationSetting(context, location_id, settingName, 0, newValue);
    }

    /**
     * Inserts the row when no row matches this loc_id and Setting, otherwise updates it. An update
     * changes only the chosen value column and leaves the other Value columns as they were; an
     * insert leaves them null. This method does not open the database itself, so
     * WeatherDatabase.database must be usable when insert or update runs. It returns false only
     * when an exception is caught.
     */
    public static boolean saveLocationSetting(Context context, int location_id, String settingName, int valueToUse, String newValue) {
        boolean success = false;
        String valueField = "Value";

        logDebug("saveSetting: saving setting=" + settingName + " loc_id=" + location_id + " Valuefield(" + valueToUse + ")=" + newValue);

        try {
            valueField = getValueColumn(valueToUse);

            ContentValues values = new ContentValues();
            values.put("loc_id", location_id);
            values.put("Setting", settingName);
            values.put(valueField, newValue);
            // The same loc_id and Setting pair is used for the existence check and the update, so
            // normally at most one row per pair is created through this method.
            String where = "loc_id=" + location_id + " AND Setting=\"" + settingName + "\"";

            logDebug("saveSetting: where " + where);

            if (!WeatherDatabase.rowExists("Settings", where, context)) {
                long newRowId = WeatherDatabase.database.insert("Settings", null, values);

                logDebug("saveSetting: inserted row=" + newRowId + " setting=" + settingName + " loc_id=" + location_id + " " + valueField + "="
                        + newValue);
            } else {
                long updated = WeatherDatabase.database.update("Settings", values, where, null);

                logDebug("saveSetting: " + updated + " rows updated setting=" + settingName + " loc_id=" + location_id + " " + valueField + "="
                        + newValue);
            }

            success = true;
        } catch (Exception dbe) {
            logError("saveSetting", dbe);
        }

        return success;
    }

    /**
     * With no active network, getActiveNetworkInfo returns null and the method reports false;
     * otherwise the active network's connected state is returned.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnected();
    }

    /**
     * Returns an empty string when the device uses 24-hour time; otherwise "PM" for hours 12 to 23
     * and "AM" for 0 to 11.
     */
    public static String getAmPm(Context context) {
        String ampmText = "";
        Calendar calendar = Calendar.getInstance();
        int hour24 = calendar.get(Calendar.HOUR_OF_DAY);

        if (!DateFormat.is24HourFormat(context)) {
            ampmText = (hour24 >= 12) ? "PM" : "AM";
        }
        return ampmText;
    }

    /**
     * Pads the current minute to two digits, so 5 becomes "05".
     */
    public static String getMinutesText() {
        return padLeftWith("" + Calendar.getInstance().get(Calendar.MINUTE), 2, "0");
    }

    /**
     * In 12-hour mode, hour 0 becomes 12, hours 13 to 23 lose 12 (13 gives "1"), and no padding is
     * added. In 24-hour mode the hour is padded, so 7 gives "07".
     */
    public static String getHour12(Context context) {
        Calendar calendar = Calendar.getInstance();

        int hour24 = calendar.get(Calendar.HOUR_OF_DAY);

        int hour12 = hour24;
        if (!DateFormat.is24HourFormat(context)) {
            if (hour12 == 0 || hour12 == 24)
                hour12 = 12;
            else if (hour12 > 12)
                hour12 -= 12;
            return String.valueOf(hour12);
        } else {
            return padLeftWith("" + hour24, 2, "0");
        }
    }

    /**
     * Builds "dd/h:mmam" or "dd/h:mmpm" from the calendar, using Calendar.HOUR with 0 shown as 12.
     * The 7th at 14:05 gives "07/2:05pm", and the 7th at 00:30 gives "07/12:30am".
     */
    public static String formatDateTime(Calendar calendar) {
        return padLeftWith("" + calendar.get(Calendar.DATE), 2, "0")
                + "/"
                + (calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)) + ":"
                + padLeftWith("" + calendar.get(Calendar.MINUTE), 2, "0") + ((calendar.get(Calendar.AM_PM) == 0) ? "am" : "pm");
    }

    /**
     * Same time format without the date, so 00:30 gives "12:30am" and 13:07 gives "1:07pm".
     */
    public static String formatTime12(Calendar calendar) {
        return (calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)) + ":"
                + padLeftWith("" + calendar.get(Calendar.MINUTE), 2, "0") + ((calendar.get(Calendar.AM_PM) == 0) ? "am" : "pm");
    }

    /**
     * Returns the English weekday name followed by a space, such as "Sunday ", ready to have more
     * text appended. DAY_OF_WEEK is always one of the seven cases, so the initial "Monday" is only
     * a starting value.
     */
    public static String getDayName(Calendar calendar) {
        String dayName = "Monday";

        int day = calendar.get(Calendar.DAY_OF_WEEK);

        switch (day) {
            case Calendar.SUNDAY:
                dayName = "Sunday";
                break;
            case Calendar.MONDAY:
                dayName = "Monday";
                break;
            case Calendar.TUESDAY:
                dayName = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                dayName = "Wednesday";
                break;
            case Calendar.THURSDAY:
                dayName = "Thursday";
                break;
            case Calendar.FRIDAY:
                dayName = "Friday";
                break;
            case Calendar.SATURDAY:
                dayName = "Saturday";
                break;
        }
        return dayName + " ";
    }

    /**
     * Tries three sources in order: the last known fix of the best enabled coarse provider, then
     * the first non-null last known fix among the other enabled providers apart from gps and
     * passive, and finally a Location built from the saved lat/lon preferences or fixed defaults.
     * A real fix is saved so later calls can fall back to it. Null is returned only when
     * LocationHelper reports no permission.
     */
    public static Location getLocation(Context context) {
        Location loc;
        String bestProvider = null;
        String provider = null;

        boolean permGranted = LocationHelper.hasLocationPermission(context);
        // The permission check comes first, so without permission nothing is read or saved.
        if (permGranted) {
            Logger.info("Location PERMISSION granted");
        } else {
            Logger.warn("Requesting location without permission!");
            return null;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try {

            Criteria criteria = new Criteria();

            // Coarse accuracy lets a network-based provider qualify as best; the true argument
            // limits the choice to enabled providers.
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);

            // only enabled providers
            bestProvider = locationManager.getBestProvider(criteria, true);

            logInfo("getLocation: best provider=" + bestProvider);

            // Runs only when a provider was found, and stops with null when neither fine nor
            // coarse permission is granted at that point.
            if (bestProvider != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Logger.warn("Requesting location without permission!");
                return null;
            }
            loc = locationManager.getLastKnownLocation(bestProvider);

        } catch (Exception e) {
            loc = null;
            logError("getLocation: ACCURACY_COARSE", e);
        }

        if (loc == null) {
            try {
                // The loop runs over every provider, but the loc == null test means only the first
                // enabled provider that returns a fix counts.
                Iterator<String> providers = locationManager.getAllProviders().iterator();

                while (providers.hasNext()) {
                    provider = providers.next();

                    if (!(provider.equalsIgnoreCase("gps") || provider.equalsIgnoreCase("passive"))) {
                        if (loc == null && locationManager.isProviderEnabled(provider)) {
                            loc = locationManager.getLastKnownLocation(provider);
                        }
                    }
                }
            } catch (Exception e) {
                logError("getLocation: provider=" + (provider == null ? "" : provider), e);
            }
        }

        if (loc == null) {
            // A synthetic Location carries the saved coordinates, or the coded defaults when none
            // were saved yet, so callers never get null once permission is granted.
            loc = new Location("me");

            double lat = WidgetHelper.getDoublePref("lat", context, -33.85);
            double lon = getDoublePref("lon", context, 151.06);

            logDebug("getLocation: Using known location (or default) lat=" + lat + " lon=" + lon);

            loc.setLatitude(lat);
            loc.setLongitude(lon);
        } else {
            logDebug("getLocation: Saving location.");
            // Coordinates go to "AUW_prefs" as strings through saveDoublePref and are read back by
            // getDoublePref in the fallback above.
            WidgetHelper.saveDoublePref("lat", loc.getLatitude(), context);
            saveDoublePref("lon", loc.getLongitude(), context);
        }

        return loc;
    }

    /**
     * Each keyword test below overwrites the previous result, so a later match wins and the list
     * runs from weakest to strongest. For example, "Partly cloudy, chance of a thunderstorm" goes
     * through overcast, then partly cloudy, then thunderstorm, and ends on thunderstorm. Matching
     * is on lower-cased text, so case does not matter.
     */
    public static int getForecastIcon(String forecast, boolean darkIcon) {
        // The result when no keyword matches: moon for dark icons, sunny otherwise.
        int weatherIcon = darkIcon ? R.drawable.moon : R.drawable.sunny;

        try {
            forecast = forecast.toLowerCase();

            if (forecast.contains("fog") || forecast.contains("haz")) {
                weatherIcon = darkIcon ? R.drawable.fognight : R.drawable.fog;
            }

            if (forecast.contains("wind")) {
                weatherIcon = R.drawable.wind;
            }

            if (forecast.contains("shower")) {
                weatherIcon = darkIcon ? R.drawable.showerortwonight : R.drawable.showerortwo;
            }

            // "showers" also contains "shower", so it first gets the light-shower icon above and
            // is then upgraded to rain here.
            if (forecast.contains("showers") || forecast.contains("rain")) {
                weatherIcon = R.drawable.rain;
            }

            // Brings lighter phrasing back to the light-shower icon even though "showers" matched
            // above; "a few showers" ends on showerortwo.
            if (forecast.contains("few showers") || forecast.contains("chance of a shower")) {
                weatherIcon = darkIcon ? R.drawable.showerortwonight : R.drawable.showerortwo;
            }

            if (forecast.contains("clearing")) {
                weatherIcon = darkIcon ? R.drawable.showerseasingnight : R.drawable.showerseasing;
            }

            if (forecast.contains("snow")) {
                weatherIcon = R.drawable.snow;
            }

            if (forecast.contains("cloud") || forecast.contains("overcast")) {
                weatherIcon = R.drawable.overcast;
            }

            if (forecast.contains("partly cloudy") || forecast.contains("broken clouds") || forecast.contains("scattered clouds") || forecast.contains("few clouds")) {
                weatherIcon = darkIcon ? R.drawable.partlycloudynight : R.drawable.partlycloudy;
            }

            if (forecast.contains("sleet")) {
                weatherIcon = R.drawable.sleet;
            }

            // Tested again after the cloud checks so text such as "cloudy with rain" ends on rain
            // instead of overcast.
            if (forecast.contains("rain")) {
                weatherIcon = R.drawable.rain;
            }

            // Light forms come after plain rain, so "light rain" ends on fewdrops by day and
            // showerseasingnight by night.
            if (forecast.contains("little rain") || forecast.contains("few drops") || forecast.contains("drizzle") || forecast.contains("light rain")  || forecast.contains("moderate rain")) {
                weatherIcon = darkIcon ? R.drawable.showerseasingnight : R.drawable.fewdrops;
            }

            if (forecast.contains("hail")) {
                weatherIcon = R.drawable.hail;
            }

            // Tested again so "clearing" overrides rain, cloud and light-rain matches found
            // between the two checks; "showers clearing" ends on showerseasing by day.
            if (forecast.contains("clearing")) {
                weatherIcon = darkIcon ? R.drawable.showerseasingnight : R.drawable.showerseasing;
            }

            // Storm words outrank every precipitation and cloud match above.
            if (forecast.contains("thunder") || forecast.contains("storm")) {
                weatherIcon = R.drawable.thunderstorm;
            }

            if (forecast.contains("electric") || forecast.contains("lightning") || forecast.contains("squal")) {
                weatherIcon = R.drawable.lightning;
            }

            if (forecast.toLowerCase().contains("smoke")) {
                weatherIcon = darkIcon ? R.drawable.smokenight : R.drawable.smoke;
            }

            // "severe" is tested last, so any text containing it ends on the severe weather icon.
            if (forecast.toLowerCase().contains("severe")) {
                weatherIcon = R.drawable.severeweather;
            }

        } catch (Exception imgex) {
            logWarning("getForecastImageResource: could not retrieve '" + forecast + "'");
        }

        return weatherIcon;
    }

    /**
     * Reports whether any widget row has sb_temp set to 1. It returns false when the database
     * cannot be opened.
     */
    public static boolean isStatusTempShown(Context context) {
        boolean found = false;

        if (!WeatherDatabase.openDatabase(context)) {
            if (debugEnabled)
                Log.d("All_Weather", "widgetShowStatusTemp: could not open database.");
            return false;
        }

        // Makes sure the widgets table exists before it is queried.
        checkWidgetTable(context);

        Cursor widgetCursor = WeatherDatabase.database.query("widgets", new String[]{"widgetid"}, "sb_temp=1", null, null, null, null);

        if (widgetCursor != null) {
            if (widgetCursor.moveToFirst()) {
                found = true;
            } else {
                logDebug("widgetShowStatusTemp: no widget showing status bar temp");
            }
        }

        widgetCursor.deactivate();
        widgetCursor.close();

        return found;
    }

    /**
     * Creates the widgets table if it does not exist yet, so calling it before every widgets
     * access is harmless. Failures are only logged, and nothing happens when the database cannot
     * be opened.
     */
    public static void checkWidgetTable(Context context) {
        logInfo("checkWidgetTable: checking for widget table");

        try {
            if (WeatherDatabase.openDatabase(context)) {
                WeatherDatabase.database.execSQL("CREATE TABLE IF NOT EXISTS widgets (_id INTEGER PRIMARY KEY NOT NULL ,widgetid INTEGER,loc_id INTEGER,updated INTEGER,size VARCHAR,textcolour INTEGER,background INTEGER,sb_temp INTEGER,sb_colour INTEGER,interval INTEGER, show_name INTEGER)");
            }

        } catch (Exception e) {
            logError("checkWidgetTable: create widgets table", e);
        }
    }

    /**
     * Always inserts a new row without checking for an existing one, so two calls with the same
     * widgetId leave two rows. The updated and interval columns are not set. It returns false when
     * the database cannot be opened or an exception is caught.
     */
    public static boolean addWidgetInfo(Context context, int widgetId, int location_id, String widgetSize, int colour, int background,
                                        boolean showTemp, int iconColour, boolean showLocationName) {
        logDebug("addWidgetInfo: adding widget info id=" + widgetId + " loc_id=" + location_id);

        checkWidgetTable(context);

        try {
            if (WeatherDatabase.openDatabase(context)) {
                ContentValues values = new ContentValues();
                values.put("widgetid", widgetId);
                values.put("loc_id", location_id);
                values.put("size", widgetSize);
                values.put("textcolour", colour);
                values.put("background", background);
                // The boolean is stored through ContentValues, and isStatusTempShown looks for
                // sb_temp=1.
                values.put("sb_temp", showTemp);
                values.put("sb_colour", iconColour);
                // Stored explicitly as 1 or 0.
                values.put("show_name", showLocationName ? 1 : 0);

                WeatherDatabase.database.insert("widgets", null, values);

                logDebug("addWidgetInfo: saved widget info id=" + widgetId + "... ");

            } else {
                return false;
            }
        } catch (Exception e) {
            logError("addWidgetInfo", e);
            return false;
        }

        return true;
    }

    /**
     * Removes every row for the widget id. Once no remaining widget shows the status bar
     * temperature, it cancels notification 123, the fixed id showWearNotification posts under.
     */
    public static void deleteWidget(int widgetId, Context context) {
        if (!WeatherDatabase.openDatabase(context)) {
            if (debugEnabled)
                Log.d("All_Weather", "deleteWidget: could not open database.");
            return;
        }

        checkWidgetTable(context);

        // The delete comes before the isStatusTempShown check, so the check sees only the widgets
        // that remain.
        int deleted = WeatherDatabase.database.delete("widgets", "widgetid=" + widgetId, null);

        // no widget shows the status bar temperature any more
        if (!isStatusTempShown(context)) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(123);
        }

        logDebug("deleteWidget: deleted widgetId=" + widgetId + ": " + deleted + " rows delete");
    }

    /**
     * Returns the widget ids of all rows whose widgetid is not 0. The result is an empty array
     * when there are none or the database cannot be opened.
     */
    public static int[] getWidgetIds(Context context) {
        ArrayList<Integer> widgetIdList = new ArrayList<>();

        checkWidgetTable(context);

        int index = 0;

        if (WeatherDatabase.openDatabase(context)) {
            // DISTINCT covers _id as well, and _id is unique per row, so a widget stored twice
            // through addWidgetInfo appears twice in the result.
            Cursor widgetCursor = WeatherDatabase.database.query(true, "widgets", new String[]{"_id", "widgetid", "loc_id"}, "widgetid<>0", null,
                    null, null, null, null);

            if (widgetCursor != null && widgetCursor.moveToFirst()) {
                do {
                    widgetIdList.add(widgetCursor.getInt(widgetCursor.getColumnIndex("widgetid")));
                } while (widgetCursor.moveToNext());
            }

            widgetCursor.deactivate();
            widgetCursor.close();
        }

        int[] widgetIds = new int[0];

        if (widgetIdList.size() > 0) {
            widgetIds = new int[widgetIdList.size()];
            Iterator<Integer> iterator = widgetIdList.iterator();
            while (iterator.hasNext()) {
                // Each boxed Integer is turned into text and parsed back, which gives the same int
                // value.
                widgetIds[index] = Integer.parseInt(iterator.next().toString());
                index++;
            }
        }

        return widgetIds;
    }

    /**
     * Splits the circle into 16 sectors of 22.5° centred on each compass point. North wraps round,
     * covering above 348.75 and up to 11.25, so 350 and 360 give "N" and 200 gives "SSW". Values
     * outside 0..360, or NaN, give an empty string.
     */
    public static String getWindDirection(double degrees) {
        String direction = "";

        if (degrees >= 0.0 && degrees <= 360.0) {
            if (degrees > 348.75 || degrees <= 11.25)
                direction = "N";
            if (degrees > 11.25 && degrees <= 33.75)
                direction = "NNE";
            if (degrees > 33.75 && degrees <= 56.25)
                direction = "NE";
            if (degrees > 56.25 && degrees <= 78.75)
                direction = "ENE";
            if (degrees > 78.75 && degrees <= 101.25)
                direction = "E";
            if (degrees > 101.25 && degrees <= 123.75)
                direction = "ESE";
            if (degrees > 123.75 && degrees <= 146.25)
                direction = "SE";
            if (degrees > 146.25 && degrees <= 168.75)
                direction = "SSE";
            if (degrees > 168.75 && degrees <= 191.25)
                direction = "S";
            if (degrees > 191.25 && degrees <= 213.75)
                direction = "SSW";
            if (degrees > 213.75 && degrees <= 236.25)
                direction = "SW";
            if (degrees > 236.25 && degrees <= 258.75)
                direction = "WSW";
            if (degrees > 258.75 && degrees <= 281.25)
                direction = "W";
            if (degrees > 281.25 && degrees <= 303.75)
                direction = "WNW";
            if (degrees > 303.75 && degrees <= 326.25)
                direction = "NW";
            if (degrees > 326.25 && degrees <= 348.75)
                direction = "NNW";
        }

        logDebug("Converting wind degrees to word:" + degrees + " = " + direction);
        return direction;
    }

    /**
     * commit writes synchronously, so the value is stored by the time the method returns.
     */
    public static void saveLongPref(String key, long newValue, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AUW_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, newValue);
        editor.commit();
    }

    /**
     * Null messages are logged as empty text instead of being passed on as null.
     */
    public static void logDebug(String message) {
        if (debugEnabled)
            Log.d("All_Weather", message == null ? "" : message);
    }

    /**
     * The "HANDLED:" prefix marks exceptions that were caught and not rethrown; the stack trace
     * goes with the log entry.
     */
    public static void logError(String where, Throwable e) {
        if (debugEnabled)
            Log.e("All_Weather", "HANDLED: " + (where == null ? "" : where), e);
    }

    public static void logWarning(String message) {
        if (debugEnabled) {
            Log.w("All_Weather", message == null ? "" : message);
        }
    }

    public static void logInfo(String message) {
        if (debugEnabled)
            Log.i("All_Weather", message == null ? "" : message);
    }

    /**
     * Joins the values with a trailing ";" after each one, so prefix "x" and {"a","b"} log "x
     * (a;b;)". Nothing is built when debugging is off.
     */
    public static void logDebugArray(String prefix, String[] values) {
        if (!debugEnabled)
            return;

        String s = "";
        for (int j = 0; j < values.length; j++) {
            s = s + values[j] + ";";
        }

        Log.d("All_Weather", prefix + " (" + s + ")");
    }

    /**
     * Builds an AlertDialog with a single positive "OK" button wired to a DismissClickListener.
     * Showing an AlertDialog needs a Context that can display windows, such as an Activity.
     */
    public static void showErrorDialog(String heading, String message, Context context) {
        AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.setTitle(heading);
        dlg.setMessage(message);

        DismissClickListener dismissClick = new DismissClickListener();

        dlg.setButton(DialogInterface.BUTTON_POSITIVE, "OK", dismissClick);
        dlg.show();
    }

    /**
     * The Context is stored in appContext before the restarter's start is called.
     */
    public static void startBackgroundUpdate(Context context) {
        WidgetHelper.appContext = context;
        WeatherServiceRestarter restarter = new WeatherServiceRestarter();
        restarter.start();
    }

    /**
     * SharedPreferences has no double type, so the value is stored as text; 1.5 is saved as "1.5".
     */
    public static void saveDoublePref(String key, double newValue, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AUW_prefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, String.valueOf(newValue));
        editor.commit();
    }

    /**
     * The default goes through String.valueOf so missing keys and stored text follow the same
     * parse path. A stored value that is not numeric throws NumberFormatException.
     */
    public static double getDoublePref(String key, Context context, double defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("AUW_prefs", Context.MODE_PRIVATE);
        String sValue = prefs.getString(key, String.valueOf(defaultValue));

        return Double.parseDouble(sValue);
    }

    public static void saveIntPref(String key, int newValue, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AUW_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, newValue);
        editor.commit();
    }

    public static void saveStringPref(String key, String newValue, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AUW_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, newValue);
        editor.commit();
    }

    /**
     * Uses the "obs_loc_id" preference. When it is 0 or unset, the nearest station is used
     * instead, which is itself 0 when no location, permission or database is available.
     */
    public static int getObservationLocId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AUW_prefs", Context.MODE_PRIVATE);
        int locId = prefs.getInt("obs_loc_id", 0);

        if (locId == 0) {
            locId = findNearestStationId(context);
        }

        return locId;
    }

    /**
     * Reads the first value column, Value.
     */
    public static String getSetting(int location_id, String settingName, String defaultValue) {
        return getSetting(location_id, settingName, 0, defaultValue);
    }

    /**
     * Returns the chosen column of the row matching loc_id and Setting. A stored null comes back
     * as "", while a missing row or any exception returns defaultValue. This method does not open
     * the database, so WeatherDatabase.database must already be open.
     */
    public static String getSetting(int location_id, String settingName, int valueToUse, String defaultValue) {
        String valueField = "Value";
        String value = defaultValue;

        try {
            valueField = getValueColumn(valueToUse);

            String where = "loc_id=" + location_id + " AND Setting=\"" + settingName + "\"";

            logDebug("getSetting where " + where);

            Cursor cursor = WeatherDatabase.database.query("Settings", new String[]{valueField}, where, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex(valueField));
                if (value == null) {
                    value = "";
                }
            }

            cursor.deactivate();
            cursor.close();

            return value;

        } catch (Exception e) {
            logError("StationSettings.getSetting", e);
        }

        return value;

    }

    /**
     * Walks every station whose Forecast is not 'X' and keeps the loc_id with the smallest
     * distance from the current location. A later station must be strictly closer to replace an
     * earlier one, so ties keep the first. It returns 0 without permission, without a location,
     * when the database cannot be opened, or when no station rows exist.
     */
    public static int findNearestStationId(Context context) {
        Cursor stationCursor = null;
        // getLocation runs before the permission check below, so it also refreshes the saved
        // coordinates whenever permission is present.
        Location location = getLocation(context);

        if (!LocationHelper.hasLocationPermission(context)) {
            Logger.warn("Requesting location without permission");
            return 0;
        }

        if (location == null) {
            Logger.warn("NULL location passed");
            return 0;
        }

        // Starts at 999999 km, so the first station read always becomes the current nearest.
        double smallestDistance = 999999;
        int stationId = 0;

        if (WeatherDatabase.openDatabase(context)) {

            stationCursor = WeatherDatabase.database.query("Stations", new String[]{"_id", "loc_id", "STATION_NAME", "Lat", "Lon"},
                    "Forecast<>'X'", null, null, null, null);

            if (stationCursor != null) {
                if (stationCursor.moveToFirst()) {
                    do {
                        double stationLatitude = stationCursor.getDouble(stationCursor.getColumnIndex("Lat"));
                        double stationLongitude = stationCursor.getDouble(stationCursor.getColumnIndex("Lon"));
                        int station_id = stationCursor.getInt(stationCursor.getColumnIndex("loc_id"));

                        Location stationLocation = new Location("me");
                        stationLocation.setLatitude(stationLatitude);
                        stationLocation.setLongitude(stationLongitude);

                        // distance in kilometres
                        double distance = location.distanceTo(stationLocation) / 1000;

                        if (distance < smallestDistance) {
                            smallestDistance = distance;
                            stationId = station_id;
                        }
                    } while (stationCursor.moveToNext());
                }
                // The cursor is closed whether or not any row was read.
                stationCursor.close();
            }
            return stationId;
        } else {
            return 0;
        }

    }

    /**
     * Prefixes spaces up to the requested length, so ("7", 3) gives "  7". Values already that
     * long or longer come back unchanged.
     */
    public static String padLeft(String value, int length) {
        StringBuilder sb = new StringBuilder();

        if (length > value.length()) {
            for (int x = 1; x <= (length - value.length()); x++) {
                sb.append(" ");
            }
        }

        sb.append(value);

        return sb.toString();
    }

    /**
     * Repeats withString once per missing character, so a multi-character pad can go past the
     * length: ("5", 3, "ab") gives "abab5", while ("5", 2, "0") gives "05".
     */
    public static String padLeftWith(String value, int length, String withString) {
        StringBuilder sb = new StringBuilder();

        if (length > value.length()) {
            for (int x = 1; x <= (length - value.length()); x++) {
                sb.append(withString);
            }
        }

        sb.append(value);

        return sb.toString();
    }

    /**
     * Stores the Context, then stops with an error dialog and false when WeatherDatabase has no
     * helper. Otherwise it makes sure the Settings table exists and, when the stored "version"
     * preference (98 if unset) is below 230, starts a PreparationTask with that version. A failure
     * to create the table is only logged and still returns true.
     */
    public static boolean initDatabase(Context context) {

        WidgetHelper.appContext = context;

        if (WeatherDatabase.getHelper(context) == null) {
            WidgetHelper.showErrorDialog("Database Error", context.getResources().getString(R.string.dberror), context);
            return false;
        }

        logInfo("checkWidgetTable: checking for widget table");

        try {
            if (WeatherDatabase.openDatabase(context)) {
                // IF NOT EXISTS lets this run on every start without touching an existing table.
                WeatherDatabase.database.execSQL("CREATE  TABLE IF NOT EXISTS Settings (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , loc_id , Setting , Value, Value1, Value2, Value3, Value4, Value5)");
                logInfo("checkSettingsTable: Settings table created");
            }
        } catch (Exception e) {
            logError("checkSettingsTable: create Settings table", e);
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("AUW_prefs", Context.MODE_PRIVATE);

        int version = sharedPreferences.getInt("version", 98);

        if (version < 230) {
            logDebug("versionUpgrade: upgrading version");

            PreparationTask preparationTask = new PreparationTask();
            preparationTask.execute(new Integer[]{version});
        }

        return true;

    }

    /**
     * Builds "<prefix>#item1#item2#…#<tail>", where the prefix is 4 to 7 random letters and the
     * tail is "test" in debug mode or the stored app id otherwise. It then encrypts the whole
     * string with Triple-DES in CBC mode and returns it Base64-encoded. The result is null when
     * encoding fails and "" when the cipher step throws.
     */
    public static String composeRequestString(String[] requestItems, Context context) {

        StringBuilder request = new StringBuilder();
        Calendar calendar = Calendar.getInstance();
        // Seeded from the current time in milliseconds, so two calls in the same millisecond build
        // the same prefix.
        Random rand = new Random(calendar.getTimeInMillis());
        // nextInt(4) gives 0..3, so the prefix length is 4 to 7.
        int reqLength = rand.nextInt(4) + 4;
        StringBuilder rndString = new StringBuilder();

        // random prefix of between 4 and 7 chars
        for (int i = 1; i <= reqLength; i++) {
            // 65 plus 0..23 gives the uppercase letters 'A' to 'X'.
            rndString.append((char) (rand.nextInt(24) + 65));
        }

        request.append(rndString.toString());
        request.append("#");

        // request values in format value1#value2#
        for (int i = 0; i < requestItems.length; i++) {
            request.append(requestItems[i]);
            request.append("#");
        }

        if (debugEnabled)
        {
            request.append("test");
        }
        else
        {
            SharedPreferences prefs = context.getSharedPreferences("AUW_prefs", Context.MODE_PRIVATE);
            String app_id = prefs.getString("app_id", "");
            // When no id has been stored yet, a random UUID is created and committed so later
            // requests send the same id.
            if (app_id == "") {
                // generate an app ID first
                app_id = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = context.getSharedPreferences("AUW_prefs", Context.MODE_PRIVATE).edit();
                editor.putString("app_id", app_id);
                editor.commit();
            }

            request.append(app_id);
        }

        try {
            // getBytes uses the platform default charset.
            byte[] inputBytes = request.toString().getBytes();

            // The key and IV are the same on every call, so the random prefix in the first block
            // is what makes the ciphertext differ between calls with equal items.
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DESede");
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            byte[] encryptedData = cipher.doFinal(inputBytes);

            String base64String = null;
            try {
                // An IOException from the encoder leaves base64String null, and null is returned.
                base64String = WeatherDatabase.encode(encryptedData, 0, encryptedData.length, 0);
            } catch (IOException io) {
                // an encoding failure leaves the result null
            }

            return base64String;

        } catch (Exception e) {
            logError("composeRequestString", e);
        }

        return "";
    }

    /**
     * Shows a short toast and does nothing more when there is no connection. Otherwise it starts
     * the app's Browser activity by explicit class name with "url" and "extra" extras.
     */
    public static void openBrowser(String url, String extra, Context context) {
        if (!isNetworkConnected(context)) {
            Toast.makeText(context, "No data connection", Toast.LENGTH_SHORT).show();
            return;
        }
        // switch to a web browser
        Intent intent = new Intent();
        intent.setClassName("com.calnerio.tf_weather", "com.calnerio.tf_weather.Browser");
        intent.putExtra("url", url);
        intent.putExtra("extra", extra);
        context.startActivity(intent);
    }

    /**
     * Reads /etc/hosts line by line and returns true at the first line whose lower-cased text
     * contains the searched word. It returns false when no line matches or the file cannot be
     * read. The finally block closes the reader even on the early return.
     */
    public static boolean hasAdHostsEntry() {
        File file = new File("/etc/hosts");

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            try {
                String line;

                while ((line = br.readLine()) != null) {
                    if (line.toLowerCase().contains("admob")) {
                        return true;
                    }
                }
            } finally {
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();

            return false;
        }

        return false;
    }

    /**
     * Returns null for null or empty text and upper-cases a single character. Otherwise it
     * upper-cases the first character, or the first two when the text starts with "(", and
     * lower-cases the rest, so "hELLO" gives "Hello" and "(nsw" gives "(Nsw".
     */
    public static String capitalize(String text) {
        String capped = null;

        int len = text == null ? 0 : text.length();
        int offset = 1;

        if (len == 0) {
            return null;
        } else if (len == 1) {
            return text.toUpperCase();
        }

        if (text.startsWith("("))
            offset = 2;

        capped = text.toUpperCase().substring(0, offset) + text.substring(offset).toLowerCase();

        return capped;
    }

    /**
     * Treats both null and the literal text "null" as missing and shows "--" instead.
     */
    public static String nullToDash(String text) {
        if ("null".equals(text) || text == null) {
            return "--";
        }
        return text;
    }

    public static String safeString(String text) {
        return text == null ? "" : text;
    }

    /**
     * Looks up the widgets table for a row with this widget id. It returns false when the database
     * cannot be opened or no row matches.
     */
    public static boolean widgetExists(int widgetId, Context context) {
        boolean found = false;

        if (!WeatherDatabase.openDatabase(context)) {
            if (debugEnabled)
                Log.d("All_Weather", "widgetExists: could not open database.");
            return false;
        }

        checkWidgetTable(context);

        // Ensures the table exists first via checkWidgetTable above, so a fresh install gets false
        // here rather than an error.
        Cursor widgetCursor = WeatherDatabase.database.query("widgets", new String[]{"widgetid"}, "widgetid="
                + widgetId, null, null, null, null);

        if (widgetCursor != null) {
            if (widgetCursor.moveToFirst()) {
                found = true;
            } else {
                logDebug("widgetExists: widget id=" + widgetId + " not found");
            }
        }

        widgetCursor.deactivate();
        widgetCursor.close();

        return found;
    }

    /**
     * Collapses double spaces once, trims, then capitalizes each space-separated word, so "new
     * SOUTH wales" gives "New South Wales". An empty or all-space value makes capitalize return
     * null, and the split then throws.
     */
    public static String capitalizeWords(String value) {
        String capped = null;

        capped = value.replace("  ", " ").trim();
        capped = capitalize(capped);

        // The " +" pattern splits on runs of spaces, covering gaps the single replace above left
        // behind.
        String[] parts = capped.split(" +");

        if (parts.length > 0) {
            String joined = "";
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                joined = joined + capitalize(part) + " ";
            }

            capped = joined.trim();
        }

        return capped;
    }

    /**
     * Counts the widgets that AppWidgetManager knows for the WeatherWidget provider, not the rows
     * of the widgets table, so the two counts can differ.
     */
    public static int getWidgetCount(Context context) {
        ComponentName thisWidget = new ComponentName(context, WeatherWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        return appWidgetManager.getAppWidgetIds(thisWidget).length;
    }

    /**
     * Returns the loc_ids of Settings rows whose name matches and whose chosen value column equals
     * desiredColumnValue. With validateIds, the ids are looked up in the stations table and the
     * result is replaced by the positive loc_ids found there, ordered by STATION_NAME. Any
     * exception is logged and whatever array was built so far is returned.
     */
    public static int[] getStations(Context context, String settingName, int valueToUse, String desiredColumnValue, boolean validateIds) {
        int[] stations = new int[0];
        try {
            String valueField = getValueColumn(valueToUse);

            String where = "Setting=\"" + settingName + "\"" + " AND " + valueField + "=\"" + desiredColumnValue + "\"";
            String locs = "";

            logDebug("getStations where " + where);

            // The boolean from openDatabase is not checked; an unusable database shows up as an
            // exception caught below.
            WeatherDatabase.openDatabase(context);
            Cursor cursor = WeatherDatabase.database.query("Settings", new String[]{"loc_id", valueField}, where, null, null, null, null);

            int count = 0;
            if (cursor != null) {
                int rowCount = cursor.getCount();

                if (rowCount > 0) {
                    stations = new int[rowCount];
                    cursor.moveToFirst();

                    do {
                        int station = cursor.getInt(cursor.getColumnIndex("loc_id"));
                        // The raw id is stored before 0 is swapped for the nearest station, so the
                        // array keeps 0 while locs gets the real id. Rows with loc 0 and 5 and a
                        // nearest station of 12 give stations {0, 5} and locs "\"12\",\"5\",".
                        stations[count] = station;

                        // location 0 stands for the nearest station
                        if (station == 0) {
                            station = findNearestStationId(context);
                        }

                        locs += "\"" + station + "\",";

                        count++;
                    }
                    while (cursor.moveToNext());
                }
            }

            cursor.deactivate();
            cursor.close();

            if (validateIds && count > 0) {
                // The substring drops the trailing comma so the IN list is well formed.
                String sql = "select * from stations where loc_id in (" + locs.substring(0, locs.length() - 1) + ") order by STATION_NAME";

                logDebug("getStations: locs=" + locs.substring(0, locs.length() - 1));
                cursor = WeatherDatabase.database.rawQuery(sql, null);
                count = 0;
                if (cursor != null) {
                    int rowCount = cursor.getCount();

                    if (rowCount > 0) {
                        // The array is rebuilt from the stations that exist. Each station row is
                        // matched once by IN, so an id listed twice in locs appears only once; the
                        // example above gives the ids 12 and 5 in station-name order.
                        stations = new int[rowCount];
                        if (cursor.moveToFirst()) {
                            do {
                                int station = cursor.getInt(cursor.getColumnIndex("loc_id"));
                                // Rows with a loc_id of 0 or less are skipped, and their slots
                                // stay 0 at the end of the array because it was sized by the full
                                // row count.
                                if (station > 0) {
                                    stations[count] = station;
                                    locs += "\"" + station + "\",";
                                    count++;
                                }

                            }
                            while (cursor.moveToNext());
                        }
                    }
                }

                cursor.deactivate();
                cursor.close();
            }
        } catch (Exception e) {
            logError("StationSettings.getStations", e);
        }
        return stations;
    }

}
