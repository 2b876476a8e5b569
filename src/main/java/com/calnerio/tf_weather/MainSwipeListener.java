/*
 * Turns horizontal flings on Main into station navigation: a leftward fling moves to the next
 * station and a rightward fling to the previous one.
 */
package com.calnerio.tf_weather;

import android.view.GestureDetector;
import android.view.MotionEvent;

class MainSwipeListener extends GestureDetector.SimpleOnGestureListener {

    final Main main;

    MainSwipeListener(Main main) { this.main = main; }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
                           float velocityX, float velocityY) {
        try {
            // A fling that drifts more than 250 pixels vertically is ignored. For example, x from
            // 400 to 200 with a drift of 100 and a speed of 300 passes every test and moves to the
            // next station.
            if (Math.abs(event1.getY() - event2.getY()) > 250) {
                return false;
            }
            if(event1.getX() - event2.getX() > 120 && Math.abs(velocityX) > 200) {
                // right to left swipe
                Main.nextStation(main);
            }
            else if (event2.getX() - event1.getX() > 120 && Math.abs(velocityX) > 200) {
                // left to right swipe
                Main.previousStation(main);
            }
        } catch (Exception ex) {
            //ignore
        }
        // Always returns false, even after navigating or swallowing an exception, so the fling is
        // never reported as consumed.
        return false;
    }
}
