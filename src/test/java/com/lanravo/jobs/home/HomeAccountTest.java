/*
 * Plays the JavaScript side of the home screen's account calls through Js and compares each answer
 * with LanravoUserPreferences, LanravoPreferences and mServer. One test walks through reading the
 * user id and access token, updating balances locally and from the server, checking a password,
 * running the stored save-account completion, answering an error dialog and uploading an avatar.
 * Most calls are synchronous through Js.call. The server refresh and the dialog answer are awaited
 * with runUntil.
 */
package com.lanravo.jobs.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonParser;
import com.lanravo.SdkTest;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The user and account calls of LanravoModule, SKZAPIManager and SKZReactUserManager. */
@RunWith(RobolectricTestRunner.class)
public class HomeAccountTest extends SdkTest {
    @Test
    public void javaScriptReadsAndUpdatesTheAccount() throws Exception {
        HomeActivity home = launchUntil(HomeActivity.class);
        LanravoUserPreferences users = LanravoUserPreferences.instance(home);
        String id = users.getUser().getId();
        // Js.call appends its own callback after the one given here, so the id arrives through
        // that second callback, and the first fails the test if it is ever called.
        assertEquals(id, Js.call("LanravoModule", "getUserId", (Callback) a -> fail())[0]);
        // This module answers through one callback with an error slot first, so success is (null,
        // id).
        assertArrayEquals(new Object[]{null, id}, Js.call("SKZReactUserManager", "getUserId"));
        assertEquals(LanravoPreferences.instance(home).getGrant().accessToken, Js.call("SKZAPIManager", "fetchAuthCredential")[0]);

        // Cash 12.5 and Z balance 7 are stored at once; the third argument is not checked.
        Js.ctx().callNativeMethod("LanravoModule", "updateUserBalance", 12.5, 7, 3.0);
        assertEquals(7, users.getUser().getZBalance());
        assertEquals(12.5, users.getUser().getCashBalance(), 0);
        mServer.setZBalance(id, 250);
        // Refetches the user from mServer asynchronously, so the new balance of 250 is awaited
        // rather than asserted at once.
        Js.ctx().callNativeMethod("LanravoModule", "updateNativeUser");
        assertTrue(runUntil(() -> users.getUser().getZBalance() == 250));

        // The stored password is the server's; the token grant takes it and refuses another.
        String password = (String) Js.call("SKZReactUserManager", "getUserPass")[1];
        assertEquals(mServer.getPassword(id), password);
        String name = users.getUser().getUsername();
        assertArrayEquals(new Object[]{null, true}, Js.call("LanravoModule", "verifyUserWithPassword", name, password));
        Object[] refused = Js.call("LanravoModule", "verifyUserWithPassword", name, password + "x");
        // A wrong password comes back as an error map whose responseObject carries a
        // localizedDescription.
        assertNotNull(((ReadableMap) refused[0]).getMap("responseObject").getString("localizedDescription"));

        AtomicInteger completions = new AtomicInteger();
        WritableMap age = Arguments.createMap();
        age.putInt("minimumAge", 18);
        // Stores the completion and emits DisplaySaveAccountFlow with the props passed in.
        LanravoModule.displaySaveAccountFlow(age, Arguments.createMap(), Arguments.createMap(), completions::incrementAndGet);
        assertEquals(18, ((ReadableMap) Js.events("DisplaySaveAccountFlow").get(0)).getMap("ageVerifyProps").getInt("minimumAge"));
        assertArrayEquals(new Object[]{true}, Js.call("LanravoModule", "executeStoredSaveAccountFlowCompletion"));
        // The stored completion runs once: the first call answers true and runs it, the second
        // answers false, and the counter stays at 1.
        assertArrayEquals(new Object[]{false}, Js.call("LanravoModule", "executeStoredSaveAccountFlowCompletion"));
        assertEquals(1, completions.get());

        Object[] answer = new Object[1];
        Js.ctx().callNativeMethod("SKZAPIManager", "displayDialogForError", "Server said no", 1, (Callback) a -> answer[0] = a[0]);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Server said no", shadowOf(dialog).getMessage());
        // Tapping the positive button answers the JavaScript callback with true, which may arrive
        // later, hence the wait.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> Boolean.TRUE.equals(answer[0])));

        // The picked avatar is rotated into place, saved as JPEG over the file, and sent to the server.
        File image = new File(home.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The avatar is passed both as a plain path and as a file URI.
        Object[] sent = Js.call("SKZReactUserManager", "uploadAvatar", image.getPath(), "file://" + image.getPath());
        String url = new JsonParser().parse((String) sent[1]).getAsJsonObject().get("avatarUrl").getAsString();
        // The file is read after the call, so this compares the server's copy with the rewritten
        // file rather than the PNG written above.
        assertArrayEquals(Files.readAllBytes(image.toPath()), mServer.getFile(new URL(url).getPath()));
    }
}
