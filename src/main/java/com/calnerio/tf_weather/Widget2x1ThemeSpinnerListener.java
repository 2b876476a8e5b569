/*
 * Spinner listener that saves the selected position as an int preference and sets result code 2 on
 * the owning activity; the mode passed at construction decides the key and the activity type.
 */
package com.calnerio.tf_weather;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import app.util.WidgetHelper;

public class Widget2x1ThemeSpinnerListener implements AdapterView.OnItemSelectedListener
{
    final Object owner;
    public final int mode;

    /**
     * The second activity and the adapter are not stored; only mode and the first activity are
     * kept.
     */
    public Widget2x1ThemeSpinnerListener(Activity activity, Activity context, ArrayAdapter adapter, int mode) {
        this.mode = mode;
        owner = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Mode 0 needs a SetWidget2x1 owner, saves widget_bg and copies the position into
        // textColour; other modes save widget_back and need a SetWidget4x2c, or the cast throws
        // ClassCastException.
        switch (mode)
        {
            case 0:
                WidgetHelper.logDebug("Settings: Setting theme value=" + position);
                WidgetHelper.saveIntPref("widget_bg", position, parent.getContext());
                ((SetWidget2x1) owner).textColour = position;
                ((SetWidget2x1) owner).setResult(2, null);
                break;
            default:
                WidgetHelper.logDebug("Settings: Setting background value=" + position);
                WidgetHelper.saveIntPref("widget_back", position, parent.getContext());
                ((SetWidget4x2c) owner).setResult(2, null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
