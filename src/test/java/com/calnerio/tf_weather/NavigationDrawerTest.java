/*
 * Checks MainActivity's navigation drawer: its three section entries, its opening on first launch
 * until the user has opened it once, selecting a section, and an options menu that depends on
 * whether the drawer is open. launch fully starts a new activity; drawer, list and shownSection
 * find the DrawerLayout, the drawer fragment's ListView, and the section number held by the
 * fragment in the container. The learned flag lives in default SharedPreferences, so it carries
 * over between launches within one test, which is how later launches find the drawer closed.
 */
package com.calnerio.tf_weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import app.util.MainSectionFragment;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static DrawerLayout drawer(MainActivity activity) {
        return activity.findViewById(R.id.drawer_layout);
    }

    private static ListView list(MainActivity activity) {
        // The drawer fragment's root view is cast straight to ListView, so that fragment's view
        // must be a bare ListView.
        return (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    private static int shownSection(MainActivity activity) {
        Fragment f = activity.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(f instanceof MainSectionFragment);
        // Section numbers start at 1 while list positions start at 0: position 2 shows section 3.
        return f.getArguments().getInt(MainSectionFragment.ARG_SECTION_NUMBER);
    }

    /** Runs the frames of the drawer's animation (Robolectric draws none) until it settles. */
    private static void settle(MainActivity activity) {
        // 60 steps of 16 ms advance just under a second of looper time, and computeScroll moves
        // the drawer's scroller one step each time.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer(activity).computeScroll();
        }
    }

    private static void markLearned() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("navigation_drawer_learned", true).commit();
    }

    private static boolean learned() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("navigation_drawer_learned", false);
    }

    @Test
    public void launchShowsSectionTitlesAndSectionOne() {
        MainActivity activity = launch();
        ListView list = list(activity);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Section 1", list.getAdapter().getItem(0));
        assertEquals("Section 2", list.getAdapter().getItem(1));
        assertEquals("Section 3", list.getAdapter().getItem(2));
        assertEquals(0, list.getCheckedItemPosition());
        assertEquals(1, shownSection(activity));
    }

    @Test
    public void firstLaunchOpensDrawerUntilUserHasOpenedItOnce() {
        MainActivity first = launch();
        assertTrue(drawer(first).isDrawerOpen(Gravity.START));
        assertFalse(learned());

        // The home button closes the drawer, then opens it: that opening is recorded.
        assertTrue(shadowOf(first).clickMenuItem(android.R.id.home));
        settle(first);
        assertFalse(drawer(first).isDrawerOpen(Gravity.START));
        assertFalse(learned());
        // The second press opens it; an opening by the user records learned.
        assertTrue(shadowOf(first).clickMenuItem(android.R.id.home));
        settle(first);
        assertTrue(drawer(first).isDrawerOpen(Gravity.START));
        assertTrue(learned());

        assertFalse(drawer(launch()).isDrawerOpen(Gravity.START));
    }

    @Test
    public void tappingEntrySelectsItsSectionAndClosesDrawer() {
        MainActivity activity = launch();
        ListView list = list(activity);
        // Position 2 with id 2 is the third entry.
        list.performItemClick(null, 2, 2);
        settle(activity);
        assertEquals(2, list.getCheckedItemPosition());
        assertFalse(drawer(activity).isDrawerOpen(Gravity.START));
        assertEquals(3, shownSection(activity));
    }

    @Test
    public void optionsMenuHoldsGlobalActionOnlyWhileDrawerIsOpen() {
        MainActivity open = launch();
        Menu menu = new RoboMenu(open);
        open.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // On first launch the drawer is open, so the menu holds action_example and selecting it
        // shows a toast.
        assertNotNull(menu.findItem(R.id.action_example));
        assertTrue(open.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_example)));
        assertEquals("Example action.", ShadowToast.getTextOfLatestToast());

        // With learned set, the next launch starts with the drawer closed, and its menu lacks
        // action_example.
        markLearned();
        MainActivity closed = launch();
        Menu closedMenu = new RoboMenu(closed);
        closed.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, closedMenu);
        assertNull(closedMenu.findItem(R.id.action_example));
    }
}
