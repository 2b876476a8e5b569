package app.util;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnerio.tf_weather.MainActivity;
import com.calnerio.tf_weather.R;

/**
 * A fragment that shows a section of the main tabbed menu.
 */
public class MainSectionFragment extends Fragment {
	
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public MainSectionFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be MainActivity or the cast throws, and getArguments() must not be null. A
		// missing section number reads as 0 and returns early.
		MainActivity mainActivity = (MainActivity) activity;
		int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
		// Look up the title of the attached section
		int titleId;
		switch (sectionNumber) {
		case 1:
			titleId = R.string.title_section1;
			break;
		case 2:
			titleId = R.string.title_section2;
			break;
		case 3:
			titleId = R.string.title_section3;
			break;
		default:
			return;
		}
		mainActivity.getString(titleId);
	}

	/**
	 * Fragment argument representing the section number for the main tabbed menu.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to container itself.
		View rootView = inflater.inflate(R.layout.fragment_main, container,
				false);
		return rootView;
	}
}
