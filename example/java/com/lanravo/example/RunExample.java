/*
 * Drives one scripted run of the example game under Robolectric. It starts a GameServer, installs
 * the game's meta-data through Host, seeds device and server state for the chosen job, launches
 * ExampleGameActivity and lets Host's looper loop carry control into the SDK's screens. The job
 * then steers the UI, finding views by id, fragments by tag and dialogs through ShadowDialog.
 * After a settling period it reports the front activity, its fragments, any dialog and toast text
 * and the stored user, and saves a screenshot. The helpers all read Host.top() and frontDialog(),
 * so they only make sense once launch has put an activity on Host's stack.
 */
package com.lanravo.example;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.R;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.api.OAuthApi;
import com.lanravo.model.User;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubs.backend.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the example game under Robolectric against the backend stand-in, prints the SDK
 * screen that opened and saves a screenshot of it. The job is chosen with -Dexample.job (see the
 * README): new, returning, signin, signin-wrong, signin-empty, forgot, picker, disabled,
 * force-update, no-network, integration.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunExample {
    /**
     * Credentials that prepare registers on the server and that drive types back in; signin-wrong
     * keeps this name but swaps the password so the server rejects it.
     */
    public static final String KNOWN_USER = "alice";
    public static final String KNOWN_PASSWORD = "secret-1";

    /**
     * RobolectricTestRunner supplies the Android environment, and native graphics mode lets views
     * draw real pixels for the screenshots.
     */
    @Test
    public void run() throws Exception {
        // Without -Dexample.job the run is the new-install flow; an unknown job name still runs,
        // falling into the empty default branches of prepare and drive.
        String job = System.getProperty("example.job", "new");
        GameServer server = new GameServer();
        server.start();
        // The server is stopped in finally, so a failing step still frees its port.
        try {
            Bundle metaData = Host.gameMetaData(server.getUrl());
            // no-network points the SDK at a port from closedPort, so its connections fail instead
            // of reaching the server.
            if (job.equals("no-network")) {
                metaData.putString("lanravo_server_url", "http://127.0.0.1:" + closedPort());
            } else if (job.equals("integration")) {
                // integration drops lanravo_production entirely, so the key is absent rather than
                // false.
                metaData.remove("lanravo_production");
            }
            // prepare runs after this, so the Android id, install time and providers are already
            // in place when it writes device state.
            Host.installGameMetaData(metaData);
            prepare(job, server);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Host.launch(ExampleGameActivity.class, launch);
            // Waits up to 30 s for the game's onResume to call Lanravo.launch and for an activity
            // from the com.lanravo.activity package to reach the top of Host's stack.
            Host.runUntil(() -> Host.top() != null && Host.top().getClass().getName().startsWith("com.lanravo.activity"), 30000);
            drive(job);
            // A supplier that is never true makes runUntil run the looper for the full 3 s,
            // letting screens, dialogs and toasts settle before they are reported.
            Host.runUntil(() -> false, 3000);
            Activity top = Host.top();
            System.out.println("SDK screen: " + (top == null ? "none" : top.getClass().getSimpleName()));
            // Only a FragmentActivity has a support fragment manager, so other activities report
            // no fragments.
            if (top instanceof FragmentActivity) {
                for (Fragment fragment : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                    System.out.println("  showing " + fragment.getClass().getSimpleName());
                }
            }
            Dialog dialog = frontDialog();
            if (dialog != null) {
                // texts lists each visible, non-empty TextView in the dialog as [text], in
                // view-tree order.
                System.out.println("  dialog:" + texts(dialog.getWindow().getDecorView()));
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Reads what the SDK saved on the device, which shows whether a sign-in or an account
            // pick was stored.
            User user = LanravoUserPreferences.instance(RuntimeEnvironment.getApplication()).getUser();
            System.out.println("Stored user: " + (user == null ? "none" : user.getUsername()));
            if (top != null) {
                // Any dialog is drawn over the activity so the picture matches what the user sees.
                File png = screenshot(top, dialog, new File("target/screenshots/" + job + ".png"));
                System.out.println("Screenshot: " + png.getAbsolutePath());
            }
        } finally {
            server.stop();
        }
    }

    /** What the device and the server hold before the game launches the SDK. */
    private static void prepare(String job, GameServer server) throws Exception {
        // force-update differs from disabled only by also setting out.of.date.prompt to false on
        // the server.
        switch (job) {
            case "returning":
                signedInBefore(server, KNOWN_USER, KNOWN_PASSWORD);
                break;
            case "signin":
            case "signin-wrong":
            case "forgot":
                // These jobs only need the user on the server; nothing is stored on the device, so
                // the SDK starts as on a fresh install.
                server.createUser(KNOWN_USER, KNOWN_PASSWORD);
                break;
            case "picker":
                storeAccounts(server, KNOWN_USER, KNOWN_PASSWORD, "bob", "secret-2");
                break;
            case "disabled":
                server.setAppDisabled(true);
                break;
            case "force-update":
                server.setAppDisabled(true);
                server.setSetting("out.of.date.prompt", "false");
                break;
            default:
                break;
        }
    }

    /** What the user does once the SDK shows its first screen. */
    private static void drive(String job) throws Exception {
        // Jobs with no case here, returning among them, do nothing after the first screen, so
        // their result is that first screen.
        switch (job) {
            case "signin":
                signIn(KNOWN_USER, KNOWN_PASSWORD);
                break;
            case "signin-wrong":
                signIn(KNOWN_USER, "wrong-password");
                break;
            case "signin-empty":
                // Submits empty fields; signIn returns once the screen changes or the error dialog
                // shows.
                signIn("", "");
                break;
            case "forgot":
                openSignIn().findViewById(R.id.sign_in_forgot_password).performClick();
                // Waits up to 60 s for a dialog in front that holds a username field before typing
                // into it.
                Host.runUntil(() -> frontDialog() != null && frontDialog().findViewById(R.id.username) != null, 60000);
                Dialog forgot = frontDialog();
                ((EditText) forgot.findViewById(R.id.username)).setText(KNOWN_USER);
                ((AlertDialog) forgot).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                break;
            case "picker":
                // The list must have more than one row, because the tap below picks the second row
                // (index 1); with fewer rows getChildAt(1) would return null.
                Host.runUntil(() -> frontDialog() != null && pickerList() != null && pickerList().getChildCount() > 1, 60000);
                System.out.println("Account picker:" + texts(pickerList()));
                // An extra screenshot keeps the picker as it looked before the choice, since the
                // final screenshot shows the screen after it.
                System.out.println("Screenshot: " + screenshot(Host.top(), frontDialog(), new File("target/screenshots/picker-choice.png")).getAbsolutePath());
                pickerList().getChildAt(1).findViewById(R.id.account_picker_cell_layout).performClick();
                ((AlertDialog) frontDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Falls through: like a new install, the pick ends on the home screen.
            case "new":
                // Both new and picker, after its fallthrough, wait up to 60 s for HomeActivity to
                // be in front.
                Host.runUntil(() -> Host.top() != null && Host.top().getClass().getSimpleName().equals("HomeActivity"), 60000);
                break;
            default:
                break;
        }
    }

    /**
     * On the sign-in screen (opened from the first-run screen's "sign in" if it is not open yet;
     * an error shown from a try before is closed with its OK), types the name and password and
     * taps the button; returns once the screen changed or an error shows.
     */
    public static void signIn(String username, String password) {
        // An AlertDialog in front while the sign-in fragment is open is taken as the error from an
        // earlier try; its OK is tapped and the wait lasts until the sign_in_error_dialog fragment
        // is gone, so the fields can be typed into.
        Dialog error = frontDialog();
        if (error instanceof AlertDialog && signInView() != null) {
            ((AlertDialog) error).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.runUntil(() -> errorDialog() == null, 60000);
        }
        // Reuses an open sign-in screen, so repeated calls in one job do not go back to the
        // first-run screen.
        View signIn = signInView() != null ? signInView() : openSignIn();
        ((EditText) signIn.findViewById(R.id.UserNameField)).setText(username);
        ((EditText) signIn.findViewById(R.id.sign_in_password)).setText(password);
        signIn.findViewById(R.id.sign_in).performClick();
        // The wait ends when the top activity is no longer a WelcomeActivity or when an error
        // fragment appears; after 60 s it returns anyway, since runUntil's result is ignored.
        Host.runUntil(() -> !(Host.top() instanceof WelcomeActivity) || errorDialog() != null, 60000);
    }

    /**
     * Assumes the front activity is a FragmentActivity and finds the error dialog by its fragment
     * tag.
     */
    private static Fragment errorDialog() {
        return ((FragmentActivity) Host.top()).getSupportFragmentManager().findFragmentByTag("sign_in_error_dialog");
    }

    /** Taps the first-run screen's sign-in button; returns the sign-in screen's view. */
    public static View openSignIn() {
        // Waits for the first-run screen's sign-in button, taps it, then waits for the sign-in
        // fragment's view to exist.
        Host.runUntil(() -> Host.top() != null && Host.top().findViewById(R.id.skz_ftue_sign_in_btn) != null, 60000);
        Host.top().findViewById(R.id.skz_ftue_sign_in_btn).performClick();
        Host.runUntil(() -> signInView() != null, 60000);
        return signInView();
    }

    /**
     * Null while the front activity is not a FragmentActivity, while no fragment is tagged
     * SKZ_SIGN_IN_FRAGMENT, or while its view is not yet created; callers poll it through
     * runUntil.
     */
    private static View signInView() {
        if (!(Host.top() instanceof FragmentActivity)) {
            return null;
        }
        Fragment fragment = ((FragmentActivity) Host.top()).getSupportFragmentManager().findFragmentByTag("SKZ_SIGN_IN_FRAGMENT");
        return fragment == null ? null : fragment.getView();
    }

    /**
     * Null when no dialog shows or when the front dialog holds no ListView.
     */
    public static ListView pickerList() {
        Dialog dialog = frontDialog();
        return dialog == null ? null : findList(dialog.getWindow().getDecorView());
    }

    /**
     * A visible, non-empty TextView (buttons and edit fields included) yields " [text]" and ends
     * the descent; other views are searched through their children, so a dialog showing "Title"
     * above an "OK" button gives " [Title] [OK]".
     */
    private static String texts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            return " [" + ((TextView) view).getText() + "]";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /**
     * Depth-first search that returns the first ListView met, so a list earlier in the tree wins
     * over a later one.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog shown last that still shows, or null. */
    public static Dialog frontDialog() {
        // Walks newest-first and skips any dialog that no longer shows.
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * A user who signed in on an earlier run: known to the server, with the grant the server gave
     * and the user stored as the SDK stores them after a sign-in.
     */
    public static User signedInBefore(GameServer server, String username, String password) throws Exception {
        // The user is created on the server first so the token request below can succeed.
        User user = storeUser(server, username, password);
        Application app = RuntimeEnvironment.getApplication();
        // Fields are not URL-encoded, so names and passwords must not contain &, = or other
        // reserved form characters.
        String form = "grant_type=password&scope=sdk&username=" + username + "&password=" + password;
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/oauth/token").openConnection();
        connection.setDoOutput(true);
        // The Basic credentials are the game id from Host.gameMetaData with an empty password
        // after the colon.
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("1234:".getBytes(StandardCharsets.UTF_8)));
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws an IOException here on an error status, so a refused grant
        // aborts prepare.
        try (InputStream in = connection.getInputStream()) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The grant is stored together with the current time, as the SDK stores a grant it
            // receives.
            LanravoPreferences.instance(app).updateGrant(Lanravo.GSON.fromJson(json, OAuthApi.Grant.class), System.currentTimeMillis());
        }
        LanravoUserPreferences prefs = LanravoUserPreferences.instance(app);
        prefs.updateUser(user);
        // Clears the first-launch and first-run flags, as after an earlier run.
        prefs.setFirstLaunch(false);
        prefs.setHasSeenFTUE(true);
        return user;
    }

    /**
     * Users known to the server (name, password, name, password...) whose accounts the device
     * keeps from earlier sign-ins, in the shared folder an earlier run was allowed to write to. The
     * account store needs the SDK's object graph, which is built here as a launch would build it.
     */
    public static void storeAccounts(GameServer server, String... namesAndPasswords) {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permission is granted before the accounts are written to the shared folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The activity built here only serves as the argument to initDagger; it is never put on
        // Host's stack.
        LanravoApplicationDelegate.initDagger(Robolectric.buildActivity(Activity.class).setup().get());
        // Arguments are read in pairs; an odd count throws ArrayIndexOutOfBoundsException at the
        // last name.
        for (int i = 0; i < namesAndPasswords.length; i += 2) {
            User user = storeUser(server, namesAndPasswords[i], namesAndPasswords[i + 1]);
            AccountAuthController.getInstance(app).addAccount(user, namesAndPasswords[i + 1]);
        }
    }

    private static User storeUser(GameServer server, String username, String password) {
        String id = server.createUser(username, password);
        // Converts the server's record through JSON into the SDK's User type, keeping the fields
        // the two types share.
        return Lanravo.GSON.fromJson(Lanravo.GSON.toJson(server.getUser(id)), User.class);
    }

    /** A loopback port that nothing listens on. */
    public static int closedPort() throws Exception {
        // Port 0 asks the system for a free port; the socket closes on return, so nothing listens
        // there until something else binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Draws the activity's window and, over it, the dialog in front, into a PNG file. */
    private static File screenshot(Activity activity, Dialog dialog, File file) throws Exception {
        // Without a dialog, Host's plain screenshot is enough.
        if (dialog == null) {
            return Host.screenshot(activity, file);
        }
        View root = activity.getWindow().getDecorView();
        View front = dialog.getWindow().getDecorView();
        // The canvas fits the larger window in each dimension and is at least 1x1, since
        // createBitmap rejects a zero size.
        int width = Math.max(Math.max(root.getWidth(), front.getWidth()), 1);
        int height = Math.max(Math.max(root.getHeight(), front.getHeight()), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A half-transparent black wash (alpha 128 of 255) dims the activity behind the dialog.
        canvas.drawColor(Color.argb(128, 0, 0, 0));
        // Centres the dialog: on a 1080-wide screen a 720-wide dialog is shifted right by (1080 -
        // 720) / 2 = 180 px.
        canvas.translate((width - front.getWidth()) / 2f, (height - front.getHeight()) / 2f);
        front.draw(canvas);
        // Creates the screenshot folder if needed; PNG is lossless, so the quality value 100 has
        // no effect.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
