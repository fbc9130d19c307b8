/*
 * Stand-in for libstreaming's RtspClient (the replay streamer is not rebuilt here, and no RTSP
 * server is contacted): it keeps where the stream would go and starts and stops the session, whose
 * video source hands the game-host activity its recording surface.
 */
package net.majorkernelpanic.streaming.rtsp;

import net.majorkernelpanic.streaming.Session;

public class RtspClient {

    public static final int TRANSPORT_UDP = 0;
    public static final int TRANSPORT_TCP = 1;

    private Session mSession;
    private String mUsername;
    private String mPassword;
    private String mHost;
    private int mPort;
    private String mPath;
    private int mTransport = TRANSPORT_UDP;
    private boolean mStreaming;

    public RtspClient() {
    }

    public void setSession(Session session) {
        mSession = session;
    }

    public void setCredentials(String username, String password) {
        mUsername = username;
        mPassword = password;
    }

    public void setServerAddress(String host, int port) {
        mHost = host;
        mPort = port;
    }

    public void setStreamPath(String path) {
        mPath = path;
    }

    public void setTransportMode(int mode) {
        mTransport = mode;
    }

    public synchronized void startStream() {
        if (mStreaming) {
            return;
        }
        mSession.start();
        mStreaming = true;
    }

    public synchronized void stopStream() {
        if (!mStreaming) {
            return;
        }
        mSession.stop();
        mStreaming = false;
    }
}
