/*
 * Lists candidate weather locations, from either a text search or places near the device, and
 * stores the chosen one. onResume reads the State and Type extras, sets the default result code,
 * and either reveals the search bar or starts the nearby lookup. Both background tasks deliver
 * JSON to showResults, which fills results and the list. onListItemClick adds the chosen station
 * to the Stations table if it is missing, then finishes with the location id as the result code.
 */
package com.calnerio.tf_weather;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.WeatherDatabase;
import app.util.WidgetHelper;

/* Location selector Activity
 */

public class locationselect extends ListActivity implements View.OnClickListener {

    Context context = this;
    String state = "";
    /**
     * Filled from the Type extra: "Search" shows the search bar, and "Search" or "Favourite" makes
     * -1 the default result code.
     */
    String type = "";

    /**
     * Rows in the same order as the list adapter, so a clicked position indexes straight into this
     * list; it is null until the first results arrive.
     */
    ArrayList<HashMap<String, Object>> results;

    TextView searchBox;
    Button searchButton;
    LinearLayout searchLayout;

    @Override
    protected void onCreate(Bundle extras) {
        super.onCreate(extras);

        setContentView(R.layout.location);

        // widget resources
        searchBox  = (TextView)findViewById(R.id.txtSearch);
        searchButton = (Button) findViewById(R.id.btnSearch);
        searchLayout = (LinearLayout)findViewById(R.id.llSearch);

        searchButton.setOnClickListener(this);
    }

    /**
     * Called from the tasks' onPostExecute on the UI thread. It expects an object whose "list"
     * array holds entries with id, name, sys.country and coord.lat/lon. A missing key or an
     * unparsable body throws JSONException and shows a toast, and the previous results and list
     * are left as they were.
     */
    static void showResults(locationselect activity, String result){
        try{
            WidgetHelper.logDebug("Query result: " + result);

            JSONObject parent = new JSONObject(result);
            JSONArray ary = parent.getJSONArray("list");
            ArrayList<HashMap<String, Object>> data = new ArrayList<>();

            for(int i=0; i < ary.length(); i++){
                JSONObject jEntry = ary.getJSONObject(i);
                HashMap<String, Object> entry = new HashMap<>();
                entry.put("loc_id", jEntry.getInt("id"));
                String station = jEntry.getString("name");
                entry.put("station", station);
                JSONObject oSys = jEntry.getJSONObject("sys");
                String country = oSys.getString("country");

                entry.put("country", country);
                // For example, name "Paris" with country "FR" displays as "Paris, FR", and lat
                // 48.85, lon 2.35 as "Lat:48.85 Lon:2.35".
                entry.put("displayname", station+ ", " + country);
                  JSONObject oCoordinates = jEntry.getJSONObject("coord");
                double lat = oCoordinates.getDouble("lat");
                double lon = oCoordinates.getDouble("lon");
                entry.put("lat", lat);
                entry.put("lon", lon);
                String coordinate = "Lat:" + lat + " Lon:" + lon;
                entry.put("coordinates", coordinate);
                data.add(entry);
            }

            activity.results = data;

            // Using simpleAdapter to automatically display the data in view
            ListAdapter adapter = new SimpleAdapter(activity, activity.results, android.R.layout.simple_list_item_2, new String[] { "displayname", "coordinates" }, new int[] { android.R.id.text1,     android.R.id.text2 });
            activity.setListAdapter(adapter);

        } catch(JSONException ex) {
            Toast.makeText(activity, "Could not retrieve nearby locations", Toast.LENGTH_LONG).show();
            WidgetHelper.logError("processRegisterJSON", ex);
        }
    }

    /**
     * The row's loc_id serves both as the key in the Stations table and as the activity's result
     * code, so the caller receives the location id directly.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        WidgetHelper.logDebug("Select position=" + position + " id=" + id + " type=" + type);

        HashMap<String, Object> row = results.get(position);
        int stationId = Integer.parseInt(row.get("loc_id").toString());
        // Builds a quoted equality clause; for example, id 123 gives loc_id="123".
        String where = "loc_id=\"" + stationId + "\"";

        WidgetHelper.logDebug("selected: " + where);

        try{
            if (WeatherDatabase.openDatabase(this)) {
                Cursor cur = WeatherDatabase.database.query("Stations", new String[] { "_id", "loc_id", "STATION_NAME", "Lat", "Lon"}, where, null, null, null, null);
                if (cur == null || !cur.moveToFirst()){

                    WidgetHelper.logDebug("station not found - adding");
                    String station = row.get("station").toString();
                    // no station - add
                    WidgetHelper.logDebug("station: "+station);

                    // The id string is passed three times and the station name twice; the
                    // coordinates are parsed back from the doubles stored by showResults.
                    if(!WeatherUtils.addStation(context, stationId+"", stationId+"", station, station, stationId+"", "", Double.parseDouble(row.get("lat").toString()), Double.parseDouble(row.get("lon").toString())))
                    {
                        WidgetHelper.logDebug("could not add station ");
                        // could not add
                        Toast.makeText(this, "Could not add station" , Toast.LENGTH_LONG).show();
                    }else{
                        // The station id becomes the result code with no data intent, and finish
                        // returns it to the caller.
                        setResult(stationId, null);
                        finish();
                    }
                }
                else {
                    setResult(stationId, null);
                    finish();
                }
                cur.close();
            }
        }
        catch(Exception ex){
            // Any failure, including a database error, shows its message in a toast and leaves the
            // activity open for another pick.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            WidgetHelper.logError("selectStationResult", ex);
        }
    }

    @Override
    public void onResume(){

        // Offline, search is disabled, but a nearby lookup below still starts; that task checks
        // connectivity itself and returns an empty result.
        if (WidgetHelper.isNetworkConnected(this)) {
            searchButton.setEnabled(true);
        } else {
            Toast.makeText(this, "No internet connection" , Toast.LENGTH_LONG).show();
            searchButton.setEnabled(false);
        }

        Intent intent = getIntent();

        // The extras are re-read on every resume, so coming back to this activity repeats the
        // setup below, including a fresh nearby lookup.
        state = intent.getStringExtra("State");
        type = intent.getStringExtra("Type");

        String widgetSet = intent.getStringExtra("Widget");
        if (null != widgetSet)
            if(widgetSet.equals("yes")){

            }

        if(null != type && type.equals("Search"))
        {
            searchLayout.setVisibility(View.VISIBLE);
            // -1 is reported if the user leaves without picking; a successful pick replaces it
            // with the station id.
            setResult(-1, null);
        }
        else {
            // A Favourite launch also defaults to -1; any other type, including none, defaults to
            // 1.
            if(null != type && type.equals("Favourite"))
                setResult(-1, null);
            else
                setResult(1, null);

            if(state.equals("nearby"))
            {
                WidgetHelper.logDebug("nearby locations selected");
                WidgetHelper.logDebug("launching nearby location task");
                NearbyLocationsTask nearbyLocationsTask = new NearbyLocationsTask(this);
                nearbyLocationsTask.execute();
                WidgetHelper.logDebug("getting nearby locations");

                // The timeout fires 30000 ms (30 seconds) after the start and cancels the task
                // only if it is still running.
                new Handler().postDelayed(new NearbyTimeoutRunnable(this, nearbyLocationsTask), 30000);

            }
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        WidgetHelper.logDebug("Clicked ..");
        // Only the search button is handled, since it is the only view registered with this
        // listener.
        if(v.equals(searchButton)) {

            WidgetHelper.logDebug("Clicked search..");

            String searchText = searchBox.getText().toString().trim();
            WidgetHelper.logDebug("Search text=" + searchText);
            // The text is trimmed first, so input made only of spaces counts as empty.
            if(searchText.equals(""))
            {
                Toast.makeText(this, "Enter search text" , Toast.LENGTH_LONG).show();
                return;
            }

            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(searchBox.getApplicationWindowToken(), 0);
            WidgetHelper.logDebug("starting search task...");
            SearchLocationsTask searchLocationsTask = new SearchLocationsTask(this, searchText);
            searchLocationsTask.execute();

            // Each click starts its own task with its own 30-second timeout, and that timeout
            // cancels only that task.
            new Handler().postDelayed(new SearchTimeoutRunnable(this, searchLocationsTask), 30000);
        }
    }
};
