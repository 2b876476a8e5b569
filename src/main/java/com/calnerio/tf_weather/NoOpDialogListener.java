/*
 * Dialog click listener that ignores its constructor arguments and every click.
 */
package com.calnerio.tf_weather;

import android.app.Activity;
import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    public NoOpDialogListener(Activity activity, int mode) { ; }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
