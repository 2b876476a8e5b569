/*
 * Downloads current conditions for one location id and writes them into that location's Stations
 * row. The constructor prepares a progress dialog that onPreExecute shows unless noProgress was
 * passed. doInBackground returns an empty string when there is no network; otherwise it returns
 * the first source's body, falling back to OpenWeatherMap when that is null or empty.
 * onPostExecute closes the dialog. Only for a non-empty result does it parse the JSON, save
 * sunrise and sunset, update the row and preferences, and broadcast "refreshobs" to Main.
 */
package com.calnerio.tf_weather;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import app.util.HttpFetcher;
import app.util.WeatherDatabase;
import app.util.WidgetHelper;

class ObservationTask extends AsyncTask {
    private Context context;
    private int locationId;
    private ProgressDialog progressDialog;
    private boolean showProgress;
  
    /**
     * The dialog is created whether or not it will be shown, so the later isShowing checks always
     * have a dialog to ask.
     */
    public ObservationTask(int id, Context ctx, boolean noProgress) {
      context=ctx;
      locationId=id;
      
      //show progress dialog?
      progressDialog = new ProgressDialog(context);
      showProgress=!noProgress;
    }
  
  
   @Override
    protected void onPreExecute() {
    //GUI work here
       if (showProgress) {
        progressDialog.setMessage("Updating...");
        progressDialog.show();
     }
    }
  
  
    @Override
    protected Object doInBackground(Object[] params) {
      
      boolean networkcon=WidgetHelper.isNetworkConnected(context);
      String result="";
      
      if (!networkcon) {
          WidgetHelper.logDebug("No connection - not updating station data.");
      } else {
      
      try {
        String url="https://weather-data.example/aws/weather.ashx?id="+locationId;
        // the app id is appended only when fetching, so it is not logged
        String owmurl="https://api.openweathermap.org/data/2.5/weather?id="+locationId
            +"&units=metric&type=json&";
        
        WidgetHelper.logDebug("Retrieving station data: "+url);
      
      
        result=HttpFetcher.fetch(url, context).body;

        //Check: did we actually get data?
        if ((result==null) || (result.equals(""))) {
          WidgetHelper.logDebug("NO DATA from TF: Retrieving forecast data: "+owmurl);
          result=HttpFetcher.fetch(owmurl+"APPID=YOUR_OPENWEATHERMAP_APPID", context).body;      
        }
      
      } catch (Exception e) {
        WidgetHelper.logError("Exception", e);
      }
      } // if connected to the network
      
      // A null or empty result comes from being offline or from a fetch that threw or returned
      // nothing; onPostExecute then only closes the dialog, with no toast and no broadcast.
      return result;
    }
  
  
    @Override
    protected void onPostExecute(Object resultObject) {
      // Closing the dialog comes before the empty check so it closes for every result.
      String result = (String)resultObject;
  
      // dismiss the progress dialog after receiving data from API
      if (progressDialog.isShowing())
            progressDialog.dismiss();
      
    if ((result != null) && !result.equals("")) {
      
      // parse the response
      try {
        WidgetHelper.logDebug("Query result: "+result);
        // extract JSON results
        JSONObject json = new JSONObject(result);
  	
        ContentValues vals=new ContentValues();
        JSONObject main = json.getJSONObject("main");
        
        // round temp to 1 decimal (_this_ way...)
        final double temp=Math.round(main.getDouble("temp") * 10.0); 
        vals.put("Temp", Double.valueOf(temp/10.0));
        final double press=main.getDouble("pressure");
        vals.put("Pressure", Double.valueOf(press));
        final double hum=main.getDouble("humidity");
        vals.put("Humidity", Double.valueOf(hum));
        
        JSONObject wind=json.getJSONObject("wind");
        final double winddir=wind.getDouble("deg"); 
        // A missing required field such as deg throws JSONException and ends the parse: nothing is
        // stored and a toast is shown, but the broadcast is still sent.
        final String dirstr=WidgetHelper.getWindDirection(winddir);	
              
        WidgetHelper.logDebug("Wind degrees="+winddir+" = "+dirstr);
        vals.put("WindDir", dirstr);
        vals.put("Speed", Double.valueOf(wind.getDouble("speed")));
  
        // gust is optional
        try { 
            // Caught here so a missing gust only logs and leaves the Gust column with its previous
            // value.
            vals.put("Gust", Double.valueOf(wind.getDouble("gust"))); 
        } catch (Exception e) {
        	Logger.logException(e, "updateObserverRecord: gust error");
        }
  	
        long dt=0;
        final long timestamp = json.getLong("dt");
        // The source gives seconds; multiplying by 1000L in long arithmetic gives milliseconds for
        // Calendar, so 1,000 becomes 1,000,000.
        dt = timestamp*1000L; // in ms
        
        Calendar obstime=Calendar.getInstance();
        obstime.setTimeInMillis(dt);
        
        final String dtstr=WidgetHelper.formatDateTime(obstime);
        vals.put("Timestamp", dtstr);
        
        // Updated is the poll time, while Timestamp above is the observation time from the source.
        final String upd=WidgetHelper.formatDateTime(Calendar.getInstance());
        vals.put("Updated", upd); //last polled as well
  
        JSONArray warr=json.getJSONArray("weather");
        String forecast="";
        for (int i=0;i<warr.length();i++) {
            JSONObject weatherEntry=warr.getJSONObject(i);
            forecast+=weatherEntry.getString("description")+" ";
        }
        
        // Stored without capitalizing, in the same forecast_0 column that ForecastTask writes, so
        // whichever task updates last decides the text.
        vals.put("forecast_0", forecast.trim());
        
        // sunrise/-set
        try {
            JSONObject sys=json.getJSONObject("sys");
            // Both values are read before either save, so if sunset is missing neither is saved;
            // the rest of the update still goes ahead.
            final long sunrise = sys.getLong("sunrise")*1000L;
            final long sunset = sys.getLong("sunset")*1000L;
            
            WidgetHelper.saveLocationSetting(context, locationId, "sunrise", 1, ""+sunrise);
            WidgetHelper.saveLocationSetting(context, locationId, "sunset", 1, ""+sunset);
            
        } catch (Exception e) {
            WidgetHelper.logError("updateObserverRecord: sunrise/set error", e);
        }

            
        // update the database
        try {
            // Same quoted where clause as ForecastTask; columns absent from vals keep their
            // values.
            WeatherDatabase.database.update("Stations", vals, "loc_id=\""+locationId+"\"", null);
            
  			// Preferences change only after the row update returned without throwing.
  			long timeNow=Calendar.getInstance().getTimeInMillis();
  			WidgetHelper.saveIntPref("last_location", locationId, context);
            WidgetHelper.saveLongPref("last_update", timeNow, context);
  			WidgetHelper.saveDefaultLocationSetting(context, locationId, "last_update", ""+timeNow);
        } catch (Exception e) {
            WidgetHelper.logError("updateObserverRecord: db update error", e);
        }
      
      } catch (JSONException e) {
            Toast.makeText(context, "Could not retrieve location data", Toast.LENGTH_LONG).show();
            WidgetHelper.logError("processRegisterJSON", e);
        }
        
        // sent a broadcast msg to notify
        Intent i=new Intent(Main.class.getName())
          .putExtra("action", "refreshobs");
        context.sendBroadcast(i);
  
    } // if result
    
    } // fn 
    
  
    @Override
    protected void onCancelled() {
        // AsyncTask calls onCancelled instead of onPostExecute after cancellation, so the dialog
        // is closed here as well.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        super.onCancelled();
    }
  }
