package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * Logs impression events for one shown ad: a type-specific event, then ri_ad_impression.
 */
public final class AdManager$4 implements Runnable {
    public final String networkName;
    public final String spot;
    public final Ad ad;

    public AdManager$4(String networkName, String spot, Ad ad) {
        this.networkName = networkName;
        this.spot = spot;
        this.ad = ad;
    }

    @Override
    public void run() {
        try {
            DictionaryKeyValue dKV = new DictionaryKeyValue();
            dKV.put("NetworkName", networkName);
            dKV.put("spot", spot);
            dKV.put("LaunchCount", ExtensionManager.launchCount);
            dKV.put("country", ExtensionManager.country);
            dKV.put("cacheTimeInSec", ad.getCacheTimeInSec());

            String mSpot= spot.toLowerCase();

            // Order matters: a spot containing both video and start counts as rewarded.
            if (mSpot.contains("video")) {
                AnalyticsManager.logEvent("ri_rewarded_impression", dKV, false);
            } else if (mSpot.contains("start") || mSpot.contains("middle") || mSpot.contains("end")) {
                AnalyticsManager.logEvent("ri_interstital_impression", dKV, false);
            } else if (mSpot.contains("native")) {
                AnalyticsManager.logEvent("ri_native_impression", dKV, false);
            } else if (mSpot.contains("banner")) {
                AnalyticsManager.logEvent("ri_banner_impression", dKV, false);
            }

            AnalyticsManager.logEvent("ri_ad_impression", dKV, false);

        } catch (Exception e) {
            // Any failure, such as a null ad or spot, only logs and skips the events.
            Debug.log(networkName + "AdShow event failed");
        }
    }
}
