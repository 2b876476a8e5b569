/*
 * Searches OpenWeatherMap by place name for up to ten matches in metric units, off the main
 * thread, behind a "Searching..." progress dialog. It passes the raw response body to
 * locationselect.showResults. An encoding or fetch failure is logged and leaves the result as an
 * empty string, which showResults then reports as a parse failure.
 */
package com.calnerio.tf_weather;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.util.HttpFetcher;
import app.util.WidgetHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class SearchLocationsTask extends AsyncTask {

    final locationselect activity;
    private String query = "";
    private ProgressDialog progressDialog;

    public SearchLocationsTask(locationselect selector, String searchText) {
        activity = selector;
        progressDialog = new ProgressDialog(activity.context);
        query = searchText;
    }

    @Override
    protected void onPreExecute() {
        // Provide user feedback.
        this.progressDialog.setMessage("Searching...");
        this.progressDialog.show();
    }

    @Override
    protected void onCancelled() {
        // dismiss the progress dialog when the task is cancelled

        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        super.onCancelled();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String result = "";

        try {
            // The query is URL-encoded as UTF-8, so a name such as "New York, US" is sent as
            // "New+York%2C+US" and cannot split the query string.
            String lookupUrl = "https://api.openweathermap.org/data/2.5/find?q=" + URLEncoder.encode(query, "utf-8") + "&units=metric" + "&cnt=10&" + "APPID=OPENWEATHERMAP_APP_ID";

            try {
                result = HttpFetcher.fetch(lookupUrl, activity.context).body;
            } catch(Exception ex){
                WidgetHelper.logError("searchLocationsTask Error", ex);
            }
        } catch(UnsupportedEncodingException ex){
            WidgetHelper.logError("URL encode error", ex);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Handle the result, dismiss the progress dialog.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // As with the nearby lookup, AsyncTask skips this after cancellation, so a timed-out
        // search leaves the list unchanged.
        locationselect.showResults(activity, (String)result);
    }
}
