/*
 * Hosts the navigation drawer and a content container. onCreate inflates the layout, finds the
 * NavigationDrawerFragment and calls its setUp with the drawer layout. Drawer selections come back
 * through onNavigationDrawerItemSelected, which swaps a new MainSectionFragment into the
 * container.
 */
package com.calnerio.tf_weather;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import app.util.MainSectionFragment;
import util.NavigationDrawerCallbacks;

public class MainActivity extends Activity
implements NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment navigationDrawerFragment;

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment fragment = new MainSectionFragment();
        Bundle arguments = new Bundle();
        // Positions are zero-based but the fragment gets a one-based section number, so position 0
        // becomes section 1.
        arguments.putInt("section_number", position + 1);
        fragment.setArguments(arguments);
        transaction.replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // This lookup and setUp must come after setContentView, because both the fragment and the
        // DrawerLayout come from the inflated layout.
        navigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        getTitle();

        // Set up the drawer.
        navigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    }

}
