/*
 * Runs the app once the way a device launcher would, against a local WeatherServer, and prints
 * what the screen shows as indented text. start() writes the server URL into AUW_prefs before any
 * activity exists, so the app reads it at launch. It then resolves the launcher activity through
 * the package manager, builds it with Robolectric and pumps the main looper with real sleeps so
 * that background tasks can post their results. print() walks the decor view recursively, and the
 * server is stopped in the finally block whatever happens.
 */
package com.calnerio.tf_weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weatherstub.WeatherServer;

/**
 * The README's start command: does the host's part and no more. It starts the weather stand-in,
 * points the app at it, launches the launcher activity as Android does, lets the app's own work
 * finish and prints what the screen shows. Not a test: surefire leaves it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		// The URL handed to the app is read back with getUrl() rather than built from the port
		// passed here.
		WeatherServer server = new WeatherServer(0);
		try {
			Application app = RuntimeEnvironment.getApplication();
			app.getSharedPreferences("AUW_prefs", 0).edit().putString("server_url", server.getUrl()).commit();

			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(app.getPackageName());
			// resolveActivity finds the activity the manifest declares for MAIN with LAUNCHER in
			// this package; a null result would throw on the next line.
			ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
			launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> activityClass =
					(Class<? extends Activity>) Class.forName(info.activityInfo.name);
			// setup() takes the activity through create, start, postCreate, resume and visible, so
			// its views exist before the loop below runs.
			Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();

			// Let the app's own work finish: background tasks, their broadcasts and the main looper.
			for (int i = 0; i < 40; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			shadowOf(Looper.getMainLooper()).idle();

			System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
			print(activity.getWindow().getDecorView(), "");
			// This is null when the launcher activity started nothing else.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				System.out.println("started next: " + next.getComponent().getClassName() + " " + next.getExtras());
		} finally {
			server.stop();
		}
	}

	private static void print(View view, String indent) {
		// Invisible and gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Rows are built through the adapter rather than read as children, and each row prints
		// with its number as prefix.
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			System.out.println(indent + "list (" + count + " rows)");
			for (int i = 0; i < count; i++)
				print(adapter.getView(i, null, list), indent + "  row " + (i + 1) + ": ");
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0)
				System.out.println(indent + text.toString().replace("\n", " / "));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent);
		}
	}
}
