/*
 * Forwards every touch on the view to Main's gesture detector and returns the detector's result as
 * whether the touch was consumed.
 */
package com.calnerio.tf_weather;

import android.view.MotionEvent;
import android.view.View;

class MainTouchListener implements View.OnTouchListener {

    final Main main;

    MainTouchListener(Main main) { this.main = main; }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return main.gestureDetector.onTouchEvent(event);
    }
}
