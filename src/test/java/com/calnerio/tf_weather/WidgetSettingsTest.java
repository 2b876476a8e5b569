/*
 * Drives the widget configuration screens for the 2x1, 4x1, 4x2 and 4x2c sizes the way a user
 * would, then checks what each screen leaves behind. Every test opens a screen with a widget id,
 * optionally picks a station through the location menu and picker, sets the spinners and status
 * bar box, and presses save. The screens communicate through the shared "AUW_prefs" preferences
 * while the user edits and through the "widgets" table in WeatherDatabase once saved. A save must
 * also return RESULT_OK with the id, start WeatherService for that id and finish, while a missing
 * widget id or missing station stops the save.
 */
package com.calnerio.tf_weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.WeatherDatabase;
import app.util.WidgetHelper;

@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsTest {

    /**
     * Passed back as the picker's result code rather than in a data intent, so the screen takes
     * the location id from the code; the saved loc_id is checked against it.
     */
    static final int SYDNEY = 94768;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("AUW_prefs", 0);

    @Before
    public void setUp() {
        // a fresh install: the app itself has not been opened (no initDatabase)
        prefs.edit().putInt("version", 230).commit();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * setup() takes the activity through create, start and resume with the widget id extra already
     * present; screensFinishWithoutWidgetId shows what happens when that extra is left out.
     */
    private <T extends Activity> T open(Class<T> screen, int widgetId) {
        return Robolectric.buildActivity(screen, new Intent(app, screen)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
    }

    /** Opens the location button's context menu, picks an entry and answers the picker. */
    private Intent pickStation(Activity screen, int entry, String title) {
        Button location = screen.findViewById(R.id.btnLocation);
        location.performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the entry's title first means a reordered menu fails here instead of opening
        // the wrong picker.
        assertEquals(title, menu.getListView().getAdapter().getItem(entry).toString());
        shadowOf(menu).clickOnItem(entry);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(locationselect.class.getName(), picker.intent.getComponent().getClassName());
        // The data intent is null, so the screen must resolve the station name from the result
        // code alone before the label can read "Sydney Observatory Hill".
        shadowOf(screen).receiveResult(picker.intent, SYDNEY, null);
        assertEquals("Sydney Observatory Hill", location.getText().toString());
        // The picker intent is returned so callers can check the extra that tells it which mode to
        // open in ("Type" for Search, "State" for Nearby).
        return picker.intent;
    }

    /** Sets both spinners and ticks the status bar box, as the user does. */
    private void choose(Activity screen, int textColour, int background) {
        ((Spinner) screen.findViewById(R.id.spnWidgetTextColour)).setSelection(textColour);
        ((Spinner) screen.findViewById(R.id.spnWidgetBackgroundColour)).setSelection(background);
        screen.findViewById(R.id.chkStatusTemp).performClick();
        // Spinner selection callbacks are posted to the main looper, so the preferences are read
        // only after it has been drained.
        shadowOf(Looper.getMainLooper()).idle();
        // The text colour index is stored under "widget_bg" and the background index under
        // "widget_back"; the asserts pin these keys as the code uses them.
        assertEquals(textColour, prefs.getInt("widget_bg", -1));
        assertEquals(background, prefs.getInt("widget_back", -1));
        assertEquals(1, prefs.getInt("status_temp", -1));
    }

    private ContentValues row(int widgetId) {
        // A missing row gives an empty ContentValues instead of an error, which the refusal test
        // relies on through size() == 0.
        Cursor cursor = WeatherDatabase.database.query("widgets", null, "widgetid=?", new String[] { "" + widgetId },
                null, null, null);
        ContentValues values = new ContentValues();
        if (cursor.moveToFirst()) DatabaseUtils.cursorRowToContentValues(cursor, values);
        cursor.close();
        return values;
    }

    /**
     * Save is expected to write the whole row, mark the location as a favourite, return RESULT_OK
     * with the same widget id, start WeatherService with a one-element id array and finish, all
     * from a single click.
     */
    private void assertSaved(Activity screen, int widgetId, int locId, String size, int textColour, int background) {
        screen.findViewById(R.id.btnSaveWidget).performClick();
        ContentValues row = row(widgetId);
        assertEquals(size, row.getAsString("size"));
        assertEquals(locId, (int) row.getAsInteger("loc_id"));
        assertEquals(textColour, (int) row.getAsInteger("textcolour"));
        assertEquals(background, (int) row.getAsInteger("background"));
        assertEquals(1, (int) row.getAsInteger("sb_temp"));
        assertEquals(1, (int) row.getAsInteger("show_name"));
        // For the 4x2 sizes locId is 0, so this also requires a "favourite" setting for location
        // 0.
        assertEquals("yes", WidgetHelper.getSetting(locId, "favourite", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WeatherService.class.getName(), service.getComponent().getClassName());
        assertArrayEquals(new int[] { widgetId }, service.getIntArrayExtra("com.calnerio.tf_weather.widgetIds"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void configuring2x1SavesWidgetAndStartsService() {
        SetWidget2x1 screen = open(SetWidget2x1.class, 51);
        // Menu entry 1 is Search, and the picker is told so through its "Type" extra.
        assertEquals("Search", pickStation(screen, 1, "Search").getStringExtra("Type"));
        choose(screen, 2, 3);
        assertSaved(screen, 51, SYDNEY, "2x1", 2, 3);
    }

    @Test
    public void largerSizesHideColourRowsAndSaveTheirSize() {
        Class<?>[] screens = { SetWidget4x1.class, SetWidget4x2.class, SetWidget4x2c.class };
        String[] sizes = { "4x1", "4x2", "4x2c" };
        for (int i = 0; i < screens.length; i++) {
            Activity screen = open(screens[i].asSubclass(Activity.class), 60 + i);
            // The colour rows are hidden on the larger sizes, so although choose() still writes
            // indices 4+i and 5+i to the preferences, the row is expected to hold 0 for both.
            assertEquals(View.GONE, screen.findViewById(R.id.trWidgetTextColour).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.trWidgetBackground).getVisibility());
            // Only the 4x1 screen picks a station, here through entry 0, "Nearby locations"; 4x2
            // and 4x2c are saved with no station and loc_id 0.
            if (i == 0) assertEquals("nearby", pickStation(screen, 0, "Nearby locations").getStringExtra("State"));
            choose(screen, 4 + i, 5 + i);
            assertSaved(screen, 60 + i, i == 0 ? SYDNEY : 0, sizes[i], 0, 0);
            WeatherDatabase.database.delete("widgets", null, null); // else the next screen hides the status bar box
        }
    }

    @Test
    public void screensFinishWithoutWidgetId() {
        for (Class<? extends Activity> screen : java.util.Arrays.asList(SetWidget2x1.class, SetWidget4x1.class,
                SetWidget4x2.class, SetWidget4x2c.class))
            assertTrue(screen.getSimpleName(), Robolectric.buildActivity(screen).setup().get().isFinishing());
    }

    @Test
    public void savingWithoutStationIsRefusedBy2x1And4x1() {
        SetWidget2x1 small = open(SetWidget2x1.class, 71);
        small.findViewById(R.id.btnSaveWidget).performClick();
        // The 2x1 screen refuses with an alert dialog, while the 4x1 screen below uses a toast
        // with different wording.
        assertEquals("Select a location first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        SetWidget4x1 wide = open(SetWidget4x1.class, 72);
        wide.findViewById(R.id.btnSaveWidget).performClick();
        assertEquals("Select a station first.", ShadowToast.getTextOfLatestToast());
        assertFalse(small.isFinishing() || wide.isFinishing());
        // Neither refused save may leave a row behind for widget 71 or 72.
        assertTrue(row(71).size() == 0 && row(72).size() == 0);
    }
}
