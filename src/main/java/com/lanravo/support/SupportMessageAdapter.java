/*
 * Shows support tickets as cards. onCreateViewHolder inflates one card and its holder, and
 * onBindViewHolder fills in the date, subject and unread marker from the ticket at that position.
 * The adapter keeps a reference to the caller's list rather than a copy, so later changes to that
 * list appear only after the adapter is notified.
 */
package com.lanravo.support;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.model.SupportTicket;
import com.lanravo.util.ContraUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SupportMessageAdapter extends RecyclerView.Adapter<SupportMessageHolder> {

  List<SupportTicket> items;

  public SupportMessageAdapter(List<SupportTicket> messages) {
    this.items = messages;
  }

  @Override public SupportMessageHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
    final View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.support_message_card, parent, false);
    return new SupportMessageHolder(v);
  }

  @Override public void onBindViewHolder(SupportMessageHolder holder, int position) {
    final SupportTicket message = items.get(position);

    holder.mDate.setText(formatDate(message.getCreated_at()));
    holder.mSubject.setText(message.getSubject());
    // Stores the ticket on the holder so its click listener opens the ticket bound most recently,
    // not one left over from a recycled position.
    holder.supportTicket = message;
    // GONE rather than INVISIBLE, so a read ticket leaves no empty space where the marker would
    // be.
    holder.mUnreadIndicator.setVisibility(
        message.getHas_unread_comments() ? View.VISIBLE : View.GONE);
  }

  /**
   * Takes the first ten characters as yyyy-MM-dd and rewrites them as M/d/yy, which drops leading
   * zeros from month and day and keeps two year digits. Only ParseException is caught; it is
   * logged and turned into an empty string. A null input, or one shorter than ten characters,
   * throws from substring instead.
   */
  public static String formatDate(String date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    try {
      final Date resultDate = sdf.parse(date.substring(0, 10));

      final SimpleDateFormat resultSdf = new SimpleDateFormat("M/d/yy", Locale.ENGLISH);
      return resultSdf.format(resultDate);
    } catch (ParseException e) {
      ContraUtils.log("SupportMessageAdapter", "e", e, "Could not parse date");
    }
    return "";
  }

  @Override public int getItemCount() {
    return items.size();
  }
}
