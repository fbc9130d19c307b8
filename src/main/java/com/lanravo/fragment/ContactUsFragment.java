/*
 * Shows a support form where the user picks a ticket subject from a spinner, types an optional
 * match id and a message, and sends them as a support ticket for the stored user. The fragment is
 * created plain, with the profile of a player to report, or with a string map describing a report,
 * and onCreate keeps whichever of these was passed. onCreateView fetches the subject list unless a
 * saved copy exists. When the fetch succeeds, the spinner is filled and setViewsForPassedReport
 * preselects a subject and fills fields for a report. A successful submit shows a dialog whose
 * button pops the back stack.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.SupportInfo;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import java.util.Arrays;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.LanravoError;

public class ContactUsFragment extends BaseHomeFragment {

    private LanravoApi mLanravoApi;
    private UserApi mUserApi;
    private User mUser;
    /**
     * Subjects in spinner order: a selected position indexes straight into this array, and it is
     * saved across recreation so the server call can be skipped.
     */
    private String[] mTicketSubjects;
    /**
     * Extra subjects that are appended after the regular ones only when GDPR is enabled in the
     * preferences.
     */
    private String[] mGDPRTicketSubjects;

    private EditText mMatchId;
    private EditText mMessage;

    private static final String SUPPORT_MESSAGE = "support_message";
    private static final String SUPPORT_MATCH_ID = "support_match_id";
    private static final String TICKET_SUBJECTS = "ticket_subjects";
    public static final String USER_TO_REPORT_PROFILE= "USER_TO_REPORT_PROFILE";
    /**
     * Key for the map argument, whose own keys are the OPTIONS_* constants,
     * MESSAGE_PLACEHOLDER_TEXT and REPORTED_PLAYER_ID, with every value stored as a string,
     * numbers included.
     */
    public static final String SUPPORT_TICKET_MAPPING= "SUPPORT_TICKET_MAPPING";
    public static final String OPTIONS_INITIAL_FUNCTION = "initialFunction";
    public static final String OPTIONS_INITIAL_TEXT = "initialText";
    public static final String OPTIONS_MESSAGE_ID = "reportedMessageId";
    /**
     * Matched with equals against the loaded subjects to preselect a profile report; without an
     * exact match the spinner lands on index 0.
     */
    private static final String REPORT_A_PLAYER = "Report a Player";
    public static final String OPTIONS_MATCH_ID = "matchId";
    public static final String MESSAGE_PLACEHOLDER_TEXT= "messagePlaceholderText";
    public static final String REPORTED_PLAYER_ID = "reportedPlayerId";

    private UserProfile mUserToReportProfile;
    /**
     * Holds the profile's username for a profile report but the REPORTED_PLAYER_ID value for a map
     * report; it decides which report branch runs, and only the profile case shows its text, in
     * the hint.
     */
    private String mUserToReport;
    private HashMap<String, String> mSupportTicketMapping;
    private Spinner mSpinner;
    /**
     * Stays null until the spinner reports a selection, and that value goes into the ticket as it
     * is.
     */
    private String mSubject;

    private LanravoPreferences prefs;

    public static ContactUsFragment newInstance() {
        return new ContactUsFragment();
    }
    public static ContactUsFragment newSupportTicketInstance(HashMap<String, String> supportTicketMap) {
        ContactUsFragment contactUsFragment = new ContactUsFragment();
        // A null map sets no arguments, so the fragment then behaves like newInstance().
        if (null != supportTicketMap) {
            Bundle arguments = new Bundle();
            arguments.putSerializable(SUPPORT_TICKET_MAPPING, supportTicketMap);
            contactUsFragment.setArguments(arguments);
        }
        return contactUsFragment;
    }
    public static ContactUsFragment newInstance(UserProfile userProfile) {
        ContactUsFragment contactUsFragment = new ContactUsFragment();
        if (null != userProfile) {
            Bundle arguments = new Bundle();
            arguments.putParcelable(USER_TO_REPORT_PROFILE, userProfile);
            contactUsFragment.setArguments(arguments);
        }
        return contactUsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The profile argument is tested before the map; each factory sets at most one of them.
        if(getArguments() == null) {
            mUserToReport = null;
        } else if(getArguments().getParcelable(USER_TO_REPORT_PROFILE) != null) {
            mUserToReportProfile = getArguments().getParcelable(USER_TO_REPORT_PROFILE);
            mUserToReport = mUserToReportProfile.getUsername();
        } else if(getArguments().getSerializable(SUPPORT_TICKET_MAPPING) != null) {
            // Bundle hands back a plain Serializable, so the map needs an unchecked cast.
            mSupportTicketMapping = (HashMap<String, String>) getArguments().getSerializable(SUPPORT_TICKET_MAPPING);
            mUserToReport = mSupportTicketMapping.get(REPORTED_PLAYER_ID);
        } else {
            mUserToReport = null;
        }



    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach runs before onCreate and onCreateView, so the API handles, user and preferences
        // exist before the first request is sent.
        ApiClient client = LanravoApplicationDelegate.getApiClient();
        mUserApi = client.user();
        mLanravoApi = client.api();

        mUser = LanravoUserPreferences.instance(context).getUser();

        // These preferences decide later whether GDPR subjects are appended.
        prefs = LanravoPreferences.instance(HomeActivity.getHomeActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View result = inflater.inflate(R.layout.fragment_contact_us, container, false);

        byIdWithClick(result, R.id.SUBMIT, mSendListener);

        mSpinner = byId(result, R.id.skz_contact_us_spinner);
        mSpinner.setOnItemSelectedListener(mTicketSubjectSelectedListener);
        mMatchId = byId(result, R.id.match_id_text);
        mMessage = byId(result, R.id.ticket_text);

        // On recreation the typed text and cached subjects are restored; a missing subject array
        // means it was never loaded, so it is fetched again.
        if (savedInstanceState != null) { // if saved state use it
            mMatchId.setText(savedInstanceState.getString(SUPPORT_MATCH_ID));

            mMessage.setText(savedInstanceState.getString(SUPPORT_MESSAGE));

            // setViewsForPassedReport is not called on this path, so report fields are not filled
            // again from the arguments.
            mTicketSubjects = savedInstanceState.getStringArray(TICKET_SUBJECTS);
            if (mTicketSubjects != null) {
                setSpinnerAdapter();
            } else {
                showProgressModal();
                mLanravoApi.getSupportTicketSubjects(getSupportTicketSubjectsCallback());
            }

        } else {
            showProgressModal();
            mLanravoApi.getSupportTicketSubjects(getSupportTicketSubjectsCallback());
        }

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Stores null when the subjects never arrived, which sends the restore path back to
        // fetching them.
        outState.putStringArray(TICKET_SUBJECTS, mTicketSubjects);

        String matchId = mMatchId.getText().toString();
        String message = mMessage.getText().toString();

        // The match id and message are saved only together and only when the message is non-empty;
        // a match id typed alone is not kept.
        if (!TextUtils.isEmpty(message)) {
            outState.putString(SUPPORT_MATCH_ID, matchId);
            outState.putString(SUPPORT_MESSAGE, message);
        }

        super.onSaveInstanceState(outState);

    }

    private AdapterView.OnItemSelectedListener mTicketSubjectSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // position maps directly into mTicketSubjects because the adapter is built from that
            // same array.
            mSubject = mTicketSubjects[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            mSubject = mTicketSubjects[0];
        }
    };

    private View.OnClickListener mSendListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            String matchId = mMatchId.getText().toString();
            String message = mMessage.getText().toString();
            int reportedPlayerId = -1;
            String reportedMessageId = null;
            // Report data overrides the form: with a map, the typed match id is replaced by the
            // map's match id and the player and message ids come from the map; with a profile only
            // the player id is set. Ordinary tickets keep -1 and a null message id.
            if(mSupportTicketMapping  != null) {
                reportedPlayerId = Integer.parseInt(mSupportTicketMapping.get(REPORTED_PLAYER_ID));
                matchId = mSupportTicketMapping.get(OPTIONS_MATCH_ID);
                reportedMessageId = mSupportTicketMapping.get(OPTIONS_MESSAGE_ID);
            } else if(mUserToReportProfile != null) {
                reportedPlayerId = Integer.parseInt(mUserToReportProfile.getId());
            }
            // TextUtils.isEmpty only checks for null or zero length, so a message of spaces is
            // still sent.
            if (!TextUtils.isEmpty(message)) {
                showProgressModal();
                SupportTicket supportTicket = SupportTicket.createContactUsSupportTicket( mSubject, message, matchId, reportedPlayerId, reportedMessageId);
                // The progress modal shown above is hidden by both branches of the send callback.
                mUserApi.sendSupportTicket(mUser.getId(), supportTicket, getSendSupportTicketCallback());
            } else {
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_contact_us_empty_message_error, false, true);
                dialog.show(getFragmentManager());
            }
        }
    };

    private void setSpinnerAdapter() {
        // The closed spinner uses the app's item layout while the open list uses the platform's
        // stock dropdown row.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.ticket_subject_spinner_item, mTicketSubjects);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(spinnerAdapter);
    }

    private Callback<SupportInfo> getSupportTicketSubjectsCallback() {

        return new LanravoCallback<SupportInfo>(getActivity(), false) {

            @Override
            public void success(SupportInfo supportInfo) {

                mTicketSubjects = supportInfo.getTicketSubjects();

                if (prefs.isGDPREnabled()) {
                    mGDPRTicketSubjects = supportInfo.getGDPRTicketSubjects();

                    // For 4 regular and 2 GDPR subjects, copyOf makes a 6-slot array holding the 4
                    // regular ones and 2 nulls, and arraycopy fills slots 4 and 5, so regular
                    // subjects keep their indexes.
                    String[] combined = Arrays.copyOf(mTicketSubjects, mTicketSubjects.length + mGDPRTicketSubjects.length);
                    System.arraycopy(mGDPRTicketSubjects, 0, combined, mTicketSubjects.length, mGDPRTicketSubjects.length);

                    mTicketSubjects = combined;
                }

                // The adapter is set before setViewsForPassedReport, which selects a position
                // within it.
                setSpinnerAdapter();

                hideProgressModal();
                setViewsForPassedReport();
            }

            @Override
            public void failure(LanravoError error) {
                // On failure only the modal is hidden; the spinner keeps whatever adapter it had,
                // possibly none.
                hideProgressModal();
            }
        };

    }

    /**
     * Runs only after the subjects load from the server.
     */
    private void setViewsForPassedReport() {
        // A profile report selects the REPORT_A_PLAYER entry. A mapping report selects the spinner
        // index parsed from OPTIONS_INITIAL_FUNCTION, and uses initial text in preference to the
        // placeholder hint.
        if (mUserToReport != null && mSupportTicketMapping == null) {
            mSpinner.setSelection(getIndex(REPORT_A_PLAYER));
            mMessage.setHint(getString(R.string.skz_report_player_message_format, mUserToReport));
        } else if (mUserToReport != null) {
            // Here the value is a spinner position, not subject text; appending GDPR subjects
            // leaves the positions of regular subjects unchanged.
            mSpinner.setSelection(Integer.parseInt(mSupportTicketMapping.get(OPTIONS_INITIAL_FUNCTION)));
            mMatchId.setText(mSupportTicketMapping.get(OPTIONS_MATCH_ID));
            if(mSupportTicketMapping.get(OPTIONS_INITIAL_TEXT) != null) {
                mMessage.setText(mSupportTicketMapping.get(OPTIONS_INITIAL_TEXT));
            } else {
                mMessage.setHint(mSupportTicketMapping.get(MESSAGE_PLACEHOLDER_TEXT));
            }
        }
    }

    private Callback<SupportTicket> getSendSupportTicketCallback() {
        // Captured when the request is sent, then used later by the success dialog's button.
        FragmentManager fragmentManager = getFragmentManager();
        return new LanravoCallback<SupportTicket>(getActivity(), false) {

            @Override
            public void success(SupportTicket supportTicket) {

                hideProgressModal();
                // The dialog cannot be cancelled, so only its button closes it, and that button
                // also pops the back stack.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.skz_contact_us_success_title)
                        .setMessage(R.string.skz_contact_us_success_message)
                        .setCancelable(false)
                        .setPositiveButton("Ok", (dialog, which) -> {
                            fragmentManager.popBackStack();
                        }).show();
            }

            @Override
            public void failure(LanravoError error) {
                // The form keeps its contents, so the same ticket can be submitted again.
                Toast.makeText(getContext(),"Failed to submit request", Toast.LENGTH_LONG  ).show();
                hideProgressModal();
            }

        };

    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_menu_help);
    }

    /**
     * Scans every subject and returns the index of the last one equal to myString, or 0 when none
     * matches. Example: for [A, Report a Player, B] it returns 1.
     */
    private int getIndex(String myString) {
        int index = 0;

        for (int i = 0; i < mTicketSubjects.length; i++) {
            if (mTicketSubjects[i].equals(myString)) {
                index = i;
            }
        }
        return index;
    }

}
