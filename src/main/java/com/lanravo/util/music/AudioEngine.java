package com.lanravo.util.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.lanravo.util.ContraUtils;

import java.io.IOException;

/**
 * Holds one looping background player and short-lived SFX players. Volumes are read from
 * LanravoAudioController each time playback starts.
 */
@SuppressWarnings("WeakerAccess")
public class AudioEngine {

    private MediaPlayer backgroundMusicPlayer;
    private MediaPlayer sfxMusicPlayer;
    private static final String TAG = "LanravoAudio";

    protected void playLanravoBackgroundMusic(Context context, String newMusicFileName, int resID){
        ContraUtils.log(TAG, "d", "AudioEngine.java playLanravoBackgroundMusic file name and resID fields are: " + newMusicFileName + " and " + resID);
        // With no asset name, resID is played; an existing player is kept, as on the asset path.
        // Below API level N (24) an asset name means no music. The asset path needs
        // setDataSource(AssetFileDescriptor), which exists only from N.
        if (newMusicFileName == null) {
            if (backgroundMusicPlayer == null) {
                backgroundMusicPlayer = MediaPlayer.create(context, resID);
            }
            if (backgroundMusicPlayer != null) {
                startPlaying(context);
            }
        }
        else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) {
            ContraUtils.log(TAG, "d", "AudioEngine.java playLanravoBackgroundMusic " +
                    "version is incompatible. No music will play.");
        }
        else {
            boolean didInitMusicPlayer = initLanravoBackgroundMusicFromAssets(context, newMusicFileName);
            if (!didInitMusicPlayer) {
                ContraUtils.log(TAG, "d", "AudioEngine.java playLanravoBackgroundMusic " +
                        "was not able to create music player with assets file, no music will play.");
            } else {
                ContraUtils.log(TAG, "d", "AudioEngine.java playLanravoBackgroundMusic " +
                        "created music player with assets file.");
                startPlaying(context);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private boolean initLanravoBackgroundMusicFromAssets(Context context, String newMusicFileName) {
        // An existing player is kept and the new file name is ignored. stopLanravoBackgroundMusic
        // nulls the field, so the next call after a stop loads the file again.
        if (backgroundMusicPlayer == null) {
            // mediaplayer that will use background music
            backgroundMusicPlayer = new MediaPlayer();

            // assets manager used to get file descriptor
            AssetManager manager = context.getAssets();

            // exceptions from creating AssetFileDescriptor and cleaning up
            // should ultimately have us return false from this function
            try (AssetFileDescriptor afd = manager.openFd(newMusicFileName)) {
                ContraUtils.log(TAG, "d", "init lanravo background music");
                backgroundMusicPlayer.setDataSource(afd);
                // prepare() is synchronous and must finish before start() in startPlaying.
                backgroundMusicPlayer.prepare();
                return true;
            } catch (IOException e) {
                // no music could be put in, not a reason to crash
                backgroundMusicPlayer.release();
                backgroundMusicPlayer = null;
                ContraUtils.log(TAG, "d", "AudioEngine.java initLanravoBackgroundMusicFromAssets " +
                        "error reading file from assets");
                return false;

            }
        }
        return true;
    }

    private void startPlaying(Context context){
        ContraUtils.log(TAG, "d", "Start background music");
        // The volume is re-read on every start, so a value stored while nothing was playing takes
        // effect here.
        float musicVolume = LanravoAudioController.getInstance(context).getLanravoMusicVolume();

        // set up background music
        backgroundMusicPlayer.setLooping(true);
        backgroundMusicPlayer.setVolume(musicVolume, musicVolume);
        backgroundMusicPlayer.start();
    }

    protected void updateLanravoMusicVolume(float volume){
        ContraUtils.log(TAG, "d", "LanravoAudio updating music volume to be "+volume);

        if( backgroundMusicPlayer != null){
            // Only a playing player gets the new volume. A stopped one picks up the stored value
            // on its next start.
            if( backgroundMusicPlayer.isPlaying() ){
                backgroundMusicPlayer.setVolume(volume, volume);
            }else{
                ContraUtils.log(TAG, "d", "background player isn't playing, not updating volume");
            }
        }else{
            ContraUtils.log(TAG, "d", "background player is null, not updating volume");
        }
    }

    protected void updateSFXVolume(float volume){
        ContraUtils.log(TAG, "d", "LanravoAudio updating sfx volume to be "+volume);

        if( sfxMusicPlayer != null){
            if( sfxMusicPlayer.isPlaying() ){
                sfxMusicPlayer.setVolume(volume, volume);
            }else{
                ContraUtils.log(TAG, "d", "sfx player isn't playing, not updating volume");
            }
        }else{
            ContraUtils.log(TAG, "d", "sfx player is null, not updating volume");
        }
    }

    protected void stopLanravoBackgroundMusic(){
        ContraUtils.log(TAG, "d", "Stop background music");

        if(backgroundMusicPlayer != null) {
            // stop() comes before release(). Clearing the field lets the next play call build a
            // fresh player.
            backgroundMusicPlayer.stop();
            backgroundMusicPlayer.release();
            backgroundMusicPlayer = null;
        }
    }

    protected void playSFXSound(Context context, int resId) {
        ContraUtils.log(TAG, "d", "Play SFX sounds");

        float sfxVolume = LanravoAudioController.getInstance(context).getSFXVolume();
        // different player for every sfx in a row, will release after
        sfxMusicPlayer = MediaPlayer.create(context, resId);
        // set up and start sfx
        sfxMusicPlayer.setVolume(sfxVolume, sfxVolume);
        // Each effect gets its own player, so effects may overlap. The completion listener
        // releases each player when its sound ends.
        sfxMusicPlayer.start();

        // release resources after completion
        sfxMusicPlayer.setOnCompletionListener(MediaPlayer::release);
        // The field is cleared so the next effect creates a new player. Release is left to the
        // listener.
        sfxMusicPlayer = null;
    }
}
