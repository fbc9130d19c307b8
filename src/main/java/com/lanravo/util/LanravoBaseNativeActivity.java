/*
 * Moves an app's content view onto a private virtual display and draws that display back onto a
 * screen SurfaceView with OpenGL, so every frame can also be sent to a video encoder. When
 * pass-through mode is on, the overrides fall back to plain NativeActivity behaviour and none of
 * this is built. The setup runs in order: onCreate starts a handler thread and the broadcast
 * receiver, setContentViewDelegate builds the view tree, and surfaceChanged creates the virtual
 * display. The GL thread then builds the surfaces and texture, and the UI thread then shows the
 * GamePresentation that holds the game view. Frames come back through onFrameAvailable on the
 * handler thread. Touch and key input on the activity is rescaled and forwarded to the game view.
 * A recording surface is handed over through a local broadcast.
 */
package com.lanravo.util;

import android.annotation.TargetApi;
import android.app.NativeActivity;
import android.app.Presentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.android.grafika.gles.EglCore;
import com.android.grafika.gles.FullFrameRect;
import com.android.grafika.gles.GlUtil;
import com.android.grafika.gles.Texture2dProgram;
import com.android.grafika.gles.WindowSurface;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.sync.YojimboSyncBridge;

/**
 * Being the frame listener means the virtual display's SurfaceTexture calls onFrameAvailable on
 * mHandler's thread. Being the layout listener, registered on mSurfaceView, keeps the game view
 * holder aligned with the on-screen surface.
 */
public class LanravoBaseNativeActivity extends NativeActivity implements
        SurfaceTexture.OnFrameAvailableListener, View.OnLayoutChangeListener {

    /**
     * When true, each override defers to NativeActivity and no virtual display, GL or receiver is
     * created. It is checked before the device checks in onCreate, so a subclass that sets it
     * first skips them.
     */
    protected boolean mPassThrough = false;
    static NativeActivity dummy;

    private static final String TAG = "LanravoActivity";
    /**
     * Captured once in onCreate, before the pass-through check, so it is set in both modes.
     */
    private static boolean sIsPortraitOrientation;

    /**
     * Intent boolean extra read in onCreate; when it is absent or false, pass-through is turned
     * off, unless an earlier device or SDK check already turned it on.
     */
    public static final String TRANSIENT_ACTIVITY_FLAG = "com.lanravo.sdk.TRANSIENT_ACTIVITY_FLAG";

    public static final String START_MATCH_INTENT_EXTRA = "com.lanravo.sdk.START_MATCH";
    public static final String EXIT_MATCH_INTENT_EXTRA = "com.lanravo.sdk.EXIT_MATCH";
    public static final String RECORD_REPLAY_ENABLED = "com.lanravo.sdk.RECORD_REPLAY_ENABLED";
    /**
     * Looper of the HandlerThread started in onCreate; GL setup, frame drawing and teardown are
     * posted to it so the EGL context stays on one thread.
     */
    private Handler mHandler;
    /**
     * Shared by the output and encoder window surfaces, so both can draw with the same blit
     * program and texture.
     */
    private EglCore mEglCore;
    private WindowSurface mOutputGLSurface;
    private WindowSurface mEncoderGLSurface;
    private FullFrameRect mFullFrameBlit;
    /**
     * External texture created by the blit program; mVDSurfaceTexture is bound to it, so each
     * virtual display frame lands here.
     */
    private int mTextureId;
    /**
     * Screen-side sizes set in createVirtualDisplay; surfaceChanged also overwrites mHeightPixels
     * with the surface height, and resetOpengl compares the two to choose orientation.
     */
    private int mWidthPixels;
    private int mHeightPixels;
    /**
     * Dimensions the virtual display is created with; the longer side becomes the width in
     * landscape.
     */
    private int mPhysicalWidth;
    private int mPhysicalHeight;
    private double mDisplayFps;
    /**
     * Nanoseconds per refresh, rounded; at 60 Hz this is round(1e9 / 60) = 16666667.
     */
    private long mRefreshPeriodNanos;
    private SurfaceView mSurfaceView;
    /**
     * Counts every drawn frame; its parity thins encoder output on displays of 48 Hz or more.
     */
    private long mFrameNum;
    private IntentFilter mIntentFilter;
    /**
     * Scales raw touch coordinates to virtual display pixels; it stays the identity matrix when no
     * input device with motion ranges is found.
     */
    private Matrix mEventMatrix = new Matrix();
    private View mGameView;
    /**
     * FrameLayout that wraps mGameView; it is moved out of the activity into the GamePresentation.
     */
    private ViewGroup mGameViewHolder;
    /**
     * Window content of the activity; it holds only the SurfaceView that shows the blitted frames.
     */
    private ViewGroup mSurfaceViewHolder;
    /**
     * Chain texture → SurfaceTexture → Surface → VirtualDisplay: whatever the presentation renders
     * arrives as frames on mTextureId.
     */
    private SurfaceTexture mVDSurfaceTexture;
    private Surface mVDSurface;
    private VirtualDisplay mVirtualDisplay;

    private volatile boolean mIsRecording; // accessed by both UI and GL threads
    private volatile boolean mIsDrawing; // if false, don't render

    private boolean mIsPaused;
    private long mPauseTime;
    /**
     * Time spent paused, added in onRestart and subtracted from encoder timestamps; it is reset to
     * zero when recording stops.
     */
    private long mPresentationTimeDelta;

    private GamePresentation mGamePresentation;
    /**
     * Static so it can be set before this activity's view is built; setContentViewDelegate,
     * onResume and onPause read it.
     */
    private static boolean mIsSyncMatchInProgress;
    private static View mSyncOverlayView;
    /**
     * Last view given to setContentView; postSetContentView re-attaches it.
     */
    private View mContentView;
    // Recording surface waiting to be attached to the GL context
    private Surface mRecordingSurface;

    /**
     * Encoder viewport size taken from the recording broadcast; the height is recomputed to match
     * the SurfaceView's aspect ratio.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Texture transform from the SurfaceTexture, refilled on each drawn frame instead of being
     * allocated anew.
     */
    private final float[] mTempMatrix = new float[16];
    private ActivityBroadcastReceiver mBroadcastReceiver;

    private SurfaceListener mSurfaceListener = new SurfaceListener();

    protected LanravoBaseNativeActivity() {
    }

    /**
     * Ties drawing to the SurfaceView's surface: a change turns drawing on and builds GL, and
     * destruction turns it off and drops the output surface.
     */
    class SurfaceListener implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
            if(mPassThrough)
                return;
            // Set before the post because setupOpenGL returns at once while mIsDrawing is false.
            mIsDrawing = true;
            mHeightPixels = height;

            ContraUtils.log("REPLAY", "i", "Surface Changed: width: " + width + " height: " + height);
            if (mVirtualDisplay == null) {
                ContraUtils.log("REPLAY", "i", "Surface Changed, create display");
                // Orientation follows the surface shape; for example, 2340x1080 gives landscape.
                createVirtualDisplay(width > height);
            }

            // Moves the game holder's top edge to the SurfaceView's vertical position in the
            // window.
            int[] locs = new int[2];

            mSurfaceView.getLocationInWindow(locs);
            mGameViewHolder.setTop(locs[1]);

            // GL work is posted to the handler thread; only after setupOpenGL has given the
            // virtual display its surface is the Presentation, a Dialog, built back on the UI
            // thread through the view's post.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setupOpenGL(holder.getSurface());
                    mSurfaceView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Guards against a second presentation on repeated surface changes and
                            // against a display that is not yet available.
                            if(mGamePresentation == null && mVirtualDisplay.getDisplay() != null){
                                mGamePresentation = new GamePresentation(LanravoBaseNativeActivity.this, mVirtualDisplay.getDisplay());
                                mGamePresentation.show();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if(mPassThrough)
                return;
            // Cleared first so that frames arriving before the posted release are only latched,
            // not drawn to a dying surface.
            mIsDrawing = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOutputGLSurface != null) {
                        mOutputGLSurface.release();
                        mOutputGLSurface = null;
                    }

                }
            });
        }
    }

    /**
     * Keeps the game view the same size as the SurfaceView; for example, left 0, right 1080, top
     * 100, bottom 2000 gives the game view right 1080 and bottom 1900.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        mGameViewHolder.setTop(top);
        mGameViewHolder.setBottom(bottom);
        mGameView.setRight(right - left);
        mGameView.setBottom(bottom - top);
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(mPassThrough)
            return super.dispatchTouchEvent(event);
        // Transforms the event in place into virtual display pixels, then sends it to the holder
        // that lives in the presentation; returning true marks it consumed.
        event.transform(mEventMatrix);
        mGameViewHolder.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(mPassThrough)
            return super.dispatchKeyEvent(event);
        // Key, generic motion and trackball events are forwarded unscaled, and each is reported as
        // consumed.
        mGameViewHolder.dispatchKeyEvent(event);
        return true;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if(mPassThrough)
            return super.dispatchGenericMotionEvent(event);
        mGameViewHolder.dispatchGenericMotionEvent(event);
        return true;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        if(mPassThrough)
            return super.dispatchTrackballEvent(event);
        mGameViewHolder.dispatchTrackballEvent(event);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Read before any early return, so isPortraitOrientation is valid even in pass-through
        // mode.
        sIsPortraitOrientation = isPortrait();

        // A subclass that already set pass-through gets a plain NativeActivity.
        if(mPassThrough)
            return;

        // The first matching branch wins, so the package-name test is reached only when the
        // transient extra is true.
        if (Build.MANUFACTURER.equalsIgnoreCase("LGE") && Build.MODEL.startsWith("LG-H9")) {
            this.mPassThrough = true;
        }

        // pass-through for versions less than Lollipop (Api 21)
        else if (Build.VERSION.SDK_INT < 21) {
            this.mPassThrough = true;
        } else if (!this.getIntent().getBooleanExtra(
            TRANSIENT_ACTIVITY_FLAG, false)) {
            this.mPassThrough = false;
        } else if (this.getPackageName().contains("appium")) {
            this.mPassThrough = true;
        }

        // pass-through based on the checks above
        if (this.mPassThrough) {
            return;
        }


        // Listens on the local broadcast manager for the new-recording-surface and stop-recording
        // actions; it is unregistered on the GL thread in onDestroy.
        mBroadcastReceiver = new ActivityBroadcastReceiver();

        mIntentFilter = new IntentFilter(
            "com.lanravo.replay.recording.new_recording_surface");
        mIntentFilter.addAction("com.lanravo.replay.recording.stop_recording_service");

        LocalBroadcastManager.getInstance(this.getApplicationContext())
            .registerReceiver(mBroadcastReceiver, mIntentFilter);

        // One thread per activity; the EglCore is created as that thread's first task, so the
        // context lives with the code that draws.
        if (mHandler == null) {
            HandlerThread thread = new HandlerThread("com.lanravo.LanravoActivity");
            thread.start();
            mHandler = new Handler(thread.getLooper());
            mHandler.post(this::checkEGLCore);
        }
    }

    /**
     * Runs only when no display exists and pass-through is off. It reads the real display metrics
     * and refresh rate, orients the physical size, and fits the touch scaling. It then creates the
     * display with mVDSurface, which is still null on the first call; setupOpenGL attaches the
     * surface later with setSurface.
     */
    private void createVirtualDisplay(boolean landscapeForOrientation) {
        if (this.mVirtualDisplay == null && !mPassThrough) {
            DisplayManager dm = (DisplayManager) this
                .getSystemService(Context.DISPLAY_SERVICE);

            Display defaultDisplay = dm.getDisplay(Display.DEFAULT_DISPLAY);
            Point pt = new Point();
            defaultDisplay.getRealSize(pt);
            mWidthPixels = pt.x;
            mHeightPixels = pt.y;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getRealMetrics(displayMetrics);

            mDisplayFps = defaultDisplay.getRefreshRate();
            mRefreshPeriodNanos = Math.round(1000000000L / mDisplayFps);

            // Landscape puts the longer side in the width; for example, metrics of 1080x2340 give
            // 2340x1080 in landscape and 1080x2340 in portrait.
            if (landscapeForOrientation) {
                mPhysicalWidth = Math.max(displayMetrics.heightPixels,
                    displayMetrics.widthPixels);
                mWidthPixels = mPhysicalWidth;
            } else {
                mPhysicalWidth = Math.min(displayMetrics.heightPixels,
                    displayMetrics.widthPixels);
                mWidthPixels = mPhysicalWidth;
            }
            if (landscapeForOrientation) {
                mPhysicalHeight = Math.min(
                    displayMetrics.heightPixels, displayMetrics.widthPixels);
                mHeightPixels = mPhysicalHeight;
            } else {
                mPhysicalHeight = Math.max(
                    displayMetrics.heightPixels, displayMetrics.widthPixels);
                mHeightPixels = mPhysicalHeight;
            }
            // Prefers a touchscreen that reports motion ranges and falls back to any device that
            // reports them.
            int[] idList = InputDevice.getDeviceIds();

            InputDevice device = setInputDeviceTouchScreen(idList);

            if(device == null){
                device = setInputDeviceMotionRange(idList);
            }
            if ((device != null)) {
                InputDevice.MotionRange rangeX;
                InputDevice.MotionRange rangeY;
                // Axes 0 and 1 are MotionEvent.AXIS_X and AXIS_Y. In landscape the axis with the
                // larger maximum is treated as X, and in portrait as Y, so a panel reporting in
                // its native orientation still maps correctly.
                if (landscapeForOrientation) {
                    if (device.getMotionRange(0).getMax() > device
                        .getMotionRange(1).getMax()) {
                        rangeX = device.getMotionRange(0);
                        rangeY = device.getMotionRange(1);
                    } else {
                        rangeX = device.getMotionRange(1);
                        rangeY = device.getMotionRange(0);
                    }
                } else {
                    if (device.getMotionRange(1).getMax() > device
                        .getMotionRange(0).getMax()) {
                        rangeX = device.getMotionRange(0);
                        rangeY = device.getMotionRange(1);
                    } else {
                        rangeX = device.getMotionRange(1);
                        rangeY = device.getMotionRange(0);
                    }
                }
                // Map raw input device coordinates onto the virtual display
                float scaleX = mWidthPixels / (rangeX.getMax() + 1f);
                // The range maximum is the last valid coordinate, hence the +1; for example, a
                // 0..4095 axis on a 1080-pixel side gives 1080 / 4096 ≈ 0.264.
                float scaleY = mHeightPixels / (rangeY.getMax() + 1f);
                mEventMatrix.setScale(scaleX, scaleY);
            }

            // The presentation flag lets a Presentation show on this display; own-content-only
            // keeps it from mirroring other displays.
            this.mVirtualDisplay = dm.createVirtualDisplay("lanravo",
                mPhysicalWidth, mPhysicalHeight,
                displayMetrics.densityDpi,
                mVDSurface,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION
                    | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY);
        }
    }

    // Returns the first touchscreen-like device that reports motion ranges, or null.
    private InputDevice setInputDeviceTouchScreen(int[] idList) {
        // The device is reset to null on each failed check, so the method returns null when none
        // passes and stops at the first match.
        int i = 0;
        InputDevice device = null;
        for (; i < idList.length; i++) {
            device = InputDevice.getDevice(idList[i]);
            if ((device.getSources() & InputDevice.SOURCE_TOUCHSCREEN) != 0
                    && device.getMotionRanges() != null && !device.getMotionRanges().isEmpty()) {
                ContraUtils.log("REPLAY", "i", "InputDevice passed TouchScreen and MotionRange Test: " + device.toString());
                break;
            } else {
                ContraUtils.log("REPLAY", "i", "InputDevice failed TouchScreen Test: " + device.toString());
                device = null;
            }
        }
        return device;
    }

    // Returns the first device that reports motion ranges, or null.
    private InputDevice setInputDeviceMotionRange(int[] idList) {
        // Same scan as the touchscreen search but without the source check.
        int i = 0;
        InputDevice device = null;

        for (; i < idList.length; i++) {
            device = InputDevice.getDevice(idList[i]);
            if (device.getMotionRanges() != null
                    && !device.getMotionRanges().isEmpty()) {
                break;
            } else {
                device = null;
            }
        }
        return device;
    }

    /**
     * Must be called before setContentViewDelegate for the analytics overlay to be attached.
     */
    public static void setSyncMatchInProgress() {
        mIsSyncMatchInProgress = true;
    }

    public static void cleanupSyncMatchState() {
        // Clears the static flag, hides any overlay view and drops the SyncOverlayView instance.
        mIsSyncMatchInProgress = false;
        if (mSyncOverlayView != null) {
            mSyncOverlayView.setVisibility(View.GONE);
        }
        SyncOverlayView.clearInstance();
    }

    @TargetApi(21)
    @Override
    protected void onResume() {
        super.onResume();
        // Lets onFrameAvailable resume drawing instead of only latching frames.
        mIsPaused = false;
        if (mIsSyncMatchInProgress)
            YojimboSyncBridge.onActivityResumed();

        ContraUtils.log(TAG, "d", "RESUME");
    }

    @Override
    protected synchronized void onPause() {
        super.onPause();
        mPauseTime = System.nanoTime();
        mIsPaused = true;
        if (mIsSyncMatchInProgress)
            YojimboSyncBridge.onActivityPaused();

        ContraUtils.log(TAG, "d", "PAUSE");
    }

    // Shift recorded timestamps by the time spent paused.
    @TargetApi(21)
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mPassThrough)
            return;
        // Accumulates the paused interval; for example, a pause at 10 s of nanoTime and a restart
        // at 13 s add 3e9 ns, so encoder timestamps continue without a 3 s gap.
        mPresentationTimeDelta += (System.nanoTime() - mPauseTime);
    }

    /**
     * Builds two trees: the game view inside mGameViewHolder, which is not attached here and is
     * later taken by GamePresentation, and the SurfaceView inside mSurfaceViewHolder, which
     * becomes the window content.
     */
    public void setContentViewDelegate(View view) {
        if(mPassThrough){
            setContentViewInternal(view);
            return;
        }
        mGameView = view;

        mSurfaceViewHolder = new FrameLayout(this);
        mSurfaceView = new SurfaceView(this);
        mSurfaceView.getHolder().addCallback(mSurfaceListener);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(layoutParams);

        frameLayout.addView(view);

        mGameViewHolder = frameLayout;

        // The overlay is attached to the game frame layout, so it appears on the virtual display
        // with the game, and only when the analytics status is above zero.
        if (mIsSyncMatchInProgress) {
            final LanravoPreferences prefs = LanravoPreferences.instance();
            if (prefs.getSyncAnalyticsStatus() > 0) {
                // sync match and we have analytics; setup UI overlay and start the collection
                mSyncOverlayView = SyncOverlayView.getInstance(this, frameLayout);
                YojimboSyncBridge.startAnalytics();
            }
        }

        mSurfaceViewHolder.addView(mSurfaceView);
        // Goes through the internal setter to bypass this class's setContentView override and its
        // deferred re-attach.
        setContentViewInternal(mSurfaceViewHolder);

        mSurfaceView.addOnLayoutChangeListener(this);

        GameUtils.gameIsReady();
    }

    public void setContentViewDelegate(int resId) {
        if (mPassThrough) {
            setContentViewInternal(resId);
            return;
        }
        // Inflated with a null parent, then wrapped like any other view.
        View view = getLayoutInflater().inflate(resId, null);
        setContentViewDelegate(view);

    }

    public void setContentViewInternal(int resId) {
        super.setContentView(resId);
    }

    /**
     * Lazy, because resetOpengl nulls the core and setupOpenGL must be able to recreate it.
     */
    private void checkEGLCore(){
        if (mEglCore == null) {
            mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        }
    }

    @TargetApi(21)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPassThrough)
            return;
        // The presentation is dismissed on the UI thread, and the GL resources are released in a
        // posted task on the handler thread.
        if(mGamePresentation != null){
            mGamePresentation.dismiss();
            mGamePresentation = null;
        }
        mGameViewHolder = null;
        mSurfaceView = null;

        if (mHandler == null && getPackageName().contains("appium"))
            return;

        if (mHandler != null)
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOutputGLSurface != null) {
                    mOutputGLSurface.release();
                    mOutputGLSurface = null;
                }

                if (mVirtualDisplay != null) {
                    mVirtualDisplay.release();
                }

                LocalBroadcastManager.getInstance(LanravoBaseNativeActivity.this)
                    .unregisterReceiver(mBroadcastReceiver);

                if (mEncoderGLSurface != null) {
                    mEncoderGLSurface.release();
                    mEncoderGLSurface = null;
                    mIsRecording = false;
                }

                if (mFullFrameBlit != null) {
                    mFullFrameBlit.release(false);
                    mFullFrameBlit = null;
                }
                if (mVDSurface != null) {
                    mVDSurface.release();
                    mVDSurface = null;
                }
                if (mVDSurfaceTexture != null) {
                    mVDSurfaceTexture.release();
                    mVDSurfaceTexture = null;
                }
                if (mEglCore != null) {
                    mEglCore.release();
                }
                mEglCore = null;

                mHandler.getLooper().quit();
            }
        });
    }

    /**
     * Creates the GL output surface, the blit program and the virtual display texture,
     * and attaches a pending recording surface if there is one.
     */
    @TargetApi(21)
    private void setupOpenGL(Surface surface) {
        // Returns when the surface was destroyed between the post and this run.
        if (!mIsDrawing)
            return;
        checkEGLCore();
        // Each piece is built only when null, so repeated surface changes reuse what already
        // exists.
        if (mOutputGLSurface == null) {
            try {
                mOutputGLSurface = new WindowSurface(mEglCore, surface, false);
                // Making the output surface current is needed before the blit program and texture
                // can be created on this context.
                mOutputGLSurface.makeCurrent();
            } catch (RuntimeException e) {
                ContraUtils.log(TAG, "i", "instantiating mOutputGLSurface failed");
            }
        }


        if (mFullFrameBlit == null) {
            try {
                mFullFrameBlit = new FullFrameRect(
                    new Texture2dProgram(
                        Texture2dProgram.ProgramType.TEXTURE_EXT));
                mTextureId = mFullFrameBlit.createTextureObject();
                mVDSurfaceTexture = new SurfaceTexture(mTextureId);
                mVDSurfaceTexture.setDefaultBufferSize(mWidthPixels, mPhysicalHeight);
                mVDSurfaceTexture.setOnFrameAvailableListener(this, mHandler);
                mVDSurface = new Surface(mVDSurfaceTexture);
                // Attaches the texture surface to a display that was created without one.
                if(mVirtualDisplay != null)
                    mVirtualDisplay.setSurface(mVDSurface);
            } catch (RuntimeException e) {
                ContraUtils.log(TAG, "i", "instantiating mFullFrameBlit failed");
            }
        }
        // Associate recording surface
        if (mRecordingSurface != null) {
            mEncoderGLSurface = new WindowSurface(mEglCore, mRecordingSurface,
                false);
            mRecordingSurface = null;
            mIsRecording = true;
        }
    }

    /**
     * Called from drawFrame's error path on the GL thread. It releases the EGL core, encoder
     * surface, virtual display and texture surface, and drops the output surface and blit without
     * releasing them. It stops recording and discards any pending recording surface, then rebuilds
     * the display, GL objects and presentation.
     */
    private void resetOpengl() {
        mIsRecording = false;
        if (mEncoderGLSurface != null) {
            mEncoderGLSurface.release();
            mEncoderGLSurface = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
        }
        mEglCore = null;
        if(mVirtualDisplay != null)
            mVirtualDisplay.release();
        mVirtualDisplay = null;
        if (mVDSurface != null) {
            mVDSurface.release();
            mVDSurface = null;
        }
        if (mVDSurfaceTexture != null) {
            mVDSurfaceTexture.release();
            mVDSurfaceTexture = null;
        }
        mOutputGLSurface = null;
        mFullFrameBlit = null;
        mRecordingSurface = null;

        ContraUtils.log("REPLAY", "i", "createVirtualDisplay: resetOpenGl: mHeightPixels: " +
                mHeightPixels + " mWidthPixels: " + mWidthPixels);
        // For example, a width of 2340 and a height of 1080 rebuild the display in landscape.
        createVirtualDisplay(mHeightPixels < mWidthPixels);

        setupOpenGL(mSurfaceView.getHolder().getSurface());
        mGameView.requestFocus();
        mSurfaceView.post(new Runnable() {
            @Override
            public void run() {
                Display display = mVirtualDisplay.getDisplay();
                mGamePresentation = new GamePresentation(LanravoBaseNativeActivity.this, display);
                mGamePresentation.show();
            }
        });
    }

    @Override
    synchronized public void onFrameAvailable(SurfaceTexture st) {
        // Draw the new frame while the surface is live and the activity is running;
        // otherwise just latch the buffer so the producer can continue.
        st.getTimestamp();

        // Paused or surfaceless frames are still consumed with updateTexImage so the virtual
        // display can keep producing.
        if (mIsDrawing && !mIsPaused) {
            drawFrame(st);
        } else {
            st.updateTexImage();
        }
    }

    // Blit the virtual display texture to the screen and, while recording, to the encoder.
    private void drawFrame(SurfaceTexture st) {

        long timestampNanos = st.getTimestamp();
        boolean swapResult;

        int viewHeight = mSurfaceView.getHeight();
        long timeDiffNanos = System.nanoTime() - timestampNanos;
        // Set a 2ms period for Jitter
        long framePeriodNanos = mRefreshPeriodNanos + 2 * 1000000;
        try {
            mOutputGLSurface.makeCurrent();
            // update texture
            st.updateTexImage();
            st.getTransformMatrix(mTempMatrix);


            GLES20.glViewport(0, 0, mWidthPixels, viewHeight);
            mFullFrameBlit.drawFrame(mTextureId, mTempMatrix);

            mOutputGLSurface.setPresentationTime(st.getTimestamp());
            // Flush color buffer to the display.

            boolean lastDitchRecording = mIsRecording;

            if (!mOutputGLSurface.swapBuffers()) {
                // Failed to swap buffers.
                GlUtil.checkGlError("swapBuffers");
            }

            // Below 48 Hz every frame is encoded; otherwise only odd-numbered frames are, so 60 Hz
            // gives about 30 encoded frames per second, and frame 0 is skipped.
            if (mIsRecording && (mDisplayFps < 48 || (mFrameNum & 0x01) != 0)
                && (mEncoderGLSurface != null)) {
                // draw tex to encoder
                mEncoderGLSurface.makeCurrent();

                // Clear the color before drawing
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                // Clears the whole encoder frame, because its viewport differs from the screen's.
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);
                mFullFrameBlit.drawFrame(mTextureId, mTempMatrix);
                // Subtracts paused time so the encoder sees continuous timestamps.
                mEncoderGLSurface.setPresentationTime(st.getTimestamp()
                    - mPresentationTimeDelta);

                swapResult = mEncoderGLSurface.swapBuffers();
               if (!swapResult) {
                   // Failed to swap buffers.
                   GlUtil.checkGlError("swapBuffers");

               }

            }
            mFrameNum++;
        } catch (RuntimeException e) {
            // Any RuntimeException in the draw rebuilds the whole GL and display pipeline.
            resetOpengl();
        }

    }

    /**
     * Clears a red rectangle with the scissor test; since 2^29 ns is about 0.54 s, nothing is
     * drawn in one of every four such slots, which makes it blink.
     */
    private static void drawExtra(long nanos, int width, int height, int viewHeight) {
        // We "draw" with the scissor rect and clear calls.  Note this uses window coordinates.
        if ((nanos >> 29) % 4 == 0) {
            return;
        }
        GLES20.glClearColor(0.78f, 0.0f, 0.0f, 1.0f);

        int xpos = height / 2;
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(xpos, viewHeight - (int) (height * 1.5), width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    //-----------------------------------------------------------------------------------------------------------
    //
    //
    // Override replacements for base NativeActivity
    //
    //
    //-----------------------------------------------------------------------------------------------------------

    private void postSetContentView() {
        // Detaches the stored content view from its current parent before setting it again,
        // because a view may have only one parent.
        final ViewGroup parent = (ViewGroup) mContentView.getParent();
        parent.removeView(mContentView);

        super.setContentView(mContentView);

    }

    @Override
    public void setContentView(View view) {
        if(mPassThrough){
            super.setContentView(view);
            return;
        }

        // Kept so the posted task can re-attach the same view.
        mContentView = view;

        super.setContentView(view);
        mContentView.invalidate();
        // re-attach the content view on the next main loop pass
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                postSetContentView();
            }
        }, 0);

    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if(mPassThrough){
            super.setContentView(view, params);
            return;
        }
        // Routes to the one-argument form.
        setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        if(mPassThrough){
            super.setContentView(layoutResID);
            return;
        }
        View view = getLayoutInflater().inflate(layoutResID, null);
        setContentView(view);
    }

    // Proxy functions that give access to the base implementations.

    public View findViewByIdInternal(int id) {
        // Calls NativeActivity's lookup directly, bypassing any subclass override.
        return super.findViewById(id);
    }

    public void setContentViewInternal(View view) {
        super.setContentView(view);
    }

    private boolean isPortrait() {
        // Every value except the four landscape constants counts as portrait, including
        // unspecified and sensor.
        int orientation = getRequestedOrientation();
        return !(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
    }

    public static boolean isPortraitOrientation() {
        return sIsPortraitOrientation;
    }

    /**
     * Dialog shown on the virtual display that owns mGameViewHolder. Key events and key callbacks
     * are sent back through the activity, which forwards them to the holder, and each is reported
     * as handled.
     */
    private class GamePresentation extends Presentation{

        public GamePresentation(Context outerContext, Display display) {
            super(outerContext, display);
        }

        @Override
        public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
            LanravoBaseNativeActivity.this.dispatchKeyEvent(event);
            return true;
        }

        @Override
        public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
            LanravoBaseNativeActivity.this.onKeyDown(keyCode, event);
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
            LanravoBaseNativeActivity.this.onKeyUp(keyCode, event);
            return true;
        }

        @Override
        public void onCreate(Bundle savedInstanceState){
            // The holder is detached from any earlier parent, because adding a view that already
            // has a parent throws.
            ViewParent viewParent = mGameViewHolder.getParent();
            if(viewParent instanceof ViewGroup){
                ((ViewGroup) viewParent).removeView(mGameViewHolder);
            }
            setContentView(mGameViewHolder);
            // Sized to match the on-screen SurfaceView so that layout on the virtual display lines
            // up with the blitted output.
            mGameViewHolder.setTop(0);
            mGameViewHolder.setBottom(mSurfaceView.getHeight());
            mGameViewHolder.setRight(mSurfaceView.getWidth());
            // Keeps the back key from dismissing the presentation.
            setCancelable(false);
        }
    }

    private class ActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Surface handling is posted to the GL thread because it creates an EGL window
            // surface.
            if (intent.getAction().equals("com.lanravo.replay.recording.new_recording_surface")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mRecordingSurface = intent.getParcelableExtra("surface");
                            Point size = intent.getParcelableExtra("surface_size");

                            /*
                             * Get the encoded surface frame with constant
                             * aspect ratio according to the current
                             * surface view frame
                             */
                            size.y = (int) ((double) size.x * mSurfaceView.getHeight() / mSurfaceView.getWidth());

                            size.y = ((int) Math.round(size.y / 16.0)) * 16;

                            mVideoWidth = size.x;
                            mVideoHeight = size.y;
                            // Without an EGL core, the surface stays in mRecordingSurface for
                            // setupOpenGL to attach.
                            if (mEglCore != null) {
                                mEncoderGLSurface = new WindowSurface(mEglCore,
                                    mRecordingSurface,
                                    false);
                                mRecordingSurface = null; // don't need it
                                // anymore
                                mIsRecording = true;
                            }
                        } catch (RuntimeException e) {
                            ContraUtils.log(TAG, "e", e,
                                "starting a replay recording");
                        }
                    }
                });

            } else if (intent.getAction().equals("com.lanravo.replay.recording.stop_recording_service")) {
                if (!mIsRecording) {
                    return;
                }
                // Cleared at once so drawFrame stops encoding before the posted release runs.
                mIsRecording = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Locked on the activity, like onFrameAvailable, so the encoder surface is
                        // not released during a draw; the timing offsets are reset for the next
                        // recording.
                        synchronized (LanravoBaseNativeActivity.this) {
                            mPauseTime = 0;
                            mPresentationTimeDelta = 0;
                            if (mEncoderGLSurface != null)
                                mEncoderGLSurface.release();
                            mEncoderGLSurface = null;
                        }
                    }
                });
            }
        }
    }
}
