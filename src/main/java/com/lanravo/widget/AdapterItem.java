package com.lanravo.widget;

import android.os.Parcelable;

/**
 * An item of an {@link AbstractStateSavingAdapter}: parcelable so the adapter can save it, and
 * telling the adapter which kind of row shows it.
 */
public interface AdapterItem extends Parcelable {
    int getViewType();
}
