/*
 * Whenever a watched checkbox changes, writes the SetWidget4x1 temperature checkbox state to
 * preferences and sets result code 2.
 */
package com.calnerio.tf_weather;

import android.widget.CompoundButton;

import app.util.WidgetHelper;

public class SetWidget4x1CheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final SetWidget4x1 widget;

    public SetWidget4x1CheckedListener(SetWidget4x1 setWidget)
    {
        widget = setWidget;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked)
    {
        // The stored value comes from tempCheckBox, not from the button that fired: 1 when
        // checked, 0 when not, under status_temp.
        WidgetHelper.saveIntPref("status_temp", (widget.tempCheckBox.isChecked()) ? 1 : 0, button.getContext());
        widget.setResult(2, null);
    }
}
