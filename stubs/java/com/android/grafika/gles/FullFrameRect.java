/*
 * Stand-in for grafika's FullFrameRect (draws a texture over the whole viewport; there is no GL
 * here): it draws nothing.
 */
package com.android.grafika.gles;

public class FullFrameRect {

    private Texture2dProgram mProgram;

    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
    }

    /**
     * @param doEglCleanup whether the program is released too
     */
    public void release(boolean doEglCleanup) {
        if (mProgram != null) {
            if (doEglCleanup) {
                mProgram.release();
            }
            mProgram = null;
        }
    }

    public int createTextureObject() {
        return mProgram.createTextureObject();
    }

    public void drawFrame(int textureId, float[] texMatrix) {
    }
}
