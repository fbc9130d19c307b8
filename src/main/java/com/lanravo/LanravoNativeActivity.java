/*
 * Gives NativeActivity a substitute SurfaceHolder whose surface is backed by a SurfaceTexture, so
 * native rendering lands in a GL texture. Each new frame runs drawFrame on a dedicated
 * HandlerThread, which blits that texture to the real window and, while recording, to a surface
 * received through a local broadcast. Surface lifecycle callbacks reach the superclass only after
 * work queued on that thread has run, by posting back to the UI thread. EGL surfaces and recording
 * flags are shared by the UI thread, the worker thread and the receiver, with most changes made
 * while synchronized on the activity.
 */
package com.lanravo;

import android.annotation.TargetApi;
import android.app.NativeActivity;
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
import android.view.Surface;
import android.view.SurfaceHolder;

import com.android.grafika.gles.EglCore;
import com.android.grafika.gles.FullFrameRect;
import com.android.grafika.gles.Texture2dProgram;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

/*
 * Wrapper for NativeActivity which renders the native surface through a SurfaceTexture,
 * so frames can be drawn both to the screen and to a recording surface.
 */
public class LanravoNativeActivity extends NativeActivity {

    static final String TAG = "LanravoNativeActivity";

    /**
     * Created on the worker thread in initOpenGL; native drawing reaches it through mSurface.
     */
    SurfaceTexture mSurfaceTexture;
    Surface mSurface;
    /**
     * Reused buffer for the 4x4 texture transform of the latest frame.
     */
    float[] mTempMatrix = new float[16];
    SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureListener();
    /**
     * When true, the wrapper holder hands out the real window surface and recording broadcasts are
     * ignored.
     */
    boolean mPassThru = false;

    Handler mHandler;

    EGLSurface mOutputEGLSurface;
    EGLSurface mRecordingEGLSurface;
    /**
     * Volatile because the receiver writes it on the UI thread while drawFrame reads it on the
     * worker thread.
     */
    volatile boolean mIsRecording;
    /**
     * Set true once the superclass has been told about the texture-backed surface, and false on
     * destroy.
     */
    volatile boolean mIsDrawing;
    Surface mOutputSurface;
    int mTextureId;
    LanravoSurfaceHolder mLanravoSurfaceHolder;

    IntentFilter mIntentFilter;
    ActivityBroadcastReceiver mBroadcastReceiver;
    FullFrameRect mFrameBlit;
    EglCore mEglCore;
    /**
     * The window size comes from surfaceChanged; the video size comes from setupRecordingSurface.
     */
    int mWidth;
    int mHeight;
    int mVideoWidth;
    int mVideoHeight;
    int mFrameNum;

    /**
     * Runs on the worker thread through onFrameAvailable. While the window EGL surface is
     * released, the frame is still latched but is not drawn.
     */
    synchronized void drawFrame() {
        mSurfaceTexture.updateTexImage();
        if (mOutputEGLSurface == null)
            return;

        // draw to output surface
        mEglCore.makeCurrent(mOutputEGLSurface);

        // draw the frame to the screen
        mSurfaceTexture.updateTexImage();
        // The matrix maps texture coordinates for this frame and is reused unchanged for the
        // recording pass.
        mSurfaceTexture.getTransformMatrix(mTempMatrix);
        GLES20.glViewport(0, 0, mWidth, mHeight);
        mFrameBlit.drawFrame(mTextureId, mTempMatrix);

        // timestamp for the recorded frame
        long timestampNanos = mSurfaceTexture.getTimestamp();

        // display the frame
        mEglCore.swapBuffers(mOutputEGLSurface);


        // draw every second frame to the recording surface
        EGLSurface surface = mRecordingEGLSurface;
        // Only even frames are recorded: if frames 0 to 5 arrive while recording, frames 0, 2 and
        // 4 are sent, which halves the video frame rate.
        if (mIsRecording && mFrameNum % 2 == 0 && mRecordingEGLSurface != null) {
            mEglCore.makeCurrent(mRecordingEGLSurface);
            // The viewport switches to the video size because the recording surface differs from
            // the window.
            GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);
            mFrameBlit.drawFrame(mTextureId, mTempMatrix);
            mEglCore.setPresentationTime(mRecordingEGLSurface, timestampNanos);
            mEglCore.swapBuffers(mRecordingEGLSurface);
        }

        mFrameNum++;
    }

    /**
     * Runs on the worker thread, which makes the EGL context current there, so later GL work goes
     * through that thread as well. An early return makes repeat calls no-ops.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private synchronized void initOpenGL() {

        // only initialize once
        if (mEglCore != null)
            return;

        // A recordable config lets the same context render into the recording window surface.
        mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        mOutputEGLSurface = mEglCore.createWindowSurface(mOutputSurface);
        mEglCore.makeCurrent(mOutputEGLSurface);

        // setup gl program if we dont have one yet
        if (mFrameBlit == null) {
            // The texture, SurfaceTexture and Surface are created once and kept when the window
            // surface is recreated.
            mFrameBlit = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
            mTextureId = mFrameBlit.createTextureObject();
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            mSurfaceTexture = new SurfaceTexture(mTextureId);
            // Frame callbacks arrive on the worker looper, so drawing is serialized with the other
            // GL work posted there.
            mSurfaceTexture.setOnFrameAvailableListener(mSurfaceTextureListener, mHandler);
            mSurface = new Surface(mSurfaceTexture);
        }
    }

    @Override
    public synchronized void surfaceCreated(final SurfaceHolder holder) {
        // The real window surface is kept here; its EGL surface is built from it on the worker
        // thread.
        mOutputSurface = holder.getSurface();
        mLanravoSurfaceHolder = new LanravoSurfaceHolder(holder);

        // The superclass gets the wrapper at once, and is told again on the UI thread after the
        // worker has set up EGL and mSurface.
        super.surfaceCreated(mLanravoSurfaceHolder);

        // setup the output surface
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initOpenGL();

                // recreate the output window surface if it was released
                if (mOutputEGLSurface == null) {
                    mOutputEGLSurface = mEglCore.createWindowSurface(mOutputSurface);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LanravoNativeActivity.super.surfaceCreated(mLanravoSurfaceHolder);
                        mIsDrawing = true;
                    }
                });
            }
        });
    }

    @Override
    public void surfaceRedrawNeeded(final SurfaceHolder holder) {
        // Routing through the worker queue keeps this behind any setup already posted, such as
        // initOpenGL from surfaceCreated.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LanravoNativeActivity.super.surfaceRedrawNeeded(mLanravoSurfaceHolder);
                    }
                });
            }
        });
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing mOutputEGLSurface under the monitor makes later drawFrame calls skip drawing
        // until it is rebuilt.
        mIsDrawing = false;

        mEglCore.releaseSurface(mOutputEGLSurface);
        mOutputEGLSurface = null;
        super.surfaceDestroyed(mLanravoSurfaceHolder);
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        // The size is stored at once for the viewport; the buffer resize and the superclass
        // callback follow on the worker queue, after earlier setup.
        mWidth = width;
        mHeight = height;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The producer's buffers match the window size, so the blit to the window is one
                // to one.
                mSurfaceTexture.setDefaultBufferSize(width, height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LanravoNativeActivity.super.surfaceChanged(mLanravoSurfaceHolder, format, width, height);
                    }
                });
            }
        });
    }


    /**
     * Called when we receive a new recording surface
     * This is called on a worker thread
     **/
    private void setupRecordingSurface(Surface recordingSurface, Point size) {
        // The passed Point is changed in place. For example, width 720 with a 1080x2340 window
        // gives 720*2340/1080 = 1560; 1560/16 = 97.5 rounds to 98, so the height becomes 1568.
        synchronized (this) {
            ContraUtils.log(TAG, "d", "Recording STARTED");

            // destroy the existing surface
            if (mRecordingEGLSurface != null)
                mEglCore.releaseSurface(mRecordingEGLSurface);
            // Any previous recording surface has been released before it is replaced.
            mRecordingEGLSurface = mEglCore.createWindowSurface(recordingSurface);

            // fix the height according to the aspect, rounded to a multiple of 16
            size.y = (int) ((((double) size.x) * (double) mHeight) / (double) mWidth);
            size.y = (int) Math.round((double) size.y / 16.0) * 16;

            // start recording
            mVideoWidth = size.x;
            mVideoHeight = size.y;
            mIsRecording = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {

        // create intent filters
        mBroadcastReceiver = new ActivityBroadcastReceiver();
        // LocalBroadcastManager delivers these two actions only within this process.
        mIntentFilter = new IntentFilter("com.lanravo.replay.recording.new_recording_surface");
        mIntentFilter.addAction("com.lanravo.replay.recording.stop_recording_service");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadcastReceiver, mIntentFilter);

        LanravoPreferences.instance(getApplicationContext());
        LanravoUserPreferences.instance(getApplicationContext());

        // Create a thread for our workers
        HandlerThread workThread = new HandlerThread("com.lanravo.LanravoActivity");
        workThread.start();
        mHandler = new Handler(workThread.getLooper());

        super.onCreate(savedInstance);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mBroadcastReceiver);
        // Clearing the flag first stops drawFrame from using the recording path before GL
        // teardown.
        mIsRecording = false;
        super.onDestroy();

        // release GL state on the worker thread, then end it
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // GL objects are released on the worker thread that owns the context, after any
                // work already queued, and then the looper quits, which ends the thread.
                synchronized (LanravoNativeActivity.this) {
                    if (mSurface != null)
                        mSurface.release();
                    if (mSurfaceTexture != null)
                        mSurfaceTexture.release();
                    if (mEglCore != null)
                        mEglCore.release();
                    mRecordingEGLSurface = null;
                    mOutputEGLSurface = null;
                }
                mHandler.getLooper().quit();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    class SurfaceTextureListener implements SurfaceTexture.OnFrameAvailableListener {
        @Override
        public void onFrameAvailable(SurfaceTexture st) {
            // Runs on the worker thread because the listener was registered with mHandler.
            drawFrame();
        }
    }

    /**
     * Handed to NativeActivity in place of the real holder. Size and keep-screen-on calls go to
     * the real holder, while callbacks, type, format and canvas calls do nothing.
     */
    class LanravoSurfaceHolder implements SurfaceHolder {

        SurfaceHolder mTarget;

        public LanravoSurfaceHolder(SurfaceHolder target) {
            mTarget = target;
        }

        @Override
        public void addCallback(Callback callback) {

        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
            mTarget.setFixedSize(width, height);
        }

        @Override
        public void setSizeFromLayout() {
            mTarget.setSizeFromLayout();
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
            mTarget.setKeepScreenOn(screenOn);
        }

        @Override
        public Canvas lockCanvas() {
            return null;
        }

        @Override
        public Canvas lockCanvas(Rect rect) {
            return null;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {

        }

        @Override
        public Rect getSurfaceFrame() {
            return mTarget.getSurfaceFrame();
        }

        @Override
        public Surface getSurface() {
            // mSurface stays null until initOpenGL has run on the worker thread.
            if (mPassThru)
                return mTarget.getSurface();
            else
                return mSurface;
        }
    }

    /**
     * Broadcast receiver for recording events
     **/
    private class ActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mPassThru)
                return;
            if (intent.getAction().equals("com.lanravo.replay.recording.new_recording_surface")) {
                // The surface and its requested size come as parcelable extras; setup is posted to
                // the worker thread, where the EGL context lives.
                final Surface surface = intent.getParcelableExtra("surface");
                final Point size = intent.getParcelableExtra("surface_size");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setupRecordingSurface(surface, size);
                    }
                });
            }
            // Stop the recording and close the surface
            else if (intent.getAction().equals("com.lanravo.replay.recording.stop_recording_service")) {
                // A stop while not recording is ignored.
                if (!mIsRecording)
                    return;
                // The surface is released later on the worker, but mIsRecording is cleared right
                // away, so drawFrame stops targeting it first.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (LanravoNativeActivity.this) {
                            if (mRecordingEGLSurface != null)
                                mEglCore.releaseSurface(mRecordingEGLSurface);
                            mRecordingEGLSurface = null;
                        }
                    }
                });
                ContraUtils.log(TAG, "d", "Recording STOPPED");
                mIsRecording = false;
            }
        }
    }
}
