/*
 * Shows one balance entry as a row. The static inflate builds the row from a layout whose root
 * must be this class. Each constructor inflates the child layout into the view itself and caches
 * the children, and setBalanceItem then fills them. setBalanceItem sets every text and both logo
 * states on each call, so a view can be refilled with another item; only the text gradient stays
 * as it was when the item type matches no case.
 */
package com.lanravo.userBalance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

/**
 * A custom view that renders all of the given data for a {@link BalanceItem}
 */
public class BalanceItemView extends LinearLayout {

    /**
     * Instantiates a new view for a given parent view group
     * @param parent the parent the view will be added to
     * @return {@link BalanceItemView} instance
     */
    public static BalanceItemView inflate(ViewGroup parent) {
        // The cast only succeeds if the root element of balance_item_view is a BalanceItemView.
        // attachToRoot is false, so the parent's layout params are applied, but adding the view to
        // the parent is left to the caller.
        BalanceItemView balanceItemView = (BalanceItemView) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.balance_item_view, parent, false);
        return balanceItemView;
    }

    //constructors
    public BalanceItemView(Context c) {
        this(c, null);
    }

    public BalanceItemView(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }

    public BalanceItemView(Context c, AttributeSet attrs, int defStyle) {
        // Children are inflated with attachToRoot true so they become direct children of this
        // layout. setupChildren has to run after that, or every lookup returns null.
        super(c, attrs, defStyle);

        LayoutInflater.from(c).inflate(R.layout.balance_item_view_children, this, true);
        setupChildren();
    }

    //views
    private ImageView gameAvatarImageView;
    private ImageView zLogoAmountImageView;
    private ImageView zLogoBalanceImageView;
    private TextView eventTextView;
    private TextView dateTextView;
    private FontTextView amountTextView;
    private FontTextView balanceTextView;
    private LinearLayout lLayout;

    /**
     * Initializes the member variables for all of the children in this view
     */
    private void setupChildren() {
        gameAvatarImageView = findViewById(R.id.balanceItemGameAvatar);
        zLogoAmountImageView = findViewById(R.id.z_logo_amount);
        zLogoBalanceImageView = findViewById(R.id.z_logo_balance);
        eventTextView = findViewById(R.id.balanceItemEventLabel);
        dateTextView = findViewById(R.id.balanceItemDateLabel);
        amountTextView = findViewById(R.id.balanceItemAmountLabel);
        balanceTextView = findViewById(R.id.balanceItemBalanceLabel);
        lLayout = findViewById(R.id.balanceItemLayout);
    }

    /**
     * Sets the {@link BalanceItem} data on the view
     *
     * @param balanceItem The {@link BalanceItem} item data to set
     */
    public void setBalanceItem(BalanceItem balanceItem) {
        // fit() waits until the image view has been measured and scales the image to its size, so
        // the load completes after layout rather than here.
        Picasso.get()
                .load(balanceItem.gameAvatarURL)
                .fit()
                .into(gameAvatarImageView);

        eventTextView.setText(balanceItem.eventType);
        dateTextView.setText(balanceItem.date);
        amountTextView.setText(balanceItem.amount);
        balanceTextView.setText((balanceItem.balance));

        // The type string picks matching gradient colours for both amounts. A null type throws
        // here, and any other unmatched string keeps whatever gradient the view already had.
        switch (balanceItem.type) {
            case "Cash":
                amountTextView.setGradient(R.array.cash_gradient_colors);
                balanceTextView.setGradient(R.array.cash_gradient_colors);
                break;
            case "Z":
                amountTextView.setGradient(R.array.z_gradient_colors);
                balanceTextView.setGradient(R.array.z_gradient_colors);
                break;
            case "TicketZ":
                amountTextView.setGradient(R.array.ticketz_gradient_colors);
                balanceTextView.setGradient(R.array.ticketz_gradient_colors);
                break;
        }
        // Both logo slots always get the same drawable and the same visibility.
        if (balanceItem.isTicketz) {
            zLogoAmountImageView.setBackgroundResource(R.drawable.ticketz_plow);
            zLogoBalanceImageView.setBackgroundResource(R.drawable.ticketz_plow);
        }
        else {
            zLogoAmountImageView.setBackgroundResource(R.drawable.ic_z_med);
            zLogoBalanceImageView.setBackgroundResource(R.drawable.ic_z_med);
        }
        if (!balanceItem.zVisible) {
            zLogoAmountImageView.setVisibility(View.GONE);
            zLogoBalanceImageView.setVisibility(View.GONE);
        }
        else {
            zLogoAmountImageView.setVisibility(View.VISIBLE);
            zLogoBalanceImageView.setVisibility(View.VISIBLE);
        }
    }
}
