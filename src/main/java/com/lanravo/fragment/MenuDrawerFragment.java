/*
 * Builds the app's side navigation drawer. onCreateView inflates the layout, paints the
 * background, reads stored settings to hide optional rows, wires click listeners, starts a network
 * refresh of badge counts, and styles icons and labels from the theme. Badge counts come from
 * stored user preferences and are kept in a map that goes to the host activity each time a shared
 * menu row is tapped. The host activity must implement NavigationDrawerCallbacks, which onAttach
 * enforces. Chat and profile taps skip the host and send events to the React Native layer through
 * HomeActivity.
 */
package com.lanravo.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.ViewUtils;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MenuDrawerFragment extends Fragment {

    /**
     * Keys into badgeCounts, so the host can look up each row's count.
     */
    public static final String TROPHIES = "TROPHIES";
    public static final String CHAT = "CHAT";
    public static final String HELP = "HELP";
    /**
     * Counts above MAX_BADGE_COUNT show as this string: a count of 12 shows "9+", while 9 shows
     * "9".
     */
    public static final String BADGE_OVERFLOW_STRING = "9+";
    public static final int MAX_BADGE_COUNT = 9;
    /**
     * showBadgeCount does not use this; themeSingleIcon converts it to pixels.
     */
    private static final float CORNER_RADIUS = 5f; //dp
    /**
     * Created empty in assignGlobalFields and filled by updateBadgeCount. The CHAT key is only
     * added when chat is enabled, so the host may find TROPHIES and HELP without CHAT, or no keys
     * at all if no refresh has finished.
     */
    private HashMap<String, Integer> badgeCounts;

    /**
     * Set in onAttach and cleared in onDetach; mListener checks for null before forwarding a tap.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private TextView badgeAchievementsCell;
    private TextView badgeChatCell;
    private TextView badgeHelpCell;
    private View mRootView;
    /**
     * Both flags are read once per view creation and used by setupStateBasedViews,
     * setViewClickListeners and updateChatBadgeCount.
     */
    private boolean isVCOnly;
    private boolean isChatEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        ColorDrawable bkgd = new ColorDrawable();
        bkgd.setColor(LanravoStyleManager.applyOpacityToHexColor(ThemeStyleManager.getViewPrimaryColor(), 1));
        mRootView.setBackground(bkgd);

        // assignGlobalFields must run first because the later steps read the flags and badge views
        // it sets.
        assignGlobalFields();
        setupStateBasedViews();
        setViewClickListeners();
        // Runs asynchronously, so the badges stay hidden until both requests succeed; a failed
        // request leaves them hidden.
        updateBadgeCountIfUserExists();
        themeCells();
        return mRootView;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here with a ClassCastException.
            mCallbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is cleared, a late tap in mListener only emits its event and does not call a
        // detached activity.
        mCallbacks = null;
    }

    private void assignGlobalFields() {
        badgeCounts = new HashMap<>();
        isVCOnly = LanravoPreferences.instance(getContext()).isVirtualCurrencyOnly();

        Map<String, String> settings = LanravoPreferences.instance(getContext()).getSettings();
        // Chat is on only when the key exists and its value is exactly "TRUE"; a missing key or
        // "true" in lower case turns it off.
        isChatEnabled = settings.containsKey("playerChat.enabled") && settings.get("playerChat.enabled").equals("TRUE");

        badgeAchievementsCell = ViewUtils.byId(mRootView, R.id.achievements_badge_text);
        badgeChatCell = ViewUtils.byId(mRootView, R.id.chat_badge_text);
        badgeHelpCell = ViewUtils.byId(mRootView, R.id.help_badge_text);

    }

    private void setupStateBasedViews() {
        LanravoPreferences prefs = LanravoPreferences.instance(getActivity());

        // Each badge starts hidden and is shown only when its count is above zero.
        badgeAchievementsCell.setVisibility(View.INVISIBLE);
        badgeChatCell.setVisibility(View.INVISIBLE);
        badgeHelpCell.setVisibility(View.INVISIBLE);

        // GONE removes the row and its divider from the layout, so no empty gap is left behind.
        if (isVCOnly) {
            mRootView.findViewById(R.id.menu_friends).setVisibility(View.GONE);
            mRootView.findViewById(R.id.nav_div_friends).setVisibility(View.GONE);
        }

        if (!isChatEnabled) {
            mRootView.findViewById(R.id.menu_chat).setVisibility(View.GONE);
            mRootView.findViewById(R.id.nav_div_chat).setVisibility(View.GONE);
        }

        if (!prefs.isExitAllowed()) {
            mRootView.findViewById(R.id.menu_exit_frame).setVisibility(View.GONE);
        }

        if (!prefs.replayBetaEnabled()) {
            mRootView.findViewById(R.id.menu_replay_beta).setVisibility(View.GONE);
            mRootView.findViewById(R.id.nav_div_replay_beta).setVisibility(View.GONE);
        }
    }

    private void setViewClickListeners() {
        // Friends and chat get a listener only when their rows are visible; every other row always
        // gets one.
        if (!isVCOnly) {
            mRootView.findViewById(R.id.menu_friends).setOnClickListener(mListener);
        }

        if (isChatEnabled) {
            mRootView.findViewById(R.id.menu_chat).setOnClickListener(mChatListener);
        }

        mRootView.findViewById(R.id.menu_legal).setOnClickListener(mLegalListener);
        mRootView.findViewById(R.id.menu_profile).setOnClickListener(mProfilePageListener);
        mRootView.findViewById(R.id.menu_achievements).setOnClickListener(mListener);
        mRootView.findViewById(R.id.menu_account).setOnClickListener(mListener);
        mRootView.findViewById(R.id.menu_replay_beta).setOnClickListener(mListener);
        mRootView.findViewById(R.id.menu_help).setOnClickListener(mListener);
        mRootView.findViewById(R.id.menu_exit).setOnClickListener(mListener);
    }

    private void updateBadgeCountIfUserExists() {
        // Two requests run in a chain. The user is fetched and saved to user preferences, then
        // that user's id is used to fetch the profile. Only after that success does
        // updateBadgeCount read the saved counts.
        LanravoApplicationDelegate.getApiClient().user().getUser(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                LanravoUserPreferences.instance(getActivity()).updateUser(user);
                LanravoApplicationDelegate.getApiClient().user().getUserProfile(user.getId(), new Callback<UserProfile>() {
                    @Override
                    public void success(UserProfile userProfile, Response response) {
                        updateBadgeCount();
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * This is public so the host can refresh the chat badge alone. It hides the badge first so
     * that a count of zero clears an old number.
     */
    public void updateChatBadgeCount() {
        // This local variable shadows the field but looks up the same view id.
        TextView badgeChatCell = (TextView) mRootView.findViewById(R.id.chat_badge_text);
        badgeChatCell.setVisibility(View.INVISIBLE);

        if (isChatEnabled) {
            int numChatMessages = LanravoUserPreferences.instance(getContext()).getUnreadChatMessageCount();

            badgeCounts.put(CHAT, numChatMessages);
            if (numChatMessages > 0) {
                showBadgeCount(badgeChatCell, String.valueOf(numChatMessages));
            }
        }
    }

    /**
     * Reads the stored counts and records them in badgeCounts, then shows each badge that is above
     * zero. It ends by refreshing chat, so one call updates all three badges.
     */
    public void updateBadgeCount() {
        TextView badgeAchievementsCell = (TextView) mRootView.findViewById(R.id.achievements_badge_text);
        TextView badgeHelpCell = (TextView) mRootView.findViewById(R.id.help_badge_text);
        badgeAchievementsCell.setVisibility(View.INVISIBLE);
        badgeHelpCell.setVisibility(View.INVISIBLE);

        // Math.round gives the nearest whole number, so a stored 2.6 becomes 3 and 2.4 becomes 2.
        int numTrophies = Math.round(LanravoUserPreferences.instance(getContext()).getUnclaimedTrophies());
        int numHelpMessages = Math.round(LanravoUserPreferences.instance(getContext()).getUnreadSupportMessages());

        badgeCounts.put(TROPHIES, numTrophies);
        badgeCounts.put(HELP, numHelpMessages);

        if (numTrophies > 0) {showBadgeCount(badgeAchievementsCell, String.valueOf(numTrophies));}
        if (numHelpMessages > 0) {showBadgeCount(badgeHelpCell, String.valueOf(numHelpMessages));}

        updateChatBadgeCount();
    }

    /**
     * The string is parsed back to a number to cap it: "12" parses to 12, which is above 9, so the
     * badge shows "9+"; "5" is shown as is.
     */
    private void showBadgeCount(TextView badge, String count) {

        Integer countInt = Integer.parseInt(count);
        String drawerBadgeCount = (countInt > MAX_BADGE_COUNT) ? BADGE_OVERFLOW_STRING : count;
        badge.setVisibility(View.VISIBLE);
        badge.setText(String.valueOf(drawerBadgeCount));
    }

    /**
     * Closes the drawer from its end edge and asks the React Native layer to open the chat lobby.
     * It then pops the fragment back stack and does not notify mCallbacks.
     */
    protected View.OnClickListener mChatListener = v -> {

        ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).closeDrawer(Gravity.END);

        WritableMap options = new WritableNativeMap();
        options.putString("otaEvent", "LaunchChatLobby");
        HomeActivity.emitRCTDeviceEvent("DisplayOTAFromSideMenu", options);

        getFragmentManager().popBackStack();
    };

    /**
     * Logs and tracks the tap, then asks for confirmation before leaving the app. The positive
     * button opens the URL from legal_dialog_url with ACTION_VIEW. If no app can handle it, a long
     * toast shows instead of a crash.
     */
    protected View.OnClickListener mLegalListener = view -> {
        ContraUtils.log(this.getClass().getSimpleName(), "d", "trackEventForUser: MENU_LEGAL");
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("MENU_LEGAL");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setMessage(R.string.legal_dialog_message).setTitle(R.string.legal_dialog_title);
        alertDialogBuilder.setPositiveButton(R.string.legal_dialog_confirm, (dialogInterface, i) -> {
            try {
                String url = getResources().getString(R.string.legal_dialog_url);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
            catch(ActivityNotFoundException e) {
                Toast.makeText(getContext(), getResources().getString(R.string.legal_dialog_error), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        });
        // A null listener means the cancel button just dismisses the dialog.
        alertDialogBuilder.setNegativeButton(R.string.legal_dialog_cancel, null);

        AlertDialog alertDialog = alertDialogBuilder.create();
        // A tap outside the dialog will not dismiss it, so the user has to pick a button.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    };

    /**
     * Shared by the friends, achievements, account, replay beta, help and exit rows. It first
     * tells the React Native layer to pop its navigator to the root, then hands the tapped view id
     * and the badge map to the host.
     */
    protected View.OnClickListener mListener = v -> {
        HomeActivity.emitRCTDeviceEvent("PopMainNavigatorToRoot");

        if (null != mCallbacks) {
            mCallbacks.onNavItemSelected(v.getId(), badgeCounts);
        }
    };

    /**
     * Works like mChatListener but also logs and tracks the tap, and asks for the player profile
     * instead of the chat lobby.
     */
    protected View.OnClickListener mProfilePageListener = v -> {
        ContraUtils.log(this.getClass().getSimpleName(), "d","trackEventForUser: MENU_PROFILE");
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("MENU_PROFILE");
        ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).closeDrawer(Gravity.END);

        WritableMap options = new WritableNativeMap();
        options.putString("otaEvent", "ShowPlayerProfile");
        HomeActivity.emitRCTDeviceEvent("DisplayOTAFromSideMenu", options);

        getFragmentManager().popBackStack();
    };

    /**
     * Called last in onCreateView, so rows hidden earlier are still styled; their views stay in
     * the hierarchy.
     */
    private void themeCells() {
        themeIcons();
        themeText();
        themeSubtext();
    }

    private void themeIcons() {
        themeSingleIcon(R.id.menu_profile_icon);
        themeSingleIcon(R.id.menu_achievements_icon);
        themeSingleIcon(R.id.menu_legal_icon);
        themeSingleIcon(R.id.menu_chat_icon);
        themeSingleIcon(R.id.menu_friends_icon);
        themeSingleIcon(R.id.menu_account_icon);
        themeSingleIcon(R.id.menu_replay_beta_icon);
        themeSingleIcon(R.id.menu_help_icon);
    }

    /**
     * The parameter is any icon view id, whatever its name. The icon gets the theme's button tint
     * as a color filter and the theme gradient with rounded corners as its background.
     */
    private void themeSingleIcon(int menu_help_icon) {
        GradientDrawable buttonBkgd = ThemeStyleManager.getBtnGradientTwo();
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Scale comes from physical horizontal dpi over DENSITY_DEFAULT (160). At 320 xdpi that is
        // 2.0, so the 5 dp radius becomes 10 px.
        float mDpToPxScale = displayMetrics.xdpi/DisplayMetrics.DENSITY_DEFAULT;
        buttonBkgd.setCornerRadius(CORNER_RADIUS * mDpToPxScale);
        int btnTint = ThemeStyleManager.getBtnTextColorTwo();

        ImageView helpIcon = (ImageView) mRootView.findViewById(menu_help_icon);
        helpIcon.setColorFilter(btnTint);
        helpIcon.setBackground(buttonBkgd);
    }

    private void themeText() {
        themeSingleTextView(R.id.nav_drawer_profile_text);
        themeSingleTextView(R.id.nav_drawer_achievements_text);
        themeSingleTextView(R.id.nav_drawer_legal_text);
        themeSingleTextView(R.id.nav_drawer_chat_text);
        themeSingleTextView(R.id.nav_drawer_friends_text);
        themeSingleTextView(R.id.nav_drawer_account_text);
        themeSingleTextView(R.id.nav_drawer_help_text);
        themeSingleTextView(R.id.nav_drawer_replay_beta_text);
    }

    /**
     * Styles a row's main label with the secondary font, H4 size and primary text color.
     */
    private void themeSingleTextView(int nav_drawer_help_text) {
        Typeface fontSecondary = ThemeStyleManager.getFontSecondary(getContext());
        int fontSize = ThemeStyleManager.getFontSizeH4();
        int fontColor = ThemeStyleManager.getTextColorPrimary();

        TextView helpText = ViewUtils.byId(mRootView, nav_drawer_help_text);
        helpText.setTypeface(fontSecondary);
        // The int size is taken as scaled pixels (sp) by setTextSize.
        helpText.setTextSize(fontSize);
        helpText.setTextColor(fontColor);
    }

    /**
     * Covers seven rows; the replay beta row is not in this list.
     */
    private void themeSubtext() {
        themeSingleSubTextView(R.id.nav_drawer_profile_subtext);
        themeSingleSubTextView(R.id.nav_drawer_achievements_subtext);
        themeSingleSubTextView(R.id.nav_drawer_legal_subtext);
        themeSingleSubTextView(R.id.nav_drawer_chat_subtext);
        themeSingleSubTextView(R.id.nav_drawer_friends_subtext);
        themeSingleSubTextView(R.id.nav_drawer_account_subtext);
        themeSingleSubTextView(R.id.nav_drawer_help_subtext);

    }

    /**
     * Styles a row's subtitle with the italic primary font at H5 size, so it sits below the main
     * label in the visual hierarchy.
     */
    private void themeSingleSubTextView(int nav_drawer_help_text) {
        Typeface fontPrimaryItalic = ThemeStyleManager.getFontPrimaryItalic(getContext());
        int fontSize = ThemeStyleManager.getFontSizeH5();
        int fontColor = ThemeStyleManager.getTextColorPrimary();

        TextView helpText = ViewUtils.byId(mRootView, nav_drawer_help_text);
        helpText.setTypeface(fontPrimaryItalic);
        helpText.setTextSize(fontSize);
        helpText.setTextColor(fontColor);
    }

    /**
     * Sets the shadow on the end edge only, matching the Gravity.END used when the listeners close
     * the drawer.
     */
    public void setUp(DrawerLayout drawerLayout) {
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);
    }

    /**
     * The host receives the tapped row's view id and the current badge map.
     */
    public interface NavigationDrawerCallbacks {
        void onNavItemSelected(int id, HashMap<String, Integer> badgeCounts);
    }
}
