/*
 * Shows the help screen as a themed vertical list of entries, each a pair of a string resource id
 * and an icon resource id, and sends a tap on an entry to one of five actions: resetting tutorial
 * flags, showing the game tutorial dialog, or opening the FAQ, support message or contact screen.
 * The stored user read in onAttach decides whether onCreateView builds the list. Without that
 * user, onResume builds it once the server returns the user, and a failed fetch in that case pops
 * the screen. Contact needs an email on the account, and a verified one when the settings ask for
 * it. Otherwise the user is offered the save account flow, and its completion callback opens the
 * contact screen.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.LanravoApi;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.Tournament;
import com.lanravo.model.TournamentCategory;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.RecyclerItemClickListener;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HelpFragment extends ThemeableFragment implements LanravoModule.SaveAccountFlowListener {

    /**
     * Key read from the fragment arguments and copied into every prop map of the save account
     * flow; when it is absent the flow gets "LanravoSDK".
     */
    public static final String NAVIGATOR = "navigator";
    private View mView;

    private User mUser;
    private LanravoApi lanravoApi;
    private LanravoPreferences mPrefs;
    private LanravoUserPreferences mUserPrefs;
    /**
     * Set once the menu recycler is built, so onResume builds it at most once and pops the screen
     * on a failed fetch only while it is still unbuilt.
     */
    private boolean mDidSetupUIOnCreate;
    /**
     * True only when the settings hold EMAIL_REQUIRED with the exact value "TRUE"; contacting then
     * needs a verified email, not just any email.
     */
    private boolean mEmailRequired;
    /**
     * Handed to the save account flow so that this fragment's invokeCompletion runs when the flow
     * completes.
     */
    private LanravoModule.SaveAccountFlowListener mSaveAccountFlowListener = this;
    /**
     * Created by setupHelpMenuRecycler; updateSupportMessageState writes into it, so that method
     * must only run after the recycler is set up.
     */
    private AccountMenuRecyclerAdapter recyclerAdapter;

    public static final String IMAGE_GAME_TAG = "game_image_url";
    public static final String HELP = "HELP";
    /**
     * Settings key whose value must be "TRUE", compared case-sensitively, to turn on the verified
     * email rule.
     */
    public static final String EMAIL_REQUIRED = "email.verified.required.contactUs";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // May be null when no user is stored, which makes onCreateView leave the menu to onResume.
        mUser = LanravoUserPreferences.instance(activity).getUser();
        mUserPrefs = LanravoUserPreferences.instance(activity);
        mPrefs = LanravoPreferences.instance(activity);

        Map<String, String> settings = mPrefs.getSettings();
        // containsKey is checked first so equals is never called on a missing entry; a value such
        // as "true" in lower case leaves the rule off.
        mEmailRequired = settings.containsKey(EMAIL_REQUIRED) && settings.get(EMAIL_REQUIRED).equals("TRUE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.onCreateView(inflater, container, savedState);
        mView = inflater.inflate(R.layout.fragment_help, container, false);
        setupBackground(mView, R.id.skz_fragment_help_background);

        // Without a stored user the menu is left for onResume, which builds it after fetching the
        // user.
        if (mUser != null) {
            mDidSetupUIOnCreate = true;
            setupHelpMenuRecycler();
            // Must follow setupHelpMenuRecycler because it writes into the adapter that call
            // creates.
            updateSupportMessageState();
        }

        return mView;
    }

    /**
     * Sets up the RecyclerView that works as the help menu item list.
     */
    private void setupHelpMenuRecycler() {
        final RecyclerView recyclerView = (RecyclerView) byId(mView, R.id.help_menu_recycler);
        // The list background is the primary view color with the tertiary opacity applied.
        recyclerView.setBackgroundColor(
                LanravoStyleManager.applyOpacityToHexColor(ThemeStyleManager.getViewPrimaryColor(), ThemeStyleManager.getOpacityTertiary()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Held final so the click listener maps a tapped position back to the same entry.
        // Positions shift when optional entries are left out: with no tutorial image URL the FAQ
        // sits at position 1 instead of 2.
        final List<Pair<Integer, Integer>> menuItemsList = getMenuItemsList();

        recyclerAdapter = new AccountMenuRecyclerAdapter(getContext(), menuItemsList);
        recyclerView.setAdapter(recyclerAdapter);

        // A touch down darkens the row's gradient, and a click or a swipe outside the row puts the
        // normal gradient back.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
                new RecyclerItemClickListener.BaseItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The pair's first value, a string resource id, picks the action.
                        onHelpItemSelected(menuItemsList.get(position).first);
                        setButtonGradient(view, ThemeStyleManager.getBtnGradientTwo());
                    }

                    @Override
                    public void onTouchDown(View view, int position) {
                        setButtonGradient(view, ThemeStyleManager.getDarkenedBtnGradientTwo());
                    }

                    @Override
                    public void isSwipeOutside(View view, int position) {
                        setButtonGradient(view, ThemeStyleManager.getBtnGradientTwo());
                    }
                }));
    }

    interface ContactLanraVoListener {
        void onContactLanraVo();
    }

    /**
     * Handles the click/selection of a help menu item.
     * @param firstMenuItemId The resource id of the menu item that was selected, in the form of `R.string.[id]`
     */
    private void onHelpItemSelected(int firstMenuItemId) {
        // Dispatches on the string resource id, and an id matching no branch does nothing. The
        // reset tutorial and FAQ entries are logged and tracked as events before they act.
        if (firstMenuItemId == R.string.skz_help_reset_tutorial) {
            ContraUtils.log(getClass().getSimpleName(), "d",
                    String.format("trackEventForUser: MENU_RESET_TUTORIALS"));
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("MENU_RESET_TUTORIALS");
            resetTutorial();
        } else if (firstMenuItemId == R.string.skz_help_game_tutorial) {
            showGameTutorial();
        } else if (firstMenuItemId == R.string.skz_help_faq) {
            ContraUtils.log(getClass().getSimpleName(), "d",
                    String.format("trackEventForUser: MENU_FAQs"));
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("MENU_FAQs");
            showFAQ();
        } else if (firstMenuItemId == R.string.skz_help_contact) {
            contactLanravo();
        } else if (firstMenuItemId == R.string.skz_help_support_messages) {
            showSupportMessages();
        }
    }

    /**
     * Set the background of a specific View.
     *
     * @param convertView       the View to set the background to
     * @param gradientDrawable the GradientDrawable to make the background of the View
     */
    private void setButtonGradient(View convertView, GradientDrawable gradientDrawable) {
        // A null gradient leaves the current background as it is.
        if (gradientDrawable == null) return;

        // The row view must hold a LinearLayout with this id; otherwise the cast throws.
        final LinearLayout imageView = (LinearLayout) byId(convertView, R.id.account_item_background_container);

        imageView.setBackground(gradientDrawable);
    }

    /**
     * Gets a List of the menu items to be show. Includes only available options based on the state of the app.
     * @return a List, where each item is a Pair of <menuItemNameInStringFormat,menuItemDrawableResourceId>. (e.g., [R.string.skz_menu_help,R.drawable.ic_menu_help]).
     */
    private List<Pair<Integer, Integer>> getMenuItemsList() {
        // Entries come in a fixed order: reset tutorial, game tutorial, FAQ, contact and support
        // messages. The game tutorial entry needs "tutorial_image_url" in the settings, and
        // support messages need a non-null user who should see them, so the list has three to five
        // entries.
        final List<Pair<Integer, Integer>> menuItemsList = new ArrayList<>();
        menuItemsList.add(new Pair<>(R.string.skz_help_reset_tutorial, R.drawable.ic_help_reset_tutorial));
        if (mPrefs.getSettings().containsKey("tutorial_image_url")) {
            menuItemsList.add(new Pair<>(R.string.skz_help_game_tutorial, R.drawable.ic_help_game_tutorial));
        }
        menuItemsList.add(new Pair<>(R.string.skz_help_faq, R.drawable.ic_help_faqs));
        menuItemsList.add(new Pair<>(R.string.skz_help_contact, R.drawable.ic_help_contact_us));
        if (mUser != null && mUser.shouldShowSupportMessages()) {
            menuItemsList.add(new Pair<>(R.string.skz_help_support_messages, R.drawable.ic_help_speech_bubble));
        }

        return menuItemsList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the current user on every resume; a success stores it and replaces mUser before
        // the isAdded check.
        LanravoApplicationDelegate.getApiClient().user().getUser(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                LanravoUserPreferences.instance(getActivity()).updateUser(user);
                mUser = user;
                // A reply that arrives after the user has left the screen only stores the user.
                if (!isAdded()) return;

                // Builds the menu here only when onCreateView had no stored user; the flag stops a
                // second build on later resumes.
                if (!mDidSetupUIOnCreate) {
                    ContraUtils.log(getClass().getSimpleName(), "d",  "Setting up UI in the onResume instead");
                    mDidSetupUIOnCreate = true;

                    setupHelpMenuRecycler();
                }

                // Refreshes the badge from the freshly fetched user, whose support message setting
                // may differ from the stored one.
                updateSupportMessageState();
            }

            @Override
            public void failure(RetrofitError error) {
                if (!mDidSetupUIOnCreate && isAdded()) {
                    // If the menu was never built, a failed fetch leaves the screen by popping the
                    // back stack, unless the user has left it already. If the menu was built, the
                    // failure is ignored and the cached user stays.
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    /**
     * Puts the stored unread support message count on the support message entry, or 0 when the
     * user is null or should not see support messages.
     */
    private void updateSupportMessageState() {
        int badgeCount = 0;

        if (mUser != null && mUser.shouldShowSupportMessages()) {
            final LanravoUserPreferences userPrefs = LanravoUserPreferences.instance(getContext());
            badgeCount = userPrefs.getUnreadSupportMessages();
        }

        recyclerAdapter.updateBadgeCount(R.string.skz_help_support_messages, badgeCount);
    }

    /**
     * Resets the basic tutorial by clearing user prefs.
     * Will always tell the user that tutorials were reset, even if no tutorials were seen.
     */
    private void resetTutorial() {
        // Clears the seen flags for the store tutorial, ticketz, trophies, leaderboards and staff
        // refund; ticketz is cleared in both the user and the app preferences.
        mUserPrefs.setSeenStoreTutorial(false);
        mUserPrefs.setSeenTicketz(false);
        mPrefs.setSeenTicketz(false);
        mUserPrefs.setSeenTrophies(false);
        mUserPrefs.setSeenLeaderboards(false);
        mUserPrefs.setSeenStaffRefund(false);

        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_help_reset_tutorial_successful,
                false, true, false);
        dialog.show(getFragmentManager());
        // Tells the React side that the basic tutorials were reset, through a device event named
        // "ResetBasicTutorials".
        HomeActivity.emitRCTDeviceEvent("ResetBasicTutorials");
    }

    private void showFAQ() {
        final FAQFragment faqFragment = new FAQFragment();
        // The FAQ screen calls back into contactLanravo, so its contact action runs the same email
        // checks as the menu entry.
        faqFragment.setContactLanraVoListener(this::contactLanravo);
        faqFragment.setTargetFragment(this, 0);

        navigateTo(faqFragment);
    }

    private void showGameTutorial() {
        GameTutorialFragment gameTutorialFragment = new GameTutorialFragment();

        //Pass the game tutorial image URL to the dialog fragment
        Bundle bundle = new Bundle();
        // The menu shows this entry only when the settings contain "tutorial_image_url", so the
        // URL comes from the same key that check used.
        bundle.putString(GameTutorialFragment.PREGAME_TUTORIAL_IMAGE_URL, (String) mPrefs.getSettings().get("tutorial_image_url"));
        // Marks that the tutorial dialog was opened from this help screen.
        bundle.putBoolean(HELP, true);
        gameTutorialFragment.setArguments(bundle);
        gameTutorialFragment.show(getFragmentManager(), IMAGE_GAME_TAG);
    }

    private void showSupportMessages() {
        navigateTo(SupportMessagesFragment.newInstance());
    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_menu_help);
    }

    /**
     * Opens the contact form if the user has an email on their account and, when email
     * verification is required, that email is verified. Otherwise shows a dialog telling them an
     * account is required, whose next button starts the save account flow.
     */
    private void contactLanravo() {
        // Reads the stored user again so the check uses the latest saved email and verification
        // state, such as one onResume has just updated.
        mUser = LanravoUserPreferences.instance(getActivity()).getUser();
        // A null or empty email counts as a guest.
        final boolean isUserGuest = TextUtils.isEmpty(mUser.getEmail());

        // && binds tighter than ||, so this reads as guest, or verification required and email not
        // verified. With an unverified email and mEmailRequired false, the user goes straight to
        // the contact screen.
        if (isUserGuest || mEmailRequired && !mUser.isEmailVerified()) {

            DialogInterface.OnClickListener nextButtonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String nav = "LanravoSDK";
                    // The navigator defaults to "LanravoSDK" unless the fragment arguments supply
                    // one. All three prop maps carry the same value.
                    if (getArguments() != null && getArguments().containsKey(NAVIGATOR)) {
                        nav = getArguments().getString(NAVIGATOR);
                    }

                    WritableMap ageVerifyProps = Arguments.createMap();
                    // The age step asks for a date of birth with a minimum age of 13.
                    ageVerifyProps.putInt("minimumAge", 13);
                    ageVerifyProps.putString("titleText", "Enter Your Date of Birth");
                    ageVerifyProps.putString(NAVIGATOR, nav);

                    WritableMap saveAccountProps = Arguments.createMap();
                    saveAccountProps.putBoolean("shouldShowNavigation", true);
                    saveAccountProps.putBoolean("shouldShowOTANavBar", true);
                    saveAccountProps.putBoolean("shouldCheckEmail", true);
                    saveAccountProps.putBoolean("userDeposit", false);
                    saveAccountProps.putBoolean("inPurchaseVCFlow", false);
                    saveAccountProps.putString(NAVIGATOR, nav);

                    WritableMap emailVerifyProps = Arguments.createMap();
                    emailVerifyProps.putBoolean("shouldCheckEmailVerify", true);
                    emailVerifyProps.putBoolean("shouldShowOTANavBar", true);
                    emailVerifyProps.putString(NAVIGATOR, nav);

                    final FragmentActivity activity = getActivity();

                    // Pops the help screen off the activity's back stack before the flow starts.
                    activity.getSupportFragmentManager().popBackStack();

                    // When the flow completes, invokeCompletion on this fragment opens the contact
                    // screen.
                    LanravoModule.displaySaveAccountFlow(ageVerifyProps, saveAccountProps, emailVerifyProps, mSaveAccountFlowListener);
                }
            };

            DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

            AlertDialog restrictionDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.skz_contact_us_account_required)
                    .setMessage(R.string.skz_contact_us_account_required_prompt)
                    .setNegativeButton("Cancel", cancelButtonListener)
                    .setPositiveButton("Next", nextButtonListener)
                    .create();

            restrictionDialog.show();
        } else {
            // Users with an email, verified when the rule asks for it, open the contact form
            // directly.
            navigateTo(ContactUsFragment.newInstance());
        }
    }

    @Override
    public void invokeCompletion() {
        // Navigates through the home activity rather than this fragment, whose screen was popped
        // off the back stack when the flow began.
        HomeActivity.getHomeActivity().navigateTo(ContactUsFragment.newInstance());
    }

    /**
     * Shows the progress modal, then asks the API for tournament categories; the callback hides
     * the modal on success and on failure alike.
     */
    private void getTournaments() {
        showProgressModal();
        lanravoApi = LanravoApplicationDelegate.getApiClient().api();
        lanravoApi.getTournamentCategories(getTournamentCategoryCallback());
    }

    private Callback<TournamentCategory[]> getTournamentCategoryCallback() {
        return new Callback<TournamentCategory[]>() {
            @Override
            public void success(TournamentCategory[] tournamentCategories, Response response) {

                // For each category of type "Z" in any letter case, finds the smallest Z fee among
                // its tournaments. The search starts from Integer.MAX_VALUE, so the first fee
                // always replaces it.
                for (TournamentCategory tournamentCategory : tournamentCategories) {
                    if (tournamentCategory.getType().equalsIgnoreCase("Z")) {
                        int lowestTicketzCost = Integer.MAX_VALUE;
                        for (Tournament tournament : tournamentCategory.getTournaments()) {
                            if (tournament.getZFee() < lowestTicketzCost) {
                                lowestTicketzCost = tournament.getZFee();
                            }
                        }
                    }
                }

                // The modal is hidden once the scan is done.
                hideProgressModal();
            }

            @Override
            public void failure(RetrofitError error) {

                hideProgressModal();

            }
        };
    }

}
