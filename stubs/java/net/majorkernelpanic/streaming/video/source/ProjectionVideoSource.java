/*
 * Stand-in for the libstreaming fork's ProjectionVideoSource (the replay streamer is not rebuilt
 * here): the screen-capture source of a replay stream. When the stream starts it makes the
 * encoder's input surface and hands it to the game-host activity with the LocalBroadcast
 * "com.lanravo.replay.recording.new_recording_surface" (extras "surface", a Surface, and
 * "surface_size", a Point with the video size), which draws its frames into it; when the stream
 * stops it sends "com.lanravo.replay.recording.stop_recording_service". Nothing is encoded.
 */
package net.majorkernelpanic.streaming.video.source;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Surface;

import net.majorkernelpanic.streaming.video.VideoQuality;

public class ProjectionVideoSource {

    public static final String ACTION_NEW_RECORDING_SURFACE =
            "com.lanravo.replay.recording.new_recording_surface";
    public static final String ACTION_STOP_RECORDING =
            "com.lanravo.replay.recording.stop_recording_service";
    public static final String EXTRA_SURFACE = "surface";
    public static final String EXTRA_SURFACE_SIZE = "surface_size";

    private final Context mContext;
    private SurfaceTexture mEncoderTexture;
    private Surface mEncoderSurface;

    /**
     * @param resultCode and data: the screen-capture permission result
     */
    public ProjectionVideoSource(Context context, int resultCode, Intent data) {
        mContext = context.getApplicationContext();
    }

    public synchronized void start(VideoQuality quality) {
        if (mEncoderSurface != null) {
            return;
        }
        mEncoderTexture = new SurfaceTexture(0);
        mEncoderTexture.setDefaultBufferSize(quality.resX, quality.resY);
        mEncoderSurface = new Surface(mEncoderTexture);

        Intent intent = new Intent(ACTION_NEW_RECORDING_SURFACE);
        intent.putExtra(EXTRA_SURFACE, mEncoderSurface);
        intent.putExtra(EXTRA_SURFACE_SIZE, new Point(quality.resX, quality.resY));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public synchronized void stop() {
        if (mEncoderSurface == null) {
            return;
        }
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ACTION_STOP_RECORDING));
        mEncoderSurface.release();
        mEncoderTexture.release();
        mEncoderSurface = null;
        mEncoderTexture = null;
    }
}
