/*
 * Stores a spinner's selected position as an integer preference and sets the host activity's
 * result code to 2. The mode given at construction chooses both the preference key and the
 * activity type the host is cast to.
 */
package app.util;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.calnerio.tf_weather.SetWidget4x1;
import com.calnerio.tf_weather.SetWidget4x2;

public class Widget4x1SettingsListener implements AdapterView.OnItemSelectedListener {

    public final int mode;
    final Object host;

    public Widget4x1SettingsListener (Activity activity, Activity activityCopy, ArrayAdapter arrayadapter, int modeIn)
    {
        mode = modeIn;
        // Only the first activity is kept, and it must be the type the chosen branch casts to, or
        // selection throws a ClassCastException.
        host = activity;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int pos, long id)
    {
        // The list index is saved as is, so choosing the third entry stores 2.
        switch (mode) {
            case 0:
                WidgetHelper.logDebug("Settings: Setting background value=" +  pos);
                WidgetHelper.saveIntPref("widget_back", pos, parent.getContext());
                ((SetWidget4x1) host).setResult(2, null);
                break;

            default:
                WidgetHelper.logDebug("Settings: Setting theme value=" +  pos);
                WidgetHelper.saveIntPref("widget_bg", pos, parent.getContext());
                ((SetWidget4x2) host).setResult(2, null);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
