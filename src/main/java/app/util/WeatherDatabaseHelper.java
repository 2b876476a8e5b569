/*
 * Provides the app's bundled SQLite weather database. When no database file exists, the packaged
 * asset is copied into the app's database path; openDatabase then opens that file read-only.
 * checkAndCopyDatabase must run before openDatabase, since opening a missing file fails. onCreate
 * and onUpgrade are empty, so schema and data come only from the copied file.
 */
package app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WeatherDatabaseHelper extends SQLiteOpenHelper {
	private SQLiteDatabase database;
	private final Context context;

	public WeatherDatabaseHelper(Context context) {
		super(context, "au_weather.sqlite", null, 1);
		this.context = context;
	}

	public void checkAndCopyDatabase(Context context) {
		boolean dbExists = checkDataBase();
	    if (dbExists == false) {
	    	WidgetHelper.logInfo("DatabaseHelper: createDataBase: creating database");
	    	this.getReadableDatabase().close(); // creates empty database so it can be overwritten with our provided version
	        try (InputStream myInput = this.context.getAssets().open("au_weather.sqlite");
	    		OutputStream myOutput = new FileOutputStream(this.context.getDatabasePath("au_weather.sqlite").getPath())) {
	    		// Copies in 1 KB chunks until read returns 0 or -1.
	    		byte[] buffer = new byte[1024];
	    		int length;
	    		while ((length = myInput.read(buffer)) > 0) {
	    			myOutput.write(buffer, 0, length);
	    		}
	    		myOutput.flush();
	    	} catch (IOException e) {
	    		// The error is only logged; callers get no failure signal. The partial file is
	    		// removed, so the next start copies again.
	    		WidgetHelper.logError("DatabaseHelpercreateDataBase", e);
	    		this.context.getDatabasePath("au_weather.sqlite").delete();
	    	}
	    }
	}

	/**
	 * The handle is kept in a field so that close() can release it.
	 */
	public void openDatabase() {
		this.database = SQLiteDatabase.openDatabase(this.context.getDatabasePath("au_weather.sqlite").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * Checks whether the database exists
	 */
	boolean checkDataBase() { 
		// Only the file's existence is tested; its contents are not examined.
		boolean dbOK = new File(this.context.getDatabasePath("au_weather.sqlite").getPath()).exists();
	    if(dbOK)
	    	WidgetHelper.logInfo("checkDataBase: db file exists");
	    else 
	    	WidgetHelper.logInfo("checkDataBase: db file not found");
	    return dbOK;
	}

	/**
	 * Closes the read-only handle from openDatabase before the helper's own connection.
	 */
	@Override
	public synchronized void close() {
	    if (database != null)
	    	database.close();
	 
	    super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
