/*
 * Shows the cached user's email together with a none, verified or unverified status as soon as the
 * view exists. On each resume it refreshes the user through UserUtils and redraws both texts from
 * the stored copy. showUser always sets both fields, so calling it again fully replaces what was
 * shown.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.UserUtils;

/**
 * The account's email and whether it is verified. The user is fetched again each time the screen
 * comes back, so a verification done meanwhile (from the mail) shows.
 */
public class VerifyEmailDialog extends OverlayDialogFragment {

    private TextView mEmailText;
    private TextView mStatusText;

    public VerifyEmailDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_email, container, false);
        mEmailText = byId(view, R.id.skz_verify_email_address);
        mStatusText = byId(view, R.id.skz_verify_email_status);
        showUser(LanravoUserPreferences.instance(getContext()).getUser());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh may finish after the dialog is gone; isAdded skips the redraw in that case.
        UserUtils.updateUser(getActivity(), () -> {
            if (isAdded()) {
                showUser(LanravoUserPreferences.instance(getContext()).getUser());
            }
        });
    }

    private void showUser(User aUser) {
        // A missing user and a null or empty email both show a blank address with the "none"
        // status.
        if (aUser == null || TextUtils.isEmpty(aUser.getEmail())) {
            mEmailText.setText("");
            mStatusText.setText(R.string.skz_verify_email_none);
        } else {
            mEmailText.setText(aUser.getEmail());
            mStatusText.setText(aUser.isEmailVerified() ? R.string.skz_verify_email_verified : R.string.skz_verify_email_unverified);
        }
    }
}
