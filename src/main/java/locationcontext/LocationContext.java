/*
 * Holds the context location code runs in, plus the activity used for permission and settings
 * requests.
 */
package locationcontext;

import android.app.Activity;
import android.content.Context;

/**
 * The context that the location manager works in, and the activity that can ask the user for
 * permissions and settings (null when there is none).
 */
public class LocationContext {

  private final Context context;
  /**
   * The activity is not final, so it can be set after construction or replaced later; it stays
   * null until setActivity is called.
   */
  private Activity activity;

  public LocationContext(Context context) {
    this.context = context;
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  public Context getContext() {
    return context;
  }

  public Activity getActivity() {
    return activity;
  }

}
