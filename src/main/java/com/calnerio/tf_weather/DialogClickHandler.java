/*
 * Shared dialog button handler whose action depends on mode: 0 finishes the Favourites activity, 1
 * finishes Main, and any other value stores the chosen temperature unit in the default shared
 * preferences.
 */
package com.calnerio.tf_weather;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class DialogClickHandler implements DialogInterface.OnClickListener {

    public final Object target;
    public final int mode;

    public DialogClickHandler(Context context, int mode) { this.mode = mode; target = context; }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch(mode){
            case 0:
                ((Favourites)target).finish(); return;
            case 1:
                ((Main)target).finish(); return;
            default:
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences((Context)target);
                SharedPreferences.Editor editor = prefs.edit();
                // Item index 0 maps to "C"; every other index, for example 1, stores "F".
                editor.putString("TempUnits", (which == 0) ? "C" : "F");
                // commit writes synchronously, so the preference is saved before the click handler
                // returns.
                editor.commit();
        }
    }
}
