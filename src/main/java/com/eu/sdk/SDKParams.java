/*
 * Read-only view over a Properties object of SDK settings, with lookups as a string or as an
 * integer.
 */
package com.eu.sdk;

import java.util.Properties;

/**
 * The SDK settings, read from the settings file in the assets.
 */
public class SDKParams {

    private final Properties configs;

    public SDKParams(Properties configs) {
        this.configs = configs;
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key) {
        return configs.getProperty(key);
    }

    /**
     * 0 when the key is absent or not a number.
     */
    public int getInt(String key) {
        try {
            // The "0" default makes a missing key parse to 0, and trim lets a value written as "
            // 42 " parse as 42 instead of falling into the catch.
            return Integer.parseInt(configs.getProperty(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
