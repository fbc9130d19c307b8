/*
 * Holds one lazily built controller that owns an AudioEngine and the user preferences store, and
 * passes play, stop and volume calls on to them. The static setters only record the chosen
 * background track (asset name or resource ID) and SFX resource; these are read at the next play
 * call. Volumes are saved through prefs, and the update methods also push a new volume to a player
 * that is playing right now. Instance methods rely on audioEngine and prefs, which are assigned
 * only inside getInstance.
 */
package com.lanravo.util.music;

import android.content.Context;

import com.lanravo.R;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

@SuppressWarnings("WeakerAccess")
public class LanravoAudioController {

    /**
     * Read without the lock in getInstance. Because audioEngine and prefs are written before this
     * volatile field, a thread that sees a non-null instance also sees both of them.
     */
    protected static volatile LanravoAudioController instance = null;
    private static AudioEngine audioEngine;
    protected static LanravoUserPreferences prefs;

    /**
     * Overwritten on every playLanravoBackgroundMusic call, so this starting value matters only
     * until the first play.
     */
    private static int backgroundMusicResID = R.raw.music_lobby_loop_skz;
    private static String newMusicFileName;
    /**
     * Zero, the int default, means no custom track. Setting 0 later brings back the lobby track.
     */
    private static int newMusicRID;

    private static int sfxResID;

    /**
     * The second null check inside the lock stops two racing threads from each building an engine.
     * Only the first caller's context reaches LanravoUserPreferences; later contexts are ignored
     * here.
     */
    public static LanravoAudioController getInstance(Context context) {
        if (instance == null) {
            synchronized (LanravoAudioController.class) {
                if (instance == null) {
                    audioEngine = new AudioEngine();
                    prefs = LanravoUserPreferences.instance(context);
                    instance = new LanravoAudioController();
                }
            }
        }
        return instance;
    }

    protected static void setLanravoBackgroundMusic(String filename) {
        ContraUtils.log("LanravoAudio", "d", "LanravoAudioController.java setLanravoBackgroundMusic " +
                "with name: " + filename);
        newMusicFileName = filename;
    }

    protected static void setLanravoBackgroundMusic(int resid) {
        ContraUtils.log("LanravoAudio", "d", "LanravoAudioController.java setLanravoBackgroundMusic " +
                "with resource ID: " + resid);
        newMusicRID = resid;
    }

    public void playLanravoBackgroundMusic(Context context) {
        // Example: with newMusicRID 0 and no asset name, the lobby resource plays. If an asset
        // name was set, AudioEngine plays that file and ignores this ID. While a player still
        // exists, the engine keeps it, so a new track starts only after
        // stopLanravoBackgroundMusic.
        if (newMusicRID == 0) {
            // didn't set a custom resource ID, use the default lobby music resID
            backgroundMusicResID = R.raw.music_lobby_loop_skz;
        } else {
            backgroundMusicResID = newMusicRID;
        }

        // AudioEngine plays newMusicFileName when one was set, else this resource.
        audioEngine.playLanravoBackgroundMusic(context, newMusicFileName, backgroundMusicResID);
    }

    /**
     * The engine releases and nulls its player, so the next play call loads the recorded track
     * again.
     */
    public void stopLanravoBackgroundMusic() {
        audioEngine.stopLanravoBackgroundMusic();
    }

    public static void setSFXSound(int resid) {
        sfxResID = resid;
    }

    /**
     * Uses whatever setSFXSound stored last; each call makes a new player in the engine.
     */
    public void playSFXSound(Context context) {
        audioEngine.playSFXSound(context, sfxResID);
    }

    protected float getLanravoMusicVolume(){
        float volume = prefs.getLanravoMusicVolume();
        //noinspection HardCodedStringLiteral
        ContraUtils.log("LanravoAudio", "d", "LanravoAudioController.java getLanravoMusicVolume with volume " + volume);
        return volume;
    }

    public void setLanravoMusicVolume(float volume){
        //noinspection HardCodedStringLiteral
        ContraUtils.log("LanravoAudio", "d", "LanravoAudioController.java setLanravoMusicVolume with volume " + volume);
        prefs.setLanravoMusicVolume(volume);
    }

    /**
     * Update the current music volume, where to change prefs on the fly
     */
    public void updateLanravoMusicVolume(float volume){
        //noinspection HardCodedStringLiteral
        ContraUtils.log("LanravoAudio", "d", "LanravoAudioController.java updateLanravoMusicVolume with volume " + volume);
        // The engine changes the volume only if music is playing. It is saved either way, and
        // startPlaying reads it from prefs next time.
        audioEngine.updateLanravoMusicVolume(volume);
        setLanravoMusicVolume(volume);
    }

    /**
     * Update the current sfx volume, where to change prefs on the fly
     */
    public void updateSFXVolume(float volume){
        //noinspection HardCodedStringLiteral
        ContraUtils.log("LanravoAudio", "d", "LanravoAudioController.java updateSFXVolume with volume " + volume);
        // AudioEngine sets its sfx field to null right after starting each effect, so here the
        // value is in practice only saved for later effects.
        audioEngine.updateSFXVolume(volume);
        setSFXVolume(volume);
    }

    protected float getSFXVolume(){
        float volume = prefs.getSFXVolume();
        //noinspection HardCodedStringLiteral
        ContraUtils.log("LanravoAudio", "d", "LanravoAudioController.java getSFXVolume with volume " + volume);
        return volume;
    }

    public void setSFXVolume(float volume){
        //noinspection HardCodedStringLiteral
        ContraUtils.log("LanravoAudio", "d", "LanravoAudioController.java setSFXVolume with volume " + volume);
        prefs.setSFXVolume(volume);
    }
}
