package app.util;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Handles fetching content from web server if connection available
 */
public class HttpFetcher {

    // Fetch data from a URL
    public static HttpResult fetch(String url, Context context)
    {
        // Stays -1 when the request throws; -2 is used only when there is no connection.
        int result = -1;
        // Both failure paths return an empty body.
        String line = "";

        // Skip the request when there is no network connection
        if (!WidgetHelper.isNetworkConnected(context)) {
            WidgetHelper.logWarning("GetHttpResult: No connection - not executing obs update task");
            return new HttpResult("", -2);
        }

        // The AUW_prefs setting server_url (empty by default) replaces the scheme and host of the URL.
        String serverUrl = context.getSharedPreferences("AUW_prefs", Context.MODE_PRIVATE).getString("server_url", "");
        if (serverUrl.length() > 0) {
            int pathStart = url.indexOf('/', url.indexOf("://") + 3);
            url = serverUrl + (pathStart < 0 ? "" : url.substring(pathStart));
        }

        WidgetHelper.logDebug("GetHttpResult: url: " + url);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5L, TimeUnit.SECONDS);
        builder.readTimeout(10L, TimeUnit.SECONDS);
        builder.writeTimeout(10L, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            Response response = client.newCall(requestBuilder.build()).execute();
            // Read as text with the body's charset (UTF-8 when it names none); closes the body.
            line = response.body().string();
            // The code is read only after the body is fully read, so a failure while reading
            // leaves it at -1.
            result = response.code();
            WidgetHelper.logDebug("GetHttpResult result: " + result);
        }
        catch (Exception ex) {
            // Any exception is logged and not rethrown, so the caller gets the defaults.
            WidgetHelper.logError("GetHttpResult: Exception", ex);
        }

        return new HttpResult(line, result);
    }
}
