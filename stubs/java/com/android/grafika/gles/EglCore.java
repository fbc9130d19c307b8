/*
 * Stand-in for grafika's EglCore (the EGL display and context helper; there is no GL here): it
 * keeps the state of the window surfaces made from it (live or released, the one made current,
 * frames swapped and the last presentation time) and renders nothing.
 */
package com.android.grafika.gles;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.view.Surface;

import java.lang.reflect.Constructor;
import java.util.IdentityHashMap;
import java.util.Map;

public final class EglCore {

    /**
     * Asks for a context whose surfaces can feed a video encoder.
     */
    public static final int FLAG_RECORDABLE = 0x01;

    private static long sNextHandle = 1;

    private final Map<EGLSurface, SurfaceState> mSurfaces = new IdentityHashMap<>();
    private EGLSurface mCurrentSurface;
    private boolean mReleased;

    public EglCore(EGLContext sharedContext, int flags) {
    }

    /**
     * Makes a window surface for a Surface or SurfaceTexture.
     */
    public synchronized EGLSurface createWindowSurface(Object surface) {
        if (!(surface instanceof Surface) && !(surface instanceof SurfaceTexture)) {
            throw new RuntimeException("invalid surface: " + surface);
        }
        checkNotReleased("eglCreateWindowSurface");
        EGLSurface eglSurface = newHandle();
        mSurfaces.put(eglSurface, new SurfaceState());
        return eglSurface;
    }

    public synchronized void makeCurrent(EGLSurface eglSurface) {
        checkNotReleased("eglMakeCurrent");
        if (!mSurfaces.containsKey(eglSurface)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
        mCurrentSurface = eglSurface;
    }

    /**
     * @return false when the surface is not a live surface of this core
     */
    public synchronized boolean swapBuffers(EGLSurface eglSurface) {
        SurfaceState state = mSurfaces.get(eglSurface);
        if (mReleased || state == null) {
            return false;
        }
        state.framesSwapped++;
        return true;
    }

    public synchronized void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        SurfaceState state = mSurfaces.get(eglSurface);
        if (state != null) {
            state.presentationTimeNanos = nsecs;
        }
    }

    public synchronized void releaseSurface(EGLSurface eglSurface) {
        mSurfaces.remove(eglSurface);
        if (mCurrentSurface == eglSurface) {
            mCurrentSurface = null;
        }
    }

    /**
     * Releases the context and every surface still made from it.
     */
    public synchronized void release() {
        mSurfaces.clear();
        mCurrentSurface = null;
        mReleased = true;
    }

    public synchronized boolean isCurrent(EGLSurface eglSurface) {
        return eglSurface != null && eglSurface == mCurrentSurface;
    }

    public synchronized int getFramesSwapped(EGLSurface eglSurface) {
        SurfaceState state = mSurfaces.get(eglSurface);
        return state == null ? 0 : state.framesSwapped;
    }

    public synchronized long getPresentationTime(EGLSurface eglSurface) {
        SurfaceState state = mSurfaces.get(eglSurface);
        return state == null ? 0 : state.presentationTimeNanos;
    }

    private void checkNotReleased(String operation) {
        if (mReleased) {
            throw new RuntimeException(operation + ": EGL context was released");
        }
    }

    /**
     * EGLSurface has only a private constructor; with no EGL display the handle is just a number.
     */
    private static EGLSurface newHandle() {
        try {
            Constructor<EGLSurface> constructor = EGLSurface.class.getDeclaredConstructor(long.class);
            constructor.setAccessible(true);
            synchronized (EglCore.class) {
                return constructor.newInstance(sNextHandle++);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("eglCreateWindowSurface failed", e);
        }
    }

    private static class SurfaceState {
        int framesSwapped;
        long presentationTimeNanos;
    }
}
