package com.evnomex;

/**
 * Lets a hosted component report a changed key and value.
 */
public interface ICallback {
    /**
     * Notifies the containing activity that a key has a new value.
     * @param key The key modified.
     * @param value The new value associated to the key.
     */
    void callback(String key, String value);
}
