package app.util;

import android.content.DialogInterface;

/**
 * Listener for dialog buttons that dismisses the dialog.
 */
class DismissClickListener implements DialogInterface.OnClickListener {
	/**
	 * Every button dismisses the dialog, whatever `which` value it reports.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
