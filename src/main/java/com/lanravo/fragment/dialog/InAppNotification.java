/*
 * Shows a push message as an overlay fragment inside a container chosen by the caller. It uses a
 * chat layout when the message action is "showChat" and a generic layout otherwise. onCreate reads
 * the PushMessage from the arguments and prepares a Handler and a dismiss Runnable. onCreateView
 * builds the view, themes it, fills in text and icon, hooks up gestures and schedules automatic
 * removal after DISPLAY_LENGTH milliseconds. A tap with a navigation target hands the message to
 * the attached activity's NotificationCallback, and an upward fling closes the view early. Every
 * removal goes through HomeActivity's fragment manager.
 */
package com.lanravo.fragment.dialog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.push.PushMessage;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;

import java.util.Locale;

/**
 * InAppNotification - displays an in app view that won't interrupt the current Fragment, such as for
 * push notifications.
 */

public class InAppNotification extends OverlayDialogFragment {

    /**
     * Set in onAttach only when the host activity implements NotificationCallback. It is cleared
     * after a tap navigates, so a later fling does not report to the activity a second time.
     */
    private NotificationCallback mCallback;
    /**
     * Both values are fixed once, when the class loads, by the static block below.
     */
    public static final int DISPLAY_LENGTH;
    public static final int DISPLAY_INTERVAL;
    /**
     * Client property keys that can override the built-in durations.
     */
    public static final String DISPLAY_LENGTH_CLIENT_KEY = "inAppNotifications.displayLength";
    public static final String DISPLAY_INTERVAL_CLIENT_KEY = "inAppNotifications.displayInterval";
    private PushMessage mMessage;
    public static final String ARG_PUSH_MSG = "push_message";
    public static final String IN_APP_NOTIFICATION = "InAppNotification";
    private Handler mHandler;
    private Runnable mDismissRunnable;

    static {

        // A return of -1 means the property is not set. Only -1 triggers the built-in default; any
        // other value, including 0, is used as it is.
        int displayLength = LanravoPreferences.getIntClientProperty(DISPLAY_LENGTH_CLIENT_KEY);
        int displayInterval = LanravoPreferences.getIntClientProperty(DISPLAY_INTERVAL_CLIENT_KEY);

        // For example, a missing length property gives -1, so 5000 ms is used; a property of 3000
        // is kept as 3000.
        DISPLAY_LENGTH = displayLength == -1 ? 5000 : displayLength;
        DISPLAY_INTERVAL = displayInterval == -1 ? 2000 : displayInterval;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers must put a PushMessage under ARG_PUSH_MSG, because onCreateView and the gestures
        // read mMessage without a null check.
        mMessage = getArguments().getParcelable(ARG_PUSH_MSG);
        // A no-argument Handler binds to the Looper of the calling thread, here the main thread,
        // so the dismiss runnable runs on the UI thread.
        mHandler = new Handler();
        // Kept in a field so dismissEarly can cancel this exact posted instance with
        // removeCallbacks.
        mDismissRunnable = new Runnable() {
            @Override
            public void run() {
                dismissToastView();
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NotificationCallback) {
            mCallback = (NotificationCallback) context;
        }
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.i(IN_APP_NOTIFICATION, "onSingleTapUp: Initiate Deep Linking");

            // A tap does nothing unless there is both a callback and a navigation target, but the
            // tap is still consumed. The order is navigate, then report the early dismissal, then
            // drop the callback.
            if (mCallback != null && mMessage.navigation != null) {
                mCallback.navigatePushMessage(mMessage);
                mCallback.notificationDismissedEarly();
                mCallback = null;
                dismissToastView();
            }

            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // event1 is the down event and event2 is the end of the fling, so a positive
            // difference means an upward swipe. For example, y going from 400 to 200 gives 200,
            // which is over 160; with velocityY of -900 the absolute value 900 is over 300, so the
            // view is dismissed. Downward swipes give a negative difference and are ignored.
            if (event1.getY() - event2.getY() > 160 && Math.abs(velocityY) > 300) {
                if (mCallback != null) {
                    mCallback.notificationDismissedEarly();
                }
                dismissToastView();
            }
            return false;
        }
    };

    /**
     * A listener used to notify the parent Activity that the in-app notification was tapped
     * or dismissed early.
     */
    public interface NotificationCallback {
        void notificationDismissedEarly();
        void navigatePushMessage(PushMessage message);
    }

    /**
     * Nothing happens if either the manager or the notification is null. commitAllowingStateLoss
     * lets the add go through even after the activity has saved its state.
     */
    public static void show(InAppNotification notification, FragmentManager mgr, @IdRes int container) {
        if (mgr != null && notification != null) {
            mgr.beginTransaction()
               .setCustomAnimations(R.anim.abc_slide_in_top, R.anim.abc_slide_out_top)
               .add(container, notification)
               .commitAllowingStateLoss();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // The action is matched without regard to case and must not be null. It chooses both the
        // layout and the theming and icon rules below.
        boolean isChatNotification = mMessage.action.equalsIgnoreCase("showChat");

        if(isChatNotification) {
            rootView = inflater.inflate(R.layout.fragment_chat_in_app_notification, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_in_app_notification, container, false);
        }

        themeViews(rootView, isChatNotification);
        setTextContent(rootView, isChatNotification);
        addTouchListener(rootView);

        // The timer starts when the view is built, not when the fragment is added, and it is
        // posted again each time onCreateView runs.
        mHandler.postDelayed(mDismissRunnable, DISPLAY_LENGTH);

        return rootView;
    }

    /**
     * Only the chat layout is restyled from the theme; the generic layout keeps the colors set in
     * its XML.
     */
    private void themeViews(View rootView, boolean isChatNotification) {
        if(isChatNotification) {
            LinearLayout header = byId(rootView, R.id.skz_chat_notification_header);
            ImageView icon = byId(rootView, R.id.skz_notification_icon);
            TextView headerText = byId(rootView, R.id.skz_chat_notification_header_text);
            LinearLayout messageContainer = byId(rootView, R.id.skz_chat_notification_message_container);
            TextView title = byId(rootView, R.id.skz_notification_title);
            TextView message = byId(rootView, R.id.skz_notification_message);

            header.setBackgroundColor(ThemeStyleManager.getViewPrimaryColor());

            Drawable iconBackground = icon.getBackground();
            // The icon's background is tinted with a lighter version of the primary color using
            // LIGHTEN blending, and the glyph itself takes the tab highlight color.
            iconBackground.setColorFilter(LanravoStyleManager.lightenColor(ThemeStyleManager.getViewPrimaryColor()), PorterDuff.Mode.LIGHTEN);
            icon.setBackground(iconBackground);
            icon.setColorFilter(ThemeStyleManager.getTabHighlightColor());

            headerText.setTextColor(ThemeStyleManager.getTextColorPrimary());

            messageContainer.setBackgroundColor(ThemeStyleManager.getViewSecondaryColor());

            title.setTextColor(ThemeStyleManager.getTextColorSecondary());
            message.setTextColor(ThemeStyleManager.getTextColorSecondary());
        }
    }

    /**
     * Both layouts must contain the title, icon and message ids. A null message hides the message
     * line.
     */
    private void setTextContent(View rootView, boolean isChatNotification) {
        TextView title = byId(rootView, R.id.skz_notification_title);
        ImageView icon = byId(rootView, R.id.skz_notification_icon);

        title.setText(mMessage.title);

        TextView message = byId(rootView, R.id.skz_notification_message);
        if (mMessage.message != null) {
            message.setText(mMessage.message);
        } else {
            message.setVisibility(View.GONE);
        }

        // In the generic layout, a positive resource id is drawn as the icon and 0 or a negative
        // id hides the icon. The chat layout's icon is left as it is either way.
        if (mMessage.icon > 0 && !isChatNotification) {
            ContraUtils.log(this.getClass().getSimpleName(), "d", String.format("Icon: %s", getResources().getResourceEntryName(mMessage.icon)));
            icon.setImageDrawable(getResources().getDrawable(mMessage.icon));
        } else if(!isChatNotification) {
            icon.setVisibility(View.GONE);
        }
    }

    private void addTouchListener(View rootView) {
        LinearLayout linearLayout = byId(rootView, R.id.skz_notification_root);
        final GestureDetector gestureDetector = new GestureDetector(getContext(), gestureListener);
        // Returning true claims every touch event, so the detector receives the full sequence from
        // down to up that it needs to recognise taps and flings.
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * If HomeActivity or its manager is null, nothing is removed. This method does not cancel the
     * pending auto-dismiss.
     */
    public void dismissToastView() {
        if(HomeActivity.getHomeActivity() != null && HomeActivity.getHomeActivity().getSupportFragmentManager() != null) {
            HomeActivity.getHomeActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.abc_slide_in_top, R.anim.abc_slide_out_top)
                    .remove(this)
                    .commitAllowingStateLoss();
        }
    }

    public void dismissEarly() {
        // The pending runnable is cancelled first so it cannot run a second remove later.
        mHandler.removeCallbacks(mDismissRunnable);
        dismissToastView();
    }

    @Override
    public String toString() {
        // Each field is null-checked because toString may be called before onCreate or onAttach
        // have filled them.
        return String.format(Locale.getDefault(), "InAppNotification: Callback: %s, Handler: %s, Runnable: %s, %s",
                mCallback == null ? "null" : mCallback.toString(),
                mHandler == null ? "null" : mHandler.toString(),
                mDismissRunnable == null ? "null" : mDismissRunnable.toString(),
                mMessage == null ? "null" : mMessage.toString());
    }
}
