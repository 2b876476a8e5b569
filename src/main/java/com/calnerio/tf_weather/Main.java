package com.calnerio.tf_weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.Arrays;
import java.util.Calendar;

import analytics.AnalyticsProvider;
import analytics.AnalyticsService;
import app.util.WeatherDatabase;
import app.util.WidgetHelper;
import appcore.AnalyticsOptions;
import events.EventRegistry;

/**
 * One station: its observation, today's forecast and the coming days. A horizontal swipe moves
 * through the favourites.
 */
public class Main extends Activity {

    /** The extra of a widget click: the widget whose station is shown. */
    static final String WIDGET_ID = "com.calnerio.tf_weather.widgetId";

    /** The shortest time between two interstitial ads, in milliseconds (one day). */
    static final long INTERSTITIAL_INTERVAL = 24L * 60 * 60 * 1000;

    /** The stored units in the order of the wind units dialog (WindUnitListener's positions). */
    private static final String[] WIND_UNITS = {"kmh", "kts", "mps", "mph"};

    Context context = this;

    int stationId;
    int forecastStationId;

    GestureDetector gestureDetector;

    /** Stays true unless the consent answer (or a non-EEA user) allows personalised ads. */
    boolean nonPersonalisedAds = true;

    InterstitialAd interstitialAd;

    AnalyticsService analytics;

    MainBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        WidgetHelper.initDatabase(this);

        Intent intent = getIntent();
        if (intent.hasExtra(Favourites.LOC_ID))
            stationId = intent.getIntExtra(Favourites.LOC_ID, 0);
        else if (intent.hasExtra(WIDGET_ID))
            stationId = getWidgetLocation(intent.getIntExtra(WIDGET_ID, 0));
        // 0 stands for the nearest station
        if (stationId == 0)
            stationId = WidgetHelper.findNearestStationId(this);
        forecastStationId = stationId;

        gestureDetector = new GestureDetector(this, new MainSwipeListener(this));
        MainTouchListener touchListener = new MainTouchListener(this);
        findViewById(R.id.llMain).setOnTouchListener(touchListener);
        findViewById(R.id.lvForecast).setOnTouchListener(touchListener);

        // finished updates show the new data
        receiver = new MainBroadcastReceiver(this, getApplicationContext());
        registerReceiver(receiver, new IntentFilter(Main.class.getName()));

        if (!WidgetHelper.isNetworkConnected(this))
            Favourites.showNoConnectionDialog(this, 1);

        analytics = AnalyticsProvider.getInstance(new AnalyticsOptions(), this, new EventRegistry());
        ConsentInformation.getInstance(this).requestConsentInfoUpdate(
                new String[] {getString(R.string.admob_publisher_id)}, new MainConsentListener(this, this));
    }

    /** The station of a widget, from the widgets table; 0 when the widget is not known. */
    private int getWidgetLocation(int widgetId) {
        int locId = 0;
        WidgetHelper.checkWidgetTable(this);
        if (WeatherDatabase.openDatabase(this)) {
            Cursor cursor = WeatherDatabase.database.query("widgets", new String[] {"loc_id"}, "widgetid=?",
                    new String[] {String.valueOf(widgetId)}, null, null, null);
            if (cursor.moveToFirst())
                locId = cursor.getInt(0);
            cursor.close();
        }
        return locId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // shown here, so that units changed in the preferences apply
        displayStationData(stationId);
        loadForecast(forecastStationId);

        if (WeatherUtils.requiresUpdate(stationId, this))
            WeatherUtils.updateStationData(stationId, this, false);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    void displayStationData(int id) {
        String[] summary = WeatherUtils.getStationSummary(id, this);
        setText(R.id.txtStationName, summary[0]);
        setText(R.id.txtTemp, summary[1]);

        if (!WeatherDatabase.openDatabase(this))
            return;

        Cursor cursor = WeatherDatabase.database.query("Stations",
                new String[] {"Speed", "WindDir", "Gust", "Pressure", "Humidity", "Timestamp"}, "loc_id=?",
                new String[] {String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst()) {
            setText(R.id.txtWind, "Wind " + WidgetHelper.nullToDash(cursor.getString(cursor.getColumnIndex("WindDir")))
                    + " " + WeatherUtils.formatWindSpeed(cursor.getString(cursor.getColumnIndex("Speed")), this));
            // the gust line stays empty when there is no gust
            String gust = WeatherUtils.formatWindSpeed(cursor.getString(cursor.getColumnIndex("Gust")), this);
            setText(R.id.txtGust, gust.equals("") ? "" : "Gust " + gust);
            setText(R.id.txtPressure, "Pressure " + rounded(cursor, "Pressure") + " hPa");
            setText(R.id.txtHumidity, "Humidity " + rounded(cursor, "Humidity") + "%");
            setText(R.id.txtObsTime, "Observed " + WidgetHelper.nullToDash(cursor.getString(cursor.getColumnIndex("Timestamp"))));
        }
        cursor.close();
    }

    /** A number column rounded to a whole number, or "--" when it is empty. */
    private static String rounded(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return cursor.isNull(index) ? "--" : String.valueOf(Math.round(cursor.getDouble(index)));
    }

    private void setText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    /** Today's forecast with its icon and Lo/Hi, and the coming days. */
    void loadForecast(int id) {
        String[] conditions = WeatherUtils.getCurrentConditions(id, this);
        setText(R.id.txtForecast, conditions[0]);
        setText(R.id.txtLoHi, Favourites.formatLoHi(conditions));
        ((ImageView) findViewById(R.id.imgForecast)).setImageResource(
                WidgetHelper.getForecastIcon(conditions[0], conditions[3].equals("night")));

        ListView list = (ListView) findViewById(R.id.lvForecast);
        list.setAdapter(new SimpleAdapter(this, WeatherUtils.buildForecastList(this, id), R.layout.forecast_row,
                new String[] {"day", "min", "max", "forecast", "icon"},
                new int[] {R.id.txtFcDay, R.id.txtFcMin, R.id.txtFcMax, R.id.txtFcForecast, R.id.imgFcIcon}));
    }

    static void nextStation(Main main) {
        moveStation(main, 1);
    }

    static void previousStation(Main main) {
        moveStation(main, -1);
    }

    /**
     * Shows the favourite a step away, wrapping at both ends. A station that is not a favourite
     * counts as sitting before the first one going forward and at the first one going back, so
     * that forward gives the first favourite and back the last. A station that is due is updated.
     */
    private static void moveStation(Main main, int step) {
        int[] stations = WidgetHelper.getStations(main, "favourite", 0, "yes", true);
        if (stations.length == 0)
            return;

        int index = step > 0 ? -1 : 0;
        for (int i = 0; i < stations.length; i++) {
            if (stations[i] == main.stationId)
                index = i;
        }
        index = (index + step + stations.length) % stations.length;

        main.stationId = stations[index];
        main.forecastStationId = main.stationId;
        main.displayStationData(main.stationId);
        main.loadForecast(main.forecastStationId);

        if (WeatherUtils.requiresUpdate(main.stationId, main))
            WeatherUtils.updateStationData(main.stationId, main, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (itemId == R.id.menuRefresh) {
            WeatherUtils.updateStationData(stationId, this, false);
        } else if (itemId == R.id.menuFavourites) {
            startActivity(new Intent(this, Favourites.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else if (itemId == R.id.menuTempUnits) {
            showUnitDialog(R.string.menu_temp_units, R.array.TempUnitNames,
                    prefs.getString("TempUnits", "C").equals("F") ? 1 : 0, new DialogClickHandler(this, 2));
        } else if (itemId == R.id.menuWindUnits) {
            showUnitDialog(R.string.menu_wind_units, R.array.WindUnitNames,
                    Arrays.asList(WIND_UNITS).indexOf(prefs.getString("WindUnits", "kmh")), new WindUnitListener(this));
        } else if (itemId == R.id.menuHistory) {
            WeatherUtils.openStationHistory(stationId, WeatherUtils.getStationSummary(stationId, this)[0], this);
        } else if (itemId == R.id.menuPreferences) {
            startActivity(new Intent(this, Preferences.class));
        } else if (itemId == R.id.menuAbout) {
            startActivity(new Intent(this, About.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** A choice stores the unit at once; on closing, the station is shown again in it. */
    private void showUnitDialog(int title, int units, int checked, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setSingleChoiceItems(units, checked, listener)
                .setPositiveButton(R.string.dialog_ok, null)
                .setOnDismissListener(dialog -> {
                    displayStationData(stationId);
                    loadForecast(forecastStationId);
                })
                .show();
    }

    void showAdMobBanner() {
        Favourites.loadBanner(this, new MainAdListener(this), nonPersonalisedAds);

        long lastInterstitial = getSharedPreferences("AUW_prefs", MODE_PRIVATE).getLong("last_interstitial", 0);
        if (Calendar.getInstance().getTimeInMillis() - lastInterstitial > INTERSTITIAL_INTERVAL) {
            InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id),
                    Favourites.adRequest(nonPersonalisedAds), new InterstitialLoadCallback(this, this));
        }
    }
}
