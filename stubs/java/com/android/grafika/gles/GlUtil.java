/*
 * Stand-in for grafika's GlUtil (GL helper functions): only checkGlError, reading the GL error
 * state.
 */
package com.android.grafika.gles;

import android.opengl.GLES20;

public class GlUtil {

    private GlUtil() {
    }

    /**
     * Throws when the last GL operation left an error.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
