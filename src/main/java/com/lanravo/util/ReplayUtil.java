/*
 * Starts and stops one screen-capture video stream pushed over RTSP for the current match, using
 * static state shared by every caller. isReplayRecordingEnabled decides whether startReplay may
 * run, based on OS level, an existing stream and stored settings. startReplay then moves the real
 * setup onto a lazily created background handler thread, where it builds the capture source, picks
 * an encoding resolution from the display and connects an RtspClient. stopReplay ends the stream
 * and clears the session, client and source, so a later start can run again.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.Tournament;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import net.majorkernelpanic.streaming.Session;
import net.majorkernelpanic.streaming.SessionBuilder;
import net.majorkernelpanic.streaming.rtsp.RtspClient;
import net.majorkernelpanic.streaming.video.VideoQuality;
import net.majorkernelpanic.streaming.video.source.ProjectionVideoSource;

/**
 * Utility to manage replay-related functions such as starting and stopping of the replay recording.
 */
public class ReplayUtil {

    private static final String TAG = "ReplayUtil";

    /**
     * Target length in pixels of the capture's short side; the long side is scaled from it to keep
     * the display's aspect ratio.
     */
    private static final int VERTICAL_RESOLUTION_BASE = 384;

    /**
     * Held statically so stopReplay can reach the stream that startReplay created; a non-null
     * mClient is what marks a replay as running.
     */
    private static Session mSession;
    private static RtspClient mClient;
    private static Handler mHandler;
    private static ProjectionVideoSource mVideoSource;

    /**
     * ignoreStartedReplay lets a caller ask whether recording would be enabled even while a stream
     * is already running. Streaming needs API 21 or later, so older systems always get false.
     */
    public static boolean isReplayRecordingEnabled(Activity activity, Match match, Tournament tournament, boolean ignoreStartedReplay) {
        if ((mClient != null && !ignoreStartedReplay) || Build.VERSION.SDK_INT < 21) {
            ContraUtils.log(TAG, "i", mClient != null ? "Replay was already started" : "OS version does not support streaming");
            return false;
        }

        try {
            LanravoPreferences lanravoPreferences = LanravoPreferences.instance(activity.getApplicationContext());
            ReplaySettings replaySettings = lanravoPreferences.getReplaySettings();

            String replayBetaSetting = lanravoPreferences.getReplayRecordingSetting();
            // Precedence groups this as alwaysOn OR (match asks for recording AND setting is not
            // alwaysOff): alwaysOn forces recording, alwaysOff blocks it, and any other value
            // defers to the match.
            boolean enableReplayRecording = replayBetaSetting.equals("alwaysOn") || match.getRecordReplay() && !replayBetaSetting.equals("alwaysOff");

            return replaySettings != null && tournament != null && match != null && enableReplayRecording;

        } catch (Exception e) {
            // Any exception while reading preferences or the match is treated as recording
            // disabled, and the method falls through to false.
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isReplayRecordingEnabled(Activity activity, Match match, Tournament tournament) {
        return isReplayRecordingEnabled(activity, match, tournament, false);
    }

    public static void startReplay(Activity activity, Match match, Tournament tournament) {
        if (!isReplayRecordingEnabled(activity, match, tournament)) {
            return;
        }

        try {
            final LanravoPreferences lanravoPreferences = LanravoPreferences.instance(activity.getApplicationContext());
            final LanravoUserPreferences lanravoUserPreferences = LanravoUserPreferences.instance(activity.getApplicationContext());
            final ReplaySettings replaySettings = lanravoPreferences.getReplaySettings();

            // The background thread is created once and reused by every later start and stop, so
            // their posted work runs in order.
            if (mHandler == null) {
                HandlerThread handlerThread = new HandlerThread("com.lanravo.sdk.replays");
                handlerThread.start();
                mHandler = new Handler(handlerThread.getLooper());
            }

            mHandler.post(() -> {
                try {
                // Checked again on the handler thread because two starts can be posted before
                // either creates a client; only the first one builds a stream.
                if (mClient != null) {
                    return;
                }
                final Player player = match.getPlayerByUser(lanravoUserPreferences.getUser());

                // Without a player id there is no stream path, so nothing is started and mClient
                // stays null.
                if (player == null) {
                    ContraUtils.log(TAG, "e", "Could not find player in tournament");
                } else {
                    ContraUtils.log(TAG, "d", "Replay player id: " + player.getId());

                    Context applicationContext = activity.getApplicationContext();
                    // The capture is built from the result code and data held in LanravoContext.
                    mVideoSource = new ProjectionVideoSource(applicationContext, LanravoContext.getReplayResultCode(), LanravoContext.getReplayResultData());

                    VideoQuality videoQuality = new VideoQuality();

                    DisplayMetrics realMetrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
                    double longSide = Math.max(realMetrics.heightPixels, realMetrics.widthPixels);
                    double shortSide = Math.min(realMetrics.heightPixels, realMetrics.widthPixels);

                    int vResolution = VERTICAL_RESOLUTION_BASE;
                    // Scale the long side to the base resolution, then snap both sides to multiples of 16
                    int scaledHeight = (int) (longSide * (vResolution / shortSide));
                    // Example: a 1080x1920 display gives scaledHeight (int)(1920 * 384/1080) =
                    // 682, which rounds to 43*16 = 688, while resolutionX stays 24*16 = 384.
                    int resolutionY = (int) Math.round(scaledHeight / 16.0) * 16;
                    int resolutionX = (int) Math.round(vResolution / 16.0) * 16;

                    boolean portraitMode = true;
                    // Only the four landscape orientations, which share one case body, switch to
                    // landscape; every other requested orientation, including unspecified, keeps
                    // portrait.
                    switch (activity.getRequestedOrientation()) {
                        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                        case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                        case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                            portraitMode = false;
                    }

                    // Portrait puts the smaller side in resX and landscape puts it in resY, so the
                    // 1080x1920 example encodes as 384x688 or 688x384.
                    videoQuality.resX = portraitMode ? Math.min(resolutionX, resolutionY) : Math.max(resolutionX, resolutionY);
                    videoQuality.resY = portraitMode ? Math.max(resolutionX, resolutionY) : Math.min(resolutionX, resolutionY);

                    videoQuality.framerate = replaySettings.getFrameRate();
                    videoQuality.bitrate = replaySettings.getBitRate();

                    // Video-only H264 session with no audio track, fed by the screen-capture
                    // source.
                    mSession = SessionBuilder.getInstance()
                            .setContext(activity.getApplicationContext())
                            .setAudioEncoder(SessionBuilder.AUDIO_NONE)
                            .setVideoEncoder(SessionBuilder.VIDEO_H264)
                            .setPreviewOrientation(1)
                            .setVideoSource(mVideoSource)
                            .build();

                    mSession.getVideoTrack().setVideoQuality(videoQuality);

                    mClient = new RtspClient();
                    mClient.setSession(mSession);
                    mClient.setCredentials(replaySettings.getLogin(), replaySettings.getPassword());
                    // The port is stored as text; a non-numeric value throws here and lands in the
                    // catch below, which stops the replay.
                    mClient.setServerAddress(replaySettings.getHost(), Integer.parseInt(replaySettings.getPort()));
                    // Each player streams to its own path under the configured application name,
                    // ending in the player id.
                    mClient.setStreamPath("/" + replaySettings.getApplicationName() + "/" + player.getId());
                    // Only the exact value udp selects UDP; anything else, including null, uses
                    // TCP.
                    mClient.setTransportMode("udp".equals(replaySettings.getNetworkProtocol()) ? RtspClient.TRANSPORT_UDP : RtspClient.TRANSPORT_TCP);

                    mClient.startStream();
                }
                } catch (Exception e) {
                    // Failures on the background thread also clear state through stopReplay, so a
                    // half-built client does not block later starts.
                    ContraUtils.log(TAG, "e", e, "Could not start replay");
                    stopReplay();
                }
            });

        } catch (Exception e) {
            // Covers failures before the work is posted, such as reading preferences or creating
            // the handler thread.
            ContraUtils.log(TAG, "e", e, "Could not start replay");
            stopReplay();
        }
    }

    /**
     * Can be called when nothing is running: a null client skips stopStream and the fields are
     * cleared anyway.
     */
    public static void stopReplay() {
        if (mHandler != null && Looper.myLooper() != mHandler.getLooper()) {
            mHandler.post(ReplayUtil::stopReplay);
        }
        try {
            if (mClient != null) {
                mClient.stopStream();
            }
        } catch (Exception e) {
            ContraUtils.log(TAG, "e", e, "Could not stop replay");
        } finally {
            // Cleared in finally, so even a failed stopStream leaves mClient null, which is what
            // lets isReplayRecordingEnabled and startReplay proceed again.
            mClient = null;
            mSession = null;
            mVideoSource = null;
        }
    }
}
