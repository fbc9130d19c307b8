/*
 * Builds an error popup from a custom layout with a title, a message, an optional exclamation
 * image and cancel, retry and OK buttons. The factories put text or string ids into fragment
 * arguments. Button visibility, the exclamation flag and the listener are static fields, shared by
 * every instance and read only when onCreateDialog runs. Any factory or setter call made before
 * that changes what an already-created but not yet built dialog shows. showRetryButton is reset to
 * false after each dialog is built and when cancel or OK is clicked. The RetrofitError factory
 * chooses between a server-supplied message, a connection-error type, or the error kind and
 * message.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.Lanravo;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.io.InputStreamReader;

import retrofit.RetrofitError;

/**
 * Creates a custom dialog popup for errors.
 */
public class GeneralAlertDialog extends DialogFragment {
    /**
     * Tag under which show adds the dialog and looks up any dialog it must replace.
     */
    public static final String TAG = GeneralAlertDialog.class.getCanonicalName();
    /**
     * Argument keys come in string and resource-id pairs; onCreateDialog uses the string key when
     * both are present.
     */
    private static final String ARG_TITLE = ".title";
    private static final String ARG_TITLE_ID = ".titleID";
    private static final String ARG_MESSAGE = ".message";
    private static final String ARG_MESSAGE_ID = ".messageID";
    private static final String ARG_BUTTON = ".button";
    private static final String ARG_BUTTON_ID = ".buttonID";
    /**
     * Static, so a value set for one dialog stays for later ones until changed; once set false,
     * cancel stays hidden on later dialogs until reset.
     */
    private static boolean allowCancel = true;
    /**
     * Starts false; set by the message-only factories, while the three-int and listener factories
     * leave the previous value.
     */
    private static boolean mShowExclamator;
    private static boolean showOkButton = false;
    private static boolean showRetryButton = false;
    /**
     * One listener shared by all dialogs, replaced by each setListener call and not cleared here.
     */
    private static NoticeDialogListener mListener;
    private boolean showCancelButton = true;
    /**
     * Used only when showOkButton is true, and must be set before the dialog is built.
     */
    private String mOkButtonText = null;

    public static void setListener(NoticeDialogListener listener) {
        mListener = listener;
    }

    public static void setShowOkButton(boolean showOkButton) {
        GeneralAlertDialog.showOkButton = showOkButton;
    }

    public static void setShowRetryButton(boolean showRetryButton) {
        GeneralAlertDialog.showRetryButton = showRetryButton;
    }

    /**
     * Checks in order: a parsed server message, then NETWORK or UNEXPECTED kinds, otherwise the
     * title is the kind plus " ERROR:", for example "HTTP ERROR:", with the exception message as
     * text.
     */
    public static GeneralAlertDialog newInstance(RetrofitError aError) {
        com.lanravo.model.Error error = errorFromRetrofitError(aError);
        if (error != null) {
            return newInstance(error.message);
        }
        if(aError.getKind() == RetrofitError.Kind.NETWORK || aError.getKind() == RetrofitError.Kind.UNEXPECTED) {
            return newInstance(aError, GeneralAlertDialogType.HTTP_CONNECTION_ERROR);
        }
        return newInstance(aError.getKind() + " ERROR:", aError.getMessage(), null);
    }

    public static com.lanravo.model.Error errorFromRetrofitError(RetrofitError aRetrofitError) {
        com.lanravo.model.Error myError = null;
        try {
            // Parses the response body as a JSON array of errors; any failure, such as no
            // response, no body or invalid JSON, is caught and logged, leaving null.
            InputStreamReader in = new InputStreamReader(aRetrofitError.getResponse().getBody().in());
            com.lanravo.model.Error[] err = Lanravo.GSON.fromJson(in, com.lanravo.model.Error[].class);
            // An empty array also gives null, so the caller falls through to the kind checks.
            if (err != null && err.length > 0) {
                myError = err[0];
            }
        } catch (Exception ex) {
            ContraUtils.log("GeneralAlertDialog", "e", "Error reading retrofitError");
        }
        return myError;
    }

    public static GeneralAlertDialog newInstance(RetrofitError aError, GeneralAlertDialogType errorType) {
        // With a null type, the message id stays 0 and the static flags keep their previous
        // values.
        int errorMsg = 0;
        if (errorType != null) {
            errorMsg = errorType.getErrorMessage();
            allowCancel = errorType.isShowCancel();
            showOkButton = errorType.isShowOk();
        }
        return newInstance(errorMsg);
    }

    public static GeneralAlertDialog newInstance(RetrofitError aError, GeneralAlertDialogType errorType, NoticeDialogListener listener) {
        mListener = listener;
        return newInstance(aError, errorType);
    }

    public static GeneralAlertDialog newInstance(@StringRes final int aTitleRes, @StringRes final int aMessageRes,
                                                 @StringRes final int aButtonRes) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        // Ids are stored only when positive, so 0 means none; without a title key the title is
        // hidden.
        if (aTitleRes > 0) {
            args.putInt(ARG_TITLE_ID, aTitleRes);
        }
        args.putInt(ARG_MESSAGE_ID, aMessageRes);
        if (aButtonRes > 0) {
            args.putInt(ARG_BUTTON_ID, aButtonRes);
        }
        return dialog;
    }

    public static GeneralAlertDialog newInstance(final String aTitle, final String aMessage, final String aButtonText) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        // A null title or button text leaves its key out, so the title is hidden and the retry
        // button keeps the label from the layout.
        if (aTitle != null) {
            args.putString(ARG_TITLE, aTitle);
        }
        args.putString(ARG_MESSAGE, aMessage);
        if (aButtonText != null) {
            args.putString(ARG_BUTTON, aButtonText);
        }
        return dialog;
    }

    public static GeneralAlertDialog newInstance(@StringRes final int aMessage) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        args.putInt(ARG_MESSAGE_ID, aMessage);
        // Touches only the exclamation flag; the cancel and OK flags keep whatever an earlier call
        // left.
        mShowExclamator = true;
        return dialog;
    }

    public static GeneralAlertDialog newInstance(@StringRes final int aMessage, boolean showCancel, boolean showOk) {
        return newInstance(aMessage, showCancel, showOk, true);
    }
    public static GeneralAlertDialog newInstance(@StringRes final int aMessage, boolean showCancel, boolean showOk, boolean showExclamator) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        allowCancel = showCancel;
        showOkButton = showOk;
        args.putInt(ARG_MESSAGE_ID, aMessage);
        mShowExclamator = showExclamator;
        return dialog;
    }

    public static GeneralAlertDialog newInstance(String message, boolean showCancel, boolean showOk) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        allowCancel = showCancel;
        showOkButton = showOk;
        args.putString(ARG_MESSAGE, message);
        mShowExclamator = true;
        return dialog;
    }

    public static GeneralAlertDialog newInstance(@StringRes final int aMessage, boolean showCancelButton, boolean showRetryButton, NoticeDialogListener listener) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        // Leaves mShowExclamator and showOkButton as they were.
        allowCancel = showCancelButton;
        setShowRetryButton(showRetryButton);
        setListener(listener);
        args.putInt(ARG_MESSAGE_ID, aMessage);
        return dialog;
    }

    public static GeneralAlertDialog newInstance(final String aMessage) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        args.putString(ARG_MESSAGE, aMessage);
        mShowExclamator = true;
        return dialog;
    }

    /**
     * Dismisses any dialog already under TAG first, so only one is on screen; that dismissal is
     * allowed after state is saved. A commit after state is saved throws IllegalStateException,
     * which is logged instead of shown.
     */
    public void show(final FragmentManager aMgr) {
        // Also refuses a destroyed manager, whose transactions could not run.
        if (aMgr != null && !aMgr.isDestroyed()) {
            Fragment existing = aMgr.findFragmentByTag(TAG);
            if (existing != null && existing instanceof DialogFragment) {
                ((DialogFragment) existing).dismissAllowingStateLoss();
            }
            try {
                // commit is asynchronous, so onCreateDialog and its reads of the static flags
                // happen later, not during this call.
                aMgr.beginTransaction().add(this, TAG).commit();
            } catch (IllegalStateException e) {
                ContraUtils.log(getClass().getSimpleName(), "w", e, "FragmentManager == null, cannot show GeneralAlertDialog!");
            }
        } else {
            ContraUtils.log(getClass().getSimpleName(), "w", "FragmentManager == null, cannot show GeneralAlertDialog!");
        }
    }

    public static void setShowCancelButton(boolean showCancelButton) {
        allowCancel = showCancelButton;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setOkButtonText(String text) {
        mOkButtonText = text;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        Bundle args = getArguments();
        View dialogView = inflater.inflate(R.layout.dialog_general_error_message, null);
        TextView errorTitle = ViewUtils.byId(dialogView, R.id.skz_error_title);
        TextView errorContent = ViewUtils.byId(dialogView, R.id.skz_error_text);
        Button cancelButton = ViewUtils.byId(dialogView, R.id.skz_error_button_cancel);
        Button retryButton = ViewUtils.byId(dialogView, R.id.skz_error_button_retry);
        Button okButton = ViewUtils.byId(dialogView, R.id.skz_error_button_ok);
        // Visibility is layered: cancel hides when allowCancel is false; OK mode hides retry and
        // shows OK; showRetryButton can then show retry again; a button id argument also shows
        // retry.
        if (!allowCancel) {
            cancelButton.setVisibility(View.GONE);
        }
        if (showOkButton) {
            if (mOkButtonText != null) {
                okButton.setText(mOkButtonText);
            }
            // Because the retry check below runs afterwards, both retry and OK can appear when
            // both flags are set.
            retryButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        }
        if (showRetryButton) {
            retryButton.setVisibility(View.VISIBLE);
        }

        ImageView exclamatoryImage = ViewUtils.byId(dialogView, R.id.skz_error_exclamatory_image);
        if (mShowExclamator) {
            Picasso.get()
                    .load(R.drawable.exclamatory_mark)
                    .fit()
                    .into(exclamatoryImage);
        } else {
            exclamatoryImage.setVisibility(View.GONE);
        }
        if (args.containsKey(ARG_TITLE)) {
            errorTitle.setText(args.getString(ARG_TITLE));
            // A title equal to this string resource gets a different view id, so other code can
            // find that case by id.
            if(args.getString(ARG_TITLE).equals(getString(R.string.skz_shoutout_not_enough_z))) {
                errorTitle.setId(R.id.Not_Enough_Z);
            }
        } else if (args.containsKey(ARG_TITLE_ID)) {
            errorTitle.setText(args.getInt(ARG_TITLE_ID));
        } else {
            errorTitle.setVisibility(View.GONE);
        }
        if (args.containsKey(ARG_MESSAGE)) {
            errorContent.setText(args.getString(ARG_MESSAGE));
            // Gives the root view a distinct id when the message equals this string resource.
            if(getString(R.string.skz_passwords_do_not_match).equals(args.getString(ARG_MESSAGE))) {
                dialogView.setId(R.id.password_error_modal);
            }
        } else if (args.containsKey(ARG_MESSAGE_ID)) {
            errorContent.setText(args.getInt(ARG_MESSAGE_ID));
        }
        if (args.containsKey(ARG_BUTTON)) {
            // Button text only relabels retry, while a button id also makes it visible.
            retryButton.setText(args.getString(ARG_BUTTON));
        } else if (args.containsKey(ARG_BUTTON_ID)) {
            // Drops any text transformation the layout applies, so the label shows as written.
            retryButton.setTransformationMethod(null);
            retryButton.setText(args.getInt(ARG_BUTTON_ID));
            retryButton.setVisibility(View.VISIBLE);
        }
        if (!showCancelButton) {
            cancelButton.setVisibility(View.GONE);
        }
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry and OK both report a positive click; only cancel reports negative.
                if (mListener != null) {
                    mListener.onDialogPositiveClick(GeneralAlertDialog.this);
                }
                // The dialog may already be gone if the fragment was torn down.
                if (GeneralAlertDialog.this.getDialog() != null) {
                    GeneralAlertDialog.this.getDialog().dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDialogNegativeClick(GeneralAlertDialog.this);
                }
                if (GeneralAlertDialog.this.getDialog() != null) {
                    GeneralAlertDialog.this.getDialog().dismiss();
                }
                // Clears the shared retry flag so the next dialog does not inherit it.
                GeneralAlertDialog.setShowRetryButton(false);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDialogPositiveClick(GeneralAlertDialog.this);
                }
                if (GeneralAlertDialog.this.getDialog() != null) {
                    GeneralAlertDialog.this.getDialog().dismiss();
                }
                GeneralAlertDialog.setShowRetryButton(false);
            }
        });
        builder.setView(dialogView);
        Dialog dialog = builder.create();
        // Touching outside does not close it; only the buttons or back press can.
        dialog.setCanceledOnTouchOutside(false);
        // Reset right after building, so only this dialog sees the retry flag; the other static
        // flags are not reset here.
        setShowRetryButton(false);
        return dialog;
    }

    /**
     * Receives clicks on the dialog's buttons.
     * Each method passes the DialogFragment in case the receiver needs to query it.
     */
    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }
}
