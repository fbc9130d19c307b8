/*
 * Shows one support ticket's header and comment thread, and lets the user post a reply.
 * onCreateView fills the header from the ticket and the stored user, shows a progress dialog and
 * requests the comments. If the ticket was unread, it lowers the unread count, then fills the
 * list. The reply button works in two steps: the first tap reveals the reply field and relabels
 * the button, the second posts the comment. A successful post shows an alert whose OK button
 * leaves the screen.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.SupportTicketComment;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.support.SupportMessageAdapter;
import com.lanravo.support.SupportMessageDetailsAdapter;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.FontButton;
import com.lanravo.widget.FontTextView;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

public class SupportMessageDetailsFragment extends BaseHomeFragment {
    RecyclerView mList;
    FontButton mSubmitButton;
    EditText mReplyContent;
    /**
     * Set only by newInstance and never written to arguments, so it is lost when the system
     * recreates the fragment. That is why onCreateView checks it for null.
     */
    SupportTicket supportTicket;
    FontTextView mDate, mSubject, mFrom, mTo, mTicketID;
    UserApi mUserApi;
    private static final String TAG_CHECK_CODE = "CHECK_CODE";
    ProgressModalDialog progressModalDialog;

    /**
     * False until the first tap on the reply button. It decides whether a tap reveals the reply
     * field or submits it.
     */
    boolean mIsComposing;

    public static SupportMessageDetailsFragment newInstance(SupportTicket supportTicket) {
        SupportMessageDetailsFragment result = new SupportMessageDetailsFragment();
        result.supportTicket = supportTicket;
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        super.onCreateView(aInflater, aContainer, aSavedInstanceState);
        if (supportTicket == null) {
            // Recreated by the system without its ticket; leave this screen.
            getFragmentManager().popBackStack();
            return null;
        }
        final ApiClient api;
        View result = aInflater.inflate(R.layout.skz_fragment_support_message_details, aContainer, false);
        // The stored user's name and id fill the header and the comment request below.
        LanravoUserPreferences prefs = new LanravoUserPreferences(getActivity().getApplicationContext());

        mDate = byId(result, R.id.skz_message_details_date);
        mSubject = byId(result, R.id.skz_message_details_subject);
        mFrom = byId(result, R.id.skz_message_details_from);
        mTo = byId(result, R.id.skz_message_details_to);
        mTicketID = byId(result, R.id.skz_message_details_ticket_id);
        mReplyContent = byId(result, R.id.skz_reply_content);

        mDate.setText(SupportMessageAdapter.formatDate(supportTicket.getCreated_at()));
        mSubject.setText(supportTicket.getSubject());
        mFrom.setText(prefs.getUser().getUsername());
        mTo.setText(R.string.skz_message_details_lanravo_support);
        // The ticket id shown here is read back from this view when a reply is posted.
        mTicketID.setText(supportTicket.getId());
        mReplyContent.setTextColor(Color.BLACK);
        mSubmitButton = byId(result, R.id.support_message_reply_button);

        mList = byId(result, R.id.skz_support_messages_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(layoutManager);
        api = LanravoApplicationDelegate.getApiClient();
        mUserApi = api.user();

        // This local dialog is captured by the callback and dismissed on both success and failure.
        final ProgressModalDialog progressModalDialog = ProgressModalDialog.newInstance();
        progressModalDialog.show(getFragmentManager(), TAG_CHECK_CODE);

        // Attaches the two-step reply listener to the same button stored in mSubmitButton above.
        ViewUtils.byIdWithClick(result, R.id.support_message_reply_button, mReplyEmailListener);

        //get list of all support ticket comments with ticket id
        mUserApi.getSupportTicketComments(prefs.getUser().getId(), supportTicket.getId(), new Callback<SupportTicket[]>() {

            @Override
            public void success(SupportTicket[] supportTicket, Response response) {
                //subtract one from the unread message count, once this ticket's unread comments are read
                if (SupportMessageDetailsFragment.this.supportTicket.getHas_unread_comments()) {
                    // The unread count is stored as a float and lowered by one for each opened
                    // unread ticket, for example 3 becomes 2. The callback's parameter shadows the
                    // ticket field, so the check above qualifies it with the outer instance.
                    float numHelpMessages = LanravoUserPreferences.instance(getContext()).getUnreadSupportMessages();
                    LanravoUserPreferences.instance(getContext()).setUnreadSupportMessages(numHelpMessages - 1);
                }

                // Wraps the returned array as a list for the adapter, which fills the thread shown
                // under the header.
                SupportMessageDetailsAdapter adapter = new SupportMessageDetailsAdapter(Arrays.asList(supportTicket));
                mList.setAdapter(adapter);
                progressModalDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the list stays empty. The progress dialog is still dismissed so the
                // screen is not blocked.
                ContraUtils.log(getClass().getSimpleName(), "e", error, "Could not get Support Message Comments");
                progressModalDialog.dismiss();
            }
        });

        return result;
    }

    private View.OnClickListener mReplyEmailListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            // First tap: shows the hidden reply field, relabels the button as submit, focuses the
            // field and asks for the soft keyboard.
            if (!mIsComposing) {
                mIsComposing = true;
                mReplyContent.setVisibility(View.VISIBLE);
                mSubmitButton.setText(getResources().getText(R.string.skz_contact_us_submit));
                mReplyContent.requestFocus();
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mReplyContent, InputMethodManager.SHOW_IMPLICIT);
            } else {
                ApiClient apiClient = LanravoApplicationDelegate.getApiClient();
                UserApi userApi = apiClient.user();
                User user = LanravoUserPreferences.instance(getActivity()).getUser();
                // Second tap: posts the reply field's text to the ticket whose id is shown in
                // mTicketID, using the stored user's id.
                userApi.addSupportTicketComment(user.getId(), mTicketID.getText().toString(), new SupportTicketComment(mReplyContent.getText().toString()), getAddSupportTicketCommentCallback());
                // The progress modal stays up until the callback's success or failure hides it.
                showProgressModal();
            }
        }
    };

    private Callback<SupportTicket> getAddSupportTicketCommentCallback(){
        final FragmentManager fragmentManager = getFragmentManager();
        // The fragment manager captured above is the one used to show the dialog and pop the back
        // stack.
        return new LanravoCallback<SupportTicket>(getActivity(), false) {
            @Override
            public void success(SupportTicket user) {
                SupportMessageDetailsFragment.this.hideProgressModal();

                GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog) {
                        // Tapping OK pops the back stack, leaving this details screen.
                        fragmentManager.popBackStack();
                    }

                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {}

                };
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_contact_us_success_title, R.string.skz_contact_us_success_message, R.string.skz_sign_in_okay);
                // Only one button is shown, so the only way out of the alert is the positive path.
                dialog.setShowCancelButton(false);
                dialog.setListener(listener);
                dialog.show(fragmentManager);

            }

            @Override
            public void failure(LanravoError error) {
                // On failure only the progress modal is hidden. mIsComposing stays true, so the
                // next tap submits the text again.
                SupportMessageDetailsFragment.this.hideProgressModal();
            }
        };
    }
}
