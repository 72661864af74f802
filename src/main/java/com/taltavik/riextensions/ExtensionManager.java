/*
 * Holds the library's shared static state and starts it. onCreate records the activity and config,
 * counts the launch, restores the stored country and starts init tracking. It initializes right
 * away only when GDPR.checkAgeConsent allows it. initialize runs at most once, however often and
 * from whichever thread it is called.
 */
package com.taltavik.riextensions;

import android.app.Activity;
import android.content.Context;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

/**
 * The library's start: the game's activity calls onCreate with itself and its config. Once
 * consent is settled, initialize sets the modules going.
 */
public class ExtensionManager {
    /**
     * Utility's preference, network and device helpers read this, so it must be set before any of
     * them run.
     */
    public static Context context;
    public static DictionaryKeyValue config;
    public static boolean ageConsentGranted;
    public static boolean userConsent;
    public static int launchCount;
    public static String country;
    /**
     * Set by the game from its activity's onResume and onPause; alarms that fire while it is true
     * post nothing.
     */
    public static boolean isAppInForeground;
    /**
     * volatile so that isInitialized, which does not lock, sees the write made inside the
     * synchronized initialize on another thread.
     */
    public static volatile boolean initialized;

    public static void onCreate(Activity activity, DictionaryKeyValue gameConfig) {
        // Set first, because Storage.init and the preference calls below go through this context.
        context = activity;
        config = gameConfig;
        Storage.init();
        // Stored as a string. A first launch reads "0" and gets 1, a stored "4" becomes 5, and the
        // new count is saved back at once.
        launchCount = Integer.parseInt(Utility.getPreference("launchCount", "0")) + 1;
        Utility.savePreference("launchCount", "" + launchCount);
        // Null until setCountry has saved a country on some launch.
        country = Utility.getPreference("country", null);
        InitTracker.startInitTracking();
        if (GDPR.checkAgeConsent())
            initialize(context, config);
    }

    /**
     * Saved so that the next onCreate reads it back into country.
     */
    public static void setCountry(String countryCode) {
        country = countryCode;
        Utility.savePreference("country", countryCode);
    }

    public static synchronized void initialize(Context con, DictionaryKeyValue gameConfig) {
        // The flag is checked and set under the class lock, so a second call returns without
        // starting the modules again.
        if (initialized)
            return;
        AdManager.initWithContext(con);
        GDPR.applyTrackingConsent(userConsent);
        InitTracker.onModuleInitialized("AdManager");
        InitTracker.onModuleInitialized("Analytics");
        // Set last, so isInitialized only turns true after the modules have been started and
        // reported to InitTracker.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
