/*
 * Checks LanravoModule's device-facing calls from the JavaScript side: the country list, dynamic
 * device info, contacts read through the PhoneBook provider, ads, Cognito values, music volume, a
 * presigned upload, analytics tracking, emitted events, and the ping before and after mServer
 * stops. PhoneBook answers each contacts URI with fixed rows, so the module has to join phone and
 * email rows through raw contacts into one person. The Cognito stage waits for the first sync to
 * log before setting a value, because that sync fetches the identity the values are kept under.
 */
package com.lanravo.jobs.home;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.lanravo.SdkTest;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Locale;

import static org.junit.Assert.*;

/** LanravoModule's device, ads, Cognito, music volume and upload calls, and the events it emits. */
@RunWith(RobolectricTestRunner.class)
public class HomeDeviceTest extends SdkTest {
    /** The device's contacts: Ada's phone and email are on two raw contacts of one contact. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor uses whatever columns the caller asks for and the rows are filled by
            // position, so each row assumes the module asks for its columns in this order.
            MatrixCursor cursor = new MatrixCursor(columns);
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                cursor.addRow(new Object[]{5L, "555-0100"});
            } else if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
                cursor.addRow(new Object[]{6L, "ada@example.com"});
            } else if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
                // Raw contacts 5 and 6 both belong to contact 9, so the phone row (5) and the
                // email row (6) must merge into one person.
                cursor.addRow(new Object[]{5L, 9L});
                cursor.addRow(new Object[]{6L, 9L});
            } else {
                // Every other URI, including the contacts table itself, answers with contact 9 and
                // its display name; the test expects the first and last words as first and last
                // name, with the middle word dropped.
                cursor.addRow(new Object[]{"9", "Ada Byron King"});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void javaScriptReadsTheDeviceAndReachesItsServices() throws Exception {
        HomeActivity home = launchUntil(HomeActivity.class);
        // The country name is expected in the default locale's wording, so the check builds it the
        // same way.
        assertEquals(new Locale("", "FR").getDisplayCountry(),
                ((ReadableMap) Js.call("LanravoModule", "getISOCountries")[0]).getMap("countries").getString("FR"));
        assertFalse(((ReadableMap) Js.call("LanravoModule", "fetchDynamicDeviceInfo")[0]).getBoolean("mock_location"));

        // Registers PhoneBook under the contacts authority, so the module's contact queries reach
        // it; this must happen before getDeviceContacts.
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        // Index 1 is the result; index 0 is the error slot.
        ReadableMap ada = ((ReadableArray) Js.call("LanravoModule", "getDeviceContacts")[1]).getMap(0);
        assertEquals("Ada", ada.getString("first_name"));
        assertEquals("King", ada.getString("last_name"));
        assertEquals("555-0100", ada.getArray("phone_numbers").getString(0));
        assertEquals("ada@example.com", ada.getArray("emails").getString(0));

        // No ad is loaded in the test, so showing one answers false.
        assertArrayEquals(new Object[]{false}, Js.call("LanravoModule", "showInterstitialForAdUnit", "home_interstitial"));

        // Cognito cannot reach AWS here: the dataset opens, each sync fails without harm and the value set is kept on the device.
        // The first sync fetches the identity the values are kept under; as a user's next action would, wait until it ends.
        LanravoPreferences.instance(home).toggleLoggingStatus();
        Js.ctx().callNativeMethod("LanravoModule", "syncCognitoValues");
        // The first Cognito log entry marks the end of that first sync.
        assertTrue(runUntil(() -> !ShadowLog.getLogsForTag("Cognito").isEmpty()));
        Js.ctx().callNativeMethod("LanravoModule", "setCognitoKeyToValue", "favoriteMode", "duel");
        // The value is read back from the device copy, since the sync to AWS cannot succeed here.
        assertArrayEquals(new Object[]{"duel"}, Js.call("LanravoModule", "getCognitoValueForKey", "favoriteMode"));

        Js.ctx().callNativeMethod("LanravoModule", "updateLanravoMusicVolume", 0.25f);
        assertEquals(0.25f, LanravoUserPreferences.instance(home).getLanravoMusicVolume(), 0);

        File shot = new File(home.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The upload path must already exist on mServer; the upload replaces its empty content
        // with the PNG's bytes.
        mServer.putFile("/uploads/shot.png", new byte[0]);
        assertArrayEquals(new Object[]{null, true}, Js.call("LanravoModule", "uploadImageToPresignedURL",
                "file://" + shot.getPath(), mServer.getUrl() + "/uploads/shot.png"));
        assertArrayEquals(Files.readAllBytes(shot.toPath()), mServer.getFile("/uploads/shot.png"));

        Js.ctx().callNativeMethod("SKZReactUserManager", "trackEventForUser", "ShareTapped", map("screen", "home"), null);
        // Exactly one ShareTapped event is recorded for the single call.
        assertEquals(1, Js.tracked("ShareTapped").size());
        LanravoModule.suspendHomeScreenState(true);
        LanravoModule.handleMatchIdError("m-77");
        // The two static calls each emit one event, carrying shouldSuspend and matchId.
        assertTrue(((ReadableMap) Js.events("suspendHomeScreenState").get(0)).getBoolean("shouldSuspend"));
        assertEquals("m-77", ((ReadableMap) Js.events("MatchIdError").get(0)).getString("matchId"));

        ReadableMap ping = (ReadableMap) Js.call("LanravoModule", "pingTSOnceWithCallback")[0];
        // The ping check uses 10000 as the line: under it while mServer answers, over it once
        // mServer has stopped.
        assertTrue(ping.getInt("ping") < 10000);
        mServer.stop();
        assertTrue(((ReadableMap) Js.call("LanravoModule", "pingTSOnceWithCallback")[0]).getInt("ping") > 10000);
    }

    /**
     * Builds a single-entry map as the event properties for trackEventForUser.
     */
    private static WritableMap map(String key, String value) {
        WritableMap map = Arguments.createMap();
        map.putString(key, value);
        return map;
    }
}
