/*
 * Gives each Robolectric test the start of a fresh game process. reset() puts the library's static
 * fields back to their first values. start() builds a live activity, registers it as the package's
 * launcher and hands it to ExtensionManager.onCreate. logged() and await() let a test read the
 * library's log and wait on work done on the main looper or on other threads. Call reset() before
 * start(), since start() begins the library with whatever static state is left.
 */
package com.taltavik.riextensions;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * What a new process of the game has: the library's static state cleared, and a launcher activity
 * that starts the library.
 */
public class TestSupport {
    public static void reset() {
        // Static fields can keep their values from an earlier test in the same JVM, so each one is
        // set back by hand; without this, a later start could find the library already
        // initialized.
        ExtensionManager.initialized = false;
        ExtensionManager.isAppInForeground = false;
        ExtensionManager.userConsent = false;
        ExtensionManager.country = null;
        AgeConsentPolicy.instance = null;
        AnalyticsManager.userConsent = false;
        AppInitializeConfig.initTimeout = 0;
    }

    public static Activity start(DictionaryKeyValue config) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName launcher = new ComponentName(activity, Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Makes this activity resolve for ACTION_MAIN with CATEGORY_LAUNCHER in the shadow package
        // manager; the activity is added first so that the filter has a known activity to attach
        // to.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        ExtensionManager.onCreate(activity, config);
        return activity;
    }

    /** The library's log lines that start with prefix. */
    public static List<String> logged(String prefix) {
        return ShadowLog.getLogsForTag(Debug.TAG).stream().map(l -> l.msg).filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any looper work, so one that already holds returns at
        // once. Each miss idles the main looper and then sleeps 20 ms so other threads can run.
        // The test fails with "timed out" once ten seconds have passed.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
