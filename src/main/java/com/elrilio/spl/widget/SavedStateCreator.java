/*
 * Parcelable creator that rebuilds SplitPaneLayout.SavedState from a parcel, passing null as the
 * second argument, and creates typed arrays of it.
 */
package com.elrilio.spl.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {

    SavedStateCreator() {
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return new SplitPaneLayout.SavedState(parcel, null);
    }

    @Override
    public Object[] newArray(int size) {
        return new SplitPaneLayout.SavedState[size];
    }
}
