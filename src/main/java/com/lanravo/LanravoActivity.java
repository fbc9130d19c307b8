/*
 * Base activity for games that embed the SDK. It creates the two preference singletons before the
 * base onCreate runs. During a synchronous match it forwards pause and resume to the sync bridge.
 * When mPassThrough is false, every setContentView variant is routed to one method. That method
 * stores the view in mContentView and, one posted message later, detaches it and passes it to
 * setContentViewDelegate. findViewById then falls back to that stored view, while the two Internal
 * methods call the platform behaviour directly.
 */
package com.lanravo;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.context.LanravoContext;
import com.lanravo.model.MatchInfo;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.sync.YojimboSyncBridge;
import com.lanravo.util.LanravoBaseActivity;

/**
 * Activity to extend when integrating with the Lanravo SDK.
 */
public class LanravoActivity extends LanravoBaseActivity {
    // Intent extras
    public static final String START_MATCH_INTENT_EXTRA = "com.lanravo.sdk.START_MATCH";

    public static final String EXIT_MATCH_INTENT_EXTRA = "com.lanravo.sdk.EXIT_MATCH";

    public static final String MATCH_DATA_INTENT_EXTRA = "com.lanravo.sdk.MATCH_DATA";

    public static final String LANDSCAPE_GAME_ORIENTATION_INTENT_EXTRA = "com.lanravo.sdk.LANDSCAPE_GAME_ORIENTATION";
    public static final String RECORD_REPLAY_INTENT_EXTRA = "com.lanravo.sdk.RECORD_REPLAY";

    private View mContentView;

    /**
     * Initializes the Lanravo preferences and user preferences before the base activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        // The application context is used, so the singletons are not tied to this activity. They
        // are created before super.onCreate runs.
        LanravoPreferences.instance(getApplicationContext());
        LanravoUserPreferences.instance(getApplicationContext());
        super.onCreate(savedInstance);
    }

    private void postSetContentView() {
        if (!mPassThrough) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
            setContentViewDelegate(mContentView);
        }
    }

    /**
     * Pause Synchronous Game
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Both conditions are needed: a current match must exist and its info must say
        // synchronous. Asynchronous matches never reach the bridge.
        if (LanravoContext.getCurrentMatch() != null) {
            MatchInfo matchInfo = Lanravo.getMatchInfo(this);
            if (matchInfo != null && matchInfo.isSynchronous()) {
                YojimboSyncBridge.onActivityPaused();
            }
        }
    }

    /**
     * Resume Synchronous Game
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (LanravoContext.getCurrentMatch() != null) {
            MatchInfo matchInfo = Lanravo.getMatchInfo(this);
            if (matchInfo != null && matchInfo.isSynchronous()) {
                YojimboSyncBridge.onActivityResumed();
            }
        }
    }

    @Override
    public View findViewById(int viewId) {
        View view = super.findViewById(viewId);
        if (!mPassThrough) {
            if (view == null) {
                // Once the view has been moved by postSetContentView, it may no longer sit in this
                // activity's own hierarchy. The lookup therefore retries inside mContentView.
                view = mContentView.findViewById(viewId);
            }
        }
        return view;
    }

    @Override
    public void setContentView(View view) {
        if (mPassThrough) {
            super.setContentView(view);
        } else {
            mContentView = view;
            super.setContentView(view);
            mContentView.invalidate();
            // A delay of 0 only queues the runnable. postSetContentView therefore runs after this
            // call returns and after super.setContentView has attached the view.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    postSetContentView();
                }
            }, 0);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (mPassThrough) {
            super.setContentView(view, params);
        } else {
            // In this mode the layout params are dropped and only the view is passed on.
            setContentView(view);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (mPassThrough) {
            super.setContentView(layoutResID);
        } else {
            // Inflating with a null root means the root element's layout attributes are not turned
            // into LayoutParams.
            View view = getLayoutInflater().inflate(layoutResID, null);
            setContentView(view);
        }
    }

    /**
     * @hide
     */
    @Override
    public View findViewByIdInternal(int id) {
        // Skips the mContentView fallback that the public findViewById adds.
        return super.findViewById(id);
    }

    /**
     * @hide
     */
    @Override
    public void setContentViewInternal(View view) {
        super.setContentView(view);
    }
}
