package util;

/**
 * Callbacks that every activity holding a NavigationDrawerFragment must implement.
 */
public interface NavigationDrawerCallbacks {

    /**
     * Called when an item in the navigation drawer is selected.
     *
     * @param position The position of the selected item, starting at 0.
     */
    void onNavigationDrawerItemSelected(int position);
}
