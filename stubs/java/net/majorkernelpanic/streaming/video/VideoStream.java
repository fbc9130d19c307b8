/*
 * Stand-in for libstreaming's VideoStream (the replay streamer is not rebuilt here): the video
 * track of a session, feeding its source at the set quality.
 */
package net.majorkernelpanic.streaming.video;

import net.majorkernelpanic.streaming.video.source.ProjectionVideoSource;

public class VideoStream {

    private final ProjectionVideoSource mSource;
    private VideoQuality mQuality = new VideoQuality();

    public VideoStream(ProjectionVideoSource source) {
        mSource = source;
    }

    public void setVideoQuality(VideoQuality quality) {
        mQuality = quality;
    }

    public void start() {
        mSource.start(mQuality);
    }

    public void stop() {
        mSource.stop();
    }
}
