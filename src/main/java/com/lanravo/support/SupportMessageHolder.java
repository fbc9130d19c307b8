/*
 * Holds the three views of one support ticket card and opens that ticket's details screen when the
 * card is tapped. The adapter sets supportTicket on each bind, and the click listener reads that
 * field when the tap happens.
 */
package com.lanravo.support;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.SupportMessageDetailsFragment;
import com.lanravo.model.SupportTicket;
import com.lanravo.widget.FontTextView;

public class SupportMessageHolder extends RecyclerView.ViewHolder {
  FontTextView mDate, mSubject;
  ImageView mUnreadIndicator;
  SupportTicket supportTicket;

  public SupportMessageHolder(View itemView) {
    super(itemView);
    mDate = (FontTextView) itemView.findViewById(R.id.skz_message_date);
    mSubject = (FontTextView) itemView.findViewById(R.id.skz_message_subject);
    mUnreadIndicator = (ImageView) itemView.findViewById(R.id.skz_message_unread_indicator);

    // Instance field initializers run before this constructor body, so mListener is already set
    // here.
    itemView.setOnClickListener(mListener);
  }

  private View.OnClickListener mListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      // The item view's context must be a HomeActivity; any other context makes the cast throw
      // ClassCastException.
      Fragment supportMessageDetailsFragment =
          SupportMessageDetailsFragment.newInstance(supportTicket);
      ((HomeActivity) v.getContext()).navigateTo(supportMessageDetailsFragment);
    }
  };
}
