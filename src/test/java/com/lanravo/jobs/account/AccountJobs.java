/*
 * Gives the account tests a home screen and short ways to act on it. home launches to HomeActivity
 * and waits for both a stored user and a running React context, because js and go call
 * LanravoModule through that context. The other helpers wait for fragments to have a view, read
 * alerts and texts, type and tap. They act on whatever Host.top gives as the activity in front.
 */
package com.lanravo.jobs.account;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.R;
import com.lanravo.SdkTest;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.Host;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;

import org.robolectric.RuntimeEnvironment;

/** One new-install launch to home, then home's destinations opened as the JavaScript side opens them. */
abstract class AccountJobs extends SdkTest {
    protected HomeActivity home() {
        launchUntil(HomeActivity.class);
        runUntil(() -> user() != null && LanravoApplicationDelegate.getReactController().getReactInstanceManager().getCurrentReactContext() != null);
        return HomeActivity.getHomeActivity();
    }

    protected static User user() {
        return LanravoUserPreferences.instance(RuntimeEnvironment.getApplication()).getUser();
    }

    /** Calls LanravoModule as the JavaScript side does. */
    protected static void js(String method, Object... args) {
        LanravoApplicationDelegate.getReactController().getReactInstanceManager().getCurrentReactContext()
                .callNativeMethod("LanravoModule", method, args);
    }

    protected static void go(String destination) {
        js("gotoDestination", destination, null, null);
    }

    protected static boolean emitted(String event) {
        return ReactContext.getEmittedEvents().stream().anyMatch(e -> e.name.equals(event));
    }

    protected static <T extends Fragment> T until(Class<T> type) {
        // A fragment that is added but has no view yet cannot be typed into or clicked, so the
        // wait also needs getView to be non-null.
        runUntil(() -> findFragment(type) != null && findFragment(type).getView() != null);
        return findFragment(type);
    }

    /** Whether a GeneralAlertDialog with that message shows. */
    protected static boolean alertShows(int message) {
        Fragment alert = ((FragmentActivity) Host.top()).getSupportFragmentManager().findFragmentByTag(GeneralAlertDialog.TAG);
        // With no alert shown, the empty Bundle gives 0 for the id and null for the message, so
        // the comparison below is false instead of a crash on the null alert.
        Bundle args = alert == null || !alert.isAdded() ? new Bundle() : alert.getArguments();
        String text = args.getInt(".messageID") != 0 ? alert.getString(args.getInt(".messageID")) : args.getString(".message");
        return RuntimeEnvironment.getApplication().getString(message).equals(text);
    }

    /** Taps the help menu's row that holds the view with that id. */
    protected static void tapRow(Fragment help, int id) {
        RecyclerView rows = help.getView().findViewById(R.id.help_menu_recycler);
        // The wait needs a laid-out list; before layout the row's position and size are zero and
        // the tap would land at 0,0.
        runUntil(() -> rows.findViewById(id) != null && rows.getHeight() > 0);
        View row = rows.findContainingItemView(rows.findViewById(id));
        // The tap goes to the row's centre: a row at y 200 with height 80 gives y 240. Down and up
        // 50 ms apart make one tap for the RecyclerView.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void type(Fragment fragment, int id, String text) {
        ((TextView) fragment.getView().findViewById(id)).setText(text);
    }

    protected static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
    }
}
