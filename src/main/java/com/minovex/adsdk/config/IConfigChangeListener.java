package com.minovex.adsdk.config;

/**
 * Told each config that AdConfig loads: isLocal is true for the cached or asset copy and false
 * for one just fetched from the server.
 */
public interface IConfigChangeListener {
    void change(boolean isLocal, String config);
}
