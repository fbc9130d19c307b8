/*
 * Plays the example game up to its home screen with Android's media player shadowed, recording
 * each data source the player is asked about and each player created, then checks the lobby
 * music's source, looping and volume. It also sets the music volume directly and the effects
 * volume through the React module, plays the win sound, and swaps the background music. The home
 * activity is then driven back to the foreground, and the test checks that the new music plays at
 * the volume kept from before. The newest created player is always taken to be the music, so the
 * order of creation matters.
 */
package com.lanravo.jobs.host;

import android.app.Instrumentation;
import android.media.MediaPlayer;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.Host;
import com.lanravo.util.music.LanravoAudio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioTest extends MatchPlay {
    @Test
    public void lobbyMusicAndWinSoundPlayAtTheVolumesThatAreKept() {
        List<DataSource> played = new ArrayList<>();
        List<MediaPlayer> players = new ArrayList<>();
        // Android's media player: every sound is a minute long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Each data source asked about is appended, so the last entry in the list is the most
            // recently loaded sound.
            played.add(source);
            // MediaInfo takes a duration of 60000 ms and a preparation delay of 0, so players
            // become ready without waiting.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        // Players are kept in creation order; assertLobbyMusic reads the last one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        launchHome();
        runUntil(() -> reactContext() != null);
        // The starting volume is whatever LanravoAudio reports, not a fixed number.
        assertLobbyMusic(players, R.raw.music_lobby_loop_skz, LanravoAudio.getLanravoMusicVolume());

        LanravoAudio.setLanravoMusicVolume(0.3f);
        // The effects volume goes through the native module method JavaScript would call, while
        // the music volume goes through the static setter.
        reactContext().callNativeMethod("LanravoModule", "updateSFXVolume", 0.2f);
        assertEquals(0.3f, LanravoAudio.getLanravoMusicVolume(), 0f);
        assertEquals(0.2f, LanravoAudio.getSFXVolume(), 0f);

        reactContext().callNativeMethod("LanravoModule", "playWinSound");
        assertEquals(raw(R.raw.sound_win_skz), played.get(played.size() - 1));

        // The game's own lobby music plays from the next time home shows.
        LanravoAudio.setLanravoBackgroundMusic(R.raw.sound_win_skz);
        HomeActivity home = (HomeActivity) Host.top();
        // Backgrounding first and then calling restart, start and resume in that order runs the
        // home screen's return-to-foreground path, which creates the new music player.
        Host.background();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnRestart(home);
        instrumentation.callActivityOnStart(home);
        instrumentation.callActivityOnResume(home);
        // The expected 0.3 comes from the earlier setter, showing the volume survived the trip to
        // the background.
        assertLobbyMusic(players, R.raw.sound_win_skz, 0.3f);
    }

    private static void assertLobbyMusic(List<MediaPlayer> players, int resId, float volume) {
        MediaPlayer music = players.get(players.size() - 1);
        ShadowMediaPlayer shadow = shadowOf(music);
        assertEquals(raw(resId), shadow.getDataSource());
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
        // Only the left channel is checked, and a delta of 0 demands an exact float match.
        assertEquals(volume, shadow.getLeftVolume(), 0f);
    }

    /** How Android's media player names a raw resource. */
    private static DataSource raw(int resId) {
        return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + resId);
    }
}
