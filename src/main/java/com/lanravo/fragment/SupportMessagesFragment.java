/*
 * Lists the signed-in user's support tickets and offers a link that asks for confirmation before
 * opening a web page in the browser. onCreateView reads the stored user and builds the
 * confirmation dialog. It then sets up a vertical list, shows a progress dialog and requests the
 * tickets. Both the success and failure callbacks dismiss the progress dialog, and only success
 * fills the list. The screen title comes from a string resource.
 */
package com.lanravo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.support.SupportMessageAdapter;
import com.lanravo.util.ContraUtils;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SupportMessagesFragment extends BaseHomeFragment {
    RecyclerView mList;
    User mUser;
    UserApi mUserApi;
    private static final String TAG_CHECK_CODE = "CHECK_CODE";
    ProgressModalDialog progressModalDialog;

    public static SupportMessagesFragment newInstance() {
        return new SupportMessagesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        super.onCreateView(aInflater, aContainer, aSavedInstanceState);
        final ApiClient api;

        View result = aInflater.inflate(R.layout.skz_fragment_support_messages, aContainer, false);
        LanravoUserPreferences prefs = new LanravoUserPreferences(getActivity().getApplicationContext());
        // The user is cached in a field because its id is read later for the ticket request.
        mUser = prefs.getUser();


        // The dialog is built once per view creation and shown again on each tap of the link.
        final Dialog dialog = new AlertDialog.Builder(getActivity())
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int n) {
                        // "No" only closes the dialog and does not open anything.
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int n) {
                        // "Yes" sends an ACTION_VIEW intent for the fixed page, so the system
                        // picks a browser, then closes the dialog.
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www.game-portal.example/"));
                        startActivity(i);
                        dialog.dismiss();
                    }
                })
                .setMessage("Would you like to view this page in your browser?")
                .create();

        byIdWithClick(result, R.id.skz_lanravo_link, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                dialog.show();
            }
        });

        mList = byId(result, R.id.skz_messages_holder);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(layoutManager);
        api = LanravoApplicationDelegate.getApiClient();
        mUserApi = api.user();

        // Kept in a field so the ticket callbacks can dismiss the same dialog.
        progressModalDialog = ProgressModalDialog.newInstance();
        progressModalDialog.show(getFragmentManager(), TAG_CHECK_CODE);

        mUserApi.getSupportTickets(mUser .getId(), new Callback<SupportTicket[]>() {

            @Override
            public void success(SupportTicket[] supportTickets, Response response) {
                // Each returned ticket becomes one row. An empty array leaves the list empty.
                SupportMessageAdapter adapter = new SupportMessageAdapter(Arrays.asList(supportTickets));
                mList.setAdapter(adapter);
                progressModalDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the list stays without an adapter, and the progress dialog is still
                // dismissed.
                ContraUtils.log(getClass().getSimpleName(), "e", error, "Could not get Support Messages");
                progressModalDialog.dismiss();
            }
        });

        return result;
    }

    @Override
    public String getTitle() {
        // Supplies the title for this screen from the support-messages menu string.
        return getString(R.string.skz_menu_support_messages);
    }
}
