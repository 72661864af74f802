/*
 * Callbacks the game implements to follow ads; only the download callbacks name the ad.
 */
package com.taltavik.riextensions.admanager;

/**
 * The game's listener for ad downloads and shows.
 */
public interface AdManagerEvents {
	void onAdDownloaded(String adName);

	void onAdDownloadFailed(String adName);

	void onAdShown();

	void onAdHidden();
}
