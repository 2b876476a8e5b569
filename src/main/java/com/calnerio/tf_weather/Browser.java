/*
 * Activity that shows a web page whose address comes from the launching intent's "url" extra, with
 * an optional "extra" string tagged "radar:" or "station:". onStart parses the extras into
 * radarQuery and stationId and forces landscape for chart pages. loadpage then builds a zoomable,
 * JavaScript-enabled WebView driven by a BrowserPageClient that receives the progress bar and
 * label. The options menu offers Refresh, which reloads the page; items 5 to 8 open station
 * history for stationId and close this screen.
 */
package com.calnerio.tf_weather;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.util.WidgetHelper;

/**
 * The Class Browser.
 */
public class Browser extends Activity  {
	
	/** The web view. */
	WebView webView;
	
	
	/** The radar query. */
	String radarQuery = "";
	
	/** The url. */
	String url = "";
	
	/** The station id. */
	int stationId=0;

	/**
	 * Loadpage.
	 */
	private void loadpage() {

		// Rebuilds the content view on every call, so Refresh puts the progress bar and label back
		// into their loading state before a fresh WebView is made.
		setContentView(R.layout.browser);
		ProgressBar mProgress = (ProgressBar)this.findViewById(R.id.pgBrowser);
		TextView txtProgress = (TextView)this.findViewById(R.id.txtBrowser);
		mProgress.setVisibility(View.VISIBLE);	
		txtProgress.setText("   loading, please wait...   ");
		webView = new WebView(this);
		Toast.makeText(this, "Opening...", Toast.LENGTH_LONG).show();
		webView.setWebViewClient(new BrowserPageClient(this, this, mProgress,txtProgress));
		WebSettings webSettings =  webView.getSettings(); 
		webSettings.setBuiltInZoomControls (true);
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_DeviceDefault);
		super.onCreate(savedInstanceState);
	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean showMenu = super.onCreateOptionsMenu(menu);
		if (radarQuery != "" && radarQuery.length() >= 0) {
		}

		if (url.contains("chart")) {
		}

		menu.add(Menu.NONE, 1, Menu.NONE, "Refresh").setIcon(R.drawable.ic_menu_refresh);
		return showMenu;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i =new Intent();
		i.setClassName("com.calnerio.au_weather","com.calnerio.au_weather.locationselect");

	        switch (item.getItemId()) {
	        case 1:
	            WidgetHelper.logDebug("onOptionsItemSelected: refresh");
	            loadpage();
	            return true;
	        // Items 5 to 8 pass stationId with "24", "48", "72" or "120" and finish the activity;
	        // after the break the item still goes to the superclass.
	        case 5:
	        	WeatherUtils.openStationHistory(stationId, "24", this);
	    		this.finish();
	    		break;
	        case 6:
	        	WeatherUtils.openStationHistory(stationId, "48", this);
	    		this.finish();
	    		break;
	        case 7:
	        	WeatherUtils.openStationHistory(stationId, "72", this);
	    		this.finish();
	    		break;
	        case 8:
	        	WeatherUtils.openStationHistory(stationId, "120", this);
	    		this.finish();
	    		break;
		}

		return super.onOptionsItemSelected(item);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		// Requires the launching intent to carry extras with a non-null "url", because both are
		// dereferenced here and in the contains check below without tests.
		Bundle extras = getIntent().getExtras(); 
		url = extras.getString("url");
		String extra = extras.getString("extra");
		WidgetHelper.logDebug("Browse: extra=" + extra);
		if (extra!=null) {
			if (extra.startsWith("radar:"))
				radarQuery = extra.replace("radar:", "");
			// Example: "station:1234" sets stationId to 1234; a non-numeric id is only logged, and
			// stationId keeps its previous value, which is 0 on a fresh activity.
			if (extra.startsWith("station:")) {
				String stationText = extra.replace("station:", "");
				try {
					stationId = Integer.parseInt(stationText); 
				} catch (Exception e) {
					WidgetHelper.logError("Browser: could not parse station int", e);}
			}
		}
		if (url.contains("chart"))
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		loadpage();
		super.onStart();
  		
	}

}
