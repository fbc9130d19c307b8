package com.lanravo.storage;

/**
 * The kinds of file an OTA update downloads: the React Native JS bundle and the theme. The name
 * travels in the update job's extras.
 */
public enum OtaPackageType {
    JsBundle,
    Theme
}
