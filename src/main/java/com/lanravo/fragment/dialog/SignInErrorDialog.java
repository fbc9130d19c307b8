package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.lanravo.R;

/**
 * Tells the user that signing in failed; OK closes it and leaves the sign-in form as it was.
 */
public class SignInErrorDialog extends DialogFragment {

    public static SignInErrorDialog newInstance() {
        return new SignInErrorDialog();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skz_sign_in_error_title)
                .setMessage(R.string.skz_sign_in_error_prompt)
                .setPositiveButton(R.string.skz_dialog_ok, null)
                .create();
    }
}
