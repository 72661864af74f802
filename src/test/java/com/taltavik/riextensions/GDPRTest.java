/*
 * Checks how age consent decides initialization and consent: the age window's button, a configured
 * consent_age below and above 13, and switching the window off. Preferences survive
 * TestSupport.reset, so a second start within a test shows what a stored age changes.
 */
package com.taltavik.riextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GDPRTest {
    @Before
    public void setUp() {
        // The library keeps its state in static fields, so each test starts with
        // TestSupport.reset.
        TestSupport.reset();
    }

    private static DictionaryKeyValue config(String key, String value) {
        DictionaryKeyValue config = new DictionaryKeyValue();
        config.put(key, value);
        return config;
    }

    @Test
    public void theAgeWindowTakesAnEnteredAgeAndItIsReusedLater() {
        TestSupport.start(config("RequestAgeConsent", "true"));
        // show builds the window on the main looper, so the test awaits the dialog.
        TestSupport.await(() -> AgeConsentPolicy.getInstance().dialog != null);
        AgeConsentPolicy window = AgeConsentPolicy.getInstance();
        ViewGroup layout = (ViewGroup) window.ageField.getParent();
        // Child 1 is the OK button, added after the field; with the field empty the click is
        // ignored.
        layout.getChildAt(1).performClick();
        assertTrue(window.dialog.isShowing());
        window.ageField.setText("30");
        layout.getChildAt(1).performClick();
        assertFalse(window.dialog.isShowing());
        assertEquals("30", Utility.getPreference("userAge", null));
        TestSupport.await(ExtensionManager::isInitialized);
        assertTrue(ExtensionManager.userConsent);

        // After the reset the stored age is found, so the second start initializes inside onCreate
        // and shows no window.
        TestSupport.reset();
        TestSupport.start(config("RequestAgeConsent", "true"));
        assertTrue(ExtensionManager.isInitialized());
        assertTrue(ExtensionManager.ageConsentGranted);
        assertNull(AgeConsentPolicy.getInstance().dialog);
    }

    @Test
    public void consentAgeIsAppliedAndStoredAndUnderThirteenDeniesConsent() {
        TestSupport.start(config("consent_age", "10"));
        assertTrue(ExtensionManager.isInitialized());
        // Under 13 the library still initializes at once, but ads, analytics and overall consent
        // stay off.
        assertFalse(ExtensionManager.userConsent || AdManager.adsEnabled || AnalyticsManager.userConsent);
        assertEquals("10", Utility.getPreference("userAge", null));
        assertEquals("false", Utility.getPreference("userAgeConsent", null));
        // Without consent this event never reaches the log.
        AnalyticsManager.logEvent("ri_level_end", new DictionaryKeyValue(), false);
        assertTrue(TestSupport.logged("AnalyticsManager event ri_level_end").isEmpty());

        TestSupport.reset();
        TestSupport.start(config("consent_age", "21"));
        assertEquals("21", Utility.getPreference("userAge", null));
        // At 21 consent is granted; the test awaits initialization instead of expecting it inside
        // onCreate.
        TestSupport.await(ExtensionManager::isInitialized);
        assertTrue(ExtensionManager.userConsent && AdManager.adsEnabled);
    }

    @Test
    public void requestAgeConsentFalseGrantsAgeConsentWithoutTheWindow() {
        // With false the window is skipped and age consent is granted directly.
        TestSupport.start(config("RequestAgeConsent", "false"));
        TestSupport.await(ExtensionManager::isInitialized);
        assertTrue(ExtensionManager.ageConsentGranted && ExtensionManager.userConsent);
        assertNull(AgeConsentPolicy.getInstance().dialog);
    }
}
