/*
 * Handles the install referrer broadcast. It passes the intent to two other referrer receivers,
 * each in its own try so one failure does not block the rest. For a referrer without utm_source,
 * it stores the referrer and, once the extensions are initialized, posts it with device parameters
 * to referralEndpoint on a background thread. The reply goes to InstallReferrer.listener.
 */
package com.taltavik.riextensions.InstallReferrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kochava.base.ReferralReceiver;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.CampaignReceiver;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

public class InstallReferrerReceiver extends BroadcastReceiver {
    /**
     * Holds the latest referrer; the thread reads this field rather than a captured copy, so a
     * second broadcast before the post changes what is sent.
     */
    public static String installReferrer = "";
    public static String referralEndpoint = "https://referral-service.example/InstallReferrer/GiveLinkFulfillment.php?";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            new ReferralReceiver().onReceive(context, intent);
        } catch (Exception e) {
        }
        try {
            new CampaignReceiver().onReceive(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A missing referrer, or one carrying utm_source, stops here after the other receivers
            // have run.
            if (intent.getStringExtra("referrer") == null || intent.getStringExtra("referrer").contains("utm_source")) {
                return;
            }
            System.out.println("RIInstallReferrerReceiver\tReferrer:\t" + intent.getStringExtra("referrer"));
            installReferrer = intent.getStringExtra("referrer");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Example: referrer "a=b" becomes "&payload=a%3Db", followed by the device
                    // query string.
                    String parameter = "&payload=" + Uri.encode(InstallReferrerReceiver.installReferrer);
                    // wait for the extensions to finish initializing
                    while (!ExtensionManager.isInitialized()) {
                        Utility.sleep(1000);
                    }
                    Storage.put("payload", InstallReferrerReceiver.installReferrer);
                    Storage.put("Referred", "true");
                    String requestBody = parameter + Utility.toQueryString(Utility.getDeviceParameters(false));
                    System.out.println("RIInstallReferrerReceiver\tparameter:\t" + requestBody);
                    String response = Utility.sendHttpRequest(InstallReferrerReceiver.referralEndpoint, requestBody, "POST");
                    System.out.println("RIInstallReferrerReceiver\tresponse:\t" + response);
                    // The listener is read only after the response arrives; when it is null the
                    // response is only printed.
                    InstallReferrerListener installReferrerListener = InstallReferrer.listener;
                    if (installReferrerListener != null) {
                        installReferrerListener.onReferrerReceived(InstallReferrerReceiver.installReferrer, response);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
