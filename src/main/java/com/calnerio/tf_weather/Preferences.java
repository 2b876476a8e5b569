/*
 * Settings screen built from the preferences XML that keeps each list's summary matched to its
 * stored value and copies some choices as ints through WidgetHelper.saveIntPref. onCreate looks up
 * the five ListPreferences, fills their summaries and registers itself for changes. Each change
 * sets a result, maps the sb_colour text to an int, saves the parsed update interval and refreshes
 * the summaries. Going back, saving state or a user-leave hint each restarts background updates.
 */
package com.calnerio.tf_weather;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import app.util.WidgetHelper;

/**
 * The Class Preferences.
 */
public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** The sb colour pref. */
    ListPreference sbColourPref;
    
    /** The startup pref. */
    ListPreference startupPref;
    
    /** The interval pref. */
    ListPreference intervalPref;
    
    /** The temp units pref. */
    ListPreference tempUnitsPref;
    
    /** The wind units pref. */
    ListPreference windUnitsPref;
    
    /** The prefs. */
    SharedPreferences prefs;

    /**
     * Update summaries.
     */
    private void updateSummaries() {
        sbColourPref.setSummary(prefs.getString("sb_colour_txt", "Black"));
        String startupValue = prefs.getString("startup", "favourites");
        // Any startup value other than "favourites" is shown as the widget/default station choice.
        if (startupValue.equals("favourites")) startupPref.setSummary("Favourites");
        else
        	startupPref.setSummary("Widget/default station");
        // Any unit other than "C" is shown as Fahrenheit.
        if (prefs.getString("TempUnits", "C").equals("C")) {
        	tempUnitsPref.setSummary("Celcius");
        } else {
        	tempUnitsPref.setSummary("Fahrenheit");
        }
        String wu = prefs.getString("WindUnits", "kmh");
        // Only the "kmh" token is rewritten for display, so "kmh" shows as "km/h"; other units
        // show as stored.
        windUnitsPref.setSummary(wu.replace("kmh", "km/h"));
        // The interval comes from the separate "AUW_prefs" store as an int count of minutes, not
        // from the list preference itself.
        SharedPreferences preferences = getSharedPreferences("AUW_prefs", MODE_PRIVATE);
        int interval = preferences.getInt("update_interval", 30);
        String intervalSummary = "30 minutes";
        // 30 or less shows "30 minutes"; larger values use integer division, so 60 shows "1 hours"
        // and 180 shows "3 hours".
        if (interval > 30) intervalSummary = interval / 60 + " hours"; 
        intervalPref.setSummary(intervalSummary);
    }

    /* (non-Javadoc)
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Result code 2 is set on every change, whatever key changed.
        setResult(2, null);
        String colour = prefs.getString("sb_colour_txt", "Black"); 
        SharedPreferences preferences = getSharedPreferences("AUW_prefs", MODE_PRIVATE);
        int currentColour = preferences.getInt("sb_colour", 0);
        // Maps the colour text to an int: Black 0, White 1, Colour 2, Box 3; any other text leaves
        // sb_colour unchanged.
        if (colour.equals("White")) {
        	WidgetHelper.saveIntPref("sb_colour",1,this);
        } if (colour.equals("Black")) {
        	WidgetHelper.saveIntPref("sb_colour",0,this);
        } if (colour.equals("Colour")) {
        	WidgetHelper.saveIntPref("sb_colour",2,this);
        }
        if (colour.equals("Box")) {
        	WidgetHelper.saveIntPref("sb_colour",3,this);
        }
        // interval_txt must hold digits; a non-numeric value makes parseInt throw
        // NumberFormatException.
        WidgetHelper.saveIntPref("update_interval",Integer.parseInt(prefs.getString("interval_txt", "30")),this);

        updateSummaries();
    }

    /* (non-Javadoc)
     * @see android.preference.PreferenceActivity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Restarts background updates and then closes the screen with finish, without calling the
        // superclass back handling.
        WidgetHelper.startBackgroundUpdate(this);
        this.finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
           
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        @SuppressWarnings("unused")
		Resources r = this.getResources();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        sbColourPref =  (ListPreference) findPreference("sb_colour_txt");
        startupPref =  (ListPreference) findPreference("startup");
        intervalPref =  (ListPreference) findPreference("interval_txt");
        tempUnitsPref =  (ListPreference) findPreference("TempUnits");
        windUnitsPref =  (ListPreference) findPreference("WindUnits");
        updateSummaries();
        prefs.registerOnSharedPreferenceChangeListener(this);
    }
 
    @Override 
    public void onSaveInstanceState(Bundle outState) {
    	WidgetHelper.startBackgroundUpdate(this);
    }

	@Override
	public void onUserLeaveHint() {
    	WidgetHelper.startBackgroundUpdate(this);
	}


   }
