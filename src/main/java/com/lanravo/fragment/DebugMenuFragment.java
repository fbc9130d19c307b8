/*
 * Builds a debug screen whose text lists app, user, device, push and tracking details, with
 * buttons that flip preference flags or start background work. The logging and analytics buttons
 * toggle a value in LanravoPreferences and toast its new state. The register button enables push,
 * registers and refreshes the text. The force-update button calls updateOTAPackage(true) and shows
 * a progress modal that closes after a fixed ten seconds, not when the download ends.
 * updateDebugText gathers the values into three string resources, and formatWithSource labels each
 * configured URL with the source reported by the controller.
 */
package com.lanravo.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.fragment.base.BaseLanravoFragment;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.User;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.LanravoReactNativeControllerImpl;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.tracking.TrackManager;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.Fingerprint;
import com.lanravo.util.GameSetting;

import java.util.Locale;

public class DebugMenuFragment extends BaseLanravoFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debug_menu,container,false);
        updateDebugText(view);
        // Leaves the screen through the activity's own back handling.
        byIdWithClick(view,R.id.debug_menu_ok,(v)->{
            this.getActivity().onBackPressed();
        });

        //forces a push registration
        byIdWithClick(view,R.id.debug_menu_register,(v)->{
            // Push is marked enabled before registering, so the preference and the registration
            // agree.
            LanravoPreferences.instance(this.getActivity())
                    .setPushEnabled(true);
            PushRegistrationService.register(this.getActivity().getApplicationContext());
            Toast.makeText(this.getActivity(),"Registered Push",Toast.LENGTH_SHORT).show();
            // Refreshes the text so the push token shown reflects the new registration.
            updateDebugText(this.getView());
        });
        byIdWithClick(view,R.id.debug_menu_toggle_logging,(v)->{
            LanravoPreferences preferences = LanravoPreferences.instance();
            preferences.toggleLoggingStatus();
            String result = preferences.getLoggingStatus() ? "Logging enabled" : "Logging disabled";
            Toast.makeText(this.getActivity(),result,Toast.LENGTH_SHORT).show();
        });
        byIdWithClick(view,R.id.debug_menu_toggle_yojimbo_logging,(v)->{
            LanravoPreferences preferences = LanravoPreferences.instance();
            preferences.toggleYojimboLoggingStatus();
            String result = preferences.getYojimboLoggingStatus() ? "Yojimbo Logging enabled" : "Yojimbo Logging disabled";
            Toast.makeText(this.getActivity(),result,Toast.LENGTH_SHORT).show();
        });
        byIdWithClick(view, R.id.debug_menu_force_update, (v) -> {
            // The update is requested before the activity check, so it starts even when no modal
            // can be shown.
            LanravoApplicationDelegate.getReactController().updateOTAPackage(true);
            if(getActivity() != null) {
                String TAG = "Loading...";
                ProgressModalDialog.show(TAG, getActivity().getSupportFragmentManager());
                Handler handler = new Handler();
                // The 10000 ms delay is a fixed estimate: the modal closes then whatever the
                // download state, and the null check skips dismissal when the fragment has been
                // detached meanwhile.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        ProgressModalDialog.dismiss(getActivity().getSupportFragmentManager());
                        Toast.makeText(DebugMenuFragment.this.getActivity(),"Download Should Be Finished",Toast.LENGTH_LONG).show();
                    }
                }, 10000);
                Toast.makeText(DebugMenuFragment.this.getActivity(),"Download Started (approx. 10s)",Toast.LENGTH_LONG).show();
            }
        });

        //toggle for analytics debugging
        byIdWithClick(view, R.id.debug_menu_toggle_analytics, (v) ->
        {
            LanravoPreferences preferences = LanravoPreferences.instance();
            // Only the value read back after toggling is labelled; any value outside the listed
            // cases shows as Error.
            preferences.toggleSyncAnalyticsStatus();
            String message = "";

            switch(preferences.getSyncAnalyticsStatus()) {
                case 0:
                    message = "Sync Analytics Disabled";
                    break;
                case -1:
                    message = "All Sync Analytics Enabled";
                    break;
                case 1:
                    message = "Sync Client API Analytics Enabled";
                    break;
                case 2:
                    message = "Sync Internal Analytics Enabled";
                    break;
                case 3:
                    message = "Sync JNI Bridge Analytics Enabled";
                    break;
                default:
                    message = "Error";
                    break;
            }
            Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();

        });

        return view;
    }
    private void updateDebugText(View view) {
        LanravoUserPreferences prefs = LanravoUserPreferences.instance(getActivity().getApplicationContext());
        LanravoPreferences prefGlobal = LanravoPreferences.instance(getActivity().getApplicationContext());
        DeviceUtils deviceUtils = LanravoApplicationDelegate.getDeviceUtils();
        LanravoReactNativeController rnController = LanravoApplicationDelegate.getReactController();
        String otaBasePackageURL = prefGlobal.getSetting(GameSetting.OTA_BASE_PACKAGE_URL);
        String customThemeURL = prefGlobal.getSetting(GameSetting.CUSTOM_THEME_URL);
        String otaBasePackage = formatWithSource(rnController, otaBasePackageURL, false);
        String customTheme = formatWithSource(rnController, customThemeURL, true);

        TextView textView = byId(view,R.id.debug_menu_text);
        // PII (Personally identifiable information)
        User user = prefs.getUser();
        // Without a stored user the name and id appear as empty strings.
        String username = user == null ? "" : user.getUsername();
        String userId = user == null ? "" : user.getId();

        String buildType = "Release";

        String isUnity = prefGlobal.isUnity() ? "true" : "false";
        // This placeholder remains when the Firebase lookup below throws.
        String token = "(NONE)";


        String fingerprintStr = Fingerprint.fingerprint(view.getContext());
        // Unless replay beta is enabled, only the last six characters are shown after dots; a
        // 20-character fingerprint keeps characters 14 through 19.
        if (!prefGlobal.replayBetaEnabled()) {
            fingerprintStr = "..." + fingerprintStr.substring(fingerprintStr.length() - 6, fingerprintStr.length());
        }

        try{
            // Class.forName throws when Firebase is not on the classpath; that exception and any
            // from getToken land in the catch, which only logs.
            Class.forName("com.google.firebase.iid.FirebaseInstanceId");
            FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
            token = instanceId.getToken();

            ContraUtils.log("Firebase token: ", "d", token);
        } catch (Exception e) {
            ContraUtils.log(getClass().getSimpleName(), "d", "No Firebase integrated");
        }

        // The three formatted resources are joined with no separator, so any spacing between them
        // must come from the resources themselves.
        textView.setText(String.format(
                "%s" + "%s" + "%s",
                /*%1$s*/ getString(R.string.skz_debug_menu_message_1, "22.0.18.1077", rnController.getOTAVersion(), prefGlobal.getApplicationVersion(), buildType, prefGlobal.getEnvironmentName(), prefGlobal.getGameId(), isUnity, username, userId, token, fingerprintStr,  Build.MANUFACTURER),
                /*%2$s*/ getString(R.string.skz_debug_menu_message_2, Build.MODEL, Build.VERSION.RELEASE, deviceUtils.getDeviceId(), otaBasePackage, customTheme),
                /*%3$s*/
                        getString(R.string.skz_debug_menu_message_3,TrackManager.getIsKochavaInitialized(),
                                TrackManager.getKochavaID(),
                                TrackManager.getEventsAttempted(),
                                TrackManager.getSkippedEvents(),
                                TrackManager.getIdentityLinksMade(),
                                TrackManager.getSkippedLinks(),
                                TrackManager.getLastLinkedId())));
    }

    @NonNull
    private String formatWithSource(@NonNull LanravoReactNativeController controller, String url, boolean isTheme) {
        LanravoReactNativeControllerImpl.Source source;
        if (isTheme) {
            source = controller.getThemeSource();
        } else {
            source = controller.getJsBundleSource();
        }

        if (url == null || url.equals("")) {
            return source.toString();
        } else {
            return String.format(Locale.getDefault(), "%s (%s)", url, source.toString());
        }
    }
}
