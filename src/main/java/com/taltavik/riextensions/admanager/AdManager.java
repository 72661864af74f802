/*
 * Loads, caches and shows ads by name. adCache maps each name to an empty String while
 * DownloadThread fetches it and to the Ad once loaded, so isAdDownloading and isAdLoaded only test
 * the value's type. DownloadThread picks a waterfall from the name, tries loadFromWaterfall for an
 * ad that arrived late, and then walks every entry with a FetchThread each. showAd takes the Ad
 * out of the cache, starts a TimeoutThread and shows it; ShowThread waits out a download in
 * progress. initWithContext must run first, since it creates the cache, pendingAds and the
 * executors.
 */
package com.taltavik.riextensions.admanager;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static holder for ad state and settings shared by the thread classes nested in it.
 */
public class AdManager {
	public enum AdStates{showing,notshowing;}
	/**
	 * When false, showAd reports a failure even for a loaded ad; GDPR.applyTrackingConsent sets it
	 * through setAdsEnabled.
	 */
	public static boolean adsEnabled =true;
	public static boolean initialized;
	/**
	 * Set by showAd and cleared by onAdClosed, which failure and timeout paths also reach.
	 */
	public static boolean adInProgress;
	public static AdManagerEvents listener;
	public static int loadingCount;
	public static ExecutorService downloadExecutor, showExecutor;
	/**
	 * Serves both as the wait per waterfall entry and as the show timeout; 60 gives 60000 ms for
	 * each.
	 */
	public static int timeoutSeconds = 60;
	public static long lastShowTime;
	/**
	 * Name to an empty String while downloading, or to the loaded Ad; no entry means neither.
	 */
	public static DictionaryKeyValue adCache;
	/**
	 * Waterfalls for names starting with video or nativeAd and for names containing bannerAd; any
	 * other name looks up its own array in interstitialConfigs.
	 */
	public static AdServerProperties[] videoProperties, nativeProperties, bannerProperties;
	public static DictionaryKeyValue interstitialConfigs;
	public static AdStates interstitialState,rewardedState;

	/**
	 * Per ad name: the Wrapp of a waterfall entry that was still loading when its wait ended.
	 */
	public static DictionaryKeyValue pendingAds;
	/**
	 * The ad on screen and the name it was shown under.
	 */
	public static Ad shownAd;
	public static String shownAdName;
	public static AdType currentAdType;
	public enum AdType{interstitialAd,video,others}

	public static void initWithContext(Context con){
		adCache = new DictionaryKeyValue();
		interstitialConfigs = new DictionaryKeyValue();
		pendingAds = new DictionaryKeyValue();
		// DownloadTask only starts a DownloadThread, so this single thread orders the starts while
		// the downloads themselves run on separate threads.
		downloadExecutor = Executors.newSingleThreadExecutor();
		showExecutor = Executors.newSingleThreadExecutor();
		initialized = true;
	}

	public static void initAds(){
		
	}

	public static AdManagerEvents getListener() {
		return listener;
	}

	public static DictionaryKeyValue getAdCache() {
		return adCache;
	}

	public static AdServerProperties[] getVideoProperties() {
		return videoProperties;
	}

	public static AdServerProperties[] getNativeProperties() {
		return nativeProperties;
	}

	public static AdServerProperties[] getBannerProperties() {
		return bannerProperties;
	}

	public static DictionaryKeyValue getInterstitialConfigs() {
		return interstitialConfigs;
	}

	public static boolean isBusy() {
		return false;
	}

	/**
	 * The slot is chosen by currentAdType, so under type others, as TimeoutThread leaves it, the
	 * interstitial slot changes.
	 */
	public static void setAdState(AdStates state){
		if (currentAdType == AdType.video)
			rewardedState = state;
		else
			interstitialState = state;
	}

	public static void applyConfig(DictionaryKeyValue config) {
		
	}

	public static void reloadAds() throws Exception{}

	public static void cancelTimeout(){}

	public static void checkAdTimeout(){
		// TimeoutThread calls this first and then checks whether the ad was shown.
		waitForTimeout();
	}

	public static void setListener(AdManagerEvents l){
		listener = l;
	}
	
	public static void initAdNetworks(Context con){}
	
	public static void preloadAds(){
		// Every configured interstitial name is queued, plus video1 only when a video waterfall is
		// set; names already loaded or downloading are skipped inside DownloadThread.
		for (Object adName : interstitialConfigs.keys())
			downloadExecutor.execute(new DownloadTask((String) adName));
		if (videoProperties != null)
			downloadExecutor.execute(new DownloadTask("video1"));
	}

	public static void clearAds(){}
	
	public static void releaseAllAds(){}

	public static void resetAdState(){}

	/**
	 * Reports through onAdClosed, so the listener sees onAdHidden rather than a separate failure
	 * callback.
	 */
	public static void notifyShowFailed(){
		onAdClosed();
	}


	/**
	 * While the name is still downloading, ShowThread waits for it and calls this again.
	 */
	public static void showAd(String adName){
		if (isAdDownloading(adName)) {
			ShowThread waiter = new ShowThread();
			waiter.adName = adName;
			waiter.start();
			return;
		}
		// Also reached for a name never downloaded, since isAdLoaded is false when there is no
		// entry.
		if (!adsEnabled || !isAdLoaded(adName)) {
			notifyShowFailed();
			return;
		}
		Ad ad = (Ad) adCache.get(adName);
		// Showing consumes the cache entry, so showing the same name again fails until it is
		// downloaded anew.
		adCache.remove(adName);
		adInProgress = true;
		lastShowTime = System.currentTimeMillis();
		// Example: video1 sets type video, while start1 or nativeAd1 set interstitialAd, since
		// only the video prefix is checked.
		setAdType(adName.startsWith("video") ? AdType.video : AdType.interstitialAd);
		shownAd = ad;
		shownAdName = adName;
		// The timeout thread starts before ad.showAd, so an ad that never reports being shown
		// still ends in onAdFailed after timeoutSeconds.
		new TimeoutThread(ad, adName).start();
		ad.showAd(adName);
	}
	
	public static void cancelAd(String adName){}

	/**
	 * Any String value, the empty marker included, counts as downloading; no entry makes both this
	 * and isAdLoaded false.
	 */
	public static boolean isAdDownloading(String adName){return adCache.get(adName) instanceof String;}

	public static boolean isAdLoaded(String adName){return adCache.get(adName) instanceof Ad;}

	public static void onAdEvent(final Ad ad, final String networkName,final String eventName){}

	public static void logAdEvent(final String networkName,final String eventName){}

	public static void startDownload(final String adName){
		// Starts a new thread on every call; a duplicate request for a name is dropped inside
		// DownloadThread.
		new DownloadThread(adName).start();
	}

	public static AdType setAdType(AdType adType){
		currentAdType = adType;
		return currentAdType;
	}

	public static boolean isVideoReady(){
		return false;
	}

	public static void pauseAds(){

	}
	
	public static void setAdsEnabled(boolean enable){
		adsEnabled = enable;
	}

	/**
	 * Creates the Ad class that pro.adServer names and loads pro.adId with it.
	 */
	public static Ad fetchAd(String adName,AdServerProperties pro,Wrapp waiter)
	{
		try {
			// pro.adServer must name an Ad subclass with a no-argument constructor. An unknown
			// class, a failed cast or a thrown load all give null, as does loadAd returning false.
			Ad ad = (Ad) Class.forName(pro.adServer).newInstance();
			ad.networkName = pro.adServer;
			if (!ad.loadAd(adName, pro.adId))
				return null;
			ad.loadTime = System.currentTimeMillis();
			return ad;
		} catch (Exception e) {
			Debug.logException("AdManager->fetchAd:" + adName, e);
			return null;
		}
	}

	public static void onAdFailed(){
		onAdClosed();
	}

	public static void onAdClosed(){
		// adInProgress is cleared before the hidden callback is posted to the UI thread.
		adInProgress = false;
		Utility.runOnUiThread(new HiddenNotifier());
	}

	public static void onAdCompleted(final Ad ad){}

	public static void onAdShown(){
		Utility.runOnUiThread(new ShownNotifier());
		// Uses shownAd and shownAdName set by the showAd that started this ad; the impression is
		// logged on showExecutor, off the UI thread.
		showExecutor.execute(new ImpressionLogger(shownAd.networkName, shownAdName, shownAd));
	}

	public static void onAdLoaded(String networkName){}

	public static void onAdExpired(String networkName) {}

	public static Ad fetchAdSimple(String adName, AdServerProperties pro) {return null;}

	public static Ad fetchAdWrapped(String adName, AdServerProperties pro, Wrapp w) {
		// Called from FetchThread, which sets Wrapp.done after it returns.
		return fetchAd(adName, pro, w);
	}
	public static Ad fetchCachedAd(String adName, AdServerProperties[] pros, boolean useCached) {
		// useCached selects the first pass; DownloadThread calls again with false when that returns
		// null.
		return loadFromWaterfall(adName, pros, useCached);
	}

	/**
	 * useCached takes the ad of an entry that arrived after its wait ended, else null. Otherwise
	 * each entry is tried in order, waiting up to timeoutSeconds on each; one still loading then
	 * is left in pendingAds.
	 */
	public static Ad loadFromWaterfall(String adName, AdServerProperties[] pros, boolean useCached) {
		// An interstitial name without a config array arrives here as null and fails at once.
		if (pros == null)
			return null;
		if (useCached) {
			Wrapp late = (Wrapp) pendingAds.get(adName);
			// Only a finished fetch is taken; one still running stays pending for a later call,
			// and a finished one may carry a null ad.
			if (late == null || !late.done)
				return null;
			pendingAds.remove(adName);
			return late.ad;
		}
		for (AdServerProperties pro : pros) {
			Wrapp waiter = new Wrapp();
			new FetchThread(waiter, adName, pro).start();
			// Each entry waits up to timeoutSeconds, polling every 100 ms; three entries that all
			// time out hold this thread for 180 s.
			long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
			while (!waiter.done && System.currentTimeMillis() < end)
				Utility.sleep(100);
			// A timed-out entry replaces any earlier pending one for the name, so only the last
			// late fetch can be picked up. A finished fetch with no ad moves on to the next entry.
			if (!waiter.done)
				pendingAds.put(adName, waiter);
			else if (waiter.ad != null)
				return waiter.ad;
		}
		return null;
	}

	public static void onAdClicked(String networkName){}

	public static void destroyAds() {
	}

	public static void refreshAds() {
	}

	/**
	 * Blocks the calling thread, for 60 seconds with the default.
	 */
	public static void waitForTimeout() {
		Utility.sleep(timeoutSeconds * 1000L);
	}

	public static void resumeAds() {
	}


	public static void releaseAds() {
	}

	public static void parseAdResponse(int type, String response, JSONObject primaryObject) throws JSONException {
	}

	public static final class DownloadThread extends Thread {
		public final String adName;

		public DownloadThread(String adName) {
			this.adName = adName;
		}

		@Override
		public void run() {
			// Downloads requested before initWithContext wait here, checking once a second.
			if (!AdManager.initialized) {
				Debug.log("Admanager:" + this.adName + ": (waiting for init to finish)");
			}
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
					if (!AdManager.isAdDownloading("video1") && !AdManager.isAdLoaded("video1") && !AdManager.isAdDownloading("video2") && !AdManager.isAdLoaded("video2")) {
						break;
					}
					Utility.sleep(1000);
				}
			}
			try {
				// The empty String marks this name as downloading; ShowThread waits on it. Checked and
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
					// The category comes from the name: prefix video, prefix nativeAd, bannerAd
					// anywhere, and otherwise its interstitial config. Each category tries the
					// late-ad pass and then the full waterfall.
					if (this.adName.startsWith("video")) {
						Debug.log("<<CachedCount>>=================Downloading via cache count waterfall(Video)===============");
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
						ad = AdManager.fetchCachedAd(this.adName, (AdServerProperties[]) AdManager.getInterstitialConfigs().get(this.adName), true);
						Debug.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Interstitial)===============");
						if (ad == null) {
							Debug.log("<<CachedCount>>=================Downloading without cache count waterfall(Interstitial)===============");
							ad = AdManager.fetchCachedAd(this.adName, (AdServerProperties[]) AdManager.getInterstitialConfigs().get(this.adName), false);
							Debug.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Interstitial)===============");
						}
					}
					// Replacing the marker with the Ad, or removing it on failure, is what ends
					// the wait in ShowThread.
					if (ad != null) {
						AdManager.getAdCache().put(this.adName, ad);
						if (AdManager.getListener() != null) {
							AdManager.getListener().onAdDownloaded(this.adName);
						}
					} else {
						AdManager.getAdCache().remove(this.adName);
						// onAdDownloadFailed fires only when both passes gave no ad.
						if (AdManager.getListener() != null) {
							AdManager.getListener().onAdDownloadFailed(this.adName);
						}
						Debug.log("Admanager:" + this.adName + ": (download failed!!!)");
					}
				} catch (Exception e) {
					// On an exception the marker is cleared so waiters in ShowThread stop and the
					// name can be downloaded again.
					if (AdManager.getAdCache().get(this.adName) != null) {
						AdManager.getAdCache().remove(this.adName);
					}
					Debug.logException("AdManager->downloadAd->thread:" + this.adName, e);
					Utility.reportException("AdManager->downloadAd->thread:" + this.adName, e);
				}
			} catch (Exception e) {
				// Cleans up the same way if the locked marker step throws.
				if (AdManager.getAdCache().get(this.adName) != null) {
					AdManager.getAdCache().remove(this.adName);
				}
				Debug.logException("AdManager->downloadAd:" + this.adName, e);
				Utility.reportException("AdManager->downloadAd" + this.adName, e);
			}
		}
	}

	public static final class ShowThread extends Thread {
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
				// A null entry means the download failed or was cleared, so nothing is shown and
				// no callback fires. Otherwise showAd runs again and now finds the Ad.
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

	public static final class DownloadTask implements Runnable {
		public final String adName;

		public DownloadTask(String adName) {
			this.adName = adName;
		}

		@Override
		public void run() {
			AdManager.startDownload(this.adName);
		}
	}

	public static final class ImpressionLogger implements Runnable {
		public final String networkName;
		public final String spot;
		public final Ad ad;

		public ImpressionLogger(String networkName, String spot, Ad ad) {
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

				// Checks run in order on the lowercased spot, so start1 logs the interstitial
				// event and a spot holding both video and end counts as rewarded. A spot matching
				// none of them logs only ri_ad_impression.
				String lowerSpot = spot.toLowerCase();

				if (lowerSpot.contains("video")) {
					AnalyticsManager.logEvent("ri_rewarded_impression", dKV, false);
				} else if (lowerSpot.contains("start") || lowerSpot.contains("middle") || lowerSpot.contains("end")) {
					AnalyticsManager.logEvent("ri_interstital_impression", dKV, false);
				} else if (lowerSpot.contains("native")) {
					AnalyticsManager.logEvent("ri_native_impression", dKV, false);
				} else if (lowerSpot.contains("banner")) {
					AnalyticsManager.logEvent("ri_banner_impression", dKV, false);
				}

				AnalyticsManager.logEvent("ri_ad_impression", dKV, false);

			} catch (Exception e) {
				Debug.log(networkName + "AdShow event failed");
			}
		}
	}

	public static final class TimeoutThread extends Thread {
		public final Ad ad;
		public final String adName;

		public TimeoutThread(Ad ad, String adName) {
			this.ad = ad;
			this.adName = adName;
		}

		@Override
		public void run() {
			try {
				AdManager.checkAdTimeout();
				// An ad that reports being shown within timeoutSeconds is left alone; otherwise it
				// gets onTimeout, and the listener sees onAdHidden through onAdFailed.
				if (this.ad == null || this.ad.isShown()) {
					return;
				}
				Debug.log(this.adName + ": AD FAILED TO SHOW (Time out) !!!!!");
				this.ad.onTimeout();
				AdManager.setAdType(AdManager.AdType.others);
				AdManager.onAdFailed();
			} catch (Exception e) {
				Debug.logException("AdManager->ad.isShown:" + this.adName, e);
				Utility.reportException("AdManager->ad.isShown:" + this.adName, e);
			}
		}
	}

	public static final class FetchThread extends Thread {
		public final Wrapp wrapp;
		public final String adName;
		public final AdServerProperties pro;

		public FetchThread(Wrapp wrapp, String adName, AdServerProperties pro) {
			this.wrapp = wrapp;
			this.adName = adName;
			this.pro = pro;
		}

		@Override
		public void run() {
			// done is set only after the ad is stored, so a waiter that sees done reads the final
			// ad, possibly null.
			this.wrapp.ad = AdManager.fetchAdWrapped(this.adName, this.pro, this.wrapp);
			this.wrapp.done = true;
		}
	}

	public static final class ShownNotifier implements Runnable {
		@Override
		public void run() {
			// Posted to the UI thread by onAdShown; with no listener it does nothing.
			if (AdManager.getListener() != null) {
				AdManager.getListener().onAdShown();
			}
		}
	}

	public static final class HiddenNotifier implements Runnable {
		@Override
		public void run() {
			// Posted to the UI thread by onAdClosed, which failure and timeout paths also reach.
			if (AdManager.getListener() != null) {
				AdManager.getListener().onAdHidden();
			}
		}
	}
}
