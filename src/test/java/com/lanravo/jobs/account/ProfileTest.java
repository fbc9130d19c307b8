/*
 * Drives the profile flows against mServer in Robolectric and checks both the server's record and
 * the local account store: editing the profile with a new avatar and username, renaming through a
 * dialog, and changing the password. The single test runs these stages in order, and each one
 * starts from the state the previous one left. The username goes from its original value to Annie
 * and then to Annabel, and the password goes to newpass and then newpass2, so later checks look
 * credentials up under "Annabel". sidewaysJpeg builds the rotated picture that the avatar stage
 * uploads.
 */
package com.lanravo.jobs.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.Host;
import com.lanravo.fragment.PickAvatarFragment;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.UpdatePasswordDialog;
import com.lanravo.fragment.dialog.UpdateUsernameDialog;
import com.lanravo.sso.AccountAuthController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AccountJobs {
    @Test
    public void editProfileChangeUsernameAndChangePassword() throws Exception {
        HomeActivity home = home();
        String id = user().getId();
        // The same map is read again after each change, so the assertions rely on it showing the
        // server's current record.
        Map<String, Object> onServer = mServer.getUser(id);
        String name = user().getUsername();
        // Captured before any change, so the refusals later on can prove the server's password
        // stayed the same.
        String password = mServer.getPassword(id);
        AccountAuthController accounts = AccountAuthController.getInstance(home);

        // EditProfile: a one-letter name is refused; a picture taken sideways is uploaded upright with a new name.
        go("EditProfile");
        PickAvatarFragment profile = until(PickAvatarFragment.class);
        type(profile, R.id.username_field, "A");
        click(profile, R.id.skz_btn_next);
        assertTrue(runUntil(() -> alertShows(R.string.skz_username_length_too_short)));
        // The short name is refused in the app, so the server record still holds the original
        // name.
        assertEquals(name, onServer.get("username"));
        Uri photo = Uri.parse("content://gallery.example/photos/1");
        // The image is stored 40 wide and 20 tall, but its EXIF block asks for a quarter turn, so
        // an upright upload must come out 20 wide and 40 tall (checked below).
        byte[] jpeg = sidewaysJpeg(40, 20);
        // Any read of the photo URI through the activity's content resolver gets these bytes, and
        // each read gets a fresh stream.
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg));
        click(profile, R.id.skz_avatar_choose);
        // Finishes the picker that the avatar button started by answering its intent with
        // RESULT_OK and the photo URI.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        ImageView avatar = profile.getView().findViewById(R.id.skz_avatar);
        // The picture is decoded off the main path, so the test waits until the view holds a
        // bitmap.
        assertTrue(runUntil(() -> avatar.getDrawable() instanceof BitmapDrawable));
        type(profile, R.id.username_field, "Annie");
        click(profile, R.id.skz_btn_next);
        assertTrue(runUntil(() -> "Annie".equals(onServer.get("username")) && "Annie".equals(user().getUsername())));
        // avatar_url is absolute; cutting off the server's base URL leaves the path that getFile
        // expects.
        byte[] uploaded = mServer.getFile(((String) onServer.get("avatar_url")).substring(mServer.getUrl().length()));
        Bitmap received = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertEquals(20, received.getWidth());
        assertEquals(40, received.getHeight());

        // ChangeUsername: an empty name is refused at once, a taken one by the server.
        mServer.createUser("bob", "bobpass");
        go("ChangeUsername");
        UpdateUsernameDialog rename = until(UpdateUsernameDialog.class);
        click(rename, R.id.confirm);
        // An empty name is caught in the dialog itself and shown as a toast right away, with no
        // server round trip and no wait.
        assertEquals(home.getString(R.string.skz_username_length_null), ShadowToast.getTextOfLatestToast());
        type(rename, R.id.username, "Bob");
        click(rename, R.id.confirm);
        // Waiting until the progress dialog is gone ensures the request has finished before the
        // next dialog opens.
        assertTrue(runUntil(() -> alertShows(R.string.skz_username_already_exists) && findFragment(ProgressModalDialog.class) == null));
        assertEquals("Annie", onServer.get("username"));
        go("ChangeUsername");
        UpdateUsernameDialog again = until(UpdateUsernameDialog.class);
        type(again, R.id.username, "Annabel");
        click(again, R.id.confirm);
        assertTrue(runUntil(() -> alertShows(R.string.skz_username_update_successful)));
        assertEquals("Annabel", onServer.get("username"));
        // The stored credential moves to the new name and keeps the same password.
        assertEquals(password, accounts.getUserCredential("Annabel"));

        // ChangePassword: a tap with an empty field sends nothing; a wrong current password is refused.
        String patch = "PATCH /users/" + id;
        // Counts the PATCH requests made so far, so the checks below see only the ones this stage
        // sends.
        int patches = Collections.frequency(mServer.getRequests(), patch);
        go("ChangePassword");
        UpdatePasswordDialog change = until(UpdatePasswordDialog.class);
        type(change, R.id.updated_password, "newpass");
        // The current-password field is still empty here, so this tap must send nothing; the count
        // below allows one request, which is the next one.
        click(change, R.id.Update_Button);
        type(change, R.id.current_password, "wrong");
        click(change, R.id.Update_Button);
        assertTrue(runUntil(() -> Collections.frequency(mServer.getRequests(), patch) > patches && findFragment(ProgressModalDialog.class) == null));
        assertEquals(patches + 1, Collections.frequency(mServer.getRequests(), patch));
        assertEquals(password, mServer.getPassword(id));
        // After a refusal the dialog stays open so the user can try again.
        assertTrue(change.isAdded());
        type(change, R.id.current_password, password);
        click(change, R.id.Update_Button);
        assertTrue(runUntil(() -> alertShows(R.string.skz_updated_password) && !change.isAdded()));
        assertEquals("newpass", mServer.getPassword(id));
        assertEquals("newpass", accounts.getUserCredential("Annabel"));

        // The reply comes once the app is in the background: the dialog closes all the same.
        go("ChangePassword");
        UpdatePasswordDialog later = until(UpdatePasswordDialog.class);
        type(later, R.id.current_password, "newpass");
        type(later, R.id.updated_password, "newpass2");
        click(later, R.id.Update_Button);
        // Sends the app to the background before the reply arrives; the wait below still expects
        // the credential to update and the dialog to close.
        Host.background();
        assertTrue(runUntil(() -> "newpass2".equals(accounts.getUserCredential("Annabel")) && !later.isAdded()));
    }

    /** A JPEG whose EXIF block holds only Orientation = 6 (rotate 90). */
    private static byte[] sidewaysJpeg(int width, int height) throws Exception {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // Encodes a blank RGB image with the JVM's ImageIO, which writes no EXIF block of its own.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", plain);
        byte[] jpeg = plain.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Keeps the first two bytes, the JPEG start-of-image marker, so the inserted segment sits
        // right after it, where EXIF readers look.
        out.write(jpeg, 0, 2);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0});
        // Appends the rest of the plain JPEG unchanged after the inserted segment.
        out.write(jpeg, 2, jpeg.length - 2);
        return out.toByteArray();
    }
}
