/*
 * A plain value pair. An array of them, tried in order, forms the waterfall for one ad name.
 */
package com.taltavik.riextensions.admanager;

/**
 * One waterfall entry: the Ad class of the network to ask, and the ad id to load from it.
 */
public class AdServerProperties {
	public String adServer;
	public String adId;

	public AdServerProperties(String adServer, String adId) {
		this.adServer = adServer;
		this.adId = adId;
	}
}
