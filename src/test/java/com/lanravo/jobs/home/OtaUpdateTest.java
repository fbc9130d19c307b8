package com.lanravo.jobs.home;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.R;
import com.lanravo.SdkTest;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.LanravoReactNativeControllerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** OTA updates of the JS bundle and the theme from the URLs the settings give, and the signature checks. */
@RunWith(RobolectricTestRunner.class)
public class OtaUpdateTest extends SdkTest {
    @Test
    public void updatesTheThemeRefusesAnUnsignedBundleAndReleasesStaleFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File ota = new File(app.getFilesDir(), "ota");
        ota.mkdirs();
        File stale = new File(ota, "index.android.bundle-22.0.17.1234");
        File newer = new File(ota, "theme.json-22.1.0.1");
        Files.write(stale.toPath(), new byte[1]);
        Files.write(newer.toPath(), new byte[1]);
        // A theme whose signature does not match its payload, and a bundle with no signature.
        char[] payload = new char[6000];
        Arrays.fill(payload, 'A');
        byte[] theme = ("{\"encrypted\":false,\"payload\":\"" + new String(payload) + "\",\"signature\":\"" + new String(payload, 0, 344) + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        mServer.putFile("/ota/theme/theme.json", theme);
        mServer.putFile("/ota/base/index.android.bundle", "var app = 1;".getBytes(StandardCharsets.UTF_8));

        HomeActivity home = launchUntil(HomeActivity.class);
        assertFalse(stale.exists());
        assertTrue(newer.exists());

        LanravoReactNativeController controller = LanravoApplicationDelegate.getReactController();
        update(controller);
        assertEquals(Collections.singletonList("DOWNLOAD_SUCCESS"), Js.tracked("UPDATE_THEME_RESULT"));
        assertEquals(Collections.singletonList("CLIENT_FAILED_UPDATE"), Js.tracked("UPDATE_JS_RESULT"));
        File[] downloaded = new File(app.getNoBackupFilesDir(), "ota").listFiles();
        assertEquals(1, downloaded.length);
        assertTrue(downloaded[0].getName().startsWith("theme.json-"));
        assertArrayEquals(theme, Files.readAllBytes(downloaded[0].toPath()));

        // The second time the theme's ETag is sent and the server answers 304; the refused bundle has none.
        update(controller);
        assertEquals(Arrays.asList("DOWNLOAD_SUCCESS", "NOT_REQUIRED"), Js.tracked("UPDATE_THEME_RESULT"));
        assertEquals(Arrays.asList("CLIENT_FAILED_UPDATE", "CLIENT_FAILED_UPDATE"), Js.tracked("UPDATE_JS_RESULT"));

        // A changed theme replaces the stored one, which then holds the new bytes alone.
        byte[] changed = theme.clone();
        changed[40] = 'B';
        mServer.putFile("/ota/theme/theme.json", changed);
        update(controller);
        assertEquals(Arrays.asList("DOWNLOAD_SUCCESS", "NOT_REQUIRED", "DOWNLOAD_SUCCESS"), Js.tracked("UPDATE_THEME_RESULT"));
        downloaded = new File(app.getNoBackupFilesDir(), "ota").listFiles();
        assertEquals(1, downloaded.length);
        assertArrayEquals(changed, Files.readAllBytes(downloaded[0].toPath()));

        // The downloaded theme is tried first; its signature fails, so the built-in theme is used.
        String used = controller.getThemeJsonString();
        assertEquals(Collections.singletonList("VALIDATION_FAILED"), Js.tracked("THEME_VALIDATION_RESULT"));
        assertEquals(LanravoReactNativeControllerImpl.Source.RAW, controller.getThemeSource());
        assertEquals(new JsonParser().parse(new InputStreamReader(home.getResources().openRawResource(R.raw.theme))), new JsonParser().parse(used));

        // The production check of the bundle in use (production needs the production server, so it
        // is called behind its gate): no signed bundle here, so the screen is refused.
        Field pkg = LanravoReactNativeControllerImpl.class.getDeclaredField("mPackage");
        pkg.setAccessible(true);
        Method check = pkg.getType().getDeclaredMethod("handleJsBundleFileAuthentication");
        check.setAccessible(true);
        check.invoke(pkg.get(controller));
        runUntil(() -> findFragment(GeneralAlertDialog.class) != null);
        assertEquals(Collections.singletonList("VALIDATION_FAILED"), Js.tracked("JS_VALIDATION_RESULT"));
        android.app.Dialog dialog = findFragment(GeneralAlertDialog.class).getDialog();
        assertEquals(home.getString(R.string.skz_block_unverified_code_title),
                ((TextView) dialog.findViewById(R.id.skz_error_title)).getText().toString());
        dialog.findViewById(R.id.skz_error_button_ok).performClick();
        assertTrue(runUntil(home::isFinishing));
    }

    /** Forces an update, and runs the update services it starts as Android would. */
    @SuppressWarnings("unchecked")
    private void update(LanravoReactNativeController controller) throws Exception {
        int before = Js.tracked("UPDATE_THEME_RESULT").size() + Js.tracked("UPDATE_JS_RESULT").size();
        controller.updateOTAPackage(true);
        Intent started;
        for (int id = 1; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; id++) {
            Robolectric.buildService((Class<? extends Service>) Class.forName(started.getComponent().getClassName()), started)
                    .create().startCommand(0, id);
        }
        runUntil(() -> Js.tracked("UPDATE_THEME_RESULT").size() + Js.tracked("UPDATE_JS_RESULT").size() == before + 2);
    }
}
