package com.taltavik.riextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void firstLaunchInitializesOnceTheCountryIsResolved() {
        TestSupport.start(new DictionaryKeyValue());
        TestSupport.await(ExtensionManager::isInitialized);
        assertEquals(1, ExtensionManager.launchCount);
        assertTrue(ExtensionManager.userConsent);
        assertEquals("US", ExtensionManager.country);
        assertEquals("true", Utility.getPreference("userConsent", "NA"));
    }
}
