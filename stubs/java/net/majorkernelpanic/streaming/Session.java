/*
 * Stand-in for libstreaming's Session (the replay streamer is not rebuilt here): the tracks of one
 * stream, built by SessionBuilder and started and stopped by RtspClient.
 */
package net.majorkernelpanic.streaming;

import net.majorkernelpanic.streaming.video.VideoStream;

public class Session {

    private final VideoStream mVideoStream;

    Session(VideoStream videoStream) {
        mVideoStream = videoStream;
    }

    public VideoStream getVideoTrack() {
        return mVideoStream;
    }

    public void start() {
        if (mVideoStream != null) {
            mVideoStream.start();
        }
    }

    public void stop() {
        if (mVideoStream != null) {
            mVideoStream.stop();
        }
    }
}
