package com.lanravo.widget;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over a list of {@link AdapterItem}s that it can write into a saved
 * instance state and be rebuilt from.
 */
public abstract class AbstractStateSavingAdapter<I extends AdapterItem, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private static final String STATE_ITEMS = ".adapterItems";

    protected List<I> mItems;

    /**
     * Restores the items saved by {@link #onSaveInstanceState(Bundle)}; none saved gives an empty
     * list.
     */
    public AbstractStateSavingAdapter(Bundle aSavedState) {
        ArrayList<I> items = aSavedState.getParcelableArrayList(STATE_ITEMS);
        mItems = items != null ? items : new ArrayList<I>();
    }

    public AbstractStateSavingAdapter(Collection<? extends I> aItems) {
        mItems = new ArrayList<>(aItems);
    }

    public void onSaveInstanceState(Bundle aState) {
        aState.putParcelableArrayList(STATE_ITEMS, new ArrayList<>(mItems));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getViewType();
    }
}
