/*
 * Fetches up to ten OpenWeatherMap places near the device's saved location off the main thread
 * while a progress dialog is shown. It then hands the raw response body to
 * locationselect.showResults. With no network or a failed fetch the result stays an empty string,
 * which fails JSON parsing in showResults and is reported there with a toast.
 */
package com.calnerio.tf_weather;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;

import app.util.HttpFetcher;
import app.util.WidgetHelper;

class NearbyLocationsTask extends AsyncTask {

    final locationselect activity;
    private ProgressDialog progressDialog;

    public NearbyLocationsTask(locationselect selector){
        activity = selector;
        // The dialog is created here, before execute, and is dismissed either on completion or on
        // cancellation.
        progressDialog = new ProgressDialog(activity.context);
    }

    @Override
    protected void onPreExecute() {
        // Provide user feedback.
        this.progressDialog.setMessage("Retrieving locations...");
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

        // Connectivity is checked through the app-wide context rather than the activity's.
        if(WidgetHelper.isNetworkConnected(WidgetHelper.appContext)) {

            Location location = WidgetHelper.getLocation(activity.context);

            String lookupUrl = "https://api.openweathermap.org/data/2.5/find?lat=" + location.getLatitude() + "&lon=" + location.getLongitude() + "&cnt=10&" + "APPID=OPENWEATHERMAP_APP_ID";
            WidgetHelper.logDebug("Retrieving nearest: " + lookupUrl);

            try {
                result = HttpFetcher.fetch(lookupUrl, activity.context).body;
            } catch(Exception ex) {
                WidgetHelper.logError("nearbyLocationsTask: Exception", ex);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Handle the result, dismiss the progress dialog.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // AsyncTask calls this only when the task was not cancelled, so a timed-out lookup never
        // fills the list.
        locationselect.showResults(activity, (String)result);
    }
}
