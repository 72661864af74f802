/*
 * Wraps a HashMap so that every access locks on the instance. Keys are compared with equals, and
 * any Object can be a key or a value.
 */
package com.taltavik.riextensions.utilities;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Key-value map shared between threads (the ad cache among others); null values are kept.
 */
public class DictionaryKeyValue {
    private final HashMap<Object, Object> dictionary = new HashMap<>();

    public synchronized void put(Object key, Object value) {
        dictionary.put(key, value);
    }

    public synchronized Object get(Object key) {
        return dictionary.get(key);
    }

    public synchronized void remove(Object key) {
        dictionary.remove(key);
    }

    public synchronized boolean containsKey(Object key) {
        return dictionary.containsKey(key);
    }

    /**
     * Returns a copy, so the caller can loop without holding the lock. A key may still be removed
     * before its get, which then returns null.
     */
    public synchronized ArrayList<Object> keys() {
        return new ArrayList<>(dictionary.keySet());
    }

    @Override
    public synchronized String toString() {
        // Uses HashMap's form, for example "{utm_source=mail}"; the analytics log lines are built
        // from this text.
        return dictionary.toString();
    }
}
