/*
 * Routes the game's rendering through an offscreen SurfaceTexture so frames can be copied both to
 * the screen and to a replay recording surface. A wrapper holder is swapped into the SurfaceView
 * by reflection. It hands the renderer the texture's Surface, and it delays or forwards the real
 * surface callbacks. A single handler thread owns the EglCore, builds and releases the GL objects,
 * and draws each captured frame to the window. Every second frame it also draws to a recording
 * surface that arrives by local broadcast. Whether recording is on comes from the launching intent
 * and is recomputed in onStart; onResume and onPause also notify the sync bridge for synchronous
 * matches.
 */
package com.lanravo.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.android.grafika.gles.EglCore;
import com.android.grafika.gles.FullFrameRect;
import com.android.grafika.gles.Texture2dProgram;
import com.lanravo.Lanravo;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.MatchInfo;
import com.lanravo.sync.YojimboSyncBridge;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.ReplayUtil;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * This class will extend the UnityPlayerActivity in order to make sure that we record the replay
 * of our associated games as well.
 */
public class UnityGameActivity extends UnityPlayerActivity {

    /**
     * Registered in onCreate and unregistered in onDestroy; it receives the new-surface and
     * stop-recording actions.
     */
    BroadcastReceiver mBroadcastReceiver;
    IntentFilter mIntentFilter;
    static final String TAG = "UnityGameActivity";
    /**
     * Written by surface callbacks on the UI thread and read on the handler thread in
     * onFrameAvailable, which drops frames while it is false.
     */
    volatile boolean mIsDrawing;
    /**
     * Set once a recording EGL surface exists and cleared by the stop broadcast; it gates the
     * recording draw and makes a repeated stop a no-op.
     */
    private boolean mIsRecording;

    /**
     * Recording size parked by the receiver until the EglCore exists; setupRecordingSurface
     * overwrites its y.
     */
    private Point mRecordingSize;

    // This is to capture all of the rendered frames out of Unity OpenGL Loop
    private SurfaceTexture mSurfaceTexture;

    // These are for the actual final surface size, not the videoWidth and videoHeight
    private int mWidth;
    private int mHeight;

    // These are for the recording size.
    private int mVideoWidth;
    /**
     * Viewport used when drawing to the recording surface; computed in setupRecordingSurface.
     */
    private int mVideoHeight;
    /**
     * Counts frames drawn to the window; its parity picks which frames are also recorded.
     */
    private int mFrameNum;

    /**
     * EGL surface over mOutputSurface, the real window surface; created in initOpenGL and released
     * when the window surface is destroyed.
     */
    private EGLSurface mOutputEGLSurface;
    /**
     * Non-null means the texture, SurfaceTexture and its Surface already exist, so initOpenGL does
     * not rebuild them after the window surface is recreated.
     */
    private FullFrameRect mFrameBlit;
    private EGLSurface mRecordingEGLSurface;
    /**
     * Created lazily on the handler thread; while it is null the receiver parks an incoming
     * recording surface instead of attaching it.
     */
    private EglCore mEglCore;
    private int mTextureId;
    private SurfaceView mSurfaceView;
    /**
     * Surface over mSurfaceTexture that getSurface hands to the renderer while recording, in place
     * of the window surface.
     */
    private Surface mSurfaceTextureSurface;
    private Surface mOutputSurface;
    /**
     * Recording surface that arrived before the EglCore existed; initOpenGL attaches it, and
     * setupRecordingSurface clears it.
     */
    private Surface mRecordingSurface;
    private LanravoSurfaceHolder mSurfaceHolder;
    /**
     * Handler for the single background thread that does all EGL and GL work; created only when
     * recording is in use.
     */
    private Handler mHandler;
    /**
     * Reused for each frame's texture transform so no array is allocated per frame.
     */
    private float[] mTempMatrix = new float[16];
    /**
     * Set from the launching intent and recomputed in onStart; isUsingRecordingSurface returns it.
     */
    boolean mShouldRecord = false;
    /**
     * Set by the stop broadcast so that the next onStop releases the GL objects; every onStop
     * clears it.
     */
    boolean mIsExiting;

    @Override
    protected void onCreate(Bundle savedInstance) {
        // Registration and processIntent both run before super.onCreate, so the receiver,
        // mShouldRecord and the handler thread are already in place when the superclass setup
        // runs.
        mBroadcastReceiver = new ActivityBroadcastReceiver();
        mIntentFilter =
            new IntentFilter("com.lanravo.replay.recording.new_recording_surface");
        mIntentFilter.addAction("com.lanravo.replay.recording.stop_recording_service");
        LocalBroadcastManager.getInstance(getApplicationContext())
            .registerReceiver(mBroadcastReceiver, mIntentFilter);

        processIntent(getIntent());
        super.onCreate(savedInstance);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initOpenGL() {
        // Runs on the handler thread from surfaceCreated. Making the window surface current first
        // gives the GL calls below a context to act on.
        ContraUtils.log(TAG, "d", "OpenGL INITED");
        // Create window surface from SurfaceView
        mOutputEGLSurface = mEglCore.createWindowSurface(mOutputSurface);
        // Defaults to using it right away
        mEglCore.makeCurrent(mOutputEGLSurface);

        // Reset the OpenGL
        if (mFrameBlit == null) {
            // The external-texture program samples the texture that the SurfaceTexture fills;
            // createTextureObject supplies its id.
            mFrameBlit = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
            mTextureId = mFrameBlit.createTextureObject();
            // Set up background color.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            // Disable depth testing -- we're 2D only.
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glDisable(GLES20.GL_CULL_FACE);

            mSurfaceTexture = new SurfaceTexture(mTextureId);
            // Passing mHandler makes onFrameAvailable run on the same thread that holds the EGL
            // context.
            mSurfaceTexture.setOnFrameAvailableListener(mSurfaceHolder, mHandler);
            mSurfaceTextureSurface = new Surface(mSurfaceTexture);
        }

        // Attaches a recording surface that was parked while the EglCore did not yet exist.
        if (mRecordingSurface != null) {
            this.setupRecordingSurface(mRecordingSurface, this.mRecordingSize);
        }
    }

    /**
     * Synchronized with onFrameAvailable so that no frame is drawn while surfaces are being freed.
     * It keeps mEglCore, which only onDestroy releases, and it does not clear mIsRecording.
     */
    private synchronized void releaseOpenGL() {
        if (mEglCore == null) {
            return;
        }
        ContraUtils.log(TAG, "d", "OpenGL RELEASED");

        // Release everything

        if (mOutputEGLSurface != null) {
            mEglCore.releaseSurface(mOutputEGLSurface);
        }
        mOutputEGLSurface = null;
        if (mSurfaceTextureSurface != null) {
            mSurfaceTextureSurface.release();
        }
        mSurfaceTextureSurface = null;
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }

        mSurfaceTexture = null;
        // With mFrameBlit cleared below, the next initOpenGL creates a fresh texture and
        // SurfaceTexture.
        mTextureId = 0;
        if (mFrameBlit != null) {
            mFrameBlit.release(false);
        }

        mFrameBlit = null;
        if (mRecordingEGLSurface != null) {
            mEglCore.releaseSurface(mRecordingEGLSurface);
        }

        mOutputSurface = null;
        mRecordingEGLSurface = null;
    }

    /**
     * Depth-first search in child order that returns the first SurfaceView found, or null when the
     * tree has none.
     */
    private SurfaceView findSurfaceView(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for(int i=0;i<vg.getChildCount();++i) {
                View childView = vg.getChildAt(i);

                SurfaceView result = findSurfaceView(childView);
                if (result != null) return result;
            }
        }

        return null;
    }

    /**
     * Replaces the SurfaceView's private holder with the wrapper. Callbacks already registered on
     * the real holder move to the wrapper, and the wrapper becomes a callback of the real holder,
     * so real surface events pass through it first. A reflective failure is printed and leaves the
     * view's holder unreplaced.
     */
    @SuppressWarnings("unchecked")
    private void setupSurfaceView() {
        View content = findViewById(android.R.id.content);
        ContraUtils.log(TAG, "d", "SETUP SURFACE");
        mSurfaceView = findSurfaceView(content);
        if (mSurfaceView != null) {
            Class viewClass = SurfaceView.class;
            try {
                Field field = viewClass.getDeclaredField("mSurfaceHolder");
                field.setAccessible(true);
                SurfaceHolder sufaceHolder = (SurfaceHolder) field.get(mSurfaceView);
                mSurfaceHolder = new LanravoSurfaceHolder(sufaceHolder);
                Method callbacks =
                     viewClass.getDeclaredMethod("getSurfaceCallbacks");
                callbacks.setAccessible(true);
                SurfaceHolder.Callback[] oldCallbacks =
                    (SurfaceHolder.Callback[]) callbacks.invoke(mSurfaceView);
                // Each callback is removed before it is added to the wrapper, so it is not called
                // both directly and through the wrapper.
                for (SurfaceHolder.Callback oldCallback: oldCallbacks) {
                    sufaceHolder.removeCallback(oldCallback);
                    mSurfaceHolder.addCallback(oldCallback);
                }
                sufaceHolder.addCallback(mSurfaceHolder);
                // Swapped last, so code that later reads this field gets the wrapper.
                field.set(mSurfaceView, mSurfaceHolder);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the handler thread and needs mEglCore; any earlier recording EGL surface is released
     * first. Height follows the view's aspect ratio and is rounded to a multiple of 16, and the
     * passed Point is changed in place. Example: x=720 on a 1080x2340 view gives 1560, then
     * 1560/16=97.5 rounds to 98, giving a height of 1568.
     */
    private void setupRecordingSurface(final Surface surface, Point size) {
        synchronized (this) {
            ContraUtils.log(TAG, "d", "Recording STARTED");
            if (mRecordingEGLSurface != null) {
                mEglCore.releaseSurface(mRecordingEGLSurface);
            }
            mRecordingEGLSurface = mEglCore.createWindowSurface(surface);
            double height = (double)size.x * (double)mSurfaceView.getHeight() / (double)mSurfaceView.getWidth();
            size.y = (int)height;
            size.y = (int) Math.round((double)size.y/16.0) * 16;
            mVideoWidth = size.x;
            mVideoHeight = size.y;
            // Clearing the pending surface stops initOpenGL from attaching it again; mIsRecording
            // turns on the recording path in onFrameAvailable.
            mRecordingSurface = null;
            mIsRecording = true;
        }
    }

    /**
     * This is used to set our own custom Surface object rather than automatically using the inner
     * one created by the Unity process, so the rendered frames can be captured.
     * @param view View
     */
    @Override
    public void setContentView(View view) {
        // Both overloads search again, so the wrapper is installed on whatever SurfaceView the new
        // content holds.
        super.setContentView(view);
        setupSurfaceView();
    }

    @Override
    public void setContentView(int viewId) {
        super.setContentView(viewId);
        setupSurfaceView();
    }

    @Override
    public void onPostCreate(Bundle state) {
        // Tries again after creation in case no SurfaceView was found when the content was set.
        super.onPostCreate(state);
        if (mSurfaceView == null) {
            setupSurfaceView();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    private void processIntent(Intent sentIntent) {
        // An absent extra means false, which turns recording off.
        mShouldRecord = sentIntent.getBooleanExtra("com.lanravo.sdk.RECORD_REPLAY", false);
        ContraUtils.log(TAG, "d", "Intent PROCESSED: Should Record: " + mShouldRecord);
        this.initRecordingSurface();
    }

    /**
     * Acts only when recording is in use. The handler thread is created once and reused, and the
     * EglCore is built on that thread so its context belongs there. The post returns before the
     * core exists, so the receiver may still see null and park the surface.
     */
    private void initRecordingSurface() {
        if (this.isUsingRecordingSurface()) {
            if (mHandler == null) {

                HandlerThread mHandlerThread = new HandlerThread("com.lanravo.LanravoActivity");
                mHandlerThread.start();
                mHandler = new Handler(mHandlerThread.getLooper());
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mEglCore == null) {
                        mEglCore = new EglCore(null, 1);
                    }
                }
            });
        }
    }

    private boolean isUsingRecordingSurface() {
        return mShouldRecord;
    }

    /**
     * Stands in for the SurfaceView's holder: most methods forward to the real holder, it keeps
     * its own list of the displaced callbacks, it is the real holder's callback, and it receives
     * SurfaceTexture frames.
     */
    class LanravoSurfaceHolder implements SurfaceHolder, SurfaceHolder.Callback,
        SurfaceTexture.OnFrameAvailableListener {

        SurfaceHolder mTarget;
        /**
         * Every add, remove and iteration locks this list, so changes from other threads wait for
         * a running dispatch.
         */
        final ArrayList<Callback> mCallbacks = new ArrayList<Callback>();

        LanravoSurfaceHolder(SurfaceHolder surfaceHolder) {
            mTarget = surfaceHolder;
        }

        /**
         * A callback already in the list is not added twice.
         */
        public void addCallback(Callback callback) {
            synchronized (mCallbacks) {
                if (!mCallbacks.contains(callback)) {
                    mCallbacks.add(callback);
                }
            }
        }

        public void removeCallback(Callback callback) {
            synchronized (mCallbacks) {
                mCallbacks.remove(callback);
            }
        }

        public boolean isCreating() {
            return mTarget.isCreating();
        }

        public void setType(int type) {
            mTarget.setType(type);
        }

        public void setFixedSize(int width, int height) {
            mTarget.setFixedSize(width, height);
        }

        public void setSizeFromLayout() {
            mTarget.setSizeFromLayout();
        }

        public void setFormat(int format) {
            mTarget.setFormat(format);
        }

        public void setKeepScreenOn(boolean screenOn) {
            mTarget.setKeepScreenOn(screenOn);
        }

        public Canvas lockCanvas() {
            return mTarget.lockCanvas();
        }

        public Canvas lockCanvas(Rect dirty) {
            return mTarget.lockCanvas(dirty);
        }

        public void unlockCanvasAndPost(Canvas canvas) {
            mTarget.unlockCanvasAndPost(canvas);
        }

        public Rect getSurfaceFrame() {
            return mTarget.getSurfaceFrame();
        }

        /**
         * While recording, the renderer draws into the texture-backed surface, which is null until
         * initOpenGL has created it.
         */
        public Surface getSurface() {
            if (isUsingRecordingSurface()) {
                return mSurfaceTextureSurface;
            }

            return mTarget.getSurface();
        }

        /**
         * When recording, the game's surfaceCreated is delayed until initOpenGL has run on the
         * handler thread, and it is then posted to the UI thread, so the texture surface exists
         * when the game first asks for it.
         */
        public void surfaceCreated(final SurfaceHolder holder) {
            ContraUtils.log(TAG, "d", "Surface CREATED");
            mOutputSurface = mTarget.getSurface();
            mIsDrawing = true;
            if (!isUsingRecordingSurface()) {
                postSurfaceCreated();

            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initOpenGL();
                        postSurfaceCreated();
                    }
                });
            }
        }

        /**
         * When recording, the SurfaceTexture buffer is resized to the window size before the game
         * hears of the change, and the frame listener is registered again.
         */
        public void surfaceChanged(final SurfaceHolder holder, final int format, final int width,
            final int height) {
            ContraUtils.log(TAG, "d", "Surface CHANGED");
            if (!isUsingRecordingSurface()) {
                postSurfaceChanged(format, width, height);
            } else {
                mHandler.post(new Runnable() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void run() {
                        if (mSurfaceTexture != null) {
                            mSurfaceTexture.setDefaultBufferSize(width, height);
                        }
                        mWidth = width;
                        mHeight = height;
                        postSurfaceChanged(format, width, height);

                        if (mSurfaceTexture != null) {
                            mSurfaceTexture.setOnFrameAvailableListener(LanravoSurfaceHolder.this, mHandler);
                        }
                    }
                });
            }
        }

        /**
         * Holds the activity lock so that onFrameAvailable cannot draw during teardown. Only the
         * window EGL surface is released, asynchronously; the SurfaceTexture and its Surface
         * survive for the next surfaceCreated. Callbacks here run synchronously, unlike the posted
         * create and change paths.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void surfaceDestroyed(SurfaceHolder holder) {
            synchronized (UnityGameActivity.this) {
                ContraUtils.log(TAG, "d", "Surface DESTROYED");
                if (!isUsingRecordingSurface()) {
                    postSurfaceDestroyed();
                } else {
                    if (mSurfaceTexture != null) {
                        mSurfaceTexture.setOnFrameAvailableListener(null, mHandler);
                    }
                    mIsDrawing = false;
                    // Now let's remove the output surface
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOutputEGLSurface != null) {
                                mEglCore.releaseSurface(mOutputEGLSurface);
                            }
                            mOutputEGLSurface = null;
                        }
                    });

                    synchronized (mCallbacks) {
                        for (Callback callback : mCallbacks) {
                            callback.surfaceDestroyed(mSurfaceHolder);
                        }
                    }
                }
            }
        }

        /**
         * Posted to the UI thread; the list stays locked while callbacks run.
         */
        private void postSurfaceCreated() {
            UnityGameActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mCallbacks) {
                        for (Callback callback : mCallbacks) {
                            callback.surfaceCreated(mSurfaceHolder);
                        }
                    }
                }
            });
        }

        /**
         * Posted on the SurfaceView's own message queue, with the wrapper passed as the holder.
         */
        private void postSurfaceChanged(final int format, final int width, final int height) {
            mSurfaceView.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mCallbacks) {
                        for (Callback callback : mCallbacks) {
                            callback.surfaceChanged(LanravoSurfaceHolder.this, format, width, height);
                        }
                    }
                }
            });
        }

        /**
         * Drawing stops before the game is told, and the callbacks run later on the UI thread.
         */
        private void postSurfaceDestroyed() {
            mIsDrawing = false;
            UnityGameActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mCallbacks) {
                        for (Callback callback : mCallbacks) {
                            callback.surfaceDestroyed(LanravoSurfaceHolder.this);
                        }
                    }
                }
            });
        }

        /**
         * Runs on the handler thread under the activity lock. It latches the newest image, draws
         * it at the view's measured size to the window and swaps. Then, for even frame numbers
         * while recording, it draws the same texture at the video size to the recording surface.
         * For example, frames 0, 2 and 4 are recorded, so 60 fps on screen gives 30 fps in the
         * replay.
         */
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            synchronized (UnityGameActivity.this) {
                // After surfaceDestroyed, or before initOpenGL, there is no window to draw to, so
                // the frame is skipped.
                if (!mIsDrawing || mOutputEGLSurface == null) {
                    return;
                }
                mEglCore.makeCurrent(mOutputEGLSurface);
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mTempMatrix);

                int virtualHeight = mSurfaceView.getMeasuredHeight();
                GLES20.glViewport(0, 0, mSurfaceView.getMeasuredWidth(), virtualHeight);
                mFrameBlit.drawFrame(mTextureId, mTempMatrix);
                long timestampNanos = mSurfaceTexture.getTimestamp();

                EGLSurface saveEGL = mRecordingEGLSurface;
                mEglCore.swapBuffers(mOutputEGLSurface);

                // Only every second frame goes to the recording
                if (mIsRecording && mFrameNum%2==0 && mRecordingEGLSurface != null) {
                    // Set up recording surface and draw frame to recording surface
                    mEglCore.makeCurrent(mRecordingEGLSurface);

                    GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);


                    mFrameBlit.drawFrame(mTextureId, mTempMatrix);
                    // Stamps the recorded frame with the SurfaceTexture capture time rather than
                    // the draw time.
                    mEglCore.setPresentationTime(mRecordingEGLSurface, timestampNanos);

                    mEglCore.swapBuffers(mRecordingEGLSurface);
                }
                // Incremented for every frame drawn to the window, whether or not it was recorded.
                mFrameNum++;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Replaces the intent value: recording needs a match in progress and replay recording
        // enabled for the current match and tournament.
        mShouldRecord = Lanravo.isMatchInProgress()
            && ReplayUtil.isReplayRecordingEnabled(this,
                    LanravoContext.getCurrentMatch(), LanravoContext.getCurrentTournament(), true);
        ContraUtils.log(TAG, "d", "Unity Game Activity started. Recording replay: "
            + mShouldRecord);
        initRecordingSurface();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sync bridge is notified only when a current match exists and its match info is
        // synchronous; onPause mirrors this.
        if (LanravoContext.getCurrentMatch() != null && this.shouldMakeYojimboCall()) {
            ContraUtils.log(TAG, "d", "onResume, notifying sync bridge");
            YojimboSyncBridge.onActivityResumed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (LanravoContext.getCurrentMatch() != null && this.shouldMakeYojimboCall()) {
            ContraUtils.log(TAG, "d", "onPause, notifying sync bridge");
            YojimboSyncBridge.onActivityPaused();
        }
    }

    private boolean shouldMakeYojimboCall() {
        // Null match info counts as not synchronous.
        MatchInfo matchInfo = Lanravo.getMatchInfo(this);
        if (matchInfo != null && matchInfo.isSynchronous()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onStop() {
        // Only the first onStop after a stop broadcast releases the GL objects, on the handler
        // thread. The EglCore and the thread are kept, and recording is switched off.
        if (mIsExiting) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    releaseOpenGL();
                }
            });

            mShouldRecord = false;
        }
        mIsExiting = false;
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Final teardown on the handler thread. GL objects go first, then the EglCore, and the
        // looper quits last, so the EGL resources are freed on the thread that owns the context.
        LocalBroadcastManager.getInstance(getApplicationContext())
            .unregisterReceiver(mBroadcastReceiver);
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    releaseOpenGL();
                    synchronized (UnityGameActivity.this) {
                        if (mEglCore != null) {
                            mEglCore.release();
                            mEglCore = null;
                        }
                    }
                    mHandler.getLooper().quit();
                }
            });
        }
        super.onDestroy();
    }

    /**
     * These overrides only delegate to the superclass.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        return super.onGenericMotionEvent(motionEvent);
    }

    /**
     * Ignores broadcasts unless recording is in use. A new surface is parked while the EglCore is
     * missing, and otherwise attached on the handler thread. A stop releases the recording EGL
     * surface on that thread, ends recording at once, and marks the activity for release in
     * onStop.
     */
    private class ActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (!isUsingRecordingSurface()) {
                return;
            }
            synchronized (UnityGameActivity.this) {
                if (intent.getAction().equals("com.lanravo.replay.recording.new_recording_surface")) {
                    final Surface surface = (Surface)
                            intent.getParcelableExtra("surface");
                    final Point size = (Point)
                            intent.getParcelableExtra("surface_size");
                    if (mEglCore == null) {
                        mRecordingSurface = surface;
                        mRecordingSize = size;
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setupRecordingSurface(surface, size);
                            }
                        });
                    }
                } else if (intent.getAction().equals("com.lanravo.replay.recording.stop_recording_service")) {
                    // A stop while not recording does nothing.
                    if (!mIsRecording) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mRecordingEGLSurface != null) {
                                mEglCore.releaseSurface(mRecordingEGLSurface);
                            }

                            mRecordingEGLSurface = null;
                        }
                    });
                    ContraUtils.log(TAG, "d", "Recording STOPPED");
                    // Cleared at once, so frames already queued skip the recording draw even
                    // before the posted release runs.
                    mIsRecording = false;
                    mIsExiting = true;

                }
                return;
            }
        }
    }
}
