/*
 * Turns a broadcast install referrer that carries utm_ parameters into a ri_campaign analytics
 * event; other referrers are ignored here.
 */
package com.taltavik.riextensions.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.net.URLDecoder;

/**
 * Hands the utm_ parameters of an install referrer to AnalyticsManager as ri_campaign.
 */
public class CampaignReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // Only referrers with a "utm_" piece are parsed, so "ref_id=42" is left alone.
        if (referrer == null || !referrer.contains("utm_"))
            return;
        DictionaryKeyValue params = new DictionaryKeyValue();
        try {
            // The whole referrer is decoded before it is split on "&". Each pair splits at its
            // first "=", so "a=b=c" gives key "a" and value "b=c"; a pair without "=" is skipped.
            for (String pair : URLDecoder.decode(referrer, "UTF-8").split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2)
                    params.put(keyValue[0], keyValue[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if decoding failed part way, using whatever pairs were read. The event is
        // still dropped without analytics consent.
        AnalyticsManager.logEvent("ri_campaign", params, false);
    }
}
