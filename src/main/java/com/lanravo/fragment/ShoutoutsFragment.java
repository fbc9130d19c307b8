package com.lanravo.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.Lanravo;
import com.lanravo.R;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.fragment.dialog.ShoutoutPurchaseDialog;
import com.lanravo.model.Shoutout;
import com.lanravo.shoutout.ShoutoutAdapter;
import com.lanravo.shoutout.ShoutoutDividerItem;
import com.lanravo.shoutout.ShoutoutItem;
import com.lanravo.shoutout.ShoutoutListener;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.UserUtils;
import com.lanravo.widget.AdapterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The shoutouts on offer, from the server's settings (key "shoutouts", a JSON list): the ones the
 * user owns first, then, after a divider, the ones to buy. Picking one to buy asks to confirm the
 * purchase; a bought one moves up to the owned ones.
 */
public class ShoutoutsFragment extends RecyclerViewFragment implements ShoutoutListener {

    private static final String SHOUTOUTS_SETTING = "shoutouts";

    private final List<Shoutout> mShoutouts = new ArrayList<>();

    public ShoutoutsFragment() {
    }

    public static ShoutoutsFragment newInstance() {
        return new ShoutoutsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shoutouts, container, false);
        View recyclerView = view.findViewById(R.id.skz_shoutouts_recycler);
        setRecyclerView(recyclerView);
        getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));

        String shoutoutsJson = LanravoPreferences.instance(getContext()).getSettings().get(SHOUTOUTS_SETTING);
        // Kept while the screen is in the back stack, so shoutouts bought here stay owned.
        if (mShoutouts.isEmpty() && shoutoutsJson != null) {
            for (Shoutout shoutout : Lanravo.GSON.fromJson(shoutoutsJson, Shoutout[].class)) {
                mShoutouts.add(shoutout);
            }
        }
        setAdapter(new ShoutoutAdapter(getContext(), toItems(), this));
        return view;
    }

    /**
     * Told of a row the user picked, and of a shoutout bought through ShoutoutPurchaseDialog.
     */
    @Override
    public void onShoutoutPicked(Shoutout aShoutout) {
        if (!aShoutout.isOwned()) {
            ShoutoutPurchaseDialog dialog = ShoutoutPurchaseDialog.newInstance(aShoutout);
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), ShoutoutPurchaseDialog.SHOUTOUT_PURCHASE_DIALOG_KEY);
            return;
        }
        for (int i = 0; i < mShoutouts.size(); i++) {
            if (mShoutouts.get(i).getId().equals(aShoutout.getId()) && !mShoutouts.get(i).isOwned()) {
                // Bought: it joins the owned ones, and the Z spent shows in the user's balance.
                mShoutouts.set(i, aShoutout);
                swapAdapter(new ShoutoutAdapter(getContext(), toItems(), this));
                UserUtils.updateUser(getActivity());
            }
        }
    }

    private List<AdapterItem> toItems() {
        List<AdapterItem> owned = new ArrayList<>();
        List<AdapterItem> toBuy = new ArrayList<>();
        for (Shoutout shoutout : mShoutouts) {
            (shoutout.isOwned() ? owned : toBuy).add(new ShoutoutItem(shoutout));
        }
        if (!owned.isEmpty() && !toBuy.isEmpty()) {
            owned.add(new ShoutoutDividerItem());
        }
        owned.addAll(toBuy);
        return owned;
    }
}
