/*
 * Screen that fills the about layout each time it starts, setting a fixed title and turning every
 * pattern Linkify.ALL recognises in the body text into links.
 */
package com.calnerio.tf_weather;

import android.app.Activity;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * The Class About.
 */
public class About extends Activity {

	@Override
	public void onStart() {

		super.onStart();
		setContentView(R.layout.about);
		TextView titleView = (TextView) this.findViewById(R.id.txtAboutTitle);
		titleView.setText("About All Weather (v2.3)");
		TextView textView = (TextView) this.findViewById(R.id.txtAboutText);
		Linkify.addLinks(textView, Linkify.ALL);
	}

}
