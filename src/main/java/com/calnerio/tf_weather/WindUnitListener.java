/*
 * Saves the wind unit chosen in a dialog list to the default shared preferences under WindUnits,
 * the key formatWindSpeed reads.
 */
package com.calnerio.tf_weather;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class WindUnitListener implements DialogInterface.OnClickListener {
    final Context context;

    WindUnitListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String wu = "";
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Positions 0 to 3 map to kmh, kts, mps and mph; any other index writes nothing, though
        // commit still runs. commit writes synchronously, so the new unit can be read once onClick
        // returns.
        switch (which) {
            case 0:
                wu = "kmh";
                editor.putString("WindUnits", wu);
                break;
            case 1:
                wu = "kts";
                editor.putString("WindUnits", wu);
                break;

            case 2:
                wu = "mps";
                editor.putString("WindUnits", wu);
                break;
            case 3:
                wu = "mph";
                editor.putString("WindUnits", wu);
                break;
        }

        editor.commit();
    }
}
