/*
 * Callbacks for reporting that consent was granted or denied.
 */
package com.taltavik.riextensions;

public interface ConsentListener {
    void onConsentGranted();
    void onConsentDenied();
}
