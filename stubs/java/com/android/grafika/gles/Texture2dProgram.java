/*
 * Stand-in for grafika's Texture2dProgram (a GL shader program drawing a texture; there is no GL
 * here): it hands out texture names and renders nothing.
 */
package com.android.grafika.gles;

public class Texture2dProgram {

    public enum ProgramType {
        TEXTURE_EXT
    }

    private static int sNextTextureId = 1;

    public Texture2dProgram(ProgramType programType) {
    }

    /**
     * @return a new texture name, never 0
     */
    public int createTextureObject() {
        synchronized (Texture2dProgram.class) {
            return sNextTextureId++;
        }
    }

    /**
     * There is no GL program to delete.
     */
    public void release() {
    }
}
