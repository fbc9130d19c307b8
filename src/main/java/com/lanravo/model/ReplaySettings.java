package com.lanravo.model;

/**
 * Where and how match replays are streamed, read from the server JSON (beta_enabled, frame_rate,
 * bit_rate, login, password, host, port, application_name, network_protocol).
 */
public class ReplaySettings {

    public boolean getBetaEnabled() {
        return betaEnabled;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getBitRate() {
        return bitRate;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getHost() {
        return host;
    }

    /**
     * The port as text, as the server sends it.
     */
    public String getPort() {
        return port;
    }

    public String getApplicationName() {
        return applicationName;
    }

    /**
     * "udp" or "tcp".
     */
    public String getNetworkProtocol() {
        return networkProtocol;
    }

    /**
     * The password is left out, since this is written to the log.
     */
    @Override
    public String toString() {
        return "ReplaySettings{" +
                "betaEnabled=" + betaEnabled +
                ",frameRate=" + frameRate +
                ",bitRate=" + bitRate +
                ",host=" + host +
                ",port=" + port +
                ",applicationName=" + applicationName +
                ",networkProtocol=" + networkProtocol +
                "}";
    }

    private boolean betaEnabled;
    private int frameRate;
    private int bitRate;
    private String login;
    private String password;
    private String host;
    private String port;
    private String applicationName;
    private String networkProtocol;
}
