package com.taltavik.riextensions.admanager;

import android.content.Context;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static holder for ad state and settings shared by the AdManager$ thread classes.
 */
public class AdManager {
	public enum AdStates{showing,notshowing;}
	public static boolean adsEnabled =true;
	public static boolean initialized;
	public static boolean adInProgress;
	public static AdManagerEvents listener;
	public static int loadingCount;
	public static ExecutorService downloadExecutor, showExecutor;
	/**
	 * In seconds; default 60.
	 */
	public static int timeoutSeconds = 60;
	public static long lastShowTime;
	/**
	 * Per ad name: a String while a download runs, the Ad once loaded; the key is removed on
	 * failure.
	 */
	public static DictionaryKeyValue adCache;
	public static AdServerProperties[] videoProperties, nativeProperties, bannerProperties;
	/**
	 * Maps each interstitial ad name to its AdServerProperties[] waterfall.
	 */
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
		// AdManager$5 calls this first and then checks whether the ad was shown.
		waitForTimeout();
	}

	public static void setListener(AdManagerEvents l){
		listener = l;
	}
	
	public static void initAdNetworks(Context con){}
	
	public static void preloadAds(){
		for (Object adName : interstitialConfigs.keys())
			downloadExecutor.execute(new AdManager$3((String) adName));
		if (videoProperties != null)
			downloadExecutor.execute(new AdManager$3("video1"));
	}

	public static void clearAds(){}
	
	public static void releaseAllAds(){}

	public static void resetAdState(){}

	public static void notifyShowFailed(){
		onAdClosed();
	}


	/**
	 * While the name is still downloading, AdManager$2 waits for it and calls this again.
	 */
	public static void showAd(String adName){
		if (isAdDownloading(adName)) {
			AdManager$2 waiter = new AdManager$2();
			waiter.adName = adName;
			waiter.start();
			return;
		}
		if (!adsEnabled || !isAdLoaded(adName)) {
			notifyShowFailed();
			return;
		}
		Ad ad = (Ad) adCache.get(adName);
		adCache.remove(adName);
		adInProgress = true;
		lastShowTime = System.currentTimeMillis();
		setAdType(adName.startsWith("video") ? AdType.video : AdType.interstitialAd);
		shownAd = ad;
		shownAdName = adName;
		new AdManager$5(ad, adName).start();
		ad.showAd(adName);
	}
	
	public static void cancelAd(String adName){}

	public static boolean isAdDownloading(String adName){return adCache.get(adName) instanceof String;}

	public static boolean isAdLoaded(String adName){return adCache.get(adName) instanceof Ad;}

	public static void onAdEvent(final Ad ad, final String networkName,final String eventName){}

	public static void logAdEvent(final String networkName,final String eventName){}

	public static void startDownload(final String adName){
		new AdManager$1(adName).start();
	}

	/**
	 * Returns the type just set, so the call can be used in an expression.
	 */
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
		adInProgress = false;
		Utility.runOnUiThread(new AdManager$8());
	}

	public static void onAdCompleted(final Ad ad){}

	public static void onAdShown(){
		Utility.runOnUiThread(new AdManager$7());
		showExecutor.execute(new AdManager$4(shownAd.networkName, shownAdName, shownAd));
	}

	public static void onAdLoaded(String networkName){}

	public static void onAdExpired(String networkName) {}

	public static Ad fetchAdSimple(String adName, AdServerProperties pro) {return null;}

	public static Ad fetchAdWrapped(String adName, AdServerProperties pro, Wrapp w) {
		// Called from AdManager$6, which sets Wrapp.done after it returns.
		return fetchAd(adName, pro, w);
	}
	public static Ad fetchCachedAd(String adName, AdServerProperties[] pros, boolean useCached) {
		// useCached selects the first pass; AdManager$1 calls again with false when that returns
		// null.
		return loadFromWaterfall(adName, pros, useCached);
	}

	/**
	 * useCached takes the ad of an entry that arrived after its wait ended, else null. Otherwise
	 * each entry is tried in order, waiting up to timeoutSeconds on each; one still loading then
	 * is left in pendingAds.
	 */
	public static Ad loadFromWaterfall(String adName, AdServerProperties[] pros, boolean useCached) {
		if (pros == null)
			return null;
		if (useCached) {
			Wrapp late = (Wrapp) pendingAds.get(adName);
			if (late == null || !late.done)
				return null;
			pendingAds.remove(adName);
			return late.ad;
		}
		for (AdServerProperties pro : pros) {
			Wrapp waiter = new Wrapp();
			new AdManager$6(waiter, adName, pro).start();
			long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
			while (!waiter.done && System.currentTimeMillis() < end)
				Utility.sleep(100);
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

	public static void waitForTimeout() {
		Utility.sleep(timeoutSeconds * 1000L);
	}

	public static void resumeAds() {
	}


	public static void releaseAds() {
	}

	public static void parseAdResponse(int type, String response, JSONObject primaryObject) throws JSONException {
	}


}
