/*
 * Lets the signed-in user replace their avatar with an image from the device library and change
 * their username, then either closes or launches a first match. onAttach loads the stored user and
 * API clients, and onCreateView inflates the layout passed in the arguments and wires the
 * listeners. The Next button picks the path. A picked bitmap is written to a JPEG and uploaded,
 * then the username is patched if it differs. The flow then fetches tournament categories to start
 * the cheapest "Z" tournament in HomeActivity, or calls completeFlow to notify the target
 * fragment. mUser, mBitmap, mOrientation and minCostTournament are shared between these
 * asynchronous callbacks.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.RequiresApi;
import android.support.media.ExifInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanravo.R;
import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.Tournament;
import com.lanravo.model.TournamentCategory;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;
import com.lanravo.widget.FontEditText;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Fragment for selecting an avatar photo and username
 */
public class PickAvatarFragment extends OverlayDialogFragment {

    /**
     * Argument keys written by newInstance and read back in onCreateView, setupBackgroundView and
     * onActivityCreated.
     */
    private static final String ARG_LAYOUT_ID = ".layoutID";
    private static final String ARG_BG_ID = ".backgroundID";
    private static final String ARG_FULLSCREEN = ".fullscreen";
    private static final String TAG = "PICK_AVATAR_FRAGMENT";
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int SELECT_PICTURE = 1;
    private ImageView mAvatar;
    /**
     * Stays null until a picked image finishes loading; the Next button treats a non-null value as
     * the signal to upload before anything else.
     */
    private Bitmap mBitmap;
    /**
     * Loaded from preferences in onAttach and replaced by the server's copy in getUserCallback and
     * getUpdateUserCallback; hasUpdatedUsername compares the text field against it.
     */
    private User mUser;
    private LanravoPreferences lanravoPrefs;
    private LanravoUserPreferences mPrefs;
    private UserApi mUserApi;
    private LanravoApi lanravoApi;
    private FontEditText mUsername;
    private String requestTransactionId = UUID.randomUUID().toString();
    /**
     * Set by the tournament category callback and serialized by joinMatch into the HomeActivity
     * intent.
     */
    private Tournament minCostTournament;
    /**
     * Looked up only when the username field is clicked or changes focus, so the back-key and
     * done-action handlers do nothing until one of those has run.
     */
    private View mFooter;
    /**
     * Assigned only when the target fragment implements PickAvatarListener; otherwise completion
     * is never reported to a caller.
     */
    private PickAvatarListener mListener;
    /**
     * EXIF orientation of the last picked image; the field's default of 0 matches no case in
     * rotate, so the bitmap is left as loaded.
     */
    private int mOrientation;
    /**
     * Read by setupBackgroundView during onCreateView, so it must be set before the view is
     * created to affect the background.
     */
    private boolean mStartGameOnFinish = false;
    private AccountAuthController mAuthController;

    /**
     * The flag also decides, at each point where the flow ends, whether beginFTUEMatch or
     * completeFlow runs.
     */
    public void setStartGameOnFinish(boolean startGameOnFinish) {
        mStartGameOnFinish = startGameOnFinish;
    }

    /**
     * Arguments go into a Bundle so the layout, background and fullscreen choice survive the
     * fragment being recreated by the system.
     */
    public static PickAvatarFragment newInstance(@LayoutRes int aLayoutID, @DrawableRes int aBackgroundID, boolean aFullscreen) {
        PickAvatarFragment frag = new PickAvatarFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, aLayoutID);
        args.putInt(ARG_BG_ID, aBackgroundID);
        args.putBoolean(ARG_FULLSCREEN, aFullscreen);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizing keeps the username field visible above the keyboard; onDestroy switches the
        // window to ADJUST_NOTHING again.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mAuthController = AccountAuthController.getInstance(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Done in onAttach so mUser and the API clients exist before onCreateView reads them.
        assignLanravoUserFields(context);
    }

    private void assignLanravoUserFields(Context context) {
        lanravoPrefs = LanravoPreferences.instance(context);
        mPrefs = LanravoUserPreferences.instance(context);
        mUser = mPrefs.getUser();
        mUserApi = LanravoApplicationDelegate.getApiClient().user();
        lanravoApi = LanravoApplicationDelegate.getApiClient().api();
        if (getTargetFragment() instanceof PickAvatarListener) {
            mListener = (PickAvatarListener) getTargetFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        super.onCreateView(aInflater, aContainer, aSavedState);
        // The layout resource is whatever newInstance received; only fragment_pick_avatar gets the
        // themed colors and fonts below.
        int layoutID = getArguments().getInt(ARG_LAYOUT_ID);
        View rootView = aInflater.inflate(layoutID, aContainer, false);
        setupBackgroundView(rootView);
        // Must run before the keyboard listeners and theme setup, because both use mUsername,
        // which is assigned here.
        setupViewContent(rootView);
        setUsernameKeyboardListeners();
        setOnClickListeners(rootView);
        if (layoutID == R.layout.fragment_pick_avatar) {
            setupPickAvatarTheme(rootView);
        }
        return rootView;
    }

    private void setupBackgroundView(View rootView) {
        ImageView bg = (ImageView) byId(rootView, R.id.skz_pick_avatar_bg);
        // Outside the game flow the background drawable is loaded scaled to the view; in the game
        // flow the container goes transparent and the image is hidden.
        if (!mStartGameOnFinish) {
            int bgID = getArguments().getInt(ARG_BG_ID);
            Picasso.get().load(bgID).fit().into(bg);
        } else {
            ScrollView container = (ScrollView) byId(rootView, R.id.contents_container);
            container.setBackground(null);
            container.setVerticalScrollBarEnabled(false);
            // Returning true consumes every touch, so the scroll view cannot be scrolled in this
            // mode.
            container.setOnTouchListener((v, event) -> true);
            bg.setVisibility(View.INVISIBLE);
        }
    }

    private void setupViewContent(View rootView) {
        // setup current avatar and username
        mAvatar = (ImageView) byId(rootView, R.id.skz_avatar);
        mUsername = (FontEditText) byId(rootView, R.id.username_field);
        // Picasso loads the current avatar asynchronously; the text field is filled right away
        // from the stored user.
        Picasso.get().load(mUser.getAvatarUrl()).into(mAvatar);
        mUsername.setText(mUser.getUsername());
    }

    private void setUsernameKeyboardListeners() {
        // Clicking the field hides the footer so the keyboard has room, and records an analytics
        // event.
        mUsername.setOnClickListener(v -> {
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("PROFILE_CHANGE_USERNAME");
            mFooter = v.getRootView().findViewById(R.id.skz_fragment_ftue_intro_footer);
            if (mFooter != null) {
                mFooter.setVisibility(View.GONE);
            }
        });
        // Gaining focus hides the footer and losing it shows the footer again, both only once the
        // footer has been found.
        mUsername.setOnFocusChangeListener((v, hasFocus) -> {
            mFooter = v.getRootView().findViewById(R.id.skz_fragment_ftue_intro_footer);
            if (hasFocus) {
                if (mFooter != null) {
                    mFooter.setVisibility(View.GONE);
                }
            } else {
                if (mFooter != null) {
                    mFooter.setVisibility(View.VISIBLE);
                }
            }
        });
        // The back key while typing brings the footer back even if the field keeps focus.
        mUsername.setKeyImeChangeListener((keyCode, event) -> {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (mFooter != null) {
                    mFooter.setVisibility(View.VISIBLE);
                }
            }
        });
        mUsername.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (mFooter != null) {
                    mFooter.setVisibility(View.VISIBLE);
                }
            }
            // Returning false lets the default editor handling continue after the footer is shown.
            return false;
        });
        // When the server disallows a username change, the edit icon is removed and the field is
        // disabled, so hasUpdatedUsername stays false unless the text was changed elsewhere.
        if (!mUser.getCanUpdateUsername()) {
            mUsername.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mUsername.setEnabled(false);
        }
    }

    private void setOnClickListeners(View rootView) {
        // Opens a system chooser for any image type; the chosen Uri comes back through
        // onActivityResult with SELECT_PICTURE.
        byIdWithClick(rootView, R.id.skz_avatar_choose, v -> {
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("PROFILE_SELECT_FROM_LIBRARY");
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
        });

        // Checks in priority order. A picked image is uploaded first, and any username change is
        // handled from the upload callback. A changed name must be 2 to 26 characters inclusive,
        // so "ab" passes and 27 characters are rejected. Then comes the skip-FTUE preference, then
        // the game or completeFlow.
        byIdWithClick(rootView, R.id.skz_btn_next, v -> {
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("PROFILE_EDIT_INFO_SUBMIT");
            // Upload photo if we have a photo to upload
            if (mBitmap != null) {
                uploadAvatar();
            } else if (hasUpdatedUsername()) {
                // Else check to see if we've updated the username
                if (mUsername.getText().toString().length() > 26) {
                    GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_username_length_exceed_limit, false, true);
                    dialog.show(getFragmentManager());
                } else if (mUsername.getText().toString().length() < 2) {
                    GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_username_length_too_short, false, true);
                    dialog.show(getFragmentManager());
                } else {
                    updateUsername();
                }
            } else if ("YES".equalsIgnoreCase(lanravoPrefs.getSkipFTUE())) {
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                getActivity().finish();
                getActivity().startActivity(intent);
            } else {
                if (mStartGameOnFinish) {
                    beginFTUEMatch();
                } else {
                    completeFlow();
                }
            }
        });
    }

    private void setupPickAvatarTheme(View result) {
        FontTextView changeLabel = (FontTextView) byId(result, R.id.you_can_always_change);
        FontTextView pickNameAndAvatar = (FontTextView) byId(result, R.id.skz_pick_name_and_avatar);
        Button nextButton = (Button) byId(result, R.id.skz_btn_next);
        LinearLayout modal = (LinearLayout) byId(result, R.id.skz_ftue_modal_bg);
        FrameLayout container = (FrameLayout) byId(result, R.id.container);
        // The outer container goes transparent so the modal's theme color is what shows behind the
        // content.
        container.setBackgroundColor(Color.TRANSPARENT);
        modal.setBackgroundColor(ThemeStyleManager.getViewSecondaryColor());
        pickNameAndAvatar.setTextColor(ThemeStyleManager.getTextColorSecondary());
        mUsername.setTextColor(ThemeStyleManager.getTextColorSecondary());
        nextButton.setTextColor(ThemeStyleManager.getTextColorPrimary());
        mUsername.setTypeface(ThemeStyleManager.getFontSecondary(getContext()));
        nextButton.setTypeface(ThemeStyleManager.getFontSecondary(getContext()));
        changeLabel.setTypeface(ThemeStyleManager.getFontPrimary(getContext()));
        pickNameAndAvatar.setTypeface(ThemeStyleManager.getFontPrimary(getContext()));
        ImageView mArrowImage = result.findViewById(R.id.arrow_ftue);
        // The arrow gets a bounce animation from R.anim.bounce.
        mArrowImage.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bounce));
    }

    /**
     * Any difference counts, including added or removed whitespace, because the raw field text is
     * compared with the stored username.
     */
    private boolean hasUpdatedUsername() {
        return !mUser.getUsername().equals(mUsername.getText().toString());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fullscreen mode uses the base class's fullscreen handling; otherwise the host activity's
        // title is set to the edit-profile string.
        if (getArguments().getBoolean(ARG_FULLSCREEN)) {
            setFullscreen(true);
        } else {
            getActivity().setTitle(R.string.skz_profile_edit_title);
            ContraUtils.log(getClass().getSimpleName(), "d", String.format("Title: %s", getActivity().getTitle()));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and a missing data Intent are ignored, leaving any earlier selection
        // in place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                // The orientation is read before the image load starts, so rotate can use it once
                // onBitmapLoaded fires.
                determineOrientation(uri);
                // The Target is kept in a field because Picasso holds targets only by weak
                // reference, and a local object could be collected before the bitmap arrives.
                Picasso.get().load(uri).into(mAvatarTarget);
            }
        }
    }

    // Receives the picked image, rotates it according to its EXIF orientation and shows it
    private Target mAvatarTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap aBitmap, Picasso.LoadedFrom from) {
            // Closes the progress dialog that onPrepareLoad opened.
            ProgressModalDialog.dismiss(getFragmentManager());
            // The rotated copy is both displayed and kept in mBitmap, so the upload sends the
            // upright image.
            mBitmap = rotate(aBitmap);
            mAvatar.setImageBitmap(mBitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            ProgressModalDialog.dismiss(getFragmentManager());
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            ProgressModalDialog.show(getFragmentManager());
        }
    };

    private void uploadAvatar() {
        try {
            // The JPEG is written before the progress dialog opens, so an IOException from the
            // file skips the network call and goes to the error alert.
            TypedFile imageTypedFile = new TypedFile("image/jpeg", writeBitmapToFile(mBitmap));
            ProgressModalDialog.show(getFragmentManager());
            // The progress dialog stays open until one of the chained callbacks dismisses it.
            mUserApi.setAvatar(mUser.getId(), imageTypedFile, getAvatarCallback());
        } catch (IOException e) {
            ContraUtils.log(getClass().getSimpleName(), "e", e, "Failed to upload avatar!");
            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_update_avatar_error, false, true);
            dialog.show(getFragmentManager());
            ProgressModalDialog.dismiss(getFragmentManager());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void determineOrientation(Uri uri) {
        try {
            // A null stream skips reading, leaving mOrientation at the value from the previous
            // image.
            InputStream inputStream = getContext().getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                try {
                    ExifInterface exif = new ExifInterface(inputStream);
                    // A missing orientation tag defaults to ORIENTATION_NORMAL, which rotate
                    // leaves unchanged.
                    mOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                } finally {
                    // The finally block closes the stream even if parsing the EXIF data throws.
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            ContraUtils.log(getClass().getSimpleName(), "e", e, "Failed to get photo orientation!");
            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_update_avatar_error, false, true);
            dialog.show(getFragmentManager());
        }
    }

    private Bitmap rotate(Bitmap bitmap) {
        // Only the three pure rotations are handled; normal, mirrored and transposed orientations
        // return the bitmap unchanged. For example, a 400x300 image tagged ROTATE_90 comes back as
        // 300x400.
        switch (mOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                ContraUtils.log(TAG, "d", "EXIF: rotating 90");
                bitmap = rotateImage(bitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                ContraUtils.log(TAG, "d", "EXIF: rotating 180");
                bitmap = rotateImage(bitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                ContraUtils.log(TAG, "d", "EXIF: rotating 270");
                bitmap = rotateImage(bitmap, 270);
                break;
        }
        return bitmap;
    }

    /**
     * Attempts to rotate an {@code Bitmap} to be upright for the ImageView
     * @param angle The number of degrees image should be rotated
     */
    private Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        // The matrix holds a rotation about the origin; createBitmap shifts the result back into
        // view and applies filtering because the last argument is true.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    private File writeBitmapToFile(Bitmap aBitmap) throws IOException {
        // A fixed name in the app's external Pictures folder, so each upload overwrites the
        // previous file.
        File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "avatar.jpg");
        //noinspection ResultOfMethodCallIgnored
        file.mkdirs();
        file.delete();
        FileOutputStream out = new FileOutputStream(file);
        // JPEG quality 75 trades some detail for a smaller upload.
        aBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
        out.flush();
        out.close();
        return file;
    }

    private Callback<User> getAvatarCallback() {
        // On success there are three paths. A changed username chains into updateUsername. In the
        // game flow beginFTUEMatch runs. Otherwise the user is re-fetched and the flow completes
        // at once, while getUserCallback later dismisses the progress dialog.
        return new LanravoCallback<User>(getActivity()) {
            @Override
            public void success(User aUser) {
                if (hasUpdatedUsername()) {
                    updateUsername();
                } else if (mStartGameOnFinish) {
                    beginFTUEMatch();
                } else {
                    mUserApi.getUser(mUser.getId(), getUserCallback());
                    completeFlow();
                    // Tells the React module to reload the user, even though the re-fetch
                    // requested just above may not have finished yet.
                    LanravoModule.updateUser();
                }
            }

            @Override
            public void failure(LanravoError error) {
                // The upload error alert is shown and the progress dialog opened by uploadAvatar
                // is closed.
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_update_avatar_error, false, true);
                dialog.show(getFragmentManager());
                ProgressModalDialog.dismiss(getFragmentManager());
            }
        };
    }

    private Callback<User> getUserCallback() {
        // The FragmentManager is captured when the callback is built, so the response handler does
        // not call getFragmentManager itself.
        FragmentManager fragmentManager = getFragmentManager();
        return new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // The server's copy replaces both the in-memory user and the stored preferences.
                mUser = user;
                mPrefs.updateUser(user);
                ProgressModalDialog.dismiss(fragmentManager);
            }

            @Override
            public void failure(RetrofitError error) {
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_error_updating_user_information, false, true);
                dialog.show(fragmentManager);
                ContraUtils.log(getClass().getSimpleName(), "e", "Failed to update user information after changing avatar");
                ProgressModalDialog.dismiss(fragmentManager);
            }
        };
    }

    private void updateUsername() {
        // The permission is checked again here because this is also reached from the avatar upload
        // callback.
        if (mUser.getCanUpdateUsername()) {
            UserApi.UserPatch patch = new UserApi.UserPatch();
            patch.username = mUsername.getText().toString();
            mUserApi.updateUser(mUser.getId(), patch, getUpdateUserCallback());
            // The progress dialog opens after the request is queued and is closed in
            // getUpdateUserCallback.
            ProgressModalDialog.show(getFragmentManager());
        } else {
            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_username_can_change_once, false, true);
            dialog.show(getFragmentManager());
        }
    }

    private Callback<User> getUpdateUserCallback() {
        // Captured before the request because mUser is replaced on success, and the old name is
        // still needed to rename the stored account.
        FragmentActivity activity = getActivity();
        FragmentManager fragmentManager = getFragmentManager();
        String oldUsername = mUser.getUsername();
        return new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // The auth controller renames its saved account from the old username to the one
                // the server returned.
                mAuthController.updateUserName(oldUsername, user.getUsername());
                mUser = user;
                mPrefs.updateUser(user);
                // The game path leaves the progress dialog open; beginFTUEMatch shows it again,
                // and the category callback or joinMatch closes it.
                if (mStartGameOnFinish) {
                    beginFTUEMatch();
                } else {
                    // Chat is disconnected before the React module reloads the user.
                    LanravoModule.disconnectChat();
                    ProgressModalDialog.dismiss(fragmentManager);
                    LanravoModule.updateUser();
                    completeFlow();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The failure shows the username-already-exists message; the button flags are set
                // statically on GeneralAlertDialog before the dialog is shown.
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(getString(R.string.skz_username_already_exists));
                GeneralAlertDialog.setShowCancelButton(false);
                GeneralAlertDialog.setShowOkButton(true);
                dialog.show(activity.getSupportFragmentManager());
                ProgressModalDialog.dismiss(fragmentManager);
            }
        };
    }

    private void beginFTUEMatch() {
        // The progress dialog stays up until joinMatch, or the category callback's no-match or
        // failure branch, dismisses it.
        ProgressModalDialog.show(getFragmentManager());
        lanravoApi.getTournamentCategories(getTournamentCategoryCallback());
    }

    private Callback<TournamentCategory[]> getTournamentCategoryCallback() {
        FragmentActivity activity = getActivity();
        FragmentManager fragmentManager = getFragmentManager();
        return new Callback<TournamentCategory[]>() {
            @Override
            public void success(TournamentCategory[] tournamentCategories, Response response) {
                // pick the Z tournament with the lowest Z fee
                int minEntranceFee = Integer.MAX_VALUE;
                for (TournamentCategory category : tournamentCategories) {
                    if (category.getType().equalsIgnoreCase("Z")) {
                        // The strict less-than keeps the first of equally cheap tournaments; with
                        // fees 5, 0, 0 the first 0-fee tournament is chosen.
                        for (Tournament tournament : category.getTournaments()) {
                            if (tournament.getZFee() < minEntranceFee) {
                                minEntranceFee = tournament.getZFee();
                                minCostTournament = tournament;
                            }
                        }
                    }
                }

                // When no "Z" tournament was found, the flow completes normally instead of
                // starting a match.
                if (minCostTournament != null) {
                    joinMatch();
                } else {
                    // no suitable tournament, so just finish the flow
                    ProgressModalDialog.dismiss(fragmentManager);
                    ContraUtils.log(getClass().getSimpleName(), "e", "Can't get Practice tournament!!!");
                    completeFlow();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ProgressModalDialog.dismiss(fragmentManager);
                // Positive retries the request with a fresh callback from the application's API
                // client; negative ends the flow without a match.
                GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog) {
                        LanravoApplicationDelegate
                                .getApiClient()
                                .api()
                                .getTournamentCategories(getTournamentCategoryCallback());
                    }

                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {
                        completeFlow();
                    }
                };
                ContraUtils.log(getClass().getSimpleName(), "e", error.getMessage() + " " + error.getMessage());
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(error.getMessage());
                GeneralAlertDialog.setListener(listener);
                // The alert shows the Retrofit error message and uses the listener set statically
                // just above.
                dialog.show(activity.getSupportFragmentManager());
            }
        };
    }

    private void joinMatch() {
        // The fragment may be detached by the time the category response arrives, in which case
        // nothing is launched.
        if (getActivity() == null) {
            return;
        }
        ProgressModalDialog.dismiss(getFragmentManager());
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.putExtra("BEGIN_FTUE_MATCH", true);
        // The chosen tournament travels to HomeActivity as JSON from Lanravo.GSON, together with
        // the BEGIN_FTUE_MATCH flag.
        intent.putExtra("FTUE_TOURNAMENT", Lanravo.GSON.toJson(minCostTournament));
        startActivity(intent);
        // Only a WelcomeActivity host is finished; any other host stays underneath HomeActivity.
        if (getActivity() instanceof WelcomeActivity) {
            getActivity().finish();
        }
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void completeFlow() {
        // Only a fullscreen instance dismisses itself; otherwise the host keeps showing it after
        // completion.
        if (isFullscreen()) {
            dismiss();
        }
        if (mListener != null) {
            // The listener receives mUser, which holds the server's latest copy if an update
            // response has already arrived.
            mListener.onPickComplete(mUser);
        }
        LanravoModule.pushPlayerProfileOTA();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the window's keyboard handling set in onCreate.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * Implemented by the target fragment to learn when the user has finished and to receive the
     * updated user.
     */
    interface PickAvatarListener {
        void onPickComplete(User updatedUser);
    }
}
