/*
 * Static and writable, so tests can shorten the 30 000 ms default, for example to 1000.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

/**
 * Startup settings. initTimeout is how long InitTracker waits for pending modules, in ms.
 */
public class AppInitializeConfig {
    public static long initTimeout = 30000;
}
