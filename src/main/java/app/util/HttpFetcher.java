package app.util;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import l2.f0_2;
import l2.h0_2;
import l2.i0_2;
import l2.n0_2;
import l2.s0_2;
import l2.u0_2;
import m2.e_2;
import v2.h;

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

        WidgetHelper.logDebug("GetHttpResult: url: " + url);
        h0_2 builder = new h0_2();
        builder.b(5L, TimeUnit.SECONDS);
        builder.d(10L, TimeUnit.SECONDS);
        builder.c(10L, TimeUnit.SECONDS);
        i0_2 client = builder.a();

        try {
            n0_2 requestBuilder = new n0_2();
            requestBuilder.f(url);
            s0_2 response = client.j(requestBuilder.a()).v();
            u0_2 body = response.v();
            h source = body.Z();
            String content;
            try {
                f0_2 charset = body.E();
                content = source.V(e_2.c(source, charset != null ? charset.a(e_2.i) : e_2.i));
            } finally {
                e_2.g(source);
            }
            line = content;
            // The code is read only after the body is fully read, so a failure while reading
            // leaves it at -1.
            result = response.Y();
            WidgetHelper.logDebug("GetHttpResult result: " + result);
        }
        catch (Exception ex) {
            // Any exception is logged and not rethrown, so the caller gets the defaults.
            WidgetHelper.logError("GetHttpResult: Exception", ex);
        }

        return new HttpResult(line, result);
    }
}
