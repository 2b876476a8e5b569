package com.calnerio.tf_weather;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import util.NavigationDrawerCallbacks;

import androidx.legacy.app.ActionBarDrawerToggle;

/**
 * A fragment containing the navigation drawer of its activity.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Whether the user has already learned about the drawer.
	 */
	boolean userLearnedDrawer;

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private NavigationDrawerCallbacks callbacks;

	/**
	 * Helper component to facilitate the behavior with our ActionBar.
	 */
	ActionBarDrawerToggle drawerToggle;

	/**
	 * The list of drawer entries.
	 */
	private ListView drawerListView;

	/**
	 * The android view container for the drawer.
	 */
	private View fragmentContainerView;

	/**
	 * The currently selected item in the list.
	 */
	private int currentPosition = 0;

	/**
	 * If the current state of this drawer came from a saved state...
	 */
	private boolean fromSavedInstanceState;

	/**
	 * The drawer layout holding the drawer.
	 */
	private DrawerLayout drawerLayout;

	/**
	 * Needed so the framework calls this fragment's onCreateOptionsMenu.
	 */
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Indicate that this fragment would like an instance to be called back to add it's menu items.
		setHasOptionsMenu(true);
	}

	/**
	 * The host activity must implement NavigationDrawerCallbacks, otherwise attaching throws a
	 * ClassCastException with this message.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	/**
	 * drawerToggle is assigned in setUp, so setUp must run before any configuration change or menu
	 * item reaches this fragment.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Let the drawer toggle update its state.
		drawerToggle.syncState();
	}

	/**
	 * callbacks is already set by onAttach, so selectItem notifies the activity here, while the
	 * list and layout are still null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in the flag indicating whether or not the user has demonstrated awareness of the drawer.
		userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getBoolean("navigation_drawer_learned", false);

		// A restored position also marks the state as restored, which stops setUp from opening the
		// drawer automatically.
		if (savedInstanceState != null) {
			currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
			fromSavedInstanceState = true;
		}

		// Select either the default item (0) or the last selected item.
		selectItem(currentPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the main drawerListView fragment layout
		drawerListView = (ListView) inflater.inflate(R.layout.drawer_main, container, false);
		drawerListView.setOnItemClickListener(new DrawerItemClickListener(this));

		drawerListView.setAdapter(new ArrayAdapter<String>(
				getActionBarCompat().getThemedContext(),
				android.R.layout.simple_list_item_activated_1, android.R.id.text1,
				new String[]{
					getString(R.string.title_section1),
					getString(R.string.title_section2),
					getString(R.string.title_section3),}));

		// Checked again here because the list did not exist yet when selectItem ran in onCreate.
		drawerListView.setItemChecked(currentPosition, true);
		return drawerListView;
	}

	/**
	 * Cleared so selectItem stops notifying an activity the fragment is no longer attached to.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param item The current {@link MenuItem} object.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to the toggle, if returns true, it has been processed (toggle).
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		if (item.getItemId() == R.id.action_example) {
			Toast.makeText(getActivity(), "Example action.", Toast.LENGTH_SHORT).show();
			return true;
		}

		// Not handled.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same key that onCreate reads back.
		outState.putInt("selected_navigation_drawer_position", currentPosition);
	}

	/**
	 * Creates a callback to listen for changes in the drawer state.
	 * 
	 * Users of the drawer must call this method to control the indicator.
	 * 
	 * @param drawerId     The id of the drawer's container view.
	 * @param drawerLayout The {@link DrawerLayout} holding the drawer.
	 */
	public void setUp(int drawerId, DrawerLayout drawerLayout) {
		// drawerId must name a view in the activity's current layout.
		fragmentContainerView = getActivity().findViewById(drawerId);
		this.drawerLayout = drawerLayout;

		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		// Set up the ActionBar.
		final ActionBar actionBar = getActionBarCompat();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// ActionBarDrawerToggle ties together the proper interactions between the navigation drawer and the action bar app icon.
		drawerToggle = new DrawerToggleListener(this, getActivity(), drawerLayout,
				R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

		// Open the drawer if the user hasn't learned it yet and the state is not a restored one.
		if (!userLearnedDrawer && !fromSavedInstanceState) {
			this.drawerLayout.openDrawer(fragmentContainerView, true);
		}

		// Defer code dependent on restoration of previous instance state.
		this.drawerLayout.post(new DelayedAction(this, 1));

		// Set the drawer toggle as the DrawerListener.
		this.drawerLayout.addDrawerListener(drawerToggle);
	}

	/**
	 * Shows the global actions and the app title in the action bar while the drawer is open.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// drawerLayout is null until setUp runs, so before then the global menu is never added.
		if (this.drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView)) {
			// If the drawer is open, show the global app actions in the action bar.
			menuInflater.inflate(R.menu.global, menu);
			final ActionBar actionBar = getActionBarCompat();
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setTitle(R.string.app_name);
		}
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	/**
	 * Returns the activity's action bar.
	 */
	private ActionBar getActionBarCompat() {
		// Valid only while the fragment is attached, since getActivity() is null otherwise.
		return getActivity().getActionBar();
	}

	/**
	 * Selects the specified position, loading it.
	 * 
	 * @param position The position to select (while also flagging it for loading).
	 */
	final void selectItem(int position) {
		// The position is stored first so it is saved even when the list, layout or callbacks are
		// not yet set; each later step is skipped while its target is null.
		currentPosition = position;
		if (drawerListView != null) {
			drawerListView.setItemChecked(position, true);
		}
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(fragmentContainerView, true);
		}
		if (callbacks != null) {
			callbacks.onNavigationDrawerItemSelected(position);
		}
	}
}
