/*
 * Stand-in for libstreaming's VideoQuality (the replay streamer is not rebuilt here): the size,
 * frame rate and bit rate of the streamed video.
 */
package net.majorkernelpanic.streaming.video;

public class VideoQuality {

    public int resX;
    public int resY;
    public int framerate;
    public int bitrate;

    public VideoQuality() {
    }
}
