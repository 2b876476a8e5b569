/*
 * Listener contract for a drawer's close, open, slide-offset and state-change events.
 */
package drawer;

import android.view.View;

public interface DrawerCallbacks {

  public void onDrawerClosed(View drawerView);

  public void onDrawerOpened(View drawerView);

  public void onDrawerSlide(View drawerView, float slideOffset);

  public void onDrawerStateChanged(int newState);
}
