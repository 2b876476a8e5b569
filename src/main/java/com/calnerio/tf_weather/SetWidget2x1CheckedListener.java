/*
 * On any checkbox change, saves the SetWidget2x1 temperature checkbox state to preferences and
 * sets result code 2 on that activity.
 */
package com.calnerio.tf_weather;

import android.widget.CompoundButton;

import app.util.WidgetHelper;

public class SetWidget2x1CheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final SetWidget2x1 widget;

    public SetWidget2x1CheckedListener(SetWidget2x1 setWidget)
    {
        widget = setWidget;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked)
    {
        // Reads widget.tempCheckBox rather than the checked argument, storing 1 when ticked and 0
        // otherwise under status_temp.
        WidgetHelper.saveIntPref("status_temp", (widget.tempCheckBox.isChecked()) ? 1 : 0, button.getContext());
        widget.setResult(2, null);
    }
}
