/*
 * Checks the start sequence. A first launch initializes only after the country is resolved, and a
 * stored country lets a later launch initialize at once with its stored consent. The InitTracker
 * report arrives once, either after the timeout or when the last pending module reports.
 * Preferences and the launch count survive TestSupport.reset, which the tests use to play a second
 * launch.
 */
package com.taltavik.riextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void firstLaunchInitializesOnceTheCountryIsResolved() {
        TestSupport.start(new DictionaryKeyValue());
        // Without a stored country, onCreate does not initialize synchronously.
        assertFalse(ExtensionManager.isInitialized());
        TestSupport.await(ExtensionManager::isInitialized);
        assertEquals(1, ExtensionManager.launchCount);
        // Expects the country of the test's default locale.
        assertEquals("US", ExtensionManager.country);
        assertEquals("true", Utility.getPreference("userConsent", "NA"));
        assertTrue(AdManager.adsEnabled && PushMessageManager.userConsent && AnalyticsManager.userConsent);
    }

    @Test
    public void storedConsentOfAKnownCountryIsReusedAndAnUnknownCountryIsLookedUpAgain() {
        TestSupport.start(new DictionaryKeyValue());
        TestSupport.await(ExtensionManager::isInitialized);
        // Overwritten after the first start, so the second launch has to reuse the stored refusal.
        Utility.savePreference("userConsent", "false");
        TestSupport.reset();
        TestSupport.start(new DictionaryKeyValue());
        // The stored country lets the second start initialize inside onCreate.
        assertTrue(ExtensionManager.isInitialized());
        assertEquals(2, ExtensionManager.launchCount);
        assertFalse(ExtensionManager.userConsent);
        assertEquals("US", ExtensionManager.country);

        Locale locale = Locale.getDefault();
        try {
            // A locale with no country makes getCountryCode return "", so the country has to be
            // looked up again.
            Locale.setDefault(new Locale("en"));
            Utility.savePreference("unknownCountry", "NA");
            TestSupport.reset();
            TestSupport.start(new DictionaryKeyValue());
            assertFalse(ExtensionManager.isInitialized());
            TestSupport.await(ExtensionManager::isInitialized);
            assertTrue(ExtensionManager.userConsent);
            assertEquals("NA", Utility.getPreference("unknownCountry", null));
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assertion fails.
            Locale.setDefault(locale);
        }
    }

    private static List<String> reportsAfterTheTimeout() {
        // Keeps only the ri_extInitialized lines whose text contains "timeInSec=5.", so an earlier
        // or later report is not counted.
        return TestSupport.logged("AnalyticsManager event ri_extInitialized").stream().filter(r -> r.contains("timeInSec=5.")).collect(Collectors.toList());
    }

    @Test
    public void initReportIsLoggedOnceAfterTheTimeoutWithPendingModules() {
        // A 1 s timeout keeps the wait short.
        AppInitializeConfig.initTimeout = 1000;
        TestSupport.start(new DictionaryKeyValue());
        TestSupport.await(() -> reportsAfterTheTimeout().size() == 1);
        String report = reportsAfterTheTimeout().get(0);
        // modulesInitTime begins with "A" because initialize reports AdManager before Analytics.
        // Pending names are joined with "_", and no errorModules entry appears when nothing
        // failed.
        assertTrue(report, report.contains("modulesInitTime=A") && report.contains("Analytics:0"));
        assertTrue(report, report.contains("modulesToInitPending=AppsFlyer_FirebaseRC_IAP_GPGS_RiRC_"));
        assertFalse(report, report.contains("errorModules"));
    }

    @Test
    public void theLastModuleToReportSendsTheReportWithFailures() {
        AnalyticsManager.setUserConsent(true);
        // InitTracker's state is set by hand without onCreate, so only IAP and Promo are pending.
        ExtensionManager.context = org.robolectric.RuntimeEnvironment.getApplication();
        InitTracker.pendingModules = new ArrayList<>(Arrays.asList("IAP", "Promo"));
        InitTracker.failedModules = new ArrayList<>();
        InitTracker.moduleInitTimes = new HashMap<>();
        InitTracker.initReported = false;
        InitTracker.onModuleFailed("IAP");
        // A failure while Promo is still pending sends no report.
        assertTrue(TestSupport.logged("AnalyticsManager event ri_extInitialized").isEmpty());
        InitTracker.onModuleInitialized("Promo");
        String report = TestSupport.logged("AnalyticsManager event ri_extInitialized").get(0);
        // Promo was the last pending module, so its report lists IAP under errorModules and gives
        // "NA" as the pending list, followed by a comma or the closing brace.
        assertTrue(report, report.contains("errorModules=IAP_") && report.matches(".*modulesToInitPending=NA[,}].*"));
    }
}
