package com.lanravo.model;

/**
 * One game setting from the server JSON (key, value).
 */
public class SettingCell {

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    private String key;
    private String value;
}
