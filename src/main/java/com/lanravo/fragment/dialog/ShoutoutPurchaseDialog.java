/*
 * Asks the user to confirm buying a shoutout, then sends the purchase request. newInstance stores
 * the Shoutout in the arguments. onAttach gets the user API and the stored current user, and keeps
 * the target fragment as a listener when it implements ShoutoutListener. onCreateDialog reads the
 * shoutout and builds the title from its text and the message from its price. Cancel only records
 * a tracking event. Confirm records an event and calls purchaseShoutout, whose success hands the
 * returned Shoutout to the listener. A caller that wants the result must set the target fragment
 * before the dialog attaches.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.model.Shoutout;
import com.lanravo.model.User;
import com.lanravo.shoutout.ShoutoutListener;
import com.lanravo.storage.LanravoUserPreferences;

import retrofit.Callback;
import retrofit.LanravoError;

/**
 * Presents user with a dialog to confirm shoutout purchase
 */
public class ShoutoutPurchaseDialog extends DialogFragment {

    public static final String SHOUTOUT_PURCHASE_DIALOG_KEY = "shoutout_purchase_dialog";

    private static final String ARG_SHOUTOUT = ".shoutout";

    private Shoutout mShoutout;
    private UserApi mUserApi;
    private User mUser;

    private ShoutoutListener mListener;

    public static ShoutoutPurchaseDialog newInstance(Shoutout aShoutout) {
        ShoutoutPurchaseDialog fragment = new ShoutoutPurchaseDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // The Bundle is the same object that was just attached, so putting the shoutout in after
        // setArguments still reaches the fragment.
        args.putParcelable(ARG_SHOUTOUT, aShoutout);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both are fetched at attach time so they exist by the time the positive button can be
        // tapped.
        mUserApi = LanravoApplicationDelegate.getApiClient().user();
        mUser = LanravoUserPreferences.instance(activity).getUser();

        // Store a reference to our fragment listener if the triggering Fragment implements ShoutoutListener
        if (getTargetFragment() instanceof ShoutoutListener) {
            // Only kept when the target fragment implements ShoutoutListener; otherwise mListener
            // stays null and success results are not passed on.
            mListener = (ShoutoutListener) getTargetFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mShoutout is only set once the dialog is built, so the click handlers below depend on
        // this having run.
        mShoutout = getArguments().getParcelable(ARG_SHOUTOUT);
        String title = getString(R.string.skz_shoutout_purchase_title, mShoutout.getText());
        String message = getString(R.string.skz_shoutout_purchase_prompt, mShoutout.getPrice());

        return new AlertDialog.Builder(getActivity())
                              .setTitle(title)
                              .setMessage(message)
                              .setNegativeButton(R.string.skz_sign_in_forgot_cancel, new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialogInterface, int i) {
                                      // Cancel sends no API request; the AlertDialog closes itself
                                      // after any button click.
                                      LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("PROFILE_PURCHASE_SHOUTOUT_CANCEL");
                                  }
                              })
                              .setPositiveButton(R.string.skz_shoutout_purchase, new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                      LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("PROFILE_PURCHASE_SHOUTOUT_FINISH");

                                      // Uses the user cached at attach time and the shoutout's id,
                                      // with a request body from Shoutout.createBuyShoutOut(). The
                                      // dialog is already closing, so the callback may run after
                                      // it is gone.
                                      mUserApi.purchaseShoutout(mUser.getId(), mShoutout.getId(), Shoutout.createBuyShoutOut(), getPurchaseCallback());
                                  }
                              }).create();
    }

    /**
     * Callback for completing the purchase of the Shoutout
     * @return callback to handle API response
     */
    private Callback<Shoutout> getPurchaseCallback() {
        // The LanravoCallback is built with the activity current when the purchase starts.
        return new LanravoCallback<Shoutout>(getActivity()) {
            @Override
            public void success(Shoutout shoutout) {
                if (mListener != null) {
                    mListener.onShoutoutPicked(shoutout);
                }
            }

            @Override
            public void failure(LanravoError error) {
            }
        };
    }
}
