package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Show thread: waits while the download marker is present, then shows the ad only if one was
 * cached.
 */
public final class AdManager$2 extends Thread {
    public String adName;

    @Override
    public void run() {
        try {
            if (AdManager.getAdCache().get(this.adName) instanceof String) {
                Debug.log("Admanager:" + this.adName + ": (waiting for download to finish)");
            }
            // a String entry marks a download still in progress
            while (AdManager.getAdCache().get(this.adName) != null && (AdManager.getAdCache().get(this.adName) instanceof String)) {
                Utility.sleep(1000);
            }
            // A missing entry means the download failed, so nothing is shown.
            if (AdManager.getAdCache().get(this.adName) == null) {
            } else {
                AdManager.showAd(this.adName);
            }
        } catch (Exception e) {
            if (AdManager.getListener() != null) {
                AdManager.notifyShowFailed();
            }
            Debug.logException("AdManager->showAd->thread:" + this.adName, e);
            Utility.reportException("AdManager->showAd->thread:" + this.adName, e);
        }
    }
}
