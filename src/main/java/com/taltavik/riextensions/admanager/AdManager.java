package com.taltavik.riextensions.admanager;

import android.content.Context;

import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.concurrent.ExecutorService;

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

	public static DictionaryKeyValue pendingAds;
	public static AdType currentAdType;
	public enum AdType{interstitialAd,video,others}

	public static void initWithContext(Context con){}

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

	public static void setAdState(AdStates state){}

	public static void applyConfig(DictionaryKeyValue config) {
		
	}

	public static void reloadAds() throws Exception{}

	public static void cancelTimeout(){}

	public static void checkAdTimeout(){
		// AdManager$5 calls this first and then checks whether the ad was shown.
		waitForTimeout();
	}

	public static void setListener(AdManagerEvents l){}
	
	public static void initAdNetworks(Context con){}
	
	public static void preloadAds(){}

	public static void clearAds(){}
	
	public static void releaseAllAds(){}

	public static void resetAdState(){}

	public static void notifyShowFailed(){}


	public static void showAd(String adName){}
	
	public static void cancelAd(String adName){}

	public static boolean isAdDownloading(String adName){return false;}

	public static boolean isAdLoaded(String adName){return false;}

	public static void onAdEvent(final Ad ad, final String networkName,final String eventName){}

	public static void logAdEvent(final String networkName,final String eventName){}

	public static void startDownload(final String adName){}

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

	public static Ad fetchAd(String adName,AdServerProperties pro,Wrapp waiter)
	{
		return null;
	}

	public static void onAdFailed(){}

	public static void onAdClosed(){}

	public static void onAdCompleted(final Ad ad){}

	public static void onAdShown(){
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

	public static Ad loadFromWaterfall(String adName, AdServerProperties[] pros, boolean useCached) {
		return null;
	}

	public static void onAdClicked(String networkName){}

	public static void destroyAds() {
	}

	public static void refreshAds() {
	}

	public static void waitForTimeout() {
	}

	public static void resumeAds() {
	}


	public static void releaseAds() {
	}

	public static void parseAdResponse(int type, String response, JSONObject primaryObject) throws JSONException {
	}


}
