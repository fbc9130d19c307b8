/*
 * Builds the friends screen from the stored user: the username is shown, and a tap on invite puts
 * it with the app's label into an invitation that the home activity presents in its share view.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoUserPreferences;

/**
 * Inviting friends: shows the username friends find the user by, and shares an invitation to the
 * game through the home screen's share sheet.
 */
public class FriendsFragment extends BaseHomeFragment {

    public FriendsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        final User user = LanravoUserPreferences.instance(getContext()).getUser();
        // With no stored user the username is empty, so the invitation is still shared, only
        // without a name in it.
        final String username = user != null ? user.getUsername() : "";

        TextView usernameText = byId(view, R.id.skz_friends_username);
        usernameText.setText(username);

        byIdWithClick(view, R.id.skz_friends_invite, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                String appName = LanravoModule.getAppLabel(getContext());
                // Subject and message are formatted with the app label, and the message also with
                // the username captured when the view was built, not read again at tap time.
                HomeActivity.getHomeActivity().presentShareView(
                        getString(R.string.skz_friends_invite_subject, appName),
                        getString(R.string.skz_friends_invite_message, appName, username),
                        null, null, false);
            }
        });
        return view;
    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_friends_title);
    }
}
