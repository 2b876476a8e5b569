/*
 * Runs the setup screen for a "4x1" widget. It uses the same settings layout as the other sizes
 * but hides the text-colour and background rows. It reads the widget id from the launching intent,
 * lets the user pick a station through the location button's context menu and locationselect, and
 * keeps the result in locationId. On save it requires a station, stores the settings with text
 * colour and background fixed at 0, returns RESULT_OK with the widget id, starts WeatherService
 * for that widget and finishes.
 */
package com.calnerio.tf_weather;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;
import app.util.Widget4x1SettingsListener;
import app.util.WidgetHelper;

public class SetWidget4x1 extends Activity implements
		android.view.View.OnClickListener {


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// This is the default resultCode.
		// If settings are saved, this will change to RESULT_OK.
		setResult(RESULT_CANCELED);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras the id stays INVALID_APPWIDGET_ID, and the check that follows logs it and
		// finishes the activity.
		if (extras != null) {
		  widgetId = extras.getInt(
			  AppWidgetManager.EXTRA_APPWIDGET_ID,
			  AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		// Make sure there is an existing widget, this should never happen
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
		  WidgetHelper.logDebug("WidgetConfigure: invalid id passed");
		  finish();
		}

		setContentView(R.layout.settings);
		
		textColourRow = (TableRow)findViewById(R.id.trWidgetTextColour);
		TableRow backgroundRow = (TableRow)findViewById(R.id.trWidgetBackground);
		// With both rows hidden, only the location, temperature and station-name controls are
		// visible; the hidden spinners are still given adapters and listeners below.
		backgroundRow.setVisibility(View.GONE);
		textColourRow.setVisibility(View.GONE);

		textColourSpinner = (Spinner) findViewById(R.id.spnWidgetTextColour);

		tempCheckBox = (CheckBox)findViewById(R.id.chkStatusTemp);
		// When WidgetHelper says the status-bar temperature is already shown, the checkbox is
		// cleared and hidden, so it saves as false.
		if (WidgetHelper.isStatusTempShown(this)) {
			tempCheckBox.setChecked(false);
			tempCheckBox.setVisibility(View.GONE);
		}
		stationNameCheckBox = (CheckBox)findViewById(R.id.chkStationName);
		
		backgroundSpinner = (Spinner)findViewById(R.id.spnWidgetBackgroundColour);
		
		textColourAdapter = ArrayAdapter.createFromResource(
				this, R.array.WidgetTextColour, android.R.layout.simple_spinner_item);
		textColourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		textColourSpinner.setAdapter(textColourAdapter);
		Widget2x1SpinnerListener listener = new Widget2x1SpinnerListener(this, this, textColourAdapter, 1);
		textColourSpinner.setOnItemSelectedListener(listener);
		
		backgroundAdapter = ArrayAdapter.createFromResource(
				this, R.array.WidgetBackground, android.R.layout.simple_spinner_item);
		backgroundAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		backgroundSpinner.setAdapter(backgroundAdapter);
		
		Widget4x1SettingsListener backgroundListener = new Widget4x1SettingsListener(this, this, backgroundAdapter, 0);
		backgroundSpinner.setOnItemSelectedListener(backgroundListener);
		
		saveButton = (Button)findViewById(R.id.btnSaveWidget);
		saveButton.setOnClickListener(this);

		locationButton = (Button)findViewById(R.id.btnLocation);
		locationButton.setOnClickListener(this);
		// Lets the plain tap handled in onClick open this menu through showContextMenu.
		registerForContextMenu(locationButton);
		
		SetWidget4x1CheckedListener tempListener = new SetWidget4x1CheckedListener(this);
		tempCheckBox.setOnCheckedChangeListener(tempListener);
		
		WidgetHelper.logDebug("WidgetConfigure: configuring widget id=" + widgetId);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		WidgetHelper.logDebug("Settings: context menu pop!");
		// Menu entries are offered only when WidgetHelper.getLocation returns a location.
		if (WidgetHelper.getLocation(this) != null) {
			menu.add(Menu.NONE, menuNearby, 1, "Nearby locations");
			menu.add(Menu.NONE, menuSearch, 2, "Search");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent myIntent = new Intent();
		String type;
		myIntent.setClass(this, locationselect.class);
		// Nearby sends Type "Favourite" with State "nearby", and Search sends Type "Search"; both
		// use request code 1 and are answered in onActivityResult.
		switch (item.getItemId()) {
			case menuNearby:
				type = "Favourite";
				myIntent.putExtra("State", "nearby");
				myIntent.putExtra("Type", type);
				startActivityForResult(myIntent, 1);
				break;
			case menuSearch:
				type = "Search";
				myIntent.putExtra("Type", type);
				startActivityForResult(myIntent, 1);
				break;
			// Id 6 picks location 0 directly, sets the label to "Use nearest" and stores 0 as the
			// default favourite.
			case 6:
				WidgetHelper.logDebug("onOptionsItemSelected: use nearest");
				WidgetHelper.saveDefaultLocationSetting(this, 0, "favourite", "yes");
				locationId = 0;
				locationButton.setText("Use nearest");
				break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is used as the station id: 0 gives "Use nearest", and any other value is
		// labelled with the first string of WeatherUtils.getStationSummary for that id.
		locationId = resultCode;
		locationButton.setText(resultCode == 0 ? "Use nearest" : WeatherUtils.getStationSummary(resultCode, this)[0]);
	}

	@Override
	public void onClick(View v) {
		Intent myIntent;
		if(v.equals(locationButton)) {
			WidgetHelper.logDebug("Settings: clicked to show location context menu");
			v.showContextMenu();
		}
		if (v.equals(saveButton)){		
			// -1 is the starting value, so a toast blocks saving until a station has been chosen.
			if (locationId == -1) {
				Toast.makeText(this, "Select a station first.", Toast.LENGTH_LONG).show();
			} else {
				WidgetHelper.logDebug("Settings: saving widget settings");
				// Text colour and background go in as literal 0, so spinner choices on this screen
				// do not reach the stored settings.
				WidgetHelper.addWidgetInfo(this, widgetId, locationId, this.SIZE, 0, 0, tempCheckBox.isChecked(), this.colour, stationNameCheckBox.isChecked());
				WidgetHelper.saveDefaultLocationSetting(this, locationId, "favourite", "yes");
				
		        // Make sure we pass back the original appWidgetId
		        Intent resultValue = new Intent();
		        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		        // Sending back the original id with RESULT_OK overrides the RESULT_CANCELED
		        // default set in onCreate.
		        setResult(RESULT_OK, resultValue);
		        WidgetHelper.logDebug("WidgetConfigure: Done configuring widget id=" + widgetId);

				WidgetHelper.logDebug("Settings(4x1): Starting WeatherService.");
				myIntent = new Intent(this, WeatherService.class);
		        // WeatherService gets a one-element array holding only this widget's id.
		        myIntent.putExtra("com.calnerio.tf_weather.widgetIds", new int[] { widgetId } );
				startService(myIntent);
				finish();
			}
		}
	}
	
	
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * -1 means no station yet and 0 means nearest; otherwise it holds the id returned by
	 * locationselect.
	 */
	int locationId = -1;
	/**
	 * Stored as the widget's size in the widgets table, where Ticker looks it up.
	 */
	private static final String SIZE = "4x1";
	private static final int colour = 0;
	
	protected ArrayAdapter<CharSequence> textColourAdapter, backgroundAdapter;
	protected Spinner textColourSpinner, backgroundSpinner;
	protected CheckBox tempCheckBox, stationNameCheckBox;
	protected Button saveButton, locationButton;
	protected TableRow textColourRow;
	/**
	 * Item ids matched by onContextItemSelected; 6 is matched there as a literal.
	 */
	private static final int menuNearby = 7, menuSearch = 5;
}
