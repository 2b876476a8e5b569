package toggle;

import android.view.MenuItem;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A drawer listener that also keeps the action bar's drawer indicator in step with the drawer.
 */
public interface DrawerToggleHelper extends DrawerLayout.DrawerListener {

    /**
     * Sets the indicator to the drawer's current state, e.g. after the state was restored.
     */
    void syncState();

    /**
     * Opens or closes the drawer when item is the home button.
     *
     * @param item The selected options item.
     * @return true if the item was the home button and has been handled.
     */
    boolean handleOptionsItem(MenuItem item);
}
