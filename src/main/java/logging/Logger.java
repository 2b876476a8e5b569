/*
 * Routes app logging to android.util.Log under one tag. Every method does nothing unless
 * WidgetHelper.debugEnabled is true when it is called. Null messages are logged as empty strings.
 * The formatting variants pass through format, which calls String.format only when there are
 * arguments.
 */
package logging;

import android.util.Log;

import app.util.WidgetHelper;

/**
 * The app's log calls: same tag ("All_Weather") and the same debug switch
 * (WidgetHelper.debugEnabled) as WidgetHelper's own log methods.
 */
public class Logger {

    private static final String TAG = "All_Weather";

    public static void debug(String message) {
        if (WidgetHelper.debugEnabled)
            Log.d(TAG, message == null ? "" : message);
    }

    public static void info(String message) {
        if (WidgetHelper.debugEnabled)
            Log.i(TAG, message == null ? "" : message);
    }

    public static void warn(String message) {
        if (WidgetHelper.debugEnabled)
            Log.w(TAG, message == null ? "" : message);
    }

    public static void error(String format, Object... args) {
        if (WidgetHelper.debugEnabled)
            Log.e(TAG, format(format, args));
    }

    public static void error(Throwable e, String message) {
        if (WidgetHelper.debugEnabled)
            Log.e(TAG, message == null ? "" : message, e);
    }

    public static void logException(Throwable e, String where) {
        // The "HANDLED: " prefix marks exceptions that were caught and logged rather than thrown
        // on.
        if (WidgetHelper.debugEnabled)
            Log.e(TAG, "HANDLED: " + (where == null ? "" : where), e);
    }

    public static void logInfo(String message) {
        // logInfo is the same as info, including the debug check.
        info(message);
    }

    public static void logWarning(String format, Object... args) {
        if (WidgetHelper.debugEnabled)
            Log.w(TAG, format(format, args));
    }

    // A message without arguments is logged as it is (it may hold a '%').
    private static String format(String format, Object... args) {
        if (format == null)
            return "";
        if (args == null || args.length == 0)
            return format;
        // For example, format("code %d", 5) gives "code 5".
        return String.format(format, args);
    }
}
