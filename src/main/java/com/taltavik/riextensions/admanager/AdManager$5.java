package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Timeout check for one ad show.
 */
public final class AdManager$5 extends Thread {
    public final Ad ad;
    public final String adName;

    public AdManager$5(Ad ad, String adName) {
        this.ad = ad;
        this.adName = adName;
    }

    @Override
    public void run() {
        try {
            AdManager.checkAdTimeout();
            // A null ad or one already shown ends the check without a failure.
            if (this.ad == null || this.ad.isShown()) {
                return;
            }
            Debug.log(this.adName + ": AD FAILED TO SHOW (Time out) !!!!!");
            this.ad.onTimeout();
            // The ad type is reset before the failure is reported.
            AdManager.setAdType(AdManager.AdType.others);
            AdManager.onAdFailed();
        } catch (Exception e) {
            Debug.logException("AdManager->ad.isShown:" + this.adName, e);
            Utility.reportException("AdManager->ad.isShown:" + this.adName, e);
        }
    }
}
