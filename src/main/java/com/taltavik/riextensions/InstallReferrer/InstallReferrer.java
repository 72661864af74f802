/*
 * Static, so the listener outlives any receiver instance. When it is null, the referrer is still
 * posted and stored, as InstallReferrerReceiverTest checks.
 */
package com.taltavik.riextensions.InstallReferrer;

/**
 * Holds the game's listener for the referral server's answer.
 */
public class InstallReferrer {
    public static InstallReferrerListener listener;
}
