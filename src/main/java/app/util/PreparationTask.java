package app.util;

import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Task that stores the app version in the preferences while a
 * progress dialog is shown.
 */
class PreparationTask extends AsyncTask<Integer, Integer, Boolean>
{
	/**
	 * Built along with the task, so WidgetHelper.appContext must be set before construction.
	 */
	private final ProgressDialog progressDialog = new ProgressDialog(WidgetHelper.appContext);  

	public PreparationTask() {
	}

	@Override
	protected void onPreExecute() {
		progressDialog.setMessage("Preparing Au Weather...");
		progressDialog.show(); 
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		// params[0] must exist or this throws, though its value is not used.
		params[0].intValue();
		WidgetHelper.saveIntPref("version", 230, WidgetHelper.appContext);
		
		return Boolean.valueOf(true);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}

	
}
