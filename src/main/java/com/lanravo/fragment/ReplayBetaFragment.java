/*
 * Shows three radio choices for replay recording and checks the one that matches the stored
 * preference string. Whenever the user checks another choice, the matching constant is written
 * back through LanravoPreferences. The preferences instance is looked up once and shared by the
 * initial check and the listener. getTitle gives the screen title that BaseHomeFragment applies on
 * resume.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.lanravo.R;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.storage.LanravoPreferences;

/**
 * The replay beta's setting: whether matches are recorded as the server decides for each match,
 * always, or never. ReplayUtil reads the choice when a match starts.
 */
public class ReplayBetaFragment extends BaseHomeFragment {

    public ReplayBetaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_replay_beta, container, false);
        // Final, so that the listener below writes through the same preferences instance it read
        // from.
        final LanravoPreferences prefs = LanravoPreferences.instance(getContext());

        RadioGroup choices = byId(view, R.id.skz_replay_beta_choices);
        String setting = prefs.getReplayRecordingSetting();
        // Any stored value other than the two fixed constants, null included, falls through to the
        // server-controlled choice, which makes that the default.
        if (LanravoPreferences.REPLAY_BETA_VALUE_ALWAYS_ON.equals(setting)) {
            choices.check(R.id.skz_replay_beta_always_on);
        } else if (LanravoPreferences.REPLAY_BETA_VALUE_ALWAYS_OFF.equals(setting)) {
            choices.check(R.id.skz_replay_beta_always_off);
        } else {
            choices.check(R.id.skz_replay_beta_server_controlled);
        }

        // The listener is attached only after the initial check, so restoring the stored choice
        // does not write it straight back.
        choices.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup aGroup, int aCheckedId) {
                if (aCheckedId == R.id.skz_replay_beta_always_on) {
                    prefs.setReplayRecordingSetting(LanravoPreferences.REPLAY_BETA_VALUE_ALWAYS_ON);
                } else if (aCheckedId == R.id.skz_replay_beta_always_off) {
                    prefs.setReplayRecordingSetting(LanravoPreferences.REPLAY_BETA_VALUE_ALWAYS_OFF);
                } else {
                    prefs.setReplayRecordingSetting(LanravoPreferences.REPLAY_BETA_VALUE_SERVER_CONTROLLED);
                }
            }
        });
        return view;
    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_replay_beta_title);
    }
}
