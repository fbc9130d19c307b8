package com.lanravo.jobs.host;

import android.media.MediaPlayer;

import com.lanravo.util.music.LanravoAudio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioTest extends MatchPlay {
    @Test
    public void winSoundPlaysAtTheVolumesThatAreKept() {
        List<DataSource> played = new ArrayList<>();
        // Android's media player: every sound is 300 ms long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        launchHome();
        runUntil(() -> reactContext() != null);

        LanravoAudio.setLanravoMusicVolume(0.3f);
        reactContext().callNativeMethod("LanravoModule", "updateSFXVolume", 0.2f);
        assertEquals(0.3f, LanravoAudio.getLanravoMusicVolume(), 0f);
        assertEquals(0.2f, LanravoAudio.getSFXVolume(), 0f);

        reactContext().callNativeMethod("LanravoModule", "playWinSound");
        assertEquals(1, played.size());
    }
}
