/*
 * Walks through the library as a game would, one feature after another on the same started
 * activity. It starts with consent age 21, sends a referral broadcast answered by a
 * ReferralServer, shows and closes an ad from a two-entry waterfall, stores a Storage value, and
 * fires a scheduled notification through Robolectric's alarm shadow. Each step waits with
 * TestSupport.await and prints what it saw.
 */
package com.taltavik.riextensions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.standin.ads.StandInAd;
import com.standin.referral.ReferralServer;
import com.taltavik.riextensions.InstallReferrer.InstallReferrer;
import com.taltavik.riextensions.InstallReferrer.InstallReferrerReceiver;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.admanager.AdServerProperties;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;

import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.scheduledNotifications.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game's part, run under Robolectric: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        TestSupport.reset();
        // A 1 s init timeout lets the ri_extInitialized report that is awaited at the end arrive
        // during the run.
        AppInitializeConfig.initTimeout = 1000;
        DictionaryKeyValue config = new DictionaryKeyValue();
        // 21 is at least 13, so consent is granted, as GDPRTest also checks.
        config.put("consent_age", "21");
        Activity activity = TestSupport.start(config);
        TestSupport.await(ExtensionManager::isInitialized);
        System.out.println("Example: initialized, launch " + ExtensionManager.launchCount + ", country " + ExtensionManager.country
                + ", age consent " + ExtensionManager.ageConsentGranted + ", consent " + ExtensionManager.userConsent);

        ReferralServer server = new ReferralServer();
        InstallReferrerReceiver.referralEndpoint = server.endpoint();
        // A one-slot array, because the lambda can only capture effectively final locals.
        String[] answer = new String[1];
        InstallReferrer.listener = (referrer, response) -> answer[0] = response;
        // setPackage limits the broadcast to this app's receivers.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName()).putExtra("referrer", "ref_id=42"));
        TestSupport.await(() -> answer[0] != null);
        server.stop();
        System.out.println("Example: referral server answered " + answer[0]);

        // Synchronized because the ad callbacks and the await loop may touch the list from
        // different threads.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        AdManager.setListener(new AdManagerEvents() {
            public void onAdDownloaded(String adName) { events.add("downloaded " + adName); }
            public void onAdDownloadFailed(String adName) { events.add("download failed " + adName); }
            public void onAdShown() { events.add("shown"); }
            public void onAdHidden() { events.add("hidden"); }
        });
        String network = StandInAd.class.getName();
        // The first entry's empty id fails to load, so the waterfall falls through to "start-id";
        // both entries use the same network class.
        AdManager.getInterstitialConfigs().put("start", new AdServerProperties[]{new AdServerProperties(network, ""), new AdServerProperties(network, "start-id")});
        AdManager.startDownload("start");
        TestSupport.await(() -> AdManager.isAdLoaded("start"));
        // Taken from the cache so the test holds the object and can close it after showing.
        StandInAd ad = (StandInAd) AdManager.getAdCache().get("start");
        AdManager.showAd("start");
        // Closing it plays the user's close, which leads to the "hidden" event awaited below.
        ad.close();
        TestSupport.await(() -> events.contains("hidden") && !TestSupport.logged("AnalyticsManager event ri_ad_impression").isEmpty());
        System.out.println("Example: waterfall of ad ids \"\" (fails) and \"start-id\"; ad listener events " + events);
        System.out.println("Example: log: " + TestSupport.logged("AnalyticsManager event ri_ad_impression").get(0));

        Storage.put("coins", "120");
        System.out.println("Example: Storage coins = " + Storage.get("coins", "0"));

        NotificationManager.scheduleFromJson("{\"0\":{\"title\":\"Your gift is ready\",\"message\":[\"Come back for 50 coins\"],\"output_ids\":[50]}}");
        System.out.println("Example: scheduled notification ids below " + Storage.get("custom_notif_ids", "1000"));
        ExtensionManager.isAppInForeground = false; // the game's onPause
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Sends the next alarm's PendingIntent directly instead of waiting for its time.
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        android.app.NotificationManager system = (android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is awaited by id 1000 rather than read at once.
        TestSupport.await(() -> shadowOf(system).getNotification(1000) != null);
        Notification posted = shadowOf(system).getNotification(1000);
        // payload_data is read from the content intent that tapping the notification would send.
        System.out.println("Example: posted notification 1000: " + posted.extras.getString(Notification.EXTRA_TITLE) + " / "
                + posted.extras.getString(Notification.EXTRA_BIG_TEXT) + ", payload " + shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("payload_data"));

        TestSupport.await(() -> !TestSupport.logged("AnalyticsManager event ri_extInitialized").isEmpty());
        System.out.println("Example: log: " + TestSupport.logged("AnalyticsManager event ri_extInitialized").get(0));
    }
}
