/*
 * Renders a game's view off screen and shows it through a SurfaceView, optionally copying each
 * frame to a replay encoder surface. The game view is placed in a Presentation on a private
 * virtual display, and that display's output lands in a SurfaceTexture. A background HandlerThread
 * owns the EGL context; on each frame-available callback it blits that texture to the SurfaceView
 * and, while recording, to an encoder window surface. Input reaching the activity is rescaled and
 * re-dispatched to the game view holder inside the presentation. Setup runs in order: onCreate
 * picks pass-through mode and starts the render thread, setContentViewDelegate builds both view
 * trees, and surfaceChanged creates the display, GL objects and presentation. In pass-through mode
 * most overrides defer to the normal activity behaviour instead.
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
import android.support.v7.app.AppCompatActivity;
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
 * Base activity that renders the game view into a virtual display (through a presentation) and
 * blits the resulting frames onto a SurfaceView, and optionally onto a replay recording surface.
 * When pass-through mode is active, the game view is shown directly instead.
 */
public class LanravoBaseActivity extends AppCompatActivity implements
        SurfaceTexture.OnFrameAvailableListener, View.OnLayoutChangeListener {

    /**
     * Read in onCreate: when this boolean extra is true, pass-through mode depends only on the
     * package name check.
     */
    public static final String TRANSIENT_ACTIVITY_FLAG = "com.lanravo.sdk.TRANSIENT_ACTIVITY_FLAG";
    public static final String START_MATCH_INTENT_EXTRA = "com.lanravo.sdk.START_MATCH";
    public static final String EXIT_MATCH_INTENT_EXTRA = "com.lanravo.sdk.EXIT_MATCH";
    public static final String RECORD_REPLAY_ENABLED = "com.lanravo.sdk.RECORD_REPLAY_ENABLED";

    static NativeActivity dummy;
    private static final String TAG = "LanravoActivity";
    /**
     * Static, so the overlay and the match flag are shared by every instance and outlive a single
     * activity.
     */
    private static View mSyncOverlayView;
    private static boolean mIsSyncMatchInProgress;
    /**
     * Captured in onCreate before the pass-through check, so it is set in both modes and exposed
     * through isPortraitOrientation.
     */
    private static boolean sIsPortraitOrientation;
    /**
     * Pixel size of the rendered output; set from display metrics in createVirtualDisplay and
     * partly overwritten by surfaceChanged, and resetOpengl reads the pair to choose the
     * orientation again.
     */
    private int mWidthPixels;
    private int mHeightPixels;
    /**
     * Scale from raw touch-device coordinates to display pixels, built in createVirtualDisplay and
     * applied to every touch event before it is forwarded.
     */
    private Matrix mEventMatrix = new Matrix();
    /**
     * Decided in onCreate; a subclass may set it true before super.onCreate so that the checks
     * there are skipped.
     */
    protected boolean mPassThrough = false;
    private int mPhysicalWidth;
    private int mPhysicalHeight;
    private SurfaceView mSurfaceView;
    private VirtualDisplay mVirtualDisplay;
    private EglCore mEglCore;
    private GamePresentation mGamePresentation;
    private SurfaceTexture mVDSurfaceTexture;
    private Surface mVDSurface;
    private int mTextureId;
    private Handler mHandler;
    private Surface mRecordingSurface;
    private FullFrameRect mFullFrameBlit;
    private WindowSurface mOutputGLSurface;
    private WindowSurface mEncoderGLSurface;
    private boolean mIsPaused;
    private double mDisplayFps;
    private long mRefreshPeriodNanos;
    private final float[] mTempMatrix = new float[16];
    private long mFrameNum;
    private SurfaceListener mSurfaceListener = new SurfaceListener();
    private View mGameView;
    private View mContentView;
    private ViewGroup mGameViewHolder;
    private ViewGroup mSurfaceViewHolder;

    /**
     * Volatile because the UI thread writes it in the surface callbacks and the render thread
     * reads it in setupOpenGL and onFrameAvailable.
     */
    private volatile boolean mIsDrawing;
    /**
     * Cleared on the UI thread when a stop broadcast arrives so drawFrame stops encoding on its
     * next frame, before the encoder surface is released on the render thread.
     */
    private volatile boolean mIsRecording;

    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Total nanoseconds spent stopped between onPause and onRestart; subtracted from encoder
     * timestamps so paused time leaves no gap in the recording.
     */
    private long mPresentationTimeDelta;
    private long mPauseTime;

    /**
     * Keeps the game view holder aligned with the SurfaceView whenever the SurfaceView is laid
     * out. For example, bounds 0,100 to 1080,2440 give the holder top 100 and bottom 2440, and the
     * game view right 1080 and bottom 2340, its width and height.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom) {
        mGameViewHolder.setTop(top);
        mGameViewHolder.setBottom(bottom);
        mGameView.setRight(right - left);
        mGameView.setBottom(bottom - top);
    }

    /**
     * Presentation window on the virtual display that hosts the game view holder; key events it
     * receives are routed back through the activity so both windows share one dispatch path.
     */
    private class GamePresentation extends Presentation {

        public GamePresentation(Context context, Display display) {
            super(context, display);
        }

        @Override
        public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
            LanravoBaseActivity.this.dispatchKeyEvent(event);
            // Reports the event as consumed so the presentation window does not also handle it.
            return true;
        }

        @Override
        public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
            LanravoBaseActivity.this.onKeyDown(keyCode, event);
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
            LanravoBaseActivity.this.onKeyUp(keyCode, event);
            return true;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // A view can only have one parent, so the holder is detached from wherever it
            // currently sits before becoming the presentation content.
            ViewParent parent = LanravoBaseActivity.this.mGameViewHolder.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(LanravoBaseActivity.this.mGameViewHolder);
            }
            setContentView(LanravoBaseActivity.this.mGameViewHolder);
            LanravoBaseActivity.this.mGameViewHolder.setTop(0);
            // Sizes the holder to the SurfaceView, since that is the area the blitted frames fill
            // on screen.
            LanravoBaseActivity.this.mGameViewHolder.setBottom(LanravoBaseActivity.this.mSurfaceView.getHeight());
            LanravoBaseActivity.this.mGameViewHolder.setRight(LanravoBaseActivity.this.mSurfaceView.getWidth());
            // Non-cancelable so a back press does not dismiss the presentation and leave the
            // virtual display empty.
            setCancelable(false);
        }
    }

    /**
     * SurfaceView callbacks that start GL drawing when the surface gets a size and stop it when
     * the surface is destroyed.
     */
    class SurfaceListener implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        /**
         * Runs on the UI thread; GL setup is posted to the render thread, and presentation
         * creation is posted back to the UI thread only after that setup has run.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
            if (mPassThrough) {
                return;
            }
            mIsDrawing = true;
            // Only the height is taken from the surface here; the width keeps the value derived
            // from the display metrics.
            mHeightPixels = height;
            ContraUtils.log("REPLAY", "i",
                    "Surface Changed: width: " + width + " height: " + height);
            // The virtual display is created only once; orientation comes from the surface shape,
            // so a 2340x1080 surface gives a landscape display.
            if (mVirtualDisplay == null) {
                ContraUtils.log("REPLAY", "i", "Surface Changed, create display");
                createVirtualDisplay(width > height);
            }

            int[] locs = new int[2];
            mSurfaceView.getLocationInWindow(locs);
            // Aligns the holder top with the SurfaceView's vertical position in its window.
            mGameViewHolder.setTop(locs[1]);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setupOpenGL(holder.getSurface());
                    mSurfaceView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Guards against showing a second presentation when the surface
                            // changes again.
                            if (mGamePresentation != null) {
                                return;
                            }
                            if (mVirtualDisplay.getDisplay() != null) {
                                mGamePresentation = new GamePresentation(LanravoBaseActivity.this,
                                        mVirtualDisplay.getDisplay());
                                mGamePresentation.show();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mPassThrough) {
                return;
            }
            // Cleared first so the render thread stops drawing before the output surface is
            // released on that thread.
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
     * Touch coordinates are scaled by mEventMatrix from touch-device units into display pixels,
     * then delivered to the holder in the presentation; returning true consumes the event in the
     * activity window.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mPassThrough) {
            return super.dispatchTouchEvent(event);
        }
        event.transform(mEventMatrix);
        mGameViewHolder.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mPassThrough) {
            return super.dispatchKeyEvent(event);
        }
        // Key, generic motion and trackball events are forwarded unchanged and reported as
        // consumed.
        mGameViewHolder.dispatchKeyEvent(event);
        return true;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (mPassThrough) {
            return super.dispatchGenericMotionEvent(event);
        }
        mGameViewHolder.dispatchGenericMotionEvent(event);
        return true;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        if (mPassThrough) {
            return super.dispatchTrackballEvent(event);
        }
        mGameViewHolder.dispatchTrackballEvent(event);
        return true;
    }

    private IntentFilter mIntentFilter;
    private ActivityBroadcastReceiver mBroadcastReceiver;

    protected LanravoBaseActivity() {
    }

    /**
     * Chooses pass-through mode, then registers for replay recording broadcasts and starts the
     * render thread.
     */
    @Override
    @TargetApi(20)
    protected void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);

        sIsPortraitOrientation = this.isPortrait();
        if (mPassThrough) {
            return;
        }
        // LGE LG-H9* devices take the pass-through path.
        if (Build.MANUFACTURER.equalsIgnoreCase("LGE") && Build.MODEL.startsWith("LG-H9")) {
            mPassThrough = true;
        } else if (Build.VERSION.SDK_INT < 21) {
            mPassThrough = true;
        }
        else if (getIntent().getBooleanExtra(TRANSIENT_ACTIVITY_FLAG, false)) {
            mPassThrough = getPackageName().contains("appium");
        } else {
            mPassThrough = false;
        }

        if (mPassThrough) {
            return;
        }

        // Listens for a new encoder surface to record into and for the request to stop recording.
        mBroadcastReceiver = new ActivityBroadcastReceiver();
        mIntentFilter = new IntentFilter("com.lanravo.replay.recording.new_recording_surface");
        mIntentFilter.addAction("com.lanravo.replay.recording.stop_recording_service");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mBroadcastReceiver, mIntentFilter);

        // Start up the thread that renders to the SurfaceView.
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("com.lanravo.LanravoActivity");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
            mHandler.post(LanravoBaseActivity.this::checkEGLCore);
        }
    }

    /**
     * Creates the virtual display using the real display size, oriented for the given
     * orientation, and sets up the touch event scaling from the touch device's motion ranges.
     */
    private void createVirtualDisplay(boolean isLandscape) {
        if (mVirtualDisplay != null || mPassThrough) {
            return;
        }

        DisplayManager displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        Point fullSize = new Point();
        // The real size is read and assigned but then replaced by the orientation-sorted metrics
        // below.
        display.getRealSize(fullSize);

        mWidthPixels = fullSize.x;
        mHeightPixels = fullSize.y;

        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        mDisplayFps = display.getRefreshRate();
        // Frame period from the refresh rate; 60 Hz gives round(1e9 / 60) = 16666667 ns. The rate
        // itself later decides whether recording skips frames.
        mRefreshPeriodNanos = Math.round(1000000000.0 / mDisplayFps);

        mPhysicalWidth = isLandscape ? Math.max(metrics.heightPixels, metrics.widthPixels) : Math.min(metrics.heightPixels, metrics.widthPixels);
        mWidthPixels = mPhysicalWidth;
        mPhysicalHeight = isLandscape ? Math.min(metrics.heightPixels, metrics.widthPixels) : Math.max(metrics.heightPixels, metrics.widthPixels);
        mHeightPixels = mPhysicalHeight;

        // Prefers a touchscreen with motion ranges and falls back to any device that reports
        // motion ranges; with neither, the event matrix keeps its previous value.
        int[] deviceIds = InputDevice.getDeviceIds();
        InputDevice inputDevice = setInputDeviceTouchScreen(deviceIds);
        if (inputDevice == null) {
            inputDevice = setInputDeviceMotionRange(deviceIds);
        }
        if (inputDevice != null) {
            final InputDevice.MotionRange motionRangeX;
            final InputDevice.MotionRange motionRangeY;
            // Pairs the larger touch axis with the longer screen side: in landscape the axis with
            // the bigger maximum becomes X, in portrait it becomes Y, swapping the raw axes when
            // needed.
            if (isLandscape) {
                if (inputDevice.getMotionRange(MotionEvent.AXIS_X).getMax() >
                        inputDevice.getMotionRange(MotionEvent.AXIS_Y).getMax()) {
                    motionRangeX = inputDevice.getMotionRange(MotionEvent.AXIS_X);
                    motionRangeY = inputDevice.getMotionRange(MotionEvent.AXIS_Y);
                } else {
                    motionRangeX = inputDevice.getMotionRange(MotionEvent.AXIS_Y);
                    motionRangeY = inputDevice.getMotionRange(MotionEvent.AXIS_X);
                }
            } else {
                if (inputDevice.getMotionRange(MotionEvent.AXIS_Y).getMax() >
                        inputDevice.getMotionRange(MotionEvent.AXIS_X).getMax()) {
                    motionRangeX = inputDevice.getMotionRange(MotionEvent.AXIS_X);
                    motionRangeY = inputDevice.getMotionRange(MotionEvent.AXIS_Y);
                } else {
                    motionRangeX = inputDevice.getMotionRange(MotionEvent.AXIS_Y);
                    motionRangeY = inputDevice.getMotionRange(MotionEvent.AXIS_X);
                }
            }
            // Maps raw range 0..max onto the pixel count; a touch range of 0..4095 on a 1440 pixel
            // width gives 1440 / 4096 = 0.3516, while a range of 0..1079 on 1080 pixels gives 1.0.
            float scaleX = mWidthPixels / (motionRangeX.getMax() + 1);
            float scaleY = mHeightPixels / (motionRangeY.getMax() + 1);
            mEventMatrix.setScale(scaleX, scaleY);
        }

        // The presentation flag lets a Presentation be shown on this display, and own-content-only
        // keeps it from mirroring other screens; the output surface may still be null here and is
        // attached later by setupOpenGL through setSurface.
        mVirtualDisplay = displayManager.createVirtualDisplay("lanravo", mPhysicalWidth, mPhysicalHeight, metrics.densityDpi, mVDSurface,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY);
    }

    /**
     * Returns the first device that has the touchscreen source bit and at least one motion range;
     * a device that fails is reset to null so the loop returns null when none match.
     */
    private InputDevice setInputDeviceTouchScreen(int[] deviceIds) {
        InputDevice inputDevice = null;
        for (int deviceId : deviceIds) {
            inputDevice = InputDevice.getDevice(deviceId);
            if ((inputDevice.getSources() & InputDevice.SOURCE_TOUCHSCREEN) != 0 &&
                inputDevice.getMotionRanges() != null && !inputDevice.getMotionRanges().isEmpty()) {
                ContraUtils.log("REPLAY", "i",
                        "InputDevice passed TouchScreen and MotionRange Test: " + inputDevice.toString());
                break;
            } else {
                ContraUtils.log("REPLAY", "i",
                        "InputDevice failed TouchScreen Test: " + inputDevice.toString());
                inputDevice = null;
            }
        }
        return inputDevice;
    }

    /**
     * Fallback search: returns the first device that has any motion ranges, or null.
     */
    private InputDevice setInputDeviceMotionRange(int[] deviceIds) {
        InputDevice inputDevice = null;
        for (int deviceId : deviceIds) {
            inputDevice = InputDevice.getDevice(deviceId);
            if (inputDevice.getMotionRanges() != null && !inputDevice.getMotionRanges().isEmpty()) {
                break;
            } else {
                inputDevice = null;
            }
        }
        return inputDevice;
    }

    /**
     * Must be called before setContentViewDelegate for the sync overlay and analytics to start
     * there, and before onResume or onPause for the bridge to be notified.
     */
    public static void setSyncMatchInProgress() {
        mIsSyncMatchInProgress = true;
    }

    /**
     * Hides the shared overlay and clears the overlay singleton, so a later match builds a fresh
     * one.
     */
    public static void cleanupSyncMatchState() {
        mIsSyncMatchInProgress = false;
        if (mSyncOverlayView != null) {
            mSyncOverlayView.setVisibility(View.GONE);
        }

        SyncOverlayView.clearInstance();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here and set in onPause; onFrameAvailable only consumes frames without drawing
        // while it is true.
        mIsPaused = false;
        if (mIsSyncMatchInProgress) {
            YojimboSyncBridge.onActivityResumed();
        }
        ContraUtils.log(TAG, "d", "RESUME");
    }

    @Override
    protected synchronized void onPause() {
        super.onPause();
        mPauseTime = System.nanoTime();
        mIsPaused = true;
        if (mIsSyncMatchInProgress) {
            YojimboSyncBridge.onActivityPaused();
        }
        ContraUtils.log(TAG, "d", "PAUSE");
    }

    @TargetApi(21)
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mPassThrough) {
            return;
        }
        // Adds the stopped interval to the timestamp offset. For example, a pause at 5.0 s and a
        // restart at 8.0 s add 3e9 ns, so encoder timestamps run on without that gap.
        mPresentationTimeDelta += System.nanoTime() - mPauseTime;
    }

    /**
     * Builds two view trees: the SurfaceView holder becomes the activity content, and the game
     * view goes into a full-size FrameLayout that the presentation later adopts.
     */
    public void setContentViewDelegate(View view) {
        if (mPassThrough) {
            setContentViewInternal(view);
            return;
        }
        mGameView = view;
        mSurfaceViewHolder = new FrameLayout(this);
        mSurfaceView = new SurfaceView(this);
        // Registering the callback here is what later triggers display and GL setup once the
        // surface has a size.
        mSurfaceView.getHolder().addCallback(mSurfaceListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout container = new FrameLayout(this);
        container.setLayoutParams(params);
        container.addView(view);
        mGameViewHolder = container;

        // The overlay is attached to the game container, so it appears in the presented frames; it
        // needs the match flag and a positive analytics status.
        if (mIsSyncMatchInProgress && LanravoPreferences.instance().getSyncAnalyticsStatus() > 0) {
            mSyncOverlayView = SyncOverlayView.getInstance(this, container);
            YojimboSyncBridge.startAnalytics();
        }

        mSurfaceViewHolder.addView(mSurfaceView);
        setContentViewInternal(mSurfaceViewHolder);
        mSurfaceView.addOnLayoutChangeListener(this);
        GameUtils.gameIsReady();
    }

    /**
     * Inflates with no parent, so the root's layout parameters are not applied; the view is then
     * wrapped like any other game view.
     */
    public void setContentViewDelegate(int layoutResId) {
        if (mPassThrough) {
            setContentViewInternal(layoutResId);
            return;
        }
        View view = getLayoutInflater().inflate(layoutResId, null);
        setContentViewDelegate(view);
    }

    public void setContentViewInternal(int layoutResId) {
        super.setContentView(layoutResId);
    }

    /**
     * Lazily creates the shared EGL core with the recordable flag so encoder input surfaces can
     * use the same context; called both at thread start and from setupOpenGL.
     */
    private void checkEGLCore() {
        if (mEglCore == null) {
            mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        }
    }

    @TargetApi(21)
    @Override
    protected void onDestroy() {
        // Dismisses the presentation on the UI thread and drops view references, then posts GL
        // teardown to the render thread where those objects were created.
        super.onDestroy();
        if (mPassThrough) {
            return;
        }
        if (mGamePresentation != null) {
            mGamePresentation.dismiss();
            mGamePresentation = null;
        }
        mGameViewHolder = null;
        mSurfaceView = null;
        // With no render thread and a package name containing that substring, there is nothing to
        // tear down.
        if ((mHandler == null && getPackageName().contains("appium"))) {
            return;
        }
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Window surfaces, the blit program and the texture are released before the
                    // EGL core they depend on, and the looper quits last so the thread ends after
                    // the cleanup.
                    if (mOutputGLSurface != null) {
                        mOutputGLSurface.release();
                        mOutputGLSurface = null;
                    }

                    if (mVirtualDisplay != null) {
                        mVirtualDisplay.release();
                    }

                    LocalBroadcastManager.getInstance(LanravoBaseActivity.this)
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
    }

    /**
     * Runs on the render thread. Each object is created only while its field is null, so repeated
     * calls add only what is missing; a failed step is logged and leaves its field null for a
     * later call.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupOpenGL(Surface surface) {
        if (!mIsDrawing) {
            // we don't want to do anything if the activity it not in a good shape
            return;
        }

        checkEGLCore();
        // GL surface for the on-screen SurfaceView
        if (mOutputGLSurface == null) {
            try {
                mOutputGLSurface = new WindowSurface(mEglCore, surface, false);
                // Making the output surface current gives the context a drawable, so the texture
                // program and texture object below can be created.
                mOutputGLSurface.makeCurrent();
            } catch (RuntimeException ignored) {
                ContraUtils.log(TAG, "i", "instantiating mOutputGLSurface failed");
            }
        }

        // Texture that receives the virtual display output
        if (mFullFrameBlit == null) {
            try {
                // Texture Rendering Base
                mFullFrameBlit = new FullFrameRect(
                        new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));

                mTextureId = mFullFrameBlit.createTextureObject();
                mVDSurfaceTexture = new SurfaceTexture(mTextureId);
                mVDSurfaceTexture.setDefaultBufferSize(mWidthPixels, mPhysicalHeight);
                // Frame callbacks are delivered on the render thread, where the EGL context is
                // used.
                mVDSurfaceTexture.setOnFrameAvailableListener(this, mHandler);
                mVDSurface = new Surface(mVDSurfaceTexture);
                // Hands the new surface to an existing virtual display, which may have been
                // created without one.
                if (mVirtualDisplay != null) {
                    mVirtualDisplay.setSurface(mVDSurface);
                }
            } catch (RuntimeException ignored) {
                ContraUtils.log(TAG, "i", "instantiating mFullFrameBlit failed");
            }
        }

        // Picks up an encoder surface that arrived from a broadcast before the EGL core existed.
        if (mRecordingSurface != null) {
            mEncoderGLSurface = new WindowSurface(mEglCore, mRecordingSurface, false);
            mRecordingSurface = null;
            mIsRecording = true;
        }
    }

    /**
     * Recovery after a drawing error: releases all GL, surface and display objects, then rebuilds
     * them in the same order as first setup. The orientation comes from the stored pixel size, so
     * 2340x1080 gives landscape.
     */
    private void resetOpengl() {
        if (mOutputGLSurface != null) {
            mOutputGLSurface.release();
        }
        if (mEncoderGLSurface != null) {
            mEncoderGLSurface.release();
            mEncoderGLSurface = null;
            mIsRecording = false;
        }
        if (mEglCore != null) {
            mEglCore.release();
        }
        mEglCore = null;
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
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
        ContraUtils.log("REPLAY", "i",
                "createVirtualDisplay: resetOpenGl: mHeightPixels: " + mHeightPixels + " " +
                        "mWidthPixels: " + mWidthPixels);
        createVirtualDisplay(mHeightPixels < mWidthPixels);
        setupOpenGL(mSurfaceView.getHolder().getSurface());
        // The presentation is recreated on the UI thread because the old display it sat on was
        // released.
        mSurfaceView.post(new Runnable() {
            @Override
            public void run() {
                mGameView.requestFocus();
                Display display = mVirtualDisplay.getDisplay();
                mGamePresentation = new GamePresentation(LanravoBaseActivity.this, display);
                mGamePresentation.show();
            }
        });
    }

    /**
     * Synchronized with onPause and the stop-recording task so the pause flag and encoder surface
     * stay stable during a frame.
     */
    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        surfaceTexture.getTimestamp();
        // While the surface is gone or the activity is paused, the frame is still latched with
        // updateTexImage so the virtual display keeps getting buffers back.
        if (!mIsDrawing || mIsPaused) {
            surfaceTexture.updateTexImage();
            return;
        }
        drawFrame(surfaceTexture);
    }

    /**
     * Draws the latest texture to the on-screen surface and, when recording, again to the encoder
     * surface with the pause-adjusted timestamp; any runtime failure triggers a full rebuild
     * through resetOpengl.
     */
    private void drawFrame(SurfaceTexture surfaceTexture) {
        final int surfaceViewHeight = mSurfaceView.getHeight();

        try {

            mOutputGLSurface.makeCurrent();
            surfaceTexture.updateTexImage();
            // The transform matrix from the SurfaceTexture is reused for both the screen and the
            // encoder draws of the frame.
            surfaceTexture.getTransformMatrix(mTempMatrix);
            GLES20.glViewport(0, 0, mWidthPixels, surfaceViewHeight);
            mFullFrameBlit.drawFrame(mTextureId, mTempMatrix);
            mOutputGLSurface.setPresentationTime(surfaceTexture.getTimestamp());

            if (!mOutputGLSurface.swapBuffers()) {
                GlUtil.checkGlError("swapBuffers");
            }

            // On high refresh rate displays only every other frame is recorded.
            if (!mIsRecording || (mDisplayFps >= 48 && (mFrameNum & 1) == 0) ||
                    mEncoderGLSurface == null) {
                mFrameNum++;
                return;
            }

            mEncoderGLSurface.makeCurrent();
            // Blank the screen before drawing the frame.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            // The encoder viewport uses the recording size computed in the broadcast receiver, not
            // the on-screen size.
            GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);
            mFullFrameBlit.drawFrame(mTextureId, mTempMatrix);
            mEncoderGLSurface.setPresentationTime(surfaceTexture.getTimestamp() -
                    mPresentationTimeDelta);

            if (!mEncoderGLSurface.swapBuffers()) {
                GlUtil.checkGlError("swapBuffers");
            }

            mFrameNum++;
        } catch (RuntimeException e) {
            resetOpengl();
        }
    }

    /**
     * Draws a blinking red bar, for visual debugging of the rendered output.
     */
    @SuppressWarnings("unused")
    private static void drawExtra(long nanos, int width, int height, int totalHeight) {
        if ((nanos >> 29) % 4 == 0) {
            return;
        }

        GLES20.glClearColor(0.78f, 0.0f, 0.0f, 1.0f);
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(height / 2, totalHeight - (int) (height * 1.5), width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    /**
     * Detaches the stored view from its current parent and sets it as content again; the cast
     * requires the parent to be a ViewGroup.
     */
    private void postSetContentView() {
        ViewParent parentViewGroup = mContentView.getParent();
        ((ViewGroup) parentViewGroup).removeView(mContentView);
        super.setContentView(mContentView);
    }

    /**
     * In normal mode the view is set at once and then set again from a posted task on the calling
     * thread's looper, which runs after the current message finishes.
     */
    @Override
    public void setContentView(View view) {
        if (mPassThrough) {
            super.setContentView(view);
            return;
        }
        mContentView = view;
        super.setContentView(mContentView);
        mContentView.invalidate();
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
        if (mPassThrough) {
            super.setContentView(view, params);
            return;
        }
        // The layout parameters are dropped in normal mode; only the view is used.
        setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (mPassThrough) {
            super.setContentView(layoutResID);
            return;
        }

        View view = getLayoutInflater().inflate(layoutResID, null);
        setContentView(view);
    }

    public View findViewByIdInternal(int id) {
        return super.findViewById(id);
    }

    public void setContentViewInternal(View view) {
        super.setContentView(view);
    }

    /**
     * Only the four landscape request types count as landscape; unspecified, sensor and every
     * other value count as portrait.
     */
    private boolean isPortrait() {
        int orientation = this.getRequestedOrientation();
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return false;

            default:
                return true;
        }
    }

    public static boolean isPortraitOrientation() {
        return sIsPortraitOrientation;
    }

    /**
     * Receives the local recording broadcasts registered in onCreate and moves surface work onto
     * the render thread.
     */
    private class ActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals("com.lanravo.replay.recording.new_recording_surface")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The recording height is derived from the SurfaceView aspect ratio
                            // and rounded to a multiple of 16. A width of 720 on a 1080x2340 view
                            // gives 720 x 2340 / 1080 = 1560, and 1560 / 16 = 97.5 rounds to 98,
                            // giving 1568.
                            mRecordingSurface = intent.getParcelableExtra("surface");
                            Point dimensions = intent.getParcelableExtra("surface_size");
                            double areaDouble = (double) dimensions.x *
                                                (double) mSurfaceView.getHeight();
                            double dimensionWide = mSurfaceView.getWidth();
                            double height = areaDouble / dimensionWide;
                            dimensions.y = (int) height;
                            // Round the height to a multiple of 16
                            dimensions.y = (int) Math.round(dimensions.y / 16.0) * 16;
                            mVideoWidth = dimensions.x;
                            mVideoHeight = dimensions.y;
                            // Can start recording immediately
                            if (mEglCore != null) {
                                mEncoderGLSurface = new WindowSurface(mEglCore, mRecordingSurface, false);
                                mRecordingSurface = null;
                                mIsRecording = true;
                            }
                        } catch (RuntimeException e) {
                            ContraUtils.log(TAG, "e", e, "starting a replay recording");
                        }
                    }
                });
            } else if (intent.getAction()
                    .equals("com.lanravo.replay.recording.stop_recording_service")) {
                // Ignores stop requests when no recording is active, so the timing state is left
                // untouched.
                if (!mIsRecording) {
                    return;
                }

                mIsRecording = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Holds the activity lock so this release cannot overlap a draw in
                        // onFrameAvailable; resetting the pause offsets makes the next recording
                        // start with clean timestamps.
                        synchronized (LanravoBaseActivity.this) {
                            mPauseTime = 0;
                            mPresentationTimeDelta = 0;
                            if (mEncoderGLSurface != null) {
                                mEncoderGLSurface.release();
                            }
                            mEncoderGLSurface = null;
                        }
                    }
                });
            }
        }
    }
}
