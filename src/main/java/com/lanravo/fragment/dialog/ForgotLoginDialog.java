/*
 * Asks for a username or email and sends a password-reset request through the API client. Both
 * buttons are created with null listeners, and real handlers are attached once the dialog is
 * shown. Attaching them that way stops the positive button from closing the dialog automatically,
 * so empty input can show a toast while the dialog stays open. A successful response notifies the
 * host activity if it implements ResetPasswordListener and then dismisses the fragment. Failure
 * does nothing here. Cancelling runs the optional runnable given to setOnCancelRunnable.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.util.ViewUtils;

import retrofit.Callback;
import retrofit.LanravoError;
import retrofit.client.Response;

public class ForgotLoginDialog extends DialogFragment {

    public static final String FORGOT_LOGIN_DIALOG_KEY = "forgot_login_dialog";
    /**
     * Set only when the host activity implements the interface; otherwise it stays null and
     * success is not reported.
     */
    private ResetPasswordListener mListener;
    private EditText usernameInput;
    /**
     * Optional; runs on the cancel button and on back-press cancel.
     */
    private Runnable mOnCancelRunnable;

    public static ForgotLoginDialog newInstance() {
        return new ForgotLoginDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ResetPasswordListener) {
            mListener = (ResetPasswordListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets back press cancel the dialog, which reaches the cancel listener installed when the
        // dialog is shown.
        this.setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Held so the lambdas below can reach this fragment's fields and methods.
        final ForgotLoginDialog dialog = this;
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(inflater.inflate(R.layout.forgot_login_dialog, null))
                .setTitle(R.string.skz_sign_in_forgot_title)
                .setNegativeButton(R.string.skz_sign_in_forgot_cancel, null)
                .setPositiveButton(R.string.skz_sign_in_forgot_submit, null)
                .create();

        // AlertDialog creates its buttons only when shown, so getButton returns them here, and
        // replacing their listeners removes the automatic dismiss.
        alertDialog.setOnShowListener(aDialog -> {

            // Get the username field
            dialog.usernameInput = alertDialog.findViewById(R.id.username);

            dialog.usernameInput.setContentDescription("UsernameOrEmail");

            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(v -> {
                String userName = dialog.usernameInput.getText().toString();
                // Input made only of spaces counts as empty and shows the toast, but the request
                // itself sends the untrimmed text.
                if (userName.trim().length() > 0) {
                    // Sent before dismissing; the request reads the field immediately, and the
                    // result arrives later in the callback.
                    dialog.sendResetPasswordRequest();
                    alertDialog.dismiss();
                } else {
                    ViewUtils.placeholderToast(dialog.getActivity(), dialog.getString(R.string.skz_username_email_length_exceed_limit));
                }
            });

            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener(v -> {
                if (dialog.mOnCancelRunnable != null) {
                    dialog.mOnCancelRunnable.run();
                }
                alertDialog.dismiss();
            });

            // Replaces any cancel listener already on the dialog, so back-press cancel runs the
            // same steps as the cancel button.
            alertDialog.setOnCancelListener(aDialog1 -> {
                if (dialog.mOnCancelRunnable != null) {
                    dialog.mOnCancelRunnable.run();
                }
                alertDialog.dismiss();
            });
        });

        return alertDialog;
    }

    public void setOnCancelRunnable(Runnable aRunnable) {
        mOnCancelRunnable = aRunnable;
    }

    private void sendResetPasswordRequest() {
        final UserApi.ResetData resetData = new UserApi.ResetData();
        resetData.email_or_username = usernameInput.getText().toString();
        // Asynchronous; the callback from getResetRequestCallback handles the reply.
        LanravoApplicationDelegate.getApiClient().oauth().resetPassword(resetData, getResetRequestCallback());
    }

    private Callback<Response> getResetRequestCallback() {
        return new LanravoCallback<Response>(getActivity()) {

            @Override
            public void success(final Response aResponse) {
                if (mListener != null) {
                    mListener.resetPasswordRequestSent();
                }
                // Dismisses the fragment; its dialog was already dismissed when submit was
                // clicked.
                dismiss();
            }

            @Override
            public void failure(final LanravoError aError) {
                // no op
            }
        };
    }

    /**
     * Implemented by the host activity to learn that the reset request succeeded.
     */
    public interface ResetPasswordListener {
        void resetPasswordRequestSent();
    }
}
