/*
 * Spinner listener that saves the selected position as an int preference and sets result code 2 on
 * its owning activity; the mode fixed at construction picks the preference key and the activity
 * type.
 */
package com.calnerio.tf_weather;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import app.util.WidgetHelper;

public class Widget2x1SpinnerListener implements AdapterView.OnItemSelectedListener
{
    final Object owner;
    public final int mode;

    /**
     * The context and adapter arguments are not kept; only mode and the activity are stored.
     */
    public Widget2x1SpinnerListener(Activity activity, Activity context, ArrayAdapter adapter, int mode)
    {
        this.mode = mode;
        owner = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Mode 0 needs a SetWidget2x1 owner, saves widget_back and copies the position into its
        // background field; any other mode saves widget_bg and needs a SetWidget4x1, or the cast
        // throws ClassCastException.
        switch (mode)
        {
            case 0:
                WidgetHelper.logDebug("Settings: Setting background value=" + position);
                ((SetWidget2x1) owner).background = position;
                WidgetHelper.saveIntPref("widget_back", position, parent.getContext());
                ((SetWidget2x1) owner).setResult(2, null);
                break;
            default:
                WidgetHelper.logDebug("Settings: Setting theme value=" + position);
                WidgetHelper.saveIntPref("widget_bg", position, parent.getContext());
                ((SetWidget4x1) owner).setResult(2, null);
        }
    }

    /**
     * With nothing selected the preference keeps its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

}
