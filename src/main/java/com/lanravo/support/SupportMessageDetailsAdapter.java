/*
 * RecyclerView adapter over a list the caller hands in. onCreateViewHolder inflates one comment
 * row and keeps its two text views in a CommentHolder. onBindViewHolder then fills them from the
 * item at that position, formatting the date with SupportMessageAdapter.formatDate.
 */
package com.lanravo.support;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.model.SupportTicket;
import com.lanravo.widget.FontTextView;

import java.util.List;

/**
 * Lists the comments of one support ticket, each with its date and text.
 */
public class SupportMessageDetailsAdapter extends RecyclerView.Adapter<SupportMessageDetailsAdapter.CommentHolder> {

    /**
     * Held as given, not copied, so later changes by the caller show only once the adapter is
     * notified of them.
     */
    private final List<SupportTicket> mComments;

    public SupportMessageDetailsAdapter(List<SupportTicket> aComments) {
        mComments = aComments;
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.support_message_comment, parent, false);
        return new CommentHolder(v);
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        // position runs from 0 to getItemCount() - 1.
        SupportTicket comment = mComments.get(position);
        holder.mDate.setText(SupportMessageAdapter.formatDate(comment.getCreated_at()));
        holder.mMessage.setText(comment.getMessage());
    }

    @Override
    public int getItemCount() {
        return mComments.size();
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        final FontTextView mDate;
        final FontTextView mMessage;

        CommentHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding does not search the view tree again.
            mDate = itemView.findViewById(R.id.skz_comment_date);
            mMessage = itemView.findViewById(R.id.skz_comment_message);
        }
    }
}
