/*
 * Builds a self-drawing game activity directly, without the shared match setup, and checks that
 * asking for the pass-through path leaves the game's own view as the first child of its content
 * frame. The check also confirms that no presentation dialog was shown. A tap sent to the activity
 * at the button's centre, in window coordinates, must reach the button's own click listener.
 */
package com.lanravo.jobs.host;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanravo.LanravoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PassThroughTest {
    /** A game that draws itself: it asks for the pass-through path before the SDK's activity is created. */
    public static class PassThroughGame extends LanravoActivity {
        Button mButton;
        boolean mTapped;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme and the flag are both set ahead of super.onCreate, so the base class's
            // creation already sees them.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            mPassThrough = true;
            super.onCreate(savedInstanceState);
            mButton = new Button(this);
            mButton.setOnClickListener(v -> mTapped = true);
            setContentView(mButton);
        }
    }

    @Test
    public void passThroughGameShowsItsContentInItsOwnWindow() {
        PassThroughGame game = Robolectric.buildActivity(PassThroughGame.class).setup().get();
        // Idling the main looper runs work posted during setup before the view tree is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
        assertSame(game.mButton, content.getChildAt(0));
        // Null means no dialog of any kind was shown, so no presentation was created.
        assertNull("no presentation", ShadowDialog.getLatestDialog());
        int[] at = new int[2];
        // Window coordinates suffice here because the button sits in the activity's own window.
        game.mButton.getLocationInWindow(at);
        float x = at[0] + game.mButton.getWidth() / 2f, y = at[1] + game.mButton.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // A view delivers its click after the UP event through the main looper, so the looper is
        // idled before mTapped is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the touch reached the game's own view", game.mTapped);
    }
}
