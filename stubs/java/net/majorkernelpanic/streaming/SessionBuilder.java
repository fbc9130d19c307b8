/*
 * Stand-in for libstreaming's SessionBuilder (the replay streamer is not rebuilt here): collects
 * the settings of a stream and builds its Session.
 */
package net.majorkernelpanic.streaming;

import android.content.Context;

import net.majorkernelpanic.streaming.video.VideoStream;
import net.majorkernelpanic.streaming.video.source.ProjectionVideoSource;

public class SessionBuilder {

    public static final int AUDIO_NONE = 0;
    public static final int VIDEO_NONE = 0;
    public static final int VIDEO_H264 = 1;

    private static SessionBuilder sInstance;

    private Context mContext;
    private int mAudioEncoder = AUDIO_NONE;
    private int mVideoEncoder = VIDEO_NONE;
    private int mOrientation;
    private ProjectionVideoSource mVideoSource;

    private SessionBuilder() {
    }

    public static synchronized SessionBuilder getInstance() {
        if (sInstance == null) {
            sInstance = new SessionBuilder();
        }
        return sInstance;
    }

    public SessionBuilder setContext(Context context) {
        mContext = context;
        return this;
    }

    public SessionBuilder setAudioEncoder(int audioEncoder) {
        mAudioEncoder = audioEncoder;
        return this;
    }

    public SessionBuilder setVideoEncoder(int videoEncoder) {
        mVideoEncoder = videoEncoder;
        return this;
    }

    public SessionBuilder setPreviewOrientation(int orientation) {
        mOrientation = orientation;
        return this;
    }

    public SessionBuilder setVideoSource(ProjectionVideoSource videoSource) {
        mVideoSource = videoSource;
        return this;
    }

    /**
     * The session has a video track when a video encoder and a source are set; audio is not
     * streamed.
     */
    public Session build() {
        VideoStream videoStream = null;
        if (mVideoEncoder != VIDEO_NONE && mVideoSource != null) {
            videoStream = new VideoStream(mVideoSource);
        }
        return new Session(videoStream);
    }
}
