/*
 * Downloads a daily forecast for one location id in the background and stores it in that
 * location's Stations row. doInBackground asks the first weather source, falls back to
 * OpenWeatherMap when the body is null or empty, and returns the body text, which stays empty if a
 * fetch throws. onPostExecute runs on the UI thread. It turns the "list" array into numbered
 * forecast, min and max columns, updates the row, records the last location and update time, and
 * then broadcasts "refreshforecast" to Main, also after a JSON error.
 */
package com.calnerio.tf_weather;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.HttpFetcher;
import app.util.WeatherDatabase;
import app.util.WidgetHelper;

class ForecastTask extends AsyncTask {
    private Context context;
    private int locationId;
  
    public ForecastTask(int id, Context ctx) {
        context=ctx;
        locationId=id;
    }
  
    @Override
    protected void onPreExecute() {
    }
  
  
    @Override
    protected Object doInBackground(Object[] params) {
      String url="https://weather-data.example/aws/forecast.ashx?id="+locationId;
      // the app id is appended only when fetching, so it is not logged
      String urlowm="http://api.openweathermap.org/data/2.5/forecast/daily?id="+locationId+"&units=metric&cnt=7&type=json&";
      WidgetHelper.logDebug("Retrieving forecast data: "+url);
      String responseStr="";
  
      try {
        // Both fetches sit in one try, so if this call throws, the fallback is never tried and the
        // empty string is returned.
        responseStr=HttpFetcher.fetch(url, context).body;
        
        // second try: OpenWeatherMap
        if ((responseStr==null) || (responseStr.equals(""))) {
            WidgetHelper.logDebug("NO DATA from TF: Retrieving forecast data: "+urlowm);
            responseStr=HttpFetcher.fetch(urlowm+"APPID=YOUR_OPENWEATHERMAP_APPID", context).body;
        }
        
      } catch (Exception e) {
          WidgetHelper.logError("updateForecastTask", e);
      }
      // An empty string makes the JSONObject constructor throw JSONException, which onPostExecute
      // reports with a toast.
      return responseStr;
    }
  
    @Override
    protected void onPostExecute(Object resultObject) {
      String result = (String)resultObject;
  
      // parse the response
      try {
            WidgetHelper.logDebug("Query result: "+result);
            // extract JSON results
            JSONObject json = new JSONObject(result);
  	
            ContentValues vals=new ContentValues();
            
            JSONArray arr=json.getJSONArray("list");
            int numdays=0;
            // Column suffixes follow the array position: entry 0 fills forecast_0, min_0 and
            // max_0, entry 1 fills the _1 columns, and so on.
            for (int i=0;i<arr.length();i++) {
                JSONObject day=arr.getJSONObject(i);
                final int dt=day.getInt("dt");
                JSONArray info=day.getJSONArray("weather");
                String forecast="";
                for (int j=0;j<info.length();j++) {
                    JSONObject weatherEntry=info.getJSONObject(j);
                    forecast+=weatherEntry.getString("description")+" ";
                }
                vals.put("forecast_"+i, WidgetHelper.capitalize(forecast.trim()));
    			
                JSONObject temp=day.getJSONObject("temp");
                final double min=temp.getDouble("min");
                final double max=temp.getDouble("max");
                // Math.round on a double gives a long rounded half up, so 12.5 stores 13 and -2.5
                // stores -2.
                vals.put("min_"+i, Math.round(min));
                vals.put("max_"+i, Math.round(max));
                
                WidgetHelper.logDebug("adding day "+i+" forecast: "+forecast+" min: "+min+" max: "+max);                	
                numdays++;
                // numdays is always i+1 here, so at most eight entries, suffixes 0 to 7, are
                // stored whatever the source returns.
                if (numdays>=8) break;
            }
            try {
                WidgetHelper.logDebug("Updating "+vals.size()+" forecast values to the database");
                // The id is quoted into the where clause, e.g. loc_id="123"; only the columns put
                // into vals change.
                WeatherDatabase.database.update("Stations", vals, "loc_id=\""+locationId+"\"", null);
            
    			// These saves run only if the update did not throw.
    			long timeNow=Calendar.getInstance().getTimeInMillis();
    			WidgetHelper.saveIntPref("last_location", locationId, context);
                WidgetHelper.saveLongPref("last_update", timeNow, context);
    			WidgetHelper.saveDefaultLocationSetting(context, locationId, "last_update", ""+timeNow);
            
            } catch (Exception e) {
                WidgetHelper.logError("processForecastResult: db update error", e);
            }
            
      } catch (JSONException e) {
            Toast.makeText(context, "Could not retrieve forecasts", Toast.LENGTH_LONG).show();
            WidgetHelper.logError("processForecastResult", e);
        }
        
        // sent a broadcast msg to notify
        Intent i=new Intent(Main.class.getName())
          .putExtra("action", "refreshforecast");
        context.sendBroadcast(i);
    
    } // fn 
    
  
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
  }
