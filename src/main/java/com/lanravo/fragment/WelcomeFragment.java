package com.lanravo.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.base.BaseLanravoFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.SettingCell;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ContraUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/********************************************
 * 
 *         Purpose: This fragment is responsible for loading App Settings <br>
 * 
 */

public class WelcomeFragment extends BaseLanravoFragment {

    public static final String TAG = "WELCOME_ACTIVITY";
	private LanravoApi mLanravoApi;


	/**
	 * The container Id where the fragments are added
	 */
	public int mContainerId = -1;


	private LanravoPreferences prefGlobal;

	/**
	 * Counts the startup requests still outstanding: settings and MoPub ad units. Each success
	 * decrements it, and whichever reply brings it to zero loads the FTUE (onResume does, if it came
	 * while paused), so it must start at the number of requests.
	 */
	private int proceedCounter = 2;

	private FragmentActivity mActivity;

	/**
	 * Reads userCreated from the arguments here because onCreateView uses it to choose between
	 * creating a user and loading the FTUE.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		if( mActivity == null ) {
			mActivity = getActivity();
		}
		mLanravoApi = LanravoApplicationDelegate.getApiClient().api();
		prefGlobal = LanravoPreferences.instance( getActivity() );

		//check if user was created
		if( getArguments() != null ) {
			userCreated = getArguments().getBoolean( IS_USER_CREATED, false );
		}
	}

	private boolean userCreated = false;

	/**
	 * Passing true skips user creation so onCreateView goes straight to the FTUE.
	 */
	public static WelcomeFragment newInstance(boolean userCreated) {
		Bundle args = new Bundle();
		WelcomeFragment fragment = new WelcomeFragment();
		args.putBoolean(IS_USER_CREATED, userCreated);
		fragment.setArguments( args );
		return fragment;
	}

	public static final String IS_USER_CREATED = "IS_USER_CREATED";


    @Override
	public View onCreateView( LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState ) {
		super.onCreateView( aInflater, aContainer, aSavedState );

		final View result = aInflater.inflate(
				R.layout.welcome_fragment, aContainer, false );

		// Captured so loadFTUE can replace the content of this same container. aContainer must be
		// non-null.
		this.mContainerId = aContainer.getId();

		//Setup background by gradient
		setupBackgroundByGradient(result);

		// Only without a user is creation and login requested; its success then starts the
		// settings and MoPub requests.
		if( !userCreated ) {
			ApiClient client = LanravoApplicationDelegate.getApiClient();
			client.createUserAndLogIn( mCompletionCallback(mActivity), mActivity );
		} else {
			loadFTUE();
		}

		return result;
	}

	/**
	 * Returns false and leaves the background as inflated when no "backgroundViewGradient"
	 * gradient is defined.
	 */
	private boolean setupBackgroundByGradient(View view) {
		int[] gradient = ReactStyleManagerModule.getGradientsByKey("backgroundViewGradient");
		if(gradient == null)
			return false;

		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				gradient);

		view.setBackgroundDrawable(gd);

		ContraUtils.log(this.TAG,"d", "Succesfully setup layout by gradient");
		return true;
	}

	// callback performed after user creation and log in have been performed
	private LanravoCallback mCompletionCallback(final FragmentActivity activity) {
		return new LanravoCallback( activity ) {

			//subsequently hits the settings callback
			@Override
			public void success( Object aData ) {
				// The reply can arrive after the activity is finishing; nothing is cleared or
				// requested then.
				if( activity == null || activity.isFinishing() )
					return;

				final LanravoDBHelper lanravoDBHelper = LanravoDBHelper.getInstance( activity );
				// The database is cleared before the new user's settings are fetched.
				lanravoDBHelper.clearDBOnExists();

				//Now we load settings and MoPub ad units from server
				mLanravoApi.getSettings( mSettingCallback );
				mLanravoApi.getMoPubUnits(mMopubCallback);
			}

			@Override
			public void failure( LanravoError networkError ) {
				networkError.printStackTrace();

                // Only Retrofit errors show a dialog. The empty message matches neither named
                // request, so a positive click reaches the retry branch.
                if( networkError instanceof RetrofitError) {
                    showErrorDialog("", networkError);
                }
			}
		};
	}

	private final Callback<SettingCell[]> mSettingCallback = new Callback<SettingCell[]>() {

		@Override
		public void success( SettingCell[] aSettings, Response aResponse ) {
			prefGlobal.updateSettings( aSettings );
			// Runs only for the later of the two replies, and only while resumed; else onResume
			// loads it.
			if( --proceedCounter <= 0 && isResumed() )
				// load the first fragment of FTUE
				loadFTUE();
		}

		@Override
		public void failure( RetrofitError error ) {

            showErrorDialog("Error getting Game Settings", null);

		}
	};

	private final LanravoCallback<MoPubAdUnits[]> mMopubCallback = new LanravoCallback<MoPubAdUnits[]>( mActivity ) {

		@Override
		public void success( MoPubAdUnits[] aMoPubUnits ) {
			prefGlobal.updateMopubAdUnits(aMoPubUnits);
			if( --proceedCounter <= 0 && isResumed() )
				// load the first fragment of FTUE
				loadFTUE();
		}

		@Override
		public void failure(LanravoError lanravoError) {
			showErrorDialog("Error getting MoPub settings", null);
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// in case if we returned back from background to this fragment AFTER we
		// got data from server,
		// we should run next initialization procedure
		if( proceedCounter <= 0 )
			loadFTUE();
	}

	@Override
	public void onPause() {
		super.onPause();
		// While paused the replies are still counted, but neither callback loads the FTUE.
	}

	/**
	 * Posted to the UI thread because network callbacks may call it. Push registration runs before
	 * FTUEFragment replaces this fragment, and the transaction is kept on the back stack as
	 * "welcome".
	 */
	private void loadFTUE() {
		getActivity().runOnUiThread( new Runnable() {

			@Override
			public void run() {
				PushRegistrationService.register( getActivity() );
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace( mContainerId, new FTUEFragment(), "SKZ_FTUE_FRAGMENT" )
						.addToBackStack( "welcome" )
						.commit();

			}
		} );

	}


    /**
     * On a positive click the request named by errorMessage is repeated. errorMessage must be
     * non-null because equals is called on it.
     */
    private void showErrorDialog(final String errorMessage, final LanravoError error) {

        GeneralAlertDialog.NoticeDialogListener dialogListener = new GeneralAlertDialog.NoticeDialogListener() {

            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                if (errorMessage.equals("Error getting MoPub settings")) {
                    dialog.dismiss();
                    mLanravoApi.getMoPubUnits( mMopubCallback );
                } else if (errorMessage.equals("Error getting Game Settings")) {
                    dialog.dismiss();
                    mLanravoApi.getSettings(mSettingCallback);
                } else if ( error instanceof RetrofitError ) {
                    // Whatever the error kind, the positive click dismisses and retries.
                    dialog.dismiss();
                    // retry the user creation that failed
                    if (!userCreated) {
                        ApiClient client = LanravoApplicationDelegate.getApiClient();
                        client.createUserAndLogIn( mCompletionCallback(mActivity), mActivity );
                    }
                }
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
                dialog.dismiss();
            }
        };

        final GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(null,
                GeneralAlertDialogType.HTTP_CONNECTION_ERROR, dialogListener);

        GeneralAlertDialog.setShowCancelButton(false);
        dialog.show(mActivity.getSupportFragmentManager());

    }
}
