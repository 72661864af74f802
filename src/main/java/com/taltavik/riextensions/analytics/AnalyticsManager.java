/*
 * Gates analytics events on a static consent flag. Allowed events go to the Android log as
 * "AnalyticsManager event <name> <params>", the text the tests search for.
 */
package com.taltavik.riextensions.analytics;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * Analytics hook. The analytics services themselves are outside the library: events are written
 * to the log, and only once the user has given tracking consent.
 */
public class AnalyticsManager {
    public static boolean userConsent;

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    /**
     * immediate asks a service to send the event at once; the log has no queue to skip.
     */
    public static void logEvent(String eventName, DictionaryKeyValue params, boolean immediate) {
        // Without consent the event is dropped, not queued, so events sent before consent never
        // appear later.
        if (!userConsent)
            return;
        Debug.log("AnalyticsManager event " + eventName + " " + params);
    }
}
