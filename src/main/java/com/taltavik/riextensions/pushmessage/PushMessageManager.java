/*
 * Only keeps the consent flag; setting it has no other effect here. StartTest expects it to be
 * true after a consenting first launch.
 */
package com.taltavik.riextensions.pushmessage;

/**
 * Push messaging hook; the push service is outside the library and reads the consent set here.
 */
public class PushMessageManager {
    public static boolean userConsent;

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }
}
