/*
 * Base for native ads: showing and hiding set AdManager's shared ad state before handing layout
 * and view teardown to the subclass, and isShown always returns false.
 */
package com.taltavik.riextensions.admanager;

public abstract class NativeAd extends Ad {

	public String adUnitId;

	@Override
	public boolean isShown() {
		return false;
	}

	public void showNativeAd(float x, float y, float w, float h) {
		// The slot written depends on AdManager.currentAdType, not on this ad.
		AdManager.setAdState(AdManager.AdStates.showing);
		layoutNativeAd(x, y, w, h);
	}

	public abstract void layoutNativeAd(float x, float y, float w, float h);

	public abstract void updatePosition(float x, float y);

	public void hideNativeAd() {
		AdManager.setAdState(AdManager.AdStates.notshowing);
		destroyNativeView();
	}

	public abstract void destroyNativeView();
	public void deallocate() {
	}

}
