/*
 * Drives the first-run intro screen. When the view is created, a returning user is sent straight
 * to HomeActivity. A user who hasn't seen the intro gets a slide fragment, and a full-screen video
 * interstitial is requested. The 3-second load timeout, the ad's failure callback and onResume
 * after a pause all lead to launchSlideFragment, which waits another 3 seconds and then starts the
 * slideshow and a progress countdown that ends on the home screen. When the ad shows, the fragment
 * listens to activity lifecycle callbacks and lays a themed copy of its own layout over the video
 * player. The timers and callbacks check mState, didSignIn and didPause before acting, and
 * mLoadAdTimerTask is locked on the fragment because a Timer thread also touches it.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.User;
import com.lanravo.mopub.mobileads.AdProviderMoPub;
import com.lanravo.mopub.mobileads.BaseVideoPlayerActivity;
import com.lanravo.mopub.mobileads.FTUEInterstitialDelegate;
import com.lanravo.mopub.mobileads.MoPubErrorCode;
import com.lanravo.mopub.mobileads.MoPubInterstitial;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The new first time user experience is this fragment. It checks to see if
 * the intro has been viewed. If it has not, it displays a full screen ad on launch. if
 * the ad fails to load for any reason, it kicks off the FTUESlideFragment
 */
public class FTUEFragment extends Fragment
        implements PickAvatarFragment.PickAvatarListener, Application.ActivityLifecycleCallbacks,
        SignInFragment.OnViewDestroyListener {
    private static String otaBasePackageURL = "";
    private static String customThemeURL = "";

    /**
     * The intro starts in INITIALIZED. launchSlideFragment moves it to SHOWING_SLIDES, a ready
     * interstitial to SHOWING_VIDEO, launchAvatarScreen to EDITING_AVATAR, and launchSignIn to
     * SIGN_IN_EXISTING.
     */
    enum FTUEState {
        INITIALIZED, SHOWING_SLIDES, SHOWING_VIDEO, EDITING_AVATAR, SIGN_IN_EXISTING
    }

    /**
     * Read by the ad failure callback, the slide countdown's onFinish, onResume and
     * onActivityStopped to decide whether they still apply.
     */
    private FTUEState mState = FTUEState.INITIALIZED;
    private LanravoUserPreferences mPrefs;
    private LanravoPreferences globalPref;
    /**
     * Non-null only while an ad request is pending. The loaded callback, the failed callback, the
     * timeout and doPause each clear it under the fragment's lock, and whichever gets there first
     * decides the outcome.
     */
    private TimerTask mLoadAdTimerTask;
    /**
     * Milliseconds to wait for the interstitial before falling back to the slides.
     */
    private final long LOAD_AD_TIMEOUT = 3000;
    private FTUESlideFragment mSlideFragment;
    // Unit key for phone in landscape
    private final String PHONE_LANDSCAPE_AD_UNIT_KEY = "AndroidPhone_landscape";
    // Unit key for phone in portrait
    private final String PHONE_PORTRAIT_AD_UNIT_KEY = "AndroidPhone_portrait";
    // Unit key for tablet in landscape
    private final String TABLET_LANDSCAPE_AD_UNIT_KEY = "AndroidTablet_landscape";
    // Unit key for tablet in portrait
    private final String androidTabletPortrait = "AndroidTablet_portrait";
    // Set when the ad load starts
    private long mStartLoadTime;
    private ProgressBar mProgressBar;
    /**
     * The countdown that drives the progress bar. doPause cancels it and clears it.
     */
    private CountDownTimer mProgressBarTimer;
    /**
     * Set by doPause so that onResume knows the slides were interrupted and must be restarted.
     */
    private boolean didPause;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    // Set when the activity was started to sign in an existing user
    private boolean mSignInExisting;
    /**
     * Pending task that leaves the video once its configured length has passed. The overlay's
     * sign-in button cancels it.
     */
    private TimerTask mVideoTimer;
    /**
     * Read before launchSlideFragment is called from the timeout and no-ad paths.
     */
    private boolean slideFragmentLoaded;
    /**
     * A single main-thread handler, so that doPause can drop a pending delayed slide start with
     * removeCallbacksAndMessages(null).
     */
    private final Handler mSlideStartHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by both sign-in buttons. Delayed runnables and countdowns check it so they don't
     * navigate home while the user is signing in.
     */
    private boolean didSignIn = false;
    Button mSignIn;
    Button mBack;

    /**
     * Callback from the SignInFragment registered in launchSignIn. It stops if the host activity
     * is gone or WelcomeActivity reports that its onDestroy ran, because a fragment transaction
     * can't be committed there. Otherwise it clears didSignIn and rebuilds and restarts the
     * slides.
     */
    @Override
    public void onViewDestroyListener() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        if (activity instanceof WelcomeActivity && ((WelcomeActivity) activity).isOnDestroyCalled()){
            return;
        }
        didSignIn = false;
        setupSlideFragment();
        launchSlideFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // user and global preferences
        mPrefs = LanravoUserPreferences.instance(getActivity());
        globalPref = LanravoPreferences.instance(getActivity());
        // Stops the keyboard from resizing the intro layout. onDestroy puts ADJUST_PAN back.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mLayoutInflater = inflater;
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.skz_fragment_ftue_intro, container, false);
        // The overlay's sign-in button starts WelcomeActivity with this extra. It makes
        // setupInterstitialDelegate skip the ad and makes onViewCreated open sign-in.
        mSignInExisting = getActivity().getIntent().hasExtra("lanravo.sign_in_existing");
        // The footer must be set up first because it assigns mBack, which setBackButtonVisibility
        // uses three lines below.
        setupFTUEIntroFooterBar(view);
        setupFTUEIntroHeaderBar(view);
        setupFTUEIntroMopub(view);
        setBackButtonVisibility(mBack, globalPref);
        setupFTUETheme(view, getContext());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();
        // Called before any new ad request. The same call runs on each teardown path below.
        AdProviderMoPub.onDestroy();
        // setupSlideFragment must run before setupInterstitialDelegate, because the timeout,
        // failure and no-ad paths all reach launchSlideFragment, whose delayed runnable uses
        // mSlideFragment.
        if (!mPrefs.hasSeenFTUEIntro()) {
            setupSlideFragment();
            setupInterstitialDelegate();
        } else {
            LanravoDBHelper lanravoDBHelper = LanravoDBHelper.getInstance(activity);
            lanravoDBHelper.clearDBOnExists();
            launchHomeActivity();
        }
        // In the sign-in flow setupInterstitialDelegate returns before requesting an ad, and the
        // sign-in fragment is added on top here.
        if (mSignInExisting) {
            launchSignIn();
        }
        setupBackground();
    }

    /**
     * Passes the previous state to SignInFragment.newInstance and adds the fragment by tag only,
     * with no container id. doPause then cancels the ad timeout, the pending slide start, the
     * countdown and the slideshow, so none of them can leave the screen during sign-in.
     */
    protected void launchSignIn() {
        if (!isAdded()) return;
        final FTUEState oldState = mState;
        mState = FTUEState.SIGN_IN_EXISTING;
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INTRO_EXISTING_USER");
        SignInFragment frag = SignInFragment.newInstance(oldState);
        frag.setListener(this);
        getFragmentManager()
                .beginTransaction()
                .add(frag, "SKZ_SIGN_IN_FRAGMENT")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
        doPause();
    }

    protected void launchHomeActivity(){
        launchHomeActivity(getActivity());
    }

    /**
     * The activity is passed in because the video path uses the interstitial's own activity, which
     * can differ from getActivity(). It returns only when the fragment is detached and no activity
     * was given.
     */
    protected void launchHomeActivity(@Nullable Activity activity) {
        if (!isAdded() && null == activity) return;
        if (null !=activity){
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.putExtra("BEGIN_FTUE_MATCH", true);
            activity.startActivity(intent);
            //removes this activity from the backstack as we don't need it anymore
            if (activity instanceof WelcomeActivity){
                activity.finish();
            }
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            // no activity available, start from the application context
            final Intent intent = new Intent(LanravoApplicationDelegate.getContext(), HomeActivity.class);
            intent.putExtra("BEGIN_FTUE_MATCH", true);
            startActivity(intent);
        }
    }

    /**
     * The style manager returns either a Drawable, which is set directly, or a Uri, which Picasso
     * loads. Any other value leaves the view unchanged.
     */
    private void setupBackground() {
        ImageView view = ViewUtils.byId(getView(), R.id.background_container_ftue);
        Object bg = LanravoStyleManager.getBackground(getContext());
        if (bg instanceof Drawable) {
            if (view != null) {
                view.setBackground((Drawable) bg);
            }
        } else if (bg instanceof Uri) {
            if (view != null) {
                Picasso.get().load((Uri) bg).into(view);
            }
        }
    }

    /**
     * Static so it can theme both this fragment's view and the overlay inflated in
     * onActivityStarted. The button and logo backgrounds must be GradientDrawable shapes, or the
     * casts below throw ClassCastException. Each stroke is 1 pixel wide in the primary text color.
     */
    private static void setupFTUETheme(ViewGroup view, Context context) {
        int viewPrimaryColor = ReactStyleManagerModule.getColorForConstant("viewPrimaryColor");
        int textColorPrimary = ReactStyleManagerModule.getColorForConstant("textColorPrimary");
        String fontSecondary = ReactStyleManagerModule.getFontForConstant("fontSecondary");
        String fontRegular = ReactStyleManagerModule.getFontForConstant("fontRegular");
        Button signInButton = ViewUtils.byId(view, R.id.skz_ftue_sign_in_btn);
        Button backButton = ViewUtils.byId(view, R.id.skz_ftue_back_btn);

        // Button Border Color
        Drawable background = signInButton.getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) background;
        gradientDrawable.setStroke(1, textColorPrimary);
        // Button Text Color
        signInButton.setTextColor(textColorPrimary);

        // Button Border Color
        Drawable backBtnBackground = backButton.getBackground();
        GradientDrawable backBtnGradientDrawable = (GradientDrawable) backBtnBackground;
        backBtnGradientDrawable.setStroke(1, textColorPrimary);
        // Button Text Color
        backButton.setTextColor(textColorPrimary);

        // Logo Border Color
        ImageView ftueGameLogo = ViewUtils.byId(view, R.id.ftue_game_logo);
        // Goes with setupFTUEIntroHeaderBar. Below API 26 the icon is drawn as a rounded bitmap
        // inside this bordered frame. From API 26 the raw icon drawable is shown and the frame is
        // removed.
        if (Build.VERSION.SDK_INT < 26) {
            Drawable appIconBorder = ftueGameLogo.getBackground();
            GradientDrawable gradientDrawableIcon = (GradientDrawable) appIconBorder;
            gradientDrawableIcon.setStroke(1, textColorPrimary);
        } else {
            ftueGameLogo.setBackground(null);
        }

        // Footer Bar Color
        ViewGroup footer = ViewUtils.byId(view, R.id.skz_fragment_ftue_intro_footer);
        footer.setBackgroundColor(viewPrimaryColor);

        // Header Bar Color
        ViewGroup header = ViewUtils.byId(view, R.id.skz_fragment_ftue_intro_header);
        header.setBackgroundColor(viewPrimaryColor);

        // Game Name Text Color
        TextView appName = ViewUtils.byId(view, R.id.ftue_game_name);
        appName.setTextColor(textColorPrimary);

        // Lanravo Text Color
        TextView lanravoText = ViewUtils.byId(view, R.id.ftue_lanravo_text);
        lanravoText.setTextColor(textColorPrimary);

        // "Powered text" Color
        TextView poweredText = ViewUtils.byId(view, R.id.ftue_powered_text);
        poweredText.setTextColor(textColorPrimary);

        // Game Name Font
        Typeface themedFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + fontSecondary + ".otf");
        appName.setTypeface(themedFont);
        // Buttons Font
        Typeface themedFontRegular = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + fontRegular + ".otf");
        signInButton.setTypeface(themedFontRegular);
        backButton.setTypeface(themedFontRegular);
    }

    /**
     * Exit is allowed only when the global preferences say so. Otherwise the back button is
     * removed from the layout (GONE) and takes no space.
     */
    private static void setBackButtonVisibility(Button backButton, LanravoPreferences prefs) {
        // hide or show the back button
        if (prefs.isExitAllowed()) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    private void setupFTUEIntroFooterBar(ViewGroup view) {
        final FragmentManager fragmentManager = getFragmentManager();
        mSignIn = ViewUtils.byId(view, R.id.skz_ftue_sign_in_btn);
        mBack = ViewUtils.byId(view, R.id.skz_ftue_back_btn);
        final FTUEFragment fragment = this;
        // didSignIn is set before launchSignIn so that any runnable or countdown already scheduled
        // sees it and stays put.
        mSignIn.setOnClickListener((v) -> {
            fragment.didSignIn = true;
            fragment.launchSignIn();
        });
        // Back is handed to the host activity's normal back handling.
        mBack.setOnClickListener((v) -> fragment.getActivity().onBackPressed());
    }

    /**
     * Both labels load SuiGeneris.ttf from assets. Below API 26 the application icon is assumed to
     * be a BitmapDrawable and is rounded with radius 20. The title is limited to 45% of the screen
     * width, and the overlay reuses this method to fill in its header.
     */
    private void setupFTUEIntroHeaderBar(ViewGroup view) {
        //Set the lanravo label
        TextView lanravo = ViewUtils.byId(view, R.id.ftue_lanravo_text);
        Typeface custom_lanravo_font = Typeface.createFromAsset(this.getContext().getApplicationContext().getAssets(), "fonts/SuiGeneris.ttf");
        lanravo.setTypeface(custom_lanravo_font);
        TextView powered = ViewUtils.byId(view, R.id.ftue_powered_text);
        Typeface custom_powered_font = Typeface.createFromAsset(this.getContext().getApplicationContext().getAssets(), "fonts/SuiGeneris.ttf");
        powered.setTypeface(custom_powered_font);
        Drawable appIcon = getActivity().getPackageManager().getApplicationIcon(getActivity().getApplicationInfo());
        Bitmap bitmap = null;
        RoundedBitmapDrawable roundedIcon = null;
        if (Build.VERSION.SDK_INT < 26) {
            bitmap = ((BitmapDrawable) appIcon).getBitmap();
            roundedIcon = AppUtils.createRoundCornerBitmap(getActivity(), bitmap, 20);
        }
        String appName = getActivity().getPackageManager().getApplicationLabel(getActivity().getApplicationInfo()).toString();
        ImageView ftueGameLogo = ViewUtils.byId(view, R.id.ftue_game_logo);
        TextView ftueGameName = ViewUtils.byId(view, R.id.ftue_game_name);
        ftueGameLogo.setImageDrawable(Build.VERSION.SDK_INT < 26 ? roundedIcon : appIcon);
        ftueGameName.setWidth(getTitleTextWidth());
        ftueGameName.setText(appName);
        //resize the text if it's too long
        if (appName.length() >= 15) {
            ftueGameName.setTextSize(20f);
        }
    }

    /**
     * Screen width in pixels times 0.45, truncated. For example, 1080 gives 486.
     */
    private int getTitleTextWidth() {
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        return (int) (size.x * .45);
    }

    /**
     * An empty or "false" setting means not viewed. Any other string, including "true", counts as
     * viewed.
     */
    private boolean isFTUEIntroViewed() {
        String viewed = globalPref.getSetting("ftue.intro.viewed");
        if (("".equals(viewed)) || ("false".equals(viewed))) {
            return false;
        }
        return true;
    }

    private void setupFTUEIntroMopub(ViewGroup view) {
        final Activity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();
        mProgressBar = view.findViewById(R.id.skz_ftue_progress_bar);
        // With a maximum of 1000, the countdowns can map the elapsed fraction of the video length
        // onto 0–1000.
        mProgressBar.setMax(1000);
    }

    /**
     * Returns true once an ad request is made and its timeout scheduled. It returns false, after
     * starting the slides, when no ad unit key is found. The sign-in flow returns false at once
     * and starts nothing.
     */
    private boolean setupInterstitialDelegate() {
        if(mSignInExisting) {
            return false;
        }
        final FTUEInterstitialDelegate delegate = new FTUEInterstitialDelegate() {
            @Override
            public void onInterstitialLoaded(final MoPubInterstitial moPubInterstitial) {
                // Locks on the fragment against the timeout. If the timeout already cleared the
                // task, the slides have taken over and the loaded ad is ignored.
                synchronized(FTUEFragment.this) {
                    ContraUtils.log(getClass().getSimpleName(), "d", String.format("FTUE ad loaded in: %.02f", (SystemClock.elapsedRealtime() - mStartLoadTime) / 1000f));
                    if(mLoadAdTimerTask == null) return;
                    mLoadAdTimerTask.cancel();
                    mLoadAdTimerTask = null;
                    loadedInterstitial = moPubInterstitial;
                    super.onInterstitialLoaded(moPubInterstitial);
                    ((Application) getActivity().getApplicationContext()).registerActivityLifecycleCallbacks(FTUEFragment.this);
                    if (moPubInterstitial.isReady()) {
                        mState = FTUEState.SHOWING_VIDEO;
                        moPubInterstitial.show();
                    }
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                // Cancels the timeout under the lock. The state check lets slides start only when
                // nothing else has begun, so a late failure after slides, the video or sign-in is
                // ignored.
                synchronized (FTUEFragment.this) {
                    if (null != mLoadAdTimerTask){
                        mLoadAdTimerTask.cancel();
                    }
                    mLoadAdTimerTask = null;
                }
                if (mState == FTUEState.INITIALIZED){
                    launchSlideFragment();
                }
            }

            @Override
            public void onInterstitialShown(final MoPubInterstitial interstitial) {
                // The intro.video.length setting is in seconds. A grace of 2 seconds is added:
                // "30" gives 32000 ms before going home through the interstitial's activity,
                // unless a sign-in was tapped. A non-numeric value makes parseInt throw.
                LanravoPreferences prefs = LanravoPreferences.instance();
                String videoLength = (String) prefs.getSettings().get("intro.video.length");
                if (null != videoLength && videoLength.length() > 0) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (didSignIn) return;
                            AdProviderMoPub.onDestroy();
                            Activity activity = interstitial.getActivity();
                            launchHomeActivity(activity);
                        }
                    }, Integer.parseInt(videoLength) * 1000 + 2000);

                }
            }
        };

        mStartLoadTime = SystemClock.elapsedRealtime();
        MoPubAdUnits[] moPubAdUnits = globalPref.getMopubAdUnits();
        if (null != moPubAdUnits) {
            // Looks up the key for the "ftue_video" placement. An empty key skips the ad and falls
            // through to the slides.
            String unitKey = AdProviderMoPub.getUnitKey("ftue_video", moPubAdUnits, getActivity());
            if (unitKey.length() > 0) {
                AdProviderMoPub.displayAdForUnit(getActivity(), unitKey, delegate);
                // Runs on a Timer thread and claims the task under the lock. If a callback already
                // cleared it, the timeout does nothing. Otherwise it hands the slide start to the
                // UI thread.
                mLoadAdTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (FTUEFragment.this) {
                            if (mLoadAdTimerTask == null) return;
                            mLoadAdTimerTask = null;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!slideFragmentLoaded) {
                                    launchSlideFragment();

                                }
                            }
                        });
                    }
                };
                // A new Timer is made for each request. The task fires once after LOAD_AD_TIMEOUT.
                new Timer().schedule(mLoadAdTimerTask, LOAD_AD_TIMEOUT);
                return true; // go to interstitial ad return.
            }
        }
        // Reached when there are no ad units or no key. Slides start at once instead of waiting.
        if(!slideFragmentLoaded) {
            launchSlideFragment();
        }

        mLoadAdTimerTask = null;
        return false;
    }

    // Called when the user has picked an avatar
    @Override
    public void onPickComplete(User user) {
        // When hosted by HomeActivity it just navigates home. Otherwise it starts HomeActivity and
        // finishes the current host.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).navigateHome();
        } else {
            startActivity(new Intent(getActivity(), HomeActivity.class));
            getActivity().finish();
        }
    }

    // Shows the avatar picker
    protected void launchAvatarScreen() {
        if (!isAdded()) return;
        mState = FTUEState.EDITING_AVATAR;
        LanravoDBHelper lanravoDBHelper = LanravoDBHelper.getInstance(getActivity());
        lanravoDBHelper.clearDBOnExists();
        mProgressBar.setVisibility(View.GONE);
        mPrefs.setHasSeenFTUEIntro(true);
        PickAvatarFragment frag = PickAvatarFragment.newInstance(R.layout.fragment_pick_avatar, R.drawable.bg_unlocked, true);
        frag.setStartGameOnFinish(true);
        frag.setTargetFragment(this, 0);
        if (getActivity() == null || getActivity().isDestroyed() || getFragmentManager() == null){
            return;
        }
        if (getActivity() instanceof WelcomeActivity && ((WelcomeActivity) getActivity()).isOnDestroyCalled()){
            return;
        }
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.skz_fragment_content_container, frag, "SKZ_PICK_AVATAR_FRAGMENT")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Builds a fresh slide fragment on each call and puts it in the content container, with the
     * back-stack entry named after its class. The slideshow itself starts only from
     * launchSlideFragment. mSlideFragment is assigned before the host checks, so that runnable
     * still has an instance if the commit is skipped.
     */
    private void setupSlideFragment() {
        if (!isAdded()) return;
        mProgressBar.setVisibility(View.VISIBLE);
        mSlideFragment = new FTUESlideFragment();
        mSlideFragment.setTargetFragment(this, 0);
        final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();

        if (activity == null || activity.isDestroyed() || fragmentManager == null){
            return;
        }
        if (activity instanceof WelcomeActivity && ((WelcomeActivity) activity).isOnDestroyCalled()){
            return;
        }

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.skz_fragment_content_container, mSlideFragment, "SKZ_FTUE_SLIDE_FRAGMENT")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(mSlideFragment.getClass().getName())
                .commit();
    }

    /**
     * Without an intro.video.length setting no countdown runs, so nothing goes home automatically.
     * Ticks come every 10 ms, and the new timer replaces whatever mProgressBarTimer held,
     * including one started for the overlay.
     */
    private void startProgressBarTimer(final ProgressBar progressBar, LanravoPreferences prefs) {
        String videoLength = (String) prefs.getSettings().get("intro.video.length");
        if (null != videoLength && videoLength.length() > 0) {
            int totalTime = Integer.valueOf(videoLength);
            final long LENGTH = totalTime * 1000; //convert to milliseconds for the countdown timer
            mProgressBarTimer = new CountDownTimer(LENGTH, 10) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // For example, with LENGTH 30000 and 12000 ms left, 18000 ms have passed, and
                    // 18000 × (1000/30000) sets the progress to 600.
                    long timePassed = LENGTH - millisUntilFinished;
                    float percentDone = (float) (timePassed * (1000 / (double) LENGTH)); //progress bar max is 1000
                    progressBar.setProgress((int) percentDone);
                }

                @Override
                public void onFinish() {
                    // when the time is up, if we're showing slides and the user hasn't signed in yet, go home
                    if (mState == FTUEState.SHOWING_SLIDES && !didSignIn){
                        launchHomeActivity();
                    }
                }
            };
            mProgressBarTimer.start();
        }
    }

    private void launchSlideFragment() {
        final FragmentActivity activity = getActivity();
        // Stops when the host is finishing, destroyed or has no fragment manager.
        if (activity == null || activity.isDestroyed() || getFragmentManager() == null){
            return;
        }
        if (activity instanceof WelcomeActivity && ((WelcomeActivity) activity).isOnDestroyCalled()){
            return;
        }
        mState = FTUEState.SHOWING_SLIDES;
        // Tracked on every slide start, including after a resume or the sign-in view closing.
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INTRO_VIDEO_LOAD_FAIL");
        Handler handler = mSlideStartHandler;
        // The 3000 ms delay sits on the shared handler so doPause can cancel it. didSignIn is
        // checked when the runnable runs, not when it is posted.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!didSignIn){
                    startProgressBarTimer(mProgressBar, globalPref);
                    mSlideFragment.startSlideShow();
                }
            }
        }, 3000);
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (didPause && mState == FTUEState.SHOWING_SLIDES) {
            launchSlideFragment();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(final Activity activity) {
        if (activity instanceof BaseVideoPlayerActivity) {
            ViewGroup adView = activity.findViewById(android.R.id.content);
            final ViewGroup rootView = (ViewGroup) mLayoutInflater.inflate(R.layout.skz_fragment_ftue_intro, null, false);
            LanravoPreferences prefs = LanravoPreferences.instance(activity);
            String lengthStr = (String)prefs.getSettings().get("intro.video.length");
            final boolean hasVideoLength = null != lengthStr && lengthStr.length() > 0;
            final int videoLength = hasVideoLength ? Integer.parseInt(lengthStr) : 0;
            Button backButton = rootView.findViewById(R.id.skz_ftue_back_btn);
            final Button signInButton = rootView.findViewById(R.id.skz_ftue_sign_in_btn);
            final ProgressBar progressBar = rootView.findViewById(R.id.skz_ftue_progress_bar);
            progressBar.setMax(1000);
            setBackButtonVisibility(backButton, globalPref);
            setupFTUETheme(rootView, getContext());
            startProgressBarTimer(progressBar, globalPref);
            Timer timer = new Timer();
            // Runs on a Timer thread at the video length. It marks the intro as seen and starts
            // WelcomeActivity for request 2455, flagged as coming back from the intro. With no
            // length set, the task is created but never scheduled.
            mVideoTimer = new TimerTask() {
                @Override
                public void run() {
                    mVideoTimer = null;
                    mPrefs.setHasSeenFTUEIntro(true);
                    final Intent i = new Intent(activity, WelcomeActivity.class);
                    i.putExtra("IS_BACK_FROM_FTUE", true);
                    activity.startActivityForResult(i, 2455);
                }
            };
            if (hasVideoLength) {
                timer.schedule(mVideoTimer, videoLength * 1000);
            }
            getActivity().runOnUiThread(new FTUEStartRunnable(this, signInButton, activity, rootView, adView));
        }
    }

    /**
     * Run on the UI thread through FTUEStartRunnable: wires the overlay's sign-in button and lays
     * the overlay over the ad player's content.
     */
    void addVideoOverlay(Button signInButton, Activity activity, ViewGroup rootView, ViewGroup adView) {
                // Cancels the pending video timer so it can't also open WelcomeActivity. It then
                // restarts WelcomeActivity in sign-in mode, which onCreateView detects through the
                // extra.
                signInButton.setOnClickListener((view1) -> {
                    didSignIn = true;
                    TimerTask videoTimer = mVideoTimer;
                    if (null != videoTimer) {
                        videoTimer.cancel();
                        mVideoTimer = null;
                    }
                    Intent i = new Intent(activity, WelcomeActivity.class);
                    i.putExtra("lanravo.sign_in_existing", true);
                    activity.startActivityForResult(i, 2455);
                });
                // Reuses the header setup to put the app icon, name and fonts on the overlay.
                setupFTUEIntroHeaderBar(rootView);
                ViewGroup middleView = rootView.findViewById(R.id.skz_fragment_ftue_background);
                if (null != middleView) {
                    // Makes the middle of the layout transparent so the video shows through
                    // between the header and the footer.
                    middleView.setBackgroundColor(Color.TRANSPARENT);
                }
                // Adding at the current child count puts the overlay above the player's existing
                // views.
                adView.addView(rootView, adView.getChildCount());
    }

    /**
     * Cancels the ad timeout, the pending slide start, the countdown and the slideshow, and
     * records the pause. Each field is cleared after cancelling, so repeat calls only set didPause
     * again.
     */
    public void doPause() {
        synchronized (this) {
            if (null != mLoadAdTimerTask) {
                mLoadAdTimerTask.cancel();
                mLoadAdTimerTask = null;
            }
        }
        mSlideStartHandler.removeCallbacksAndMessages(null);
        if (null != mProgressBarTimer) {
            mProgressBarTimer.cancel();
            mProgressBarTimer = null;
        }
        if (null != mSlideFragment) {
            // Calls the slide fragment's onPause directly to stop its slideshow.
            mSlideFragment.onPause();
        }
        didPause = true;
    }
    @Override
    public void onPause() {
        super.onPause();
        doPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts back the soft input mode changed in onCreate.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        AdProviderMoPub.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ContraUtils.log(getClass().getSimpleName(), "d", "onDestroyView");
        AdProviderMoPub.onDestroy();
        // Lifecycle callbacks are registered only once an ad loads. Any exception is ignored,
        // including one from getActivity() being null at this point.
        try {
            ((Application) getActivity().getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
        } catch(Exception e) {
            // do nothing
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When the player is stopped while the video is the active state, the ad is torn down.
        if (activity instanceof BaseVideoPlayerActivity) {
            if (mState == FTUEState.SHOWING_VIDEO) {
                AdProviderMoPub.onDestroy();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Ad teardown also runs when the player activity is destroyed, whatever the state.
        if(activity instanceof  BaseVideoPlayerActivity) {
            AdProviderMoPub.onDestroy();
        }
    }
}
