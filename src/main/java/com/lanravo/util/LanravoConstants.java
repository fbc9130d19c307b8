package com.lanravo.util;

public final class LanravoConstants {

    private LanravoConstants() {
    }

    /**
     * Why the SDK cannot be used; its name() travels as the "AppDisabledMode" extra.
     */
    public enum AppDisabledMode {
        NO_NETWORK_MODE,
        BINARY_DISABLED_MODE,
        FORCE_UPDATE_DISABLED
    }
}
