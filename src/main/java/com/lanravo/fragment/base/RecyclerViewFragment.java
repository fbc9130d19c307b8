package com.lanravo.fragment.base;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanravo.widget.AbstractStateSavingAdapter;

/**
 * A fragment that manages a {@link RecyclerView}. One must call {@link #setRecyclerView(android.view.View)}
 * and {@link #setAdapter(com.lanravo.widget.AbstractStateSavingAdapter)} on this fragment in order to
 * make sure that the {@link AbstractStateSavingAdapter#onSaveInstanceState(android.os.Bundle) adapter}
 * is saved in a {@link #onSaveInstanceState(android.os.Bundle) saved instance}
 */
public class RecyclerViewFragment extends BaseLanravoFragment {

	private RecyclerView mRecycler;
	private AbstractStateSavingAdapter mAdapter;

	/**
	 * The adapter writes its state into the same bundle. Without an adapter nothing is saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle aState) {
		if (mAdapter != null) {
			mAdapter.onSaveInstanceState(aState);
		}
	}

	public RecyclerView getRecyclerView() {
		return mRecycler;
	}

	/**
	 * Throws unless aView is a RecyclerView. Whichever of this and setAdapter comes second
	 * attaches the adapter.
	 */
	public void setRecyclerView(View aView) {
		if (!(aView instanceof RecyclerView)) {
			throw new ClassCastException("The View passed to setRecyclerView must be a RecyclerView");
		}
		mRecycler = (RecyclerView) aView;
		mRecycler.setAdapter(mAdapter);
	}

	public AbstractStateSavingAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(AbstractStateSavingAdapter adapter) {
		mAdapter = adapter;
		if (mRecycler != null) {
			mRecycler.setAdapter(mAdapter);
		}
	}

	/**
	 * false keeps the current item views for reuse instead of removing them.
	 */
	public void swapAdapter(AbstractStateSavingAdapter adapter) {
		mAdapter = adapter;
		if (mRecycler != null) {
			mRecycler.swapAdapter(mAdapter, false);
		}
	}
}
