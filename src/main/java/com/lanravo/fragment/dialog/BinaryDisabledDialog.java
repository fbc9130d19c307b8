/*
 * Builds a non-cancelable alert saying the app binary is disabled, with one update button. On
 * devices whose manufacturer matches the checked name, it uses an alternate message, and the
 * button first tries to open that store's product page for this app's package. If no activity
 * handles that intent, or on other devices, it opens a web page formed from LANRAVO_GAMES_URL plus
 * the game id from preferences. packageName is static and is filled in onCreateDialog, before the
 * click handler reads it.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.storage.LanravoPreferences;

public class BinaryDisabledDialog extends DialogFragment {
    public static final String LANRAVO_GAMES_URL = "http://games.example/game/";
    public static final String SAMSUNG_URL = "samsungapps://ProductDetail/";
    /**
     * Empty until onCreateDialog runs, which happens before any button can be clicked.
     */
    public static String packageName = "";

    public static BinaryDisabledDialog newInstance() {
        return new BinaryDisabledDialog();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        packageName = getActivity().getApplicationContext().getPackageName();
        Dialog dialog;

        int textId = R.string.skz_binary_disabled_copy;
        // Case-insensitive; the click handler repeats this check to pick the store path.
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            textId = R.string.skz_binary_disabled_copy_samsung;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skz_binary_disabled_title)
                .setMessage(textId)
                .setCancelable(false)
                .setPositiveButton(R.string.skz_binary_disabled_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SAMSUNG_URL + packageName));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                // Returning here skips the web fallback once the store page has
                                // opened.
                                return;
                            } catch (ActivityNotFoundException anfe) {
                                // use the generic update.
                            }
                        }
                        LanravoPreferences lanravoPreferences = LanravoPreferences.instance();
                        // For example, a game id of 42 appends "42" to LANRAVO_GAMES_URL.
                        final String url = LANRAVO_GAMES_URL + lanravoPreferences.getGameId();
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                });
        dialog = builder.create();
        // DialogFragment applies its own cancelable flag to the dialog it hosts, so this call
        // keeps back press from closing it, not only the builder setting.
        super.setCancelable(false);
        return dialog;
    }

}
