/*
 * The base class each ad network extends. AdManager loads, shows, times out and frees ads only
 * through these abstract methods. The cache age comes from loadTime.
 */
package com.taltavik.riextensions.admanager;

/**
 * One ad of an ad network. AdManager.fetchAd creates it by its class name and loads it; the
 * network then reports the show to AdManager.onAdShown and onAdClosed.
 */
public abstract class Ad {
	public String networkName;
	public long loadTime;

	/**
	 * Blocks until the network answers; true when the ad for adId is loaded.
	 */
	public abstract boolean loadAd(String adName, String adId);

	public abstract void showAd(String adName);

	public abstract boolean isShown();

	public abstract void onTimeout();

	public abstract void deallocate();

	/**
	 * Converts the milliseconds since loadTime to seconds. loadTime is in epoch ms, so a load 2500
	 * ms ago gives 2.5.
	 */
	public float getCacheTimeInSec() {
		return (System.currentTimeMillis() - loadTime) / 1000.0F;
	}
}
