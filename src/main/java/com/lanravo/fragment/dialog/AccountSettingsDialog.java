/*
 * Shows a checkbox for push notifications, seeded from the stored preference, with update and
 * cancel buttons. Toggling the checkbox only changes pushTokenState and enables the update button.
 * Update writes the value back to preferences, first registering for push when it is enabled, and
 * then dismisses. Cancel dismisses without saving.
 */
package com.lanravo.fragment.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.storage.LanravoPreferences;

public class AccountSettingsDialog extends OverlayDialogFragment {

    /**
     * Working copy of the push setting; it is read from preferences on view creation and saved
     * only when update is pressed.
     */
    private boolean pushTokenState;
    private LanravoPreferences preferences;
    private Button updateButton;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_account_settings, container, false);
        preferences = LanravoPreferences.instance(getActivity().getApplicationContext());
        pushTokenState = preferences.isPushEnabled();
        updateButton = byId(v, R.id.update);
        // Starts disabled and dimmed to half opacity so there is nothing to save until the
        // checkbox has been toggled.
        updateButton.setEnabled(false);
        updateButton.setAlpha(.5f);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View aView) {
                // Registration runs only when enabling; turning push off just stores false.
                if (pushTokenState) {
                    PushRegistrationService.register(getActivity().getApplicationContext());
                }
                preferences.setPushEnabled(pushTokenState);
                dismiss();
            }
        });
        CheckBox button = byId(v, R.id.checkbox);
        // Checked before the listener is attached, so this initial state does not fire
        // onCheckedChanged and update stays disabled.
        button.setChecked(pushTokenState);
        // Looks up a platform drawable by name at runtime rather than through a compiled resource
        // id.
        button.setButtonDrawable(Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android"));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                pushTokenState = isChecked;
                // Any toggle enables update, even one that returns the box to its stored value.
                updateButton.setEnabled(true);
                updateButton.setAlpha(1f);
            }
        });

        byIdWithClick(v, R.id.cancel, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });
        return v;
    }
}
