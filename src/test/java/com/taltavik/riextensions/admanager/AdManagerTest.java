/*
 * Drives AdManager through download, show, timeout and close, with ad networks that each test
 * picks by naming the network class in AdServerProperties entries. setUp resets and starts the
 * library, waits for initialization and cuts AdManager's timeout to one second. It also records
 * every listener callback as a string, so tests can assert on the order of events and poll for one
 * with awaitEvent. Impressions are checked through the AnalyticsManager lines the library logs.
 */
package com.taltavik.riextensions.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.standin.ads.StandInAd;
import com.standin.ads.StandInNativeAd;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.TestSupport;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /** A network that answers after 1.5 s. */
    public static class SlowAd extends StandInAd {
        /**
         * Sleeps 1.5 s, which is past the one-second timeout from setUp but within the three
         * seconds that showWhileDownloadingWaitsThenShows sets, and then reports success.
         */
        @Override
        public boolean loadAd(String adName, String adId) {
            Utility.sleep(1500);
            return true;
        }
    }

    /** A network whose ad never reaches the screen. */
    public static class SilentAd extends StandInAd {
        /**
         * Leaves shown false, so isShown stays false and AdManager's own timeout has to end the
         * show.
         */
        @Override
        public void showAd(String adName) {
        }
    }

    /**
     * Synchronized because awaitEvent reads it while listener callbacks add to it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = TestSupport.start(new DictionaryKeyValue());
        TestSupport.await(ExtensionManager::isInitialized);
        AdManager.timeoutSeconds = 1;
        AdManager.setListener(new AdManagerEvents() {
            public void onAdDownloaded(String adName) { events.add("downloaded " + adName); }
            public void onAdDownloadFailed(String adName) { events.add("failed " + adName); }
            public void onAdShown() { events.add("shown"); }
            public void onAdHidden() { events.add("hidden"); }
        });
    }

    /**
     * Makes one entry per ad id, in the given order, all naming the same network class. For
     * example, waterfall(StandInAd.class, "", "start-id") gives first an entry that StandInAd
     * rejects for its empty id, then one it loads.
     */
    private static AdServerProperties[] waterfall(Class<?> network, String... adIds) {
        AdServerProperties[] entries = new AdServerProperties[adIds.length];
        for (int i = 0; i < adIds.length; i++)
            entries[i] = new AdServerProperties(network.getName(), adIds[i]);
        return entries;
    }

    private void awaitEvent(String event) {
        TestSupport.await(() -> events.contains(event));
    }

    @Test
    public void anAdIsDownloadedThroughItsWaterfallShownAndClosed() {
        AdManager.getInterstitialConfigs().put("start", waterfall(StandInAd.class, "", "start-id"));
        AdManager.startDownload("start");
        awaitEvent("downloaded start");
        // Taken from the cache before showAd, because after the show isAdLoaded("start") is false.
        StandInAd ad = (StandInAd) AdManager.getAdCache().get("start");
        AdManager.showAd("start");
        awaitEvent("shown");
        TestSupport.await(() -> TestSupport.logged("AnalyticsManager event ri_interstital_impression").stream()
                .anyMatch(e -> e.contains("spot=start") && e.contains("NetworkName=" + StandInAd.class.getName())));
        assertTrue(AdManager.adInProgress);
        assertFalse(AdManager.isAdLoaded("start"));
        ad.close();
        awaitEvent("hidden");
        assertFalse(AdManager.adInProgress);
        assertEquals("[downloaded start, shown, hidden]", events.toString());
    }

    @Test
    public void aNativeAdIsLaidOutOverTheGameAndRemoved() {
        AdManager.nativeProperties = waterfall(StandInNativeAd.class, "native-id");
        AdManager.startDownload("nativeAd1");
        awaitEvent("downloaded nativeAd1");
        StandInNativeAd ad = (StandInNativeAd) AdManager.getAdCache().get("nativeAd1");
        ad.showNativeAd(10, 20, 300, 100);
        // Kept here because hideNativeAd ends in destroyNativeView, which sets ad.view to null.
        View view = ad.view;
        // showNativeAd(10, 20, 300, 100) must put the view in the content frame at y 20 with a
        // width of 300 px, and mark the interstitial state as showing while it is up.
        assertEquals(activity.findViewById(android.R.id.content), view.getParent());
        assertEquals(20f, view.getY(), 0);
        assertEquals(300, view.getLayoutParams().width);
        assertEquals(AdManager.AdStates.showing, AdManager.interstitialState);
        ad.hideNativeAd();
        assertNull(view.getParent());
        assertEquals(AdManager.AdStates.notshowing, AdManager.interstitialState);
    }

    @Test
    public void aLateAdIsTakenOnTheCachedPassAndAFailedDownloadClearsItsMarker() {
        AdManager.getInterstitialConfigs().put("middle", waterfall(SlowAd.class, "slow-id"));
        AdManager.startDownload("middle");
        // With the one-second timeout, the 1.5 s load fails first and leaves no cache entry. After
        // the test waits out the load, a second startDownload for the same spot reports it
        // downloaded.
        awaitEvent("failed middle");
        assertFalse(AdManager.getAdCache().containsKey("middle"));
        Utility.sleep(1500);
        AdManager.startDownload("middle");
        awaitEvent("downloaded middle");

        // A spot with no waterfall fails its download, and showing it still ends with onAdHidden.
        AdManager.startDownload("unknown");
        awaitEvent("failed unknown");
        AdManager.showAd("unknown");
        awaitEvent("hidden");
    }

    @Test
    public void showWhileDownloadingWaitsThenShows() {
        AdManager.timeoutSeconds = 3;
        AdManager.getInterstitialConfigs().put("end", waterfall(SlowAd.class, "slow-id"));
        AdManager.startDownload("end");
        // showAd is called only once the download is under way, so the show has to wait for it.
        // With the three-second timeout the 1.5 s load finishes, and no failure comes between the
        // two events.
        TestSupport.await(() -> AdManager.isAdDownloading("end"));
        AdManager.showAd("end");
        awaitEvent("shown");
        assertEquals("[downloaded end, shown]", events.toString());
    }

    @Test
    public void anAdThatNeverShowsTimesOut() {
        AdManager.getInterstitialConfigs().put("start", waterfall(SilentAd.class, "silent-id"));
        AdManager.startDownload("start");
        awaitEvent("downloaded start");
        AdManager.showAd("start");
        awaitEvent("hidden");
        assertFalse(AdManager.adInProgress);
        // The timed-out show leaves the manager free and sets the ad type back to others.
        assertEquals(AdManager.AdType.others, AdManager.currentAdType);
    }

    @Test
    public void impressionEventsAreNamedBySpot() {
        // Pairs each spot with the impression event it must log: video_start is rewarded, levelEnd
        // is interstitial, nativeAd1 is native and bannerAd is banner. Every spot also logs
        // ri_ad_impression.
        String[][] spots = {{"video_start", "ri_rewarded_impression"}, {"levelEnd", "ri_interstital_impression"},
                {"nativeAd1", "ri_native_impression"}, {"bannerAd", "ri_banner_impression"}};
        for (String[] spot : spots) {
            new AdManager.ImpressionLogger("net", spot[0], new StandInAd()).run();
            for (String event : new String[]{spot[1], "ri_ad_impression"})
                assertTrue(spot[0], TestSupport.logged("AnalyticsManager event " + event).stream().anyMatch(e -> e.contains("spot=" + spot[0])));
        }
    }

    @Test
    public void onlyOneVideoIsDownloadedAtATime() {
        AdManager.videoProperties = waterfall(StandInAd.class, "video-id");
        AdManager.preloadAds();
        awaitEvent("downloaded video1");
        AdManager.startDownload("video2");
        // After 1.5 s, video2 is still not cached while video1 waits to be shown; showing video1
        // lets video2's download go ahead.
        Utility.sleep(1500);
        assertFalse(AdManager.getAdCache().containsKey("video2"));
        AdManager.showAd("video1");
        awaitEvent("downloaded video2");
    }
}
