/*
 * Stand-in for libstreaming's RtspClient (the replay streamer is not rebuilt here, and no RTSP
 * server is contacted): it keeps where the stream would go and starts and stops the session, whose
 * video source hands the game-host activity its recording surface. Like the real client,
 * startStream returns at once and the stream comes up later: the handshake with the server is
 * played by a wait of HANDSHAKE_MILLIS on the calling thread's looper (the main looper when the
 * caller has none), after which the session starts. stopStream before then cancels it.
 */
package net.majorkernelpanic.streaming.rtsp;

import android.os.Handler;
import android.os.Looper;

import net.majorkernelpanic.streaming.Session;

public class RtspClient {

    public static final int TRANSPORT_UDP = 0;
    public static final int TRANSPORT_TCP = 1;

    private static final long HANDSHAKE_MILLIS = 500;

    private Session mSession;
    private String mUsername;
    private String mPassword;
    private String mHost;
    private int mPort;
    private String mPath;
    private int mTransport = TRANSPORT_UDP;
    private boolean mStreaming;
    private Handler mHandler;
    private final Runnable mConnected = this::onConnected;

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
        mStreaming = true;
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        mHandler.postDelayed(mConnected, HANDSHAKE_MILLIS);
    }

    private synchronized void onConnected() {
        if (mStreaming) {
            mSession.start();
        }
    }

    public synchronized void stopStream() {
        if (!mStreaming) {
            return;
        }
        mHandler.removeCallbacks(mConnected);
        mSession.stop();
        mStreaming = false;
    }
}
