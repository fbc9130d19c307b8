package com.lanravo.util.music;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lanravo.util.ContraUtils;

import javax.inject.Inject;

@SuppressWarnings("unused")
public class LanravoAudio{

    @Inject
    @NonNull Context mContext;

    private static final String LOG_TAG = "LanravoAudio";

    /**
     * Get the current volume used by the Lanravo music
     * @return The current volume used by the Lanravo music.
     */
    public static float getLanravoMusicVolume() {
        float volume = createLanravoAudio().getLanravoMusicVolumeWithContext();
        //noinspection HardCodedStringLiteral
        ContraUtils.log(LOG_TAG, "d", "LanravoAudio.java getLanravoMusicVolume with volume " + volume);
        return volume;
    }

    /**
     * @return volume, or default of 0.5f if prefs pulled before initialized
     */
    private float getLanravoMusicVolumeWithContext(){
        // This default of 0.5f is returned when the controller lookup throws a
        // NullPointerException.
        float toReturn = 0.5f;

        try {
            toReturn = LanravoAudioController.getInstance(mContext).getLanravoMusicVolume();
        } catch (NullPointerException exception) {
            ContraUtils.log(LOG_TAG, "d",
                    "LanravoAudio.java attempt to call getLanravoMusicVolumeWithContext " +
                            "outside of Lanravo lifecycle");
        } finally {
            // A return inside finally means this method always returns toReturn and discards any
            // other exception thrown in the try block.
            return toReturn;
        }
    }

    /**
     * Sets the volume level to be used by the Lanravo music.
     * @param volume The volume level to use. This value should be between 0.0 and 1.0.
     */
    public static void setLanravoMusicVolume(float volume) {
        //noinspection HardCodedStringLiteral
        ContraUtils.log(LOG_TAG, "d", "LanravoAudio.java setLanravoMusicVolume with volume " + volume);
        createLanravoAudio().setLanravoMusicVolumeWithContext(volume);
    }

    private void setLanravoMusicVolumeWithContext(float volume) {
        try {
            // If this throws, the failure is logged and nothing is stored.
            LanravoAudioController.getInstance(mContext).setLanravoMusicVolume(volume);
        } catch (NullPointerException exception) {
            ContraUtils.log(LOG_TAG, "d",
                    "LanravoAudio.java attempt to call setLanravoMusicVolumeWithContext " +
                            "outside of Lanravo lifecycle");
        }
    }

    /**
     * Get the current volume used by the SFX sounds.
     * @return The current volume used by the SFX sounds.
     */
    public static float getSFXVolume() {
        float volume = createLanravoAudio().getSFXVolumeWithContext();
        //noinspection HardCodedStringLiteral
        ContraUtils.log(LOG_TAG, "d", "LanravoAudio.java getSFXVolume with volume " + volume);
        return volume;
    }

    private float getSFXVolumeWithContext(){
        float toReturn = 0.5f;

        try {
            // This falls back to 0.5f on a NullPointerException, the same as the music getter.
            toReturn = LanravoAudioController.getInstance(mContext).getSFXVolume();

        } catch (NullPointerException exception) {
            ContraUtils.log(LOG_TAG, "d",
                    "LanravoAudio.java attempt to call getSFXVolumeWithContext " +
                            "outside of Lanravo lifecycle");
        } finally {
            return toReturn;
        }
    }

    /**
     * Sets the volume level to be used by the SFX sounds.
     * @param volume The volume level to use. This value should be between 0.0 and 1.0.
     */
    public static void setSFXVolume(float volume) {
        //noinspection HardCodedStringLiteral
        ContraUtils.log(LOG_TAG, "d", "LanravoAudio.java setSFXVolume with volume " + volume);
        createLanravoAudio().setSFXVolumeWithContext(volume);
    }

    private void setSFXVolumeWithContext(float volume) {
        try {
            LanravoAudioController.getInstance(mContext).setSFXVolume(volume);
        } catch (NullPointerException exception) {
            ContraUtils.log(LOG_TAG, "d",
                    "LanravoAudio.java attempt to call setSFXVolumeWithContext " +
                            "outside of Lanravo lifecycle");
        }
    }

    public static void setLanravoBackgroundMusic(String filename) {
        //noinspection HardCodedStringLiteral
        ContraUtils.log(LOG_TAG, "d", "LanravoAudio.java setLanravoBackgroundMusic with name: " + filename);
        // Only the name is recorded here. It takes effect on the next
        // LanravoAudioController.playLanravoBackgroundMusic call.
        LanravoAudioController.setLanravoBackgroundMusic(filename);
    }

    public static void setLanravoBackgroundMusic(int resid) {
        //noinspection HardCodedStringLiteral
        ContraUtils.log(LOG_TAG, "d", "LanravoAudio.java setLanravoBackgroundMusic with resource ID: " + resid);
        // Only the ID is recorded. It is played from the next playLanravoBackgroundMusic call
        // when no asset name was set.
        LanravoAudioController.setLanravoBackgroundMusic(resid);
    }

    /**
     * Injection is not performed here, so mContext holds whatever a plain construction leaves.
     */
    private static LanravoAudio createLanravoAudio(){
        return new LanravoAudio();
    }
}
