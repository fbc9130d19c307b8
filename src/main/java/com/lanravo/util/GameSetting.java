package com.lanravo.util;

/**
 * Settings the server sends in the settings map (LanravoPreferences.getSettings), each with the
 * value used while the server has not sent it. LanravoOTAPackage reads the two theme URLs by the
 * same keys directly from the map.
 */
public enum GameSetting {
    /**
     * ON, OFF or CASH (heartbeats only in cash tournaments).
     */
    HEARTBEAT_STATUS("heartbeat.status", "ON"),
    /**
     * Seconds between two heartbeats of a match.
     */
    HEARTBEAT_SECONDS("heartbeat.seconds", "30"),
    /**
     * Base URL of the OTA JS bundle; "/index.android.bundle" is appended to it.
     */
    OTA_BASE_PACKAGE_URL("theme.base.url", ""),
    /**
     * Base URL of the custom theme; when empty, the OTA base URL is used instead.
     */
    CUSTOM_THEME_URL("theme.custom.url", ""),
    /**
     * An AWS region name, as Regions.fromName takes it.
     */
    COGNITO_REGION("cognito.region", "us-east-1"),
    COGNITO_POOL_ID("cognito.pool.id", ""),
    /**
     * How many times in a row a versus match may be played again, for Z and for cash.
     */
    VERSUS_MAX_PLAY_AGAIN_Z("versus.max.play.again.z", "3"),
    VERSUS_MAX_PLAY_AGAIN_CASH("versus.max.play.again.cash", "3");

    private final String mKey;
    private final String mDefaultValue;

    GameSetting(String aKey, String aDefaultValue) {
        mKey = aKey;
        mDefaultValue = aDefaultValue;
    }

    public String getKey() {
        return mKey;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }
}
