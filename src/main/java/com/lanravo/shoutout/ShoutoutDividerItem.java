/*
 * A stateless list item that marks a divider row in the shoutout adapter. Its view type is the
 * adapter's DIVIDER constant, its holder binds nothing and has no listener, and it parcels to
 * nothing, so every instance rebuilt from a parcel is the same as the one written.
 */
package com.lanravo.shoutout;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.lanravo.widget.AdapterItem;

/**
 * A divider between groups of shoutouts in the list; its row shows no data.
 */
public class ShoutoutDividerItem implements AdapterItem {

    public ShoutoutDividerItem() {
    }

    /**
     * A holder for a divider row, which binds nothing.
     */
    public static ShoutoutViewHolder getViewHolder(View aView) {
        // With a null listener and a bind that never sets the item, the holder's click handler
        // finds both checks false, so tapping a divider reports nothing.
        return new ShoutoutViewHolder(aView, null) {
            @Override
            public void bind(AdapterItem item) {
            }
        };
    }

    @Override
    public int getViewType() {
        return ShoutoutAdapter.DIVIDER;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing because createFromParcel reads nothing back; the two stay in step only while
     * the item has no fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Android rebuilds Parcelable objects through this public static CREATOR field.
     */
    public static final Parcelable.Creator<ShoutoutDividerItem> CREATOR = new Parcelable.Creator<ShoutoutDividerItem>() {
        @Override
        public ShoutoutDividerItem createFromParcel(Parcel source) {
            return new ShoutoutDividerItem();
        }

        @Override
        public ShoutoutDividerItem[] newArray(int size) {
            return new ShoutoutDividerItem[size];
        }
    };
}
