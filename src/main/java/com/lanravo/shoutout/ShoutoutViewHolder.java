package com.lanravo.shoutout;

import android.view.View;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.widget.AdapterItem;

/**
 * A row of the shoutout list. A collected shoutout shows that it is owned; an uncollected one shows
 * its price. Tapping a row tells the listener which shoutout was picked.
 */
public class ShoutoutViewHolder extends ShoutoutAdapter.ShoutoutListViewHolder {

    private final ShoutoutListener mListener;
    private final TextView mText;
    private final TextView mPrice;
    private final View mOwned;
    private ShoutoutItem mItem;

    public ShoutoutViewHolder(View itemView, ShoutoutListener aListener) {
        super(itemView);
        mListener = aListener;
        mText = itemView.findViewById(R.id.skz_shoutout_text);
        mPrice = itemView.findViewById(R.id.skz_shoutout_price);
        mOwned = itemView.findViewById(R.id.skz_shoutout_owned);
        itemView.setOnClickListener(v -> {
            if (mListener != null && mItem != null) {
                mListener.onShoutoutPicked(mItem.shoutout);
            }
        });
    }

    public void setCollectedViewsToVisible() {
        mOwned.setVisibility(View.VISIBLE);
        mPrice.setVisibility(View.GONE);
    }

    public void setUncollectedViewsToVisible() {
        mOwned.setVisibility(View.GONE);
        mPrice.setVisibility(View.VISIBLE);
    }

    @Override
    public void bind(AdapterItem item) {
        mItem = (ShoutoutItem) item;
        mText.setText(mItem.shoutout.getText());
        mPrice.setText(String.valueOf(mItem.shoutout.getPrice()));
    }
}
