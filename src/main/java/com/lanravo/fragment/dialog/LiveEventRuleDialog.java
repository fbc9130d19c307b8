/*
 * A full-screen overlay that lists a tournament's prizes and lets the user confirm they have seen
 * the live event rules. The tournament comes from setTournament, or after recreation from the GSON
 * JSON written in onSaveInstanceState. onCreateView shows the name and adds one row per prize,
 * preferring custom prizes over cash prizes. On submit, the tournament id is stored through
 * LanravoUserPreferences only if the box is checked, the dialog is dismissed, and the RuleListener
 * receives the tournament either way.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.Lanravo;
import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.Tournament;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.NumberUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment that confirms a user has seen the live event rules, and stores that information in the
 * user preferences.
 * The target fragment, or a listener set with setListener, is notified
 * when the user dismisses the dialog.
 */
public class LiveEventRuleDialog extends OverlayDialogFragment {

    private CheckBox seenRuleCheckBox;
    private RuleListener listener;
    private LanravoUserPreferences prefs;
    private Tournament tournament;
    private TextView matchTitle;
    private LinearLayout prizesGroup;
    /**
     * Package-private holder for the inflated layout, replaced on each onCreateView.
     */
    View rootView;
    /**
     * Bundle key for the tournament's JSON form in the saved state.
     */
    private static final String ARG_TOURNAMENT = "tournament";


    /**
     * setTournament must be called before the view is created, because onCreateView and
     * setPrizeViews dereference tournament. A dialog recreated by the system gets it back from its
     * saved state.
     */
    public static LiveEventRuleDialog newInstance() {
        return new LiveEventRuleDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fetched here because the submit click handler writes through it.
        prefs = LanravoUserPreferences.instance(activity);

        // This replaces an earlier setListener value only when the target fragment implements
        // RuleListener. A setListener call made after attach always wins.
        if (getTargetFragment() instanceof RuleListener) {
            listener = (RuleListener) getTargetFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        super.onCreateView(aInflater, aContainer, aSavedState);
        setFullscreen(true);
        // The tournament is restored before inflation so that the title and prize rows below have
        // it to read.
        if (aSavedState != null) {
            tournament = Lanravo.GSON.fromJson(aSavedState.getString(ARG_TOURNAMENT), Tournament.class);
        }
        rootView = aInflater.inflate(R.layout.fragment_live_event_rule, aContainer, false);
        seenRuleCheckBox = byId(rootView, R.id.seen_rule_checkBox);
        matchTitle = byId(rootView, R.id.match_title);
        matchTitle.setText(tournament.getName());
        prizesGroup = byId(rootView, R.id.match_prizes_group);
        setPrizeViews();
        byIdWithClick(rootView, R.id.skz_seen_rule_submit, mSubmitSeenPref);
        return rootView;
    }

    /**
     * Custom prizes are sorted by descending position and then walked from the last index. For
     * positions 1, 3 and 2, the sort gives 3, 2, 1, and the reverse loop adds rows for 1, 2 and 3
     * in that order. An empty or null custom list falls back to cash prizes in their list order.
     */
    private void setPrizeViews() {
        LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<Tournament.CustomPrize> customPrizes = tournament.getCustomPrizes();
        List<Tournament.Prize> prizes = tournament.getPrizes();
        View contentView;

        if (customPrizes != null) {
            Collections.sort(customPrizes, new Comparator<Tournament.CustomPrize>() {
                public int compare(Tournament.CustomPrize a, Tournament.CustomPrize b) {
                    // This subtraction comparator puts larger positions first.
                    return b.getPosition() - a.getPosition();
                }
            });
        }

        // check that the match has custom prizes
        if (customPrizes != null && customPrizes.size() > 0) {
            for (int i = customPrizes.size() - 1; i >= 0; i--) {
                contentView = inflater.inflate(R.layout.scrollview_live_event_prizes, null);

                // Odd list indices get the lighter background; with three custom prizes, index 1
                // is the middle row.
                if (i % 2 == 1) {
                    contentView.setBackgroundColor(getResources().getColor(R.color.skz_live_event_rule_prize_light));
                }

                TextView prize = byId(contentView, R.id.skz_live_event_rule_prize);
                prize.setText(customPrizes.get(i).getName());

                TextView position = byId(contentView, R.id.skz_live_event_rule_position);
                position.setText(NumberUtils.ordinal(customPrizes.get(i).getPosition()) + getString(R.string.skz_prize_place));

                prizesGroup.addView(contentView);
            }
        } else {
            // The fallback reads prizes without a null check, so it needs a non-null list whenever
            // there are no custom prizes.
            for (int i = 0; i < prizes.size(); i++) {
                contentView = inflater.inflate(R.layout.scrollview_live_event_prizes, null);

                if (i % 2 == 1) {
                    contentView.setBackgroundColor(getResources().getColor(R.color.skz_live_event_rule_prize_light));
                }

                TextView prize = byId(contentView, R.id.skz_live_event_rule_prize);
                // The cash amount is inserted into the skz_tournament_cash_prize_double format
                // string.
                prize.setText(String.format(getResources().getString(R.string.skz_tournament_cash_prize_double), prizes.get(i).getCashPrize()));

                TextView position = byId(contentView, R.id.skz_live_event_rule_position);
                position.setText(NumberUtils.ordinal(prizes.get(i).getPosition()) + getString(R.string.skz_prize_place));

                prizesGroup.addView(contentView);
            }
        }
    }

    public void setTournament(Tournament tournament) {
        this.tournament = tournament;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as JSON so that the tournament can be rebuilt in onCreateView after the system
        // recreates the dialog.
        outState.putString(ARG_TOURNAMENT, Lanravo.GSON.toJson(tournament));
    }


    public void setListener(RuleListener aListener) {
        this.listener = aListener;
    }

    public interface RuleListener {
        void ruleSeen(Tournament tournament);
    }

    private View.OnClickListener mSubmitSeenPref = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The seen flag is saved only when the box is checked, but the dialog still closes and
            // the listener is still told.
            if (seenRuleCheckBox.isChecked()) {
                prefs.setSeenLiveEvents(tournament.getId());
            }
            dismiss();
            if (listener != null) {
                listener.ruleSeen(tournament);
            }
        }
    };
}
