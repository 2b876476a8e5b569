/*
 * Checks three smaller screens: Browser's loading, finished, refresh and error states; About's
 * title and linked text; and Preferences' summaries, the AUW_prefs values its list choices write,
 * and the WeatherService start when it is left. Each test builds its activity with Robolectric and
 * reads views through text and content. Browser is driven by calling its WebViewClient callbacks
 * by hand, since nothing is fetched.
 */
package com.calnerio.tf_weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensPartsTest {

    private static final String URL = "http://127.0.0.1:9/history.html";

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View content(android.app.Activity a) {
        // The first child of the content frame is the view last set as content; after a load
        // finishes that must be the WebView itself.
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void browserLoadsShowsPageOrErrorAndReloadsOnRefresh() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Browser.class)
                .putExtra("url", URL).putExtra("extra", "station:94768");
        Browser browser = Robolectric.buildActivity(Browser.class, intent).setup().get();
        assertEquals("loading, please wait...", text(browser, R.id.txtBrowser).trim());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.pgBrowser).getVisibility());
        assertEquals(94768, browser.stationId);
        WebView first = browser.webView;
        assertEquals(URL, shadowOf(first).getLastLoadedUrl());

        // Robolectric's WebView loads nothing: the test reports the page as the WebView would
        shadowOf(first).getWebViewClient().onPageFinished(first, URL);
        // After onPageFinished the WebView replaces the loading layout as the content.
        assertSame(first, content(browser));

        // Menu item 1 refreshes: a new WebView loads the same URL and the loading text returns.
        assertTrue(shadowOf(browser).clickMenuItem(1));
        assertNotSame(first, browser.webView);
        assertEquals(URL, shadowOf(browser.webView).getLastLoadedUrl());
        assertEquals("loading, please wait...", text(browser, R.id.txtBrowser).trim());

        shadowOf(browser.webView).getWebViewClient()
                .onReceivedError(browser.webView, -2, "net::ERR_CONNECTION_REFUSED", URL);
        assertEquals("Error: net::ERR_CONNECTION_REFUSED", ShadowToast.getTextOfLatestToast());
        assertEquals("Error: net::ERR_CONNECTION_REFUSED", text(browser, R.id.txtBrowser));
        assertEquals(View.INVISIBLE, browser.findViewById(R.id.pgBrowser).getVisibility());
    }

    @Test
    public void aboutShowsTitleAndLinkedText() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("About All Weather (v2.3)", text(about, R.id.txtAboutTitle));
        Spanned body = (Spanned) ((TextView) about.findViewById(R.id.txtAboutText)).getText();
        URLSpan[] links = body.getSpans(0, body.length(), URLSpan.class);
        // Only the number of links is checked, so their targets and wording may change without
        // failing.
        assertTrue(links.length >= 2);
    }

    @Test
    public void preferencesShowStoredValuesWriteChangesAndRestartUpdates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("sb_colour_txt", "White").putString("startup", "default")
                .putString("TempUnits", "F").putString("WindUnits", "kmh").commit();
        // update_interval is in minutes: 120 shows as "2 hours", and 360 below as "6 hours".
        app.getSharedPreferences("AUW_prefs", Context.MODE_PRIVATE).edit().putInt("update_interval", 120).commit();

        Preferences p = Robolectric.buildActivity(Preferences.class).setup().get();
        assertEquals("White", p.sbColourPref.getSummary());
        assertEquals("Widget/default station", p.startupPref.getSummary());
        assertEquals("Fahrenheit", p.tempUnitsPref.getSummary());
        assertEquals("km/h", p.windUnitsPref.getSummary());
        assertEquals("2 hours", p.intervalPref.getSummary());

        // a choice in a list writes sb_colour and update_interval
        p.sbColourPref.setValue("Box");
        p.intervalPref.setValue("360");
        SharedPreferences auw = app.getSharedPreferences("AUW_prefs", Context.MODE_PRIVATE);
        assertEquals(3, auw.getInt("sb_colour", -1));
        assertEquals(360, auw.getInt("update_interval", -1));
        assertEquals("6 hours", p.intervalPref.getSummary());
        assertEquals("Box", p.sbColourPref.getSummary());
        // After these changes the screen's result code is 2.
        assertEquals(2, shadowOf(p).getResultCode());

        p.onBackPressed();
        assertTrue(p.isFinishing());
        Intent started = null;
        // The service start follows finishing without being immediate, so this polls up to 100
        // times at 50 ms, about five seconds.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(WeatherService.class.getName(), started.getComponent().getClassName());
    }
}
