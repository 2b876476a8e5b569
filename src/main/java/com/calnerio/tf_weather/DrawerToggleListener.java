/*
 * Drawer toggle that, after the base class handles the event, refreshes the host activity's
 * options menu whenever the drawer opens or closes. The first opening also sets the fragment's
 * userLearnedDrawer flag and saves it in default shared preferences.
 */
package com.calnerio.tf_weather;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import androidx.legacy.app.ActionBarDrawerToggle;

class DrawerToggleListener extends ActionBarDrawerToggle {
    final NavigationDrawerFragment fragment;

    DrawerToggleListener(NavigationDrawerFragment fragment, Activity activity, DrawerLayout layout, int iconRes, int openTextRes, int closeTextRes) {
        super(activity, layout, iconRes, openTextRes, closeTextRes);
        this.fragment = fragment;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);

        // A detached fragment may have no activity, so nothing beyond the base handling runs.
        if (!fragment.isAdded()) {
            return;
        }

        // The flag guards the write so the preference is saved only once; apply stores it
        // asynchronously.
        if (!fragment.userLearnedDrawer) {
            // Remember that the user has opened the drawer.
            fragment.userLearnedDrawer = true;
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(fragment.getActivity());
            sp.edit().putBoolean("navigation_drawer_learned", true).apply();
        }

        fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);

        if (!fragment.isAdded()) {
            return;
        }

        fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }
}
