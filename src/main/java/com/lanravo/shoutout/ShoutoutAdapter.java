/*
 * Feeds a RecyclerView with shoutout rows and divider rows. Each AdapterItem reports a view type,
 * and onCreateViewHolder turns that type into a layout: owned and unowned shoutouts share one
 * layout but show different views. onBindViewHolder then hands the item at a position to its
 * holder. Shoutout holders receive the listener given at construction.
 */
package com.lanravo.shoutout;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.widget.AbstractStateSavingAdapter;
import com.lanravo.widget.AdapterItem;

import java.util.Collection;

/**
 * An adapter for the {@link RecyclerView} that displays shoutouts.
 */
public class ShoutoutAdapter extends AbstractStateSavingAdapter<AdapterItem, ShoutoutViewHolder> {

    /**
     * Returned by ShoutoutItem.getViewType: 5 when the shoutout is owned, 6 otherwise.
     */
    public static final int COLLECTED_SHOUTOUT_ITEM_TYPE            = 5;
    public static final int UNCOLLECTED_SHOUTOUT_ITEM_TYPE          = 6;

    /**
     * Has no case of its own in onCreateViewHolder; it and any other unknown type fall to the
     * divider default.
     */
    public static final int DIVIDER                                 = 100;

    /**
     * Create a new shoutout adapter
     *
     * aContext Context in which items will be shown
     * aListener Listener for shoutout events
     */
    public ShoutoutAdapter(Context aContext, Bundle aBundle, ShoutoutListener aListener) {
        // The base class gets the bundle; the listener and inflater set below are what
        // onCreateViewHolder needs for every row.
        super(aBundle);
        mListener = aListener;
        mInflater = LayoutInflater.from(aContext);
    }

    /**
     * Create a new shoutout adapter
     *
     * aContext Context in which items will be shown
     * aItems Collection of shoutout items to display
     * aListener Listener for shoutout events
     */
    public ShoutoutAdapter(Context aContext, Collection<? extends AdapterItem> aItems, ShoutoutListener aListener) {
        // Same setup as the bundle constructor, but the base class starts from the given items.
        super(aItems);
        mListener = aListener;
        mInflater = LayoutInflater.from(aContext);
    }

    @Override
    public ShoutoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // Both shoutout types inflate the same layout, and only the visible views differ. A
            // recycled holder is reused only for rows of its own type, so the visibility chosen
            // here stays right for every shoutout it later binds.
            case COLLECTED_SHOUTOUT_ITEM_TYPE: {
                View view = inflateItem(R.layout.shoutout_item, parent);
                ShoutoutViewHolder itemHolder = new ShoutoutViewHolder(view, mListener);
                itemHolder.setCollectedViewsToVisible();
                return itemHolder;
            }
            case UNCOLLECTED_SHOUTOUT_ITEM_TYPE: {
                View view = inflateItem(R.layout.shoutout_item, parent);
                ShoutoutViewHolder itemHolder = new ShoutoutViewHolder(view, mListener);
                itemHolder.setUncollectedViewsToVisible();
                return itemHolder;
            }
            default: {
                // The divider holder comes from ShoutoutDividerItem and is built without the
                // listener.
                View view = inflateItem(R.layout.leaderboard_divider, parent);
                return ShoutoutDividerItem.getViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(ShoutoutViewHolder holder, int position) {
        // RecyclerView pairs each position with a holder of that item's type, so the holder's
        // visibility already fits the item bound here.
        holder.bind(this.mItems.get(position));
    }



    // Private Members
    private final LayoutInflater mInflater;
    private final ShoutoutListener mListener;

    private View inflateItem(@LayoutRes int aLayout, ViewGroup aParent) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout parameters.
        return mInflater.inflate(aLayout, aParent, false);
    }

    /**
     * Abstract base whose subclasses must render any AdapterItem through bind.
     */
    public static abstract class ShoutoutListViewHolder extends RecyclerView.ViewHolder {
        public ShoutoutListViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(AdapterItem item);
    }

}
