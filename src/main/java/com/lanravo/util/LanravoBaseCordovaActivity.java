/*
 * Lets a Cordova activity show its game view in one of two ways: either directly, in pass-through
 * mode, or on a presentation placed on a private virtual display whose frames are copied by GL
 * into a SurfaceView in the activity. In the virtual-display path, onCreate starts a background
 * handler thread that owns the EGL context. setContentViewDelegate builds the view tree.
 * surfaceChanged creates the virtual display, posts GL setup to the handler, and then shows the
 * presentation on the UI thread. Each frame from the display's SurfaceTexture is drawn onto the
 * screen surface, and also into a recording surface if one was delivered by local broadcast. Input
 * events are rerouted into the game view holder, with touch coordinates scaled to display pixels.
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

import org.apache.cordova.CordovaActivity;

public class LanravoBaseCordovaActivity extends CordovaActivity implements SurfaceTexture.OnFrameAvailableListener, View.OnLayoutChangeListener {

    private static final String TAG = "LanravoActivity";
    private static final String REPLAY_TAG = "REPLAY";
    public static final String START_MATCH_INTENT_EXTRA = "com.lanravo.sdk.START_MATCH";
    public static final String EXIT_MATCH_INTENT_EXTRA = "com.lanravo.sdk.EXIT_MATCH";
    public static final String RECORD_REPLAY_ENABLED = "com.lanravo.sdk.RECORD_REPLAY_ENABLED";
    /**
     * Intent extra read in onCreate; when it is set, pass-through depends only on the package name
     * check there.
     */
    public static final String TRANSIENT_ACTIVITY_FLAG = "com.lanravo.sdk.TRANSIENT_ACTIVITY_FLAG";

    static NativeActivity dummy = null;

    /**
     * Static, so the overlay and the match flag outlive any single activity instance and can be
     * cleared by cleanupSyncMatchState from anywhere.
     */
    private static View mSyncOverlayView;
    private static boolean sIsPortraitOrientation;
    private static boolean mIsSyncMatchInProgress = false;
    /**
     * When true, every override defers to the plain Activity behaviour and no virtual display, GL
     * context or receiver is ever created.
     */
    protected boolean mPassThrough;
    private ActivityBroadcastReceiver mBroadcastReceiver;
    private ViewGroup mSurfaceViewHolder;
    private ViewGroup mGameViewHolder;
    private SurfaceView mSurfaceView;
    private Surface mVDSurface;
    private SurfaceTexture mVDSurfaceTexture;
    private int mTextureId;
    private Handler mHandler;
    private FullFrameRect mFullFrameBlit;
    private VirtualDisplay mVirtualDisplay;
    private GamePresentation mGamePresentation;
    private SurfaceListener mSurfaceListener;
    /**
     * Scale from raw touch-panel units to display pixels; it stays the identity until
     * createVirtualDisplay finds a device with motion ranges.
     */
    private Matrix mEventMatrix;
    private WindowSurface mOutputGLSurface;
    private EglCore mEglCore;

    /**
     * Written on the UI thread by the surface callbacks and read on the handler thread, hence
     * volatile.
     */
    private volatile boolean mIsDrawing;
    private boolean mIsPaused;
    private View mContentView;
    private View mGameView;
    private long mPauseTime;

    /**
     * Recording surface waiting for an EGL context; setupOpenGL wraps it later when the broadcast
     * arrived before the context existed.
     */
    private Surface mRecordingSurface;
    private WindowSurface mEncoderGLSurface;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Width and height fields are set equal to the physical size in createVirtualDisplay, but
     * surfaceChanged later overwrites mHeightPixels with the SurfaceView height.
     */
    private int mWidthPixels;
    private int mPhysicalWidth;
    private int mHeightPixels;
    private int mPhysicalHeight;

    private long mRefreshPeriodNanos;
    /**
     * Total paused time in nanoseconds, subtracted from encoder timestamps so the recording shows
     * no gap for time spent stopped.
     */
    private long mPresentationTimeDelta;
    /**
     * Counts drawn frames; its low bit picks which frames are recorded on high-refresh displays.
     */
    private long mFrameNum;
    private double mDisplayFps;
    /**
     * Cleared on the broadcast thread and read on the handler thread, hence volatile.
     */
    private volatile boolean mIsRecording;

    private IntentFilter mIntentFilter;

    /**
     * A subclass constructor may set mPassThrough to true after this runs, and onCreate then
     * returns before setting up anything.
     */
    protected LanravoBaseCordovaActivity() {

        mSurfaceListener = new SurfaceListener();
        mEventMatrix = new Matrix();
        mPassThrough = false;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        // Registered only on mSurfaceView, so this keeps the game holder's vertical span and the
        // game view's size matched to the on-screen surface whenever it is laid out again.
        mGameViewHolder.setTop(top);
        mGameViewHolder.setBottom(bottom);
        mGameView.setRight(right - left);
        mGameView.setBottom(bottom - top);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mPassThrough) {
            return super.dispatchKeyEvent(event);
        } else {
            // The event goes straight into the holder's view tree and is reported as consumed, so
            // the activity's own window never handles it.
            mGameViewHolder.dispatchKeyEvent(event);
            return true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mPassThrough) {
            return super.dispatchTouchEvent(event);
        } else {
            // With a panel range of 0..4095 and a 1080-pixel-wide display, the scale is 1080/4096
            // ≈ 0.264, so raw x 2048 becomes 540.
            event.transform(mEventMatrix); // scale raw touch coordinates to display pixels
            mGameViewHolder.dispatchTouchEvent(event);
            return true;
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (mPassThrough) {
            return super.dispatchGenericMotionEvent(event);
        } else {
            mGameViewHolder.dispatchGenericMotionEvent(event);
            return true;
        }
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        if (mPassThrough) {
            return super.dispatchTrackballEvent(event);
        } else {
            mGameViewHolder.dispatchTrackballEvent(event);
            return true;
        }
    }

    @TargetApi(20)
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        sIsPortraitOrientation = isPortrait();

        // Pass-through is chosen in this order: already set by a subclass, a specific LG
        // manufacturer and model prefix, an SDK below 21, and then the transient flag combined
        // with a package-name test. Any later check can only run if the earlier ones did not
        // return.
        if (mPassThrough == true) {
            return;
        } else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("LGE") && android.os.Build.MODEL.startsWith("LG-H9")) {
            mPassThrough = true;
        } else if (Build.VERSION.SDK_INT < 21) {
            mPassThrough = true;
        } else if (getIntent().getBooleanExtra(TRANSIENT_ACTIVITY_FLAG, false)) {
            mPassThrough = getPackageName().contains("appium");
        }
        if (mPassThrough == true) {
            return;
        }
        mBroadcastReceiver = new ActivityBroadcastReceiver();
        mIntentFilter = new IntentFilter("com.lanravo.replay.recording.new_recording_surface");
        mIntentFilter.addAction("com.lanravo.replay.recording.stop_recording_service");
        // The receiver is unregistered only in onDestroy's handler task, so it stays registered
        // for the activity's lifetime.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadcastReceiver, mIntentFilter);
        if (mHandler == null) {
            HandlerThread hthread = new HandlerThread(
                    "com.lanravo.LanravoActivity");
            hthread.start();
            mHandler = new Handler(hthread.getLooper());
            // The EGL context is created on the handler thread because a context is current per
            // thread, and every later GL call runs on this same thread.
            mHandler.post(() -> checkEGLCore());
        }
    }

    private void createVirtualDisplay(boolean landscapeMode) {
        // Runs only once per display: resetOpengl clears mVirtualDisplay first so that this can
        // rebuild it.
        if (mVirtualDisplay != null || mPassThrough) {
            return;
        }
        DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        // Display 0 is the default (built-in) display, whose real size and metrics size the
        // virtual display.
        Display display = dm.getDisplay(0);
        Point pt = new Point();
        display.getRealSize(pt);
        mWidthPixels = pt.x;
        mHeightPixels = pt.y;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        mDisplayFps = display.getRefreshRate();
        // At 60 Hz this gives round(1e9 / 60) = 16666667 ns per frame.
        mRefreshPeriodNanos = Math.round(1000000000d / mDisplayFps);
        // The larger metric side becomes the width in landscape and the height in portrait. For
        // example, metrics of 1080x2340 give 2340x1080 in landscape.
        mPhysicalWidth = landscapeMode ? Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels) :
                Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
        mWidthPixels = mPhysicalWidth;
        mPhysicalHeight = landscapeMode ? Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels) :
                Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels) ;
        mHeightPixels = mPhysicalHeight;

        int inputDevices[] = InputDevice.getDeviceIds();
        // Prefers a touchscreen with motion ranges and otherwise falls back to any device with
        // motion ranges. With neither, the event matrix is left unscaled.
        InputDevice inputDevice = setInputDeviceTouchScreen(inputDevices);
        if (inputDevice == null) {
            inputDevice = setInputDeviceMotionRange(inputDevices);
        }

        if (inputDevice != null) {
            InputDevice.MotionRange horizontal, vertical;
            // Ranges 0 and 1 are the X and Y axes. In landscape the axis with the larger maximum
            // is taken as horizontal, and in portrait it is taken as vertical. For example, if X
            // max is 1079 and Y max is 2339 in landscape, the Y range becomes horizontal.
            if (landscapeMode) { // landscape
                if (inputDevice.getMotionRange(0).getMax() > inputDevice.getMotionRange(1).getMax()) {
                    horizontal = inputDevice.getMotionRange(0);
                    vertical = inputDevice.getMotionRange(1);
                } else {
                    horizontal = inputDevice.getMotionRange(1);
                    vertical = inputDevice.getMotionRange(0);
                }
            } else {
                if (inputDevice.getMotionRange(1).getMax() > inputDevice.getMotionRange(0).getMax()) {
                    horizontal = inputDevice.getMotionRange(0);
                    vertical = inputDevice.getMotionRange(1);
                } else {
                    horizontal = inputDevice.getMotionRange(1);
                    vertical = inputDevice.getMotionRange(0);
                }
            }

            // The +1 turns a maximum into a count of positions: a range of 0..1079 on a 1080-pixel
            // axis gives a scale of exactly 1.0.
            float screenx = (float) mWidthPixels / (horizontal.getMax() + 1);
            float screeny = (float) mHeightPixels / (vertical.getMax() + 1);

            mEventMatrix.setScale(screenx, screeny);
        }

        // The virtual display may be created before any SurfaceTexture exists; setupOpenGL
        // attaches the real surface later through setSurface.
        mVirtualDisplay = dm.createVirtualDisplay("lanravo", mPhysicalWidth,
                mPhysicalHeight, displayMetrics.densityDpi, mVDSurface, 10); // PRESENTATION | OWN_CONTENT_ONLY
    }
    
    /**
     * Returns the first device that has a touchscreen source and non-empty motion ranges, logging
     * each device it rejects. It returns null if none qualifies, because the variable is reset
     * after each failure.
     */
    private InputDevice setInputDeviceTouchScreen(int inputDevices[]) {
        InputDevice inputDevice = null;
        for (int deviceId : inputDevices) {
            inputDevice = InputDevice.getDevice(deviceId);
            if ((inputDevice.getSources() & InputDevice.SOURCE_TOUCHSCREEN) != 0 &&
                inputDevice.getMotionRanges() != null && !inputDevice.getMotionRanges().isEmpty()) {
                ContraUtils.log(REPLAY_TAG, "i", "InputDevice passed TouchScreen and MotionRange Test: " + inputDevice.toString());
                break;
            }
    
            ContraUtils.log(REPLAY_TAG, "i", "InputDevice failed TouchScreen Test: " + inputDevice.toString());
            inputDevice = null;
        }
        return inputDevice;
    }
    
    /**
     * Fallback search that returns the first device with any motion ranges, whatever its source,
     * or null.
     */
    private InputDevice setInputDeviceMotionRange(int inputDevices[]) {
        InputDevice inputDevice = null;
        for (int deviceId : inputDevices) {
            inputDevice = InputDevice.getDevice(deviceId);
            if (inputDevice.getMotionRanges() == null || inputDevice.getMotionRanges().isEmpty()) {
                inputDevice = null;
                continue;
            }
            break;
        }
        return inputDevice;
    }

    /**
     * Only while this flag is set do resume and pause notify the sync bridge and does
     * setContentViewDelegate add the overlay.
     */
    public static void setSyncMatchInProgress() {
        mIsSyncMatchInProgress = true;
    }
    
    public static void cleanupSyncMatchState() {
        mIsSyncMatchInProgress = false;

        if (mSyncOverlayView != null) {
            mSyncOverlayView.setVisibility(View.GONE);
        }
        
        // Clears the overlay's shared instance, so the next sync match builds a fresh one.
        SyncOverlayView.clearInstance();
    }

    @TargetApi(21)
    @Override
    protected void onResume() {
        super.onResume();

        // Mark as not paused so we can start rendering.
        mIsPaused = false;

        // The sync bridge is told about resume only during a sync match; outside one, only the
        // paused flag changes.
        if (mIsSyncMatchInProgress) {
            YojimboSyncBridge.onActivityResumed();
        }
        ContraUtils.log(TAG, "d", "RESUME");
    }

    @Override
    synchronized protected void onPause() {
        super.onPause();

        mPauseTime = System.nanoTime();
        mIsPaused = true;

        if (mIsSyncMatchInProgress ) {
            YojimboSyncBridge.onActivityPaused();
        }

        ContraUtils.log(TAG, "d", "PAUSE");
    }

    @TargetApi(21)
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!mPassThrough) {
            // Shift recording timestamps by the time spent paused
            mPresentationTimeDelta += System.nanoTime() - mPauseTime;
        }
    }

    public void setContentViewDelegate(View view) {
        if (mPassThrough) {
            setContentViewInternal(view);
            return;
        }

        // The activity's content becomes a holder with only the SurfaceView in it. The game view
        // goes into its own holder, which GamePresentation.onCreate later moves onto the virtual
        // display.
        mGameView = view;

        mSurfaceViewHolder = new FrameLayout(this);
        mSurfaceView = new SurfaceView(this);
        mSurfaceView.getHolder().addCallback(mSurfaceListener);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup gameViewHolder = new FrameLayout(this);
        gameViewHolder.setLayoutParams(params);
        gameViewHolder.addView(view);
        mGameViewHolder = gameViewHolder;
        if (mIsSyncMatchInProgress) {
            // The overlay and analytics start only when a sync match is flagged and the stored
            // analytics status is positive.
            if (LanravoPreferences.instance().getSyncAnalyticsStatus() > 0) {
                mSyncOverlayView = SyncOverlayView.getInstance(this, gameViewHolder);
                YojimboSyncBridge.startAnalytics();
            }
        }

        mSurfaceViewHolder.addView(mSurfaceView);

        setContentViewInternal(mSurfaceViewHolder);

        // Added after the view is attached, so onLayoutChange can assume mGameViewHolder and
        // mGameView are already set.
        mSurfaceView.addOnLayoutChangeListener(this);

        GameUtils.gameIsReady();
    }

    public void setContentViewDelegate(int layoutResID) {
        if (mPassThrough) {
            setContentViewInternal(layoutResID);
        } else {
            // Inflating with a null root drops the layout's root layout params before the view is
            // wrapped in its holders.
            View view = getLayoutInflater().inflate(layoutResID, null);
            setContentViewDelegate(view);
        }
    }

    public void setContentViewInternal(int layoutResID) {
        super.setContentView(layoutResID);
    }

    private void checkEGLCore() {
        // Also reached from setupOpenGL, so a context released by resetOpengl is rebuilt on the
        // next setup.
        if (mEglCore == null) {
            // The recordable flag asks for a config that can also draw into an encoder input
            // surface, which the recording path needs.
            mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        }
    }

    @TargetApi(21)
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mPassThrough){
            return;
        }
        // The presentation is dismissed here on the UI thread. All GL and display objects are
        // instead released in the handler task below, on the thread that owns the context.
        if (mGamePresentation != null) {
            mGamePresentation.dismiss();
            mGamePresentation = null;
        }
        mGameViewHolder = null;
        mSurfaceView = null;

        // This teardown, including the receiver unregistration, is skipped when the package name
        // contains "appium".
        if ((mHandler != null) && (!getPackageName().contains("appium"))) {

            if (mHandler != null) {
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
                        LocalBroadcastManager.getInstance(LanravoBaseCordovaActivity.this).unregisterReceiver(mBroadcastReceiver);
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
                        // The EGL core is released after every window surface, blit and texture
                        // that depends on it. The looper is then quit so the handler thread ends.
                        if (mEglCore != null) {
                            mEglCore.release();
                        }
                        mEglCore = null;

                        mHandler.getLooper().quit();
                    }
                });
            }
        }
    }

    @TargetApi(21)
    private void setupOpenGL(Surface surface) {
        // Returns at once while no screen surface exists; surfaceChanged sets mIsDrawing and posts
        // this call again.
        if (!mIsDrawing) {
            return;
        }

        checkEGLCore();

        // Kept across calls and rebuilt only after surfaceDestroyed or resetOpengl sets it to
        // null.
        if (mOutputGLSurface == null) {
            try {
                mOutputGLSurface = new WindowSurface(mEglCore, surface, false);
                mOutputGLSurface.makeCurrent();
            } catch (RuntimeException rte) {
                ContraUtils.log(TAG,"i","instantiating mOutputGLSurface failed");
            }
        }

        if (mFullFrameBlit == null) {
            try {
                // The external-texture program can sample a SurfaceTexture's texture, which is
                // what the virtual display draws into.
                mFullFrameBlit = new FullFrameRect(new Texture2dProgram(
                        Texture2dProgram.ProgramType.TEXTURE_EXT));
                
                mTextureId = mFullFrameBlit.createTextureObject();

                SurfaceTexture oldSurfaceTexture = mVDSurfaceTexture;
                Surface oldSurface = mVDSurface;
                mVDSurfaceTexture = new SurfaceTexture(mTextureId);
                // The buffer is sized to the virtual display's width and height, not to the
                // SurfaceView, so the display renders at full physical size.
                mVDSurfaceTexture.setDefaultBufferSize(mWidthPixels, mPhysicalHeight);
                // Frame callbacks are delivered on mHandler, so drawFrame runs on the GL thread.
                mVDSurfaceTexture.setOnFrameAvailableListener(this, mHandler);
                mVDSurface = new Surface(mVDSurfaceTexture);
                // The display is pointed at the new surface before the old surface and texture are
                // released, so it never keeps a released target.
                if (mVirtualDisplay != null) {
                    mVirtualDisplay.setSurface(mVDSurface);
                }
                if (oldSurface != null) {
                    oldSurface.release();
                }
                if (oldSurfaceTexture != null) {
                    oldSurfaceTexture.release();
                }
            } catch (RuntimeException rte) {
                ContraUtils.log(TAG,"i","instantiating mFullFrameBlit failed");
            }
        }

        // Picks up a recording surface that arrived before an EGL context existed.
        if (mRecordingSurface != null) {
            mEncoderGLSurface = new WindowSurface(mEglCore, mRecordingSurface, false);
            // WindowSurface holds the surface now, no need to keep reference
            mRecordingSurface = null;
            mIsRecording = true;
        }
    }

    /**
     * Called after any runtime error while drawing. It rebuilds the whole chain: encoder, EGL
     * core, virtual display, GL objects and presentation.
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

        if(mVirtualDisplay != null){
            mVirtualDisplay.release();
        }
        mVirtualDisplay = null;
        // These are cleared without release because the EGL core they belonged to has just been
        // released.
        mOutputGLSurface = null;
        mFullFrameBlit = null;
        mRecordingSurface = null;
        ContraUtils.log(REPLAY_TAG, "i", "createVirtualDisplay: resetOpenGl: mHeightPixels: " + mHeightPixels + " mWidthPixels: " + mWidthPixels);
        // The orientation comes from the current sizes, where mHeightPixels is the last
        // SurfaceView height. For example, a height of 1080 and a width of 2340 rebuild the
        // display in landscape.
        createVirtualDisplay(mHeightPixels < mWidthPixels);

        setupOpenGL(mSurfaceView.getHolder().getSurface());

        mGameView.requestFocus();

        // The presentation must be created on the UI thread, while this method runs on the handler
        // thread.
        mSurfaceView.post(new Runnable() { // move onto UI thread
            @Override
            public void run() {
                Display secondDisplay = mVirtualDisplay.getDisplay();
                mGamePresentation = new GamePresentation(
                        LanravoBaseCordovaActivity.this, secondDisplay);
                mGamePresentation.show();
            }
        });
    }

    @Override
    synchronized public void onFrameAvailable(final SurfaceTexture st) {
        final long vsyncNanos = st.getTimestamp();
        if (mIsDrawing && !mIsPaused) {
            drawFrame(st);
        } else {
            st.updateTexImage();
        }
    }

    private void drawFrame(SurfaceTexture st) {
        final long vsyncNanos = st.getTimestamp();
        int surfaceHeight = mSurfaceView.getHeight();
        long epocTime = System.nanoTime();
        long vsyncLag = epocTime - vsyncNanos;
        // Holds the refresh period plus 2 ms; at 60 Hz this is 18666667 ns.
        long drawGuardNanos = mRefreshPeriodNanos + 2000000;

        try {
            mOutputGLSurface.makeCurrent();
            st.updateTexImage();
            // The texture transform from the SurfaceTexture is reused for both the screen draw and
            // the encoder draw.
            st.getTransformMatrix(mTempMatrix);
            // Fill the SurfaceView with it.
            GLES20.glViewport(0, 0, mWidthPixels, surfaceHeight);
            mFullFrameBlit.drawFrame(mTextureId, mTempMatrix);
            mOutputGLSurface.setPresentationTime(st.getTimestamp());
            if (!mOutputGLSurface.swapBuffers()) {
                GlUtil.checkGlError("swapBuffers");
            }
            // Below 48 Hz every frame is recorded. At or above it, only odd-numbered frames are
            // recorded, so a 60 Hz display yields about 30 recorded frames per second.
            if (mIsRecording && (mDisplayFps < 48 || (mFrameNum & 1) != 0)
                    && mEncoderGLSurface != null) {
                mEncoderGLSurface.makeCurrent();
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                // Draw the same texture into the recording surface
                GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);
                mFullFrameBlit.drawFrame(mTextureId, mTempMatrix);
                // The encoder stamp is shifted back by the paused time. It is zero until onRestart
                // adds to it and is reset when recording stops.
                mEncoderGLSurface.setPresentationTime(st.getTimestamp() - mPresentationTimeDelta);
                if (!mEncoderGLSurface.swapBuffers()) {
                    GlUtil.checkGlError("swapBuffers");
                }
            }
            mFrameNum++;
        } catch (RuntimeException e) {
            // Any GL failure, such as a lost surface, throws away the whole pipeline and rebuilds
            // it instead of drawing this frame.
            resetOpengl();
            return;
        }
    }

    // Draws a red debug rectangle, skipped during one of every four ~0.5 s periods.
    private static void drawExtra(long now, int width, int height, int yOffset) {
        if ((now >> 29) % 4 == 0) {
            return;
        }
        GLES20.glClearColor(0.78f, 0.0f, 0.0f, 1.0f);
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(height / 2, yOffset - (int) (height * 1.5), width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    /**
     * Filled by getTransformMatrix on each frame; it is only touched on the handler thread.
     */
    private final float[] mTempMatrix = new float[16];

    class SurfaceListener implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {

        }

        @TargetApi(21)
        @Override
        public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
            if (mPassThrough) {
                return;
            }
            mIsDrawing = true;
            // Only the height follows the surface; mWidthPixels keeps the display width used for
            // the GL viewport.
            mHeightPixels = height;
            ContraUtils.log(REPLAY_TAG, "i", "Surface Changed: width: " + width + " height: " + height);

            if (mVirtualDisplay == null) {
                ContraUtils.log(REPLAY_TAG, "i", "Surface Changed, create display");
                createVirtualDisplay(width > height);
            }
            int[] loc = new int[2];
            mSurfaceView.getLocationInWindow(loc);
            // Aligns the game holder's top with the SurfaceView's position in the window.
            mGameViewHolder.setTop(loc[1]);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setupOpenGL(holder.getSurface());
                    // Hops back to the UI thread after GL setup. The null check keeps a later
                    // surface change from creating a second presentation.
                    mSurfaceView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGamePresentation == null && mVirtualDisplay.getDisplay() != null) {
                                mGamePresentation = new GamePresentation(
                                        LanravoBaseCordovaActivity.this, mVirtualDisplay.getDisplay());
                                mGamePresentation.show();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            if (mPassThrough) {
                return;
            }
            // Cleared at once so the handler thread stops drawing. The output surface is then
            // released on that thread, and the next surfaceChanged rebuilds it.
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
     * Shows the game holder on the virtual display. Key events reaching its window are handed back
     * to the activity, which routes them into the holder unless in pass-through mode.
     */
    private class GamePresentation extends Presentation {

        public GamePresentation(Context context, Display display) {
            super(context, display);
        }

        @Override
        public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
            LanravoBaseCordovaActivity.this.dispatchKeyEvent(event);
            return true;
        }

        @Override
        public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
            LanravoBaseCordovaActivity.this.onKeyDown(keyCode, event);
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
            LanravoBaseCordovaActivity.this.onKeyUp(keyCode, event);
            return true;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            // A view can have only one parent, so the holder is detached from any current parent
            // before it becomes this window's content.
            ViewParent parent = mGameViewHolder.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) parent;
                vg.removeView(mGameViewHolder);
            }

            setContentView(mGameViewHolder);
            mGameViewHolder.setTop(0);
            // The holder is sized to the on-screen SurfaceView so the game lays out at the size
            // that is actually shown.
            mGameViewHolder.setBottom(mSurfaceView.getHeight());
            mGameViewHolder.setRight(mSurfaceView.getWidth());
            // Not cancelable, so the back key cannot dismiss the presentation and take the game
            // off the display.
            setCancelable(false);
        }
    }

    private class ActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lanravo.replay.recording.new_recording_surface")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the handler thread so the encoder window surface is made with
                        // the same EGL context that draws frames.
                        try {
                            mRecordingSurface = intent.getParcelableExtra("surface");
                            Point size = intent.getParcelableExtra(("surface_size"));
                            // The height is recomputed from the SurfaceView's aspect ratio. For
                            // example, a width of 720 on a 1080x2340 view gives 1560, then 1560/16
                            // = 97.5 rounds to 98, giving 1568.
                            size.y = (int) ((double) size.x * mSurfaceView.getHeight() / mSurfaceView.getWidth());
                            // Round to the nearest multiple of 16
                            size.y = (int) Math.round(size.y / 16.0) * 16;
                            mVideoWidth = size.x;
                            mVideoHeight = size.y;
                            // Without a context yet, mRecordingSurface is kept for setupOpenGL to
                            // wrap later.
                            if (mEglCore != null) {
                                mEncoderGLSurface = new WindowSurface(mEglCore, mRecordingSurface, false);
                                // WindowSurface holds the surface now, no need to keep reference
                                mRecordingSurface = null;
                                mIsRecording = true;
                            }
                        } catch (RuntimeException re) {
                            ContraUtils.log(TAG, "e", re, "starting a replay recording");
                        }
                    }
                });
            } else if (intent.getAction().equals("com.lanravo.replay.recording.stop_recording_service")) {
                if (!mIsRecording) {
                    return;
                }
                // Cleared on the receiving thread so drawFrame stops encoding at once, before the
                // release below runs on the handler thread.
                mIsRecording = false;
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run() {
                        // The time shift is reset and the encoder surface released under the
                        // activity lock, which onFrameAvailable and onPause also hold.
                        synchronized (LanravoBaseCordovaActivity.this) {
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

    /**
     * Detaches the stored content view from its parent and sets it as content again; the cast
     * assumes the parent is a ViewGroup.
     */
    private void postSetContentView() {
        ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        super.setContentView(mContentView);
    }

    @Override
    public void setContentView(View view) {
        if (mPassThrough) {
            super.setContentView(view);
        } else {
            mContentView = view;
            super.setContentView(view);
            mContentView.invalidate();
            // Re-attach the content view on a later pass of the main looper.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    postSetContentView();
                }
            }, 0);
        }
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        if (mPassThrough) {
            super.setContentView(view, params);
        } else {
            // The layout params are ignored outside pass-through mode; the view is set through the
            // single-argument path.
            setContentView(view);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (mPassThrough) {
            super.setContentView(layoutResID);
        } else {
            View view = getLayoutInflater().inflate(layoutResID, null);
            setContentView(view);
        }
    }

    /**
     * Reaches the base Activity lookup directly, bypassing any override in a subclass.
     */
    public View findViewByIdInternal(int resId) {
        return super.findViewById(resId);
    }

    /**
     * Calls Activity.setContentView directly, skipping this class's re-attach logic;
     * setContentViewDelegate uses it for its holders.
     */
    public void setContentViewInternal(View view) {
        super.setContentView(view);
    }

    private boolean isPortrait() {
        int requestedAry = getRequestedOrientation();
        // Anything other than the four landscape constants counts as portrait, including
        // unspecified and sensor-driven orientations.
        return !(requestedAry == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || requestedAry == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || requestedAry == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || requestedAry == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);

    }

    /**
     * Returns the value recorded in the last onCreate, shared by all instances because the field
     * is static.
     */
    public static boolean isPortraitOrientation() {
        return sIsPortraitOrientation;
    }


}
