/*
 * Receives the referrer that was sent, such as "ref_id=42", together with the response body the
 * server returned for it.
 */
package com.taltavik.riextensions.InstallReferrer;

public interface InstallReferrerListener {
    void onReferrerReceived(String referrer, String response);
}
