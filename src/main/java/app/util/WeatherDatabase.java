package app.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The app's database access (the bundled station database, opened read-write through
 * WeatherDatabaseHelper) and its Base64 codec.
 */
public class WeatherDatabase {

    public static SQLiteDatabase database;

    private static WeatherDatabaseHelper helper;
    private static Context helperContext;

    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

    // Decoding table for 7-bit characters: 0..63 for Base64 symbols, -1 for the padding '=',
    // -5 for white space and -9 for every other (invalid) character.
    private static final byte[] DECODABET = new byte[128];

    static {
        for (int i = 0; i < DECODABET.length; i++) {
            DECODABET[i] = -9;
        }
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODABET[ALPHABET[i]] = (byte) i;
        }
        DECODABET['='] = -1;
        DECODABET[' '] = -5;
        DECODABET['\t'] = -5;
        DECODABET['\n'] = -5;
        DECODABET['\r'] = -5;
        DECODABET['\f'] = -5;
    }

    /**
     * Returns the helper for the bundled database, creating it (and copying the bundled asset on
     * first use) once per application context; null when that fails, so the next call copies again.
     */
    public static WeatherDatabaseHelper getHelper(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        if (helper == null || helperContext != appContext) {
            try {
                WeatherDatabaseHelper newHelper = new WeatherDatabaseHelper(appContext);
                newHelper.checkAndCopyDatabase(appContext);
                if (!newHelper.checkDataBase())
                    return null;
                helper = newHelper;
                helperContext = appContext;
                database = null;
            } catch (Exception e) {
                WidgetHelper.logError("WeatherDatabase.getHelper", e);
                return null;
            }
        }

        return helper;
    }

    /**
     * Opens the database read-write when it is not open; says whether it is open.
     */
    public static boolean openDatabase(Context context) {
        WeatherDatabaseHelper dbHelper = getHelper(context);

        if ((database == null || !database.isOpen()) && dbHelper != null) {
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                WidgetHelper.logError("WeatherDatabase.openDatabase", e);
            }
        }

        return database != null && database.isOpen();
    }

    /**
     * The highest value of the column in the table (0 when the table is empty), on the open
     * database.
     */
    public static int getMaxId(String table, String column) {
        int max = 0;
        Cursor cursor = database.rawQuery("SELECT MAX(" + column + ") FROM " + table, null);
        if (cursor.moveToFirst()) {
            max = cursor.getInt(0);
        }
        cursor.close();
        return max;
    }

    public static boolean rowExists(String table, String where, Context context) {
        if (!openDatabase(context))
            return false;

        Cursor cursor = database.query(table, null, where, null, null, null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    public static boolean widgetTableExists(Context context) {
        if (!openDatabase(context))
            return false;

        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{"widgets"});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Encodes len bytes of source from off as Base64 text (standard alphabet; option bit 8 breaks
     * the text into lines of 76 characters).
     */
    public static String encode(byte[] source, int off, int len, int options) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Base64OutputStream b64 = new Base64OutputStream(bytes, options | 1);
        b64.write(source, off, len);
        b64.close();
        return new String(bytes.toByteArray(), "US-ASCII");
    }

    /**
     * Encodes the first numSigBytes (1 to 3) bytes of src as four characters in dest, padded
     * with '='.
     */
    public static void encode3to4(byte[] dest, byte[] src, int numSigBytes, int options) {
        int bits = (numSigBytes > 0 ? (src[0] & 0xff) << 16 : 0)
                | (numSigBytes > 1 ? (src[1] & 0xff) << 8 : 0)
                | (numSigBytes > 2 ? (src[2] & 0xff) : 0);

        dest[0] = ALPHABET[(bits >>> 18) & 0x3f];
        dest[1] = ALPHABET[(bits >>> 12) & 0x3f];
        dest[2] = numSigBytes > 1 ? ALPHABET[(bits >>> 6) & 0x3f] : (byte) '=';
        dest[3] = numSigBytes > 2 ? ALPHABET[bits & 0x3f] : (byte) '=';
    }

    /**
     * Decodes the four characters of src at srcOff into dest at destOff; returns the number of
     * bytes written (1 to 3, fewer when the group ends in padding).
     */
    public static int decode4to3(byte[] src, int srcOff, byte[] dest, int destOff, int options) {
        byte[] decodabet = getDecodabet(options);
        int bits = ((decodabet[src[srcOff] & 0x7f] & 0x3f) << 18)
                | ((decodabet[src[srcOff + 1] & 0x7f] & 0x3f) << 12);

        dest[destOff] = (byte) (bits >>> 16);
        if (src[srcOff + 2] == '=')
            return 1;

        bits |= (decodabet[src[srcOff + 2] & 0x7f] & 0x3f) << 6;
        dest[destOff + 1] = (byte) (bits >>> 8);
        if (src[srcOff + 3] == '=')
            return 2;

        bits |= decodabet[src[srcOff + 3] & 0x7f] & 0x3f;
        dest[destOff + 2] = (byte) bits;
        return 3;
    }

    public static byte[] getDecodabet(int options) {
        return DECODABET;
    }
}
