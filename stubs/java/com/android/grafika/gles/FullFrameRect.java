/*
 * Stand-in for grafika's FullFrameRect (draws a texture over the whole viewport; there is no GL
 * here): it counts the frames it was asked to draw.
 */
package com.android.grafika.gles;

public class FullFrameRect {

    private Texture2dProgram mProgram;
    private int mFramesDrawn;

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
        mFramesDrawn++;
    }

    public int getFramesDrawn() {
        return mFramesDrawn;
    }
}
