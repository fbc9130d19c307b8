/*
 * Shows a blocking dialog saying the app cannot be used, either because it is out of date or
 * because the server cannot be reached, and ends the app process when the dialog is dismissed.
 * newInstance turns the mode into a message string id stored in the arguments; onCreateView reads
 * that id to choose the text and styling, and tapping the message runs the listener.
 */
package com.lanravo.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.LanravoConstants;

public class AppDisabledFragment extends OverlayDialogFragment {

    // Key for the string resource id of the dialog message
    public static final String TEXT = "TEXT";
    // OnClickListener for updating app
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The default action opens a web page for the game id kept in LanravoPreferences;
            // newInstance replaces it with the caller's listener.
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                            "http://games.example/game/" +
                                    LanravoPreferences.instance(
                                            AppDisabledFragment.this.getActivity()).getGameId())));
        }
    };

    /**
     * Generates new instance of AppDisabledFragment
     *
     * @param mode provided from {@link com.lanravo.util.LanravoConstants.AppDisabledMode}
     * @param aOnClickListener provided OnClickListener
     * @return the fragment instance
     */
    public static AppDisabledFragment newInstance(String mode, View.OnClickListener aOnClickListener) {
        // Any mode other than NO_NETWORK_MODE's name falls back to the out-of-date message; a null
        // mode throws here.
        int resourceId = R.string.skz_disabled_app_out_of_date;
        if (mode.equals(LanravoConstants.AppDisabledMode.NO_NETWORK_MODE.name())) {
            resourceId = R.string.skz_major_error_server_down;
        }
        final Bundle arguments = new Bundle();
        arguments.putInt(TEXT, resourceId);
        AppDisabledFragment fragment = new AppDisabledFragment();
        fragment.setArguments(arguments);
        // Only the message id goes into the arguments; the listener lives in a field, so an
        // instance built without this method keeps the default listener.
        fragment.setOnClickListener(aOnClickListener);
        return fragment;
    }

    @Override
    public View onCreateView(
            final LayoutInflater aInflater, final ViewGroup aContainer, final Bundle aSavedState) {
        super.onCreateView(aInflater, aContainer, aSavedState);
        // Outside taps must not close the dialog, since any dismissal ends the process.
        getDialog().setCanceledOnTouchOutside(false);
        View rootView = aInflater.inflate(R.layout.app_disabled_fragment, aContainer, false);

        final TextView dialogMessage = (TextView) rootView.findViewById(R.id.dialog_blocked_app_description);
        dialogMessage.setOnClickListener(mOnClickListener);

        if (getArguments() != null && getArguments().containsKey(TEXT)) {
            dialogMessage.setText(getArguments().getInt(TEXT));
        }

        // The server-down text hides the header view, while the out-of-date text gets 18sp at
        // normal weight instead.
        if (getArguments() != null && getArguments().getInt(TEXT) == R.string.skz_major_error_server_down) {
            rootView.findViewById(R.id.dialog_blocked_uh_oh).setVisibility(View.GONE);
        } else {
            dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            dialogMessage.setTypeface(null, Typeface.NORMAL);
        }

        return rootView;
    }

    /**
     * Kills the app process when the dialog is dismissed.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Ends the whole app process, so every way of dismissing this dialog exits the app.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Setter for OnClickListener
     *
     * @param aOnClickListener - provided OnClickListener
     */
    private void setOnClickListener(View.OnClickListener aOnClickListener) {
        mOnClickListener = aOnClickListener;
    }
}
