// Stand-in for an ad network's native ad, an outside service that is not rebuilt here: it loads
// any non-empty ad id and lays out a plain "Ad" view over the game's activity.
package com.standin.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.NativeAd;

public class StandInNativeAd extends NativeAd {
    public TextView view;

    @Override
    public boolean loadAd(String adName, String adId) {
        adUnitId = adId;
        return adId != null && !adId.isEmpty();
    }

    /** Native ads are shown through showNativeAd. */
    @Override
    public void showAd(String adName) {
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void layoutNativeAd(float x, float y, float w, float h) {
        Activity activity = (Activity) ExtensionManager.context;
        view = new TextView(activity);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        activity.addContentView(view, new ViewGroup.LayoutParams((int) w, (int) h));
        updatePosition(x, y);
    }

    @Override
    public void updatePosition(float x, float y) {
        view.setX(x);
        view.setY(y);
    }

    @Override
    public void destroyNativeView() {
        ((ViewGroup) view.getParent()).removeView(view);
        view = null;
    }
}
