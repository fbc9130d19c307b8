/*
 * Wraps a Shoutout as a list item that picks its row type from ownership and can pass through a
 * Parcel, writing and reading the shoutout as a single value.
 */
package com.lanravo.shoutout;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.model.Shoutout;
import com.lanravo.widget.AdapterItem;

public class ShoutoutItem implements AdapterItem {

    // Constructors
    public ShoutoutItem(Shoutout aShoutout) {
        shoutout = aShoutout;
    }

    /**
     * Reads back the single value writeToParcel wrote, using Shoutout's class loader so the
     * parceled object can be rebuilt.
     */
    private ShoutoutItem(Parcel aSource) {
        shoutout = (Shoutout) aSource.readValue(Shoutout.class.getClassLoader());
    }

    @Override
    public int getViewType() {
        // An owned shoutout gets the collected row type, any other the uncollected one.
        if (shoutout.isOwned()) {
            return ShoutoutAdapter.COLLECTED_SHOUTOUT_ITEM_TYPE;
        } else {
            return ShoutoutAdapter.UNCOLLECTED_SHOUTOUT_ITEM_TYPE;
        }
    }


    // Public Parcelable Methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(shoutout);
    }


    // Public Parcelable Members
    public static final Parcelable.Creator<ShoutoutItem> CREATOR = new Parcelable.Creator<ShoutoutItem>() {
        @Override
        public ShoutoutItem createFromParcel(Parcel source) {
            return new ShoutoutItem(source);
        }

        @Override
        public ShoutoutItem[] newArray(int size) {
            return new ShoutoutItem[size];
        }
    };

    // Public Members
    public final Shoutout shoutout;

}
