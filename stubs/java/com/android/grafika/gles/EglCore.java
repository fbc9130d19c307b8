/*
 * Stand-in for grafika's EglCore (the EGL display and context helper; there is no GL here): it
 * keeps which window surfaces made from it are live (not yet released) and renders nothing.
 */
package com.android.grafika.gles;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.view.Surface;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class EglCore {

    /**
     * Asks for a context whose surfaces can feed a video encoder.
     */
    public static final int FLAG_RECORDABLE = 0x01;

    private static long sNextHandle = 1;

    private final Set<EGLSurface> mSurfaces = Collections.newSetFromMap(new IdentityHashMap<>());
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
        mSurfaces.add(eglSurface);
        return eglSurface;
    }

    public synchronized void makeCurrent(EGLSurface eglSurface) {
        checkNotReleased("eglMakeCurrent");
        if (!mSurfaces.contains(eglSurface)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * @return false when the surface is not a live surface of this core
     */
    public synchronized boolean swapBuffers(EGLSurface eglSurface) {
        return !mReleased && mSurfaces.contains(eglSurface);
    }

    public void setPresentationTime(EGLSurface eglSurface, long nsecs) {
    }

    public synchronized void releaseSurface(EGLSurface eglSurface) {
        mSurfaces.remove(eglSurface);
    }

    /**
     * Releases the context and every surface still made from it.
     */
    public synchronized void release() {
        mSurfaces.clear();
        mReleased = true;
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
}
