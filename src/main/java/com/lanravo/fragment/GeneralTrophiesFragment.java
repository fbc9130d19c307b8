/*
 * Each resume fetches the user's profile again through the API client's user calls, parses the
 * profile's trophy case into the list the adapter reads, and tells the adapter to redraw.
 * Subclasses adjust the screen through hooks: getUserId picks the user, showsGifts and
 * onGiftClicked turn on and handle gift taps, and onTrophiesShown runs after each refresh.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.R;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.Trophy;
import com.lanravo.model.UserProfile;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.LanravoError;

/**
 * A user's trophy case, from the user's profile: the trophies won, and how many of all there are.
 * The user is the one whose id is given in the argument ".userID".
 */
public class GeneralTrophiesFragment extends BaseHomeFragment {

    /**
     * Without this argument getUserId returns null, and the profile call is made with that null
     * id.
     */
    private static final String ARG_USER_ID = ".userID";

    private TextView mSummaryText;
    /**
     * Shared by the load callback, which clears and refills it in place, and the adapter, which
     * reads it; being final, the adapter's view of it never goes stale.
     */
    private final List<Trophy> mTrophies = new ArrayList<>();
    /**
     * Created with the fragment, so a recreated view gets the same adapter and list.
     */
    private final TrophyAdapter mAdapter = new TrophyAdapter();

    public GeneralTrophiesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trophies, container, false);
        mSummaryText = byId(view, R.id.skz_trophies_summary);
        RecyclerView recyclerView = byId(view, R.id.skz_trophy_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume keeps the case current after returning from another screen, at
        // the cost of one profile request per resume.
        loadTrophies();
    }

    /**
     * The id of the user whose trophies are shown.
     */
    protected String getUserId() {
        return getArguments() != null ? getArguments().getString(ARG_USER_ID) : null;
    }

    /**
     * Whether a trophy with a prize still to claim shows its gift. Only the owner can claim.
     */
    protected boolean showsGifts() {
        return false;
    }

    /**
     * Called when the user taps the gift of a trophy.
     */
    protected void onGiftClicked(Trophy aTrophy) {
    }

    /**
     * Called once the list shows the trophies just fetched.
     */
    protected void onTrophiesShown(List<Trophy> aTrophies) {
    }

    /**
     * Fetches the profile again and shows its trophy case.
     */
    protected void loadTrophies() {
        LanravoApplicationDelegate.getApiClient().user().getUserProfile(getUserId(), new LanravoCallback<UserProfile>(getActivity()) {
            @Override
            public void success(UserProfile profile) {
                // The reply can arrive after the fragment was detached; getString would then throw
                // and the views are gone, so the result is dropped.
                if (!isAdded()) {
                    return;
                }
                mTrophies.clear();
                // The trophy case holds each trophy as its server JSON.
                if (profile.getTrophyCase() != null) {
                    for (String trophyJson : profile.getTrophyCase()) {
                        // Each entry is parsed on its own with the shared Gson; an entry that is
                        // not valid JSON throws here, inside the callback.
                        mTrophies.add(Lanravo.GSON.fromJson(trophyJson, Trophy.class));
                    }
                }
                // Earned and total come from the profile's own counts, not from the list size; for
                // example 3 parsed trophies can show with 3 earned out of 20.
                mSummaryText.setText(getString(R.string.skz_trophies_summary, profile.getUsername(),
                        profile.getTrophiesEarned(), profile.getTrophiesTotal()));
                mAdapter.notifyDataSetChanged();
                // The hook gets the live list, so a subclass that keeps the reference sees later
                // refills.
                onTrophiesShown(mTrophies);
            }

            @Override
            public void failure(LanravoError error) {
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_trophies_title);
    }

    private class TrophyAdapter extends RecyclerView.Adapter<TrophyViewHolder> {

        @Override
        public TrophyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TrophyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.trophy_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TrophyViewHolder holder, int position) {
            final Trophy trophy = mTrophies.get(position);
            holder.mName.setText(trophy.getName());
            holder.mDescription.setText(trophy.getDescription());
            if (trophy.getPictureUrl() != null) {
                Picasso.get().load(trophy.getPictureUrl()).into(holder.mPicture);
            } else {
                // A recycled row may still have a load pending for an earlier trophy; cancelling
                // it and clearing the image keeps that picture off a trophy that has none.
                Picasso.get().cancelRequest(holder.mPicture);
                holder.mPicture.setImageDrawable(null);
            }
            // INVISIBLE rather than GONE keeps the gift's space, so rows line up whether or not
            // the gift shows.
            holder.mGift.setVisibility(showsGifts() && trophy.getPrize() != null ? View.VISIBLE : View.INVISIBLE);
            // The listener captures the trophy bound at this call, so a recycled row reports its
            // current trophy, not an earlier one.
            holder.mGift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View aView) {
                    onGiftClicked(trophy);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mTrophies.size();
        }
    }

    private static class TrophyViewHolder extends RecyclerView.ViewHolder {
        final ImageView mGift;
        final ImageView mPicture;
        final TextView mName;
        final TextView mDescription;

        TrophyViewHolder(View itemView) {
            super(itemView);
            // byId must be static here, since this static holder has no fragment instance to call
            // it on.
            mGift = byId(itemView, R.id.skz_trophy_gift_image);
            mPicture = byId(itemView, R.id.skz_trophy_item_image);
            mName = byId(itemView, R.id.skz_trophy_item_name);
            mDescription = byId(itemView, R.id.skz_trophy_item_description);
        }
    }
}
