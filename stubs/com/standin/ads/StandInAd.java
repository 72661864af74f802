// Stand-in for an ad network, an outside service that is not rebuilt here: it loads any non-empty
// ad id at once and fails an empty one, reports a show to AdManager at once, and close() is the
// user closing the ad.
package com.standin.ads;

import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;

public class StandInAd extends Ad {
    public boolean shown;

    @Override
    public boolean loadAd(String adName, String adId) {
        return adId != null && !adId.isEmpty();
    }

    @Override
    public void showAd(String adName) {
        shown = true;
        AdManager.onAdShown();
    }

    public void close() {
        AdManager.onAdClosed();
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void deallocate() {
    }
}
