package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Download thread for one ad name: waits for init, skips names already loaded or downloading, then
 * fills adCache.
 */
public final class AdManager$1 extends Thread {
    public final String adName;

    public AdManager$1(String adName) {
        this.adName = adName;
    }

    @Override
    public void run() {
        if (!AdManager.initialized) {
            Debug.log("Admanager:" + this.adName + ": (waiting for init to finish)");
        }
        // Blocks with no limit until AdManager.initialized is set.
        while (!AdManager.initialized) {
            Utility.sleep(1000);
        }
        // Both checks return early, before any wait for the video slots.
        if (AdManager.isAdLoaded(this.adName)) {
            return;
        }
        if (AdManager.isAdDownloading(this.adName)) {
            return;
        }
        // only one video download at a time
        if (this.adName.startsWith("video")) {
            while (true) {
                // Also waits while either video slot is loaded, not only while downloading.
                if (!AdManager.isAdDownloading("video1") && !AdManager.isAdLoaded("video1") && !AdManager.isAdDownloading("video2") && !AdManager.isAdLoaded("video2")) {
                    break;
                }
                Utility.sleep(1000);
            }
        }
        try {
            // The empty String marks this name as downloading; AdManager$2 waits on it. Checked and
            // set under the cache's lock, so that of two threads for one name only the first
            // downloads.
            synchronized (AdManager.getAdCache()) {
                if (AdManager.isAdLoaded(this.adName) || AdManager.isAdDownloading(this.adName)) {
                    return;
                }
                AdManager.getAdCache().put(this.adName, "");
            }
            try {
                Debug.log("Admanager:" + this.adName + ": (starting download)");
                Ad ad = null;
                if (this.adName.startsWith("video")) {
                    Debug.log("<<CachedCount>>=================Downloading via cache count waterfall(Video)===============");
                    // Each kind tries the cached pass first and falls back to a pass with
                    // useCached false on null.
                    ad = AdManager.fetchCachedAd(this.adName, AdManager.getVideoProperties(), true);
                    Debug.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Video)===============");
                    if (ad == null) {
                        Debug.log("<<CachedCount>>=================Downloading without cache count waterfall(Video)===============");
                        ad = AdManager.fetchCachedAd(this.adName, AdManager.getVideoProperties(), false);
                        Debug.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Video)===============");
                    }
                } else if (this.adName.startsWith("nativeAd")) {
                    Debug.log("<<CachedCount>>=================Downloading via cache count waterfall(native)===============");
                    ad = AdManager.fetchCachedAd(this.adName, AdManager.getNativeProperties(), true);
                    Debug.log("<<CachedCount>>=================Downloading via cache count waterfall complete(native)===============");
                    if (ad == null) {
                        Debug.log("<<CachedCount>>=================Downloading without cache count waterfall(native)===============");
                        ad = AdManager.fetchCachedAd(this.adName, AdManager.getNativeProperties(), false);
                        Debug.log("<<CachedCount>>=================Downloading without cache count waterfall complete(native)===============");
                    }
                } else if (this.adName.contains("bannerAd")) {
                    Debug.log("<<CachedCount>>=================Downloading via cache count waterfall(banner)===============");
                    ad = AdManager.fetchCachedAd(this.adName, AdManager.getBannerProperties(), true);
                    Debug.log("<<CachedCount>>=================Downloading via cache count waterfall complete(banner)===============");
                    if (ad == null) {
                        Debug.log("<<CachedCount>>=================Downloading without cache count waterfall(banner)===============");
                        ad = AdManager.fetchCachedAd(this.adName, AdManager.getBannerProperties(), false);
                        Debug.log("<<CachedCount>>=================Downloading without cache count waterfall complete(banner)===============");
                    }
                } else {
                    Debug.log("<<CachedCount>>=================Downloading via cache count waterfall(Interstitial)===============");
                    // Any other name is looked up in interstitialConfigs; an unknown name passes
                    // null as the waterfall.
                    Ad fetchCachedAd = AdManager.fetchCachedAd(this.adName, (AdServerProperties[]) AdManager.getInterstitialConfigs().get(this.adName), true);
                    Debug.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Interstitial)===============");
                    if (fetchCachedAd == null) {
                        Debug.log("<<CachedCount>>=================Downloading without cache count waterfall(Interstitial)===============");
                        ad = AdManager.fetchCachedAd(this.adName, (AdServerProperties[]) AdManager.getInterstitialConfigs().get(this.adName), false);
                        Debug.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Interstitial)===============");
                    } else {
                        ad = fetchCachedAd;
                    }
                }
                if (ad != null) {
                    AdManager.getAdCache().put(this.adName, ad);
                    if (AdManager.getListener() != null) {
                        AdManager.getListener().onAdDownloaded(this.adName);
                    }
                } else {
                    // Removing the marker lets a later call start a new download.
                    AdManager.getAdCache().remove(this.adName);
                    if (AdManager.getListener() != null) {
                        AdManager.getListener().onAdDownloadFailed(this.adName);
                    }
                    Debug.log("Admanager:" + this.adName + ": (download failed!!!)");
                }
            } catch (Exception e) {
                // On an exception the marker is cleared so waiters in AdManager$2 stop and the
                // name can be downloaded again.
                if (AdManager.getAdCache().get(this.adName) != null) {
                    AdManager.getAdCache().remove(this.adName);
                }
                Debug.logException("AdManager->downloadAd->thread:" + this.adName, e);
                Utility.reportException("AdManager->downloadAd->thread:" + this.adName, e);
            }
        } catch (Exception e2) {
            if (AdManager.getAdCache().get(this.adName) != null) {
                AdManager.getAdCache().remove(this.adName);
            }
            Debug.logException("AdManager->downloadAd:" + this.adName, e2);
            Utility.reportException("AdManager->downloadAd" + this.adName, e2);
        }
    }
}
