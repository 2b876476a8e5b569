/*
 * Reads a SplitPaneLayout's saved view state back from a parcel. The constructor hands the parcel
 * and class loader straight to View.BaseSavedState, and nothing of its own is read.
 */
package com.elrilio.spl.widget;

import android.os.Parcel;
import android.view.View;

/**
 * Split pane layout; only its saved state, which SavedStateCreator rebuilds, is used here.
 */
public class SplitPaneLayout {

    /**
     * The view state of a SplitPaneLayout, read back from a parcel.
     */
    public static class SavedState extends View.BaseSavedState {

        /**
         * A null class loader reads the superclass state with the default one.
         */
        SavedState(Parcel in, ClassLoader loader) {
            // The superclass reads its part of the parcel first, so any fields added here must be
            // read after this call, in the order they were written.
            super(in, loader);
        }
    }
}
