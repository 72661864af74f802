/*
 * Measures how long the extension modules take to initialize and logs one analytics event
 * summarizing it. startInitTracking must run first: it resets the shared lists, map and flag,
 * fills pendingModules with sixteen module names and starts a watchdog thread. Each module then
 * calls onModuleInitialized or onModuleFailed. That call removes the module from pending, records
 * its elapsed seconds and sends the report once pending is empty. If modules are still pending
 * when the timeout elapses, the watchdog sends the report with them listed.
 */
package com.taltavik.riextensions;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class InitTracker {


    /**
     * Names of modules that have not reported yet; a failure also counts as reporting.
     */
    public static ArrayList<String> pendingModules;
    /**
     * Modules that failed, in the order they reported.
     */
    public static ArrayList<String> failedModules;

    public static ArrayList getPendingModules() {
        return pendingModules;
    }


    public static long trackingStartTime;
    // Set once the report is sent, so that a module reporting after the timeout sends no second one.
    public static boolean initReported;
    /**
     * Module name to seconds since startInitTracking, as text; a module reporting twice keeps its
     * later time.
     */
    public static HashMap<String, String> moduleInitTimes;

    public static void reportInit() {
        sendInitReport();
    }

    // reports once no module is left pending
    public static void reportIfPending() {
        if (pendingModules.size() == 0 && !initReported)
            sendInitReport();

    }

    public static void logInitStep(String message) {
        System.out.println("INIT TRACKER: " + message + " size " + pendingModules.size());
    }

    public static void sendInitReport() {
        try {
            initReported = true;
            long currentTime = System.currentTimeMillis();

            DictionaryKeyValue dictParams = new DictionaryKeyValue();
            dictParams.put("isInternetConnected", Utility.isInternetConnected());
            // Example: 12345 ms elapsed gives 12.345 seconds, which is then passed to roundOff
            // with one place.
            dictParams.put("timeInSec", Utility.roundOff((currentTime - trackingStartTime) / 1000.0F, 1));
            if (Utility.isInternetConnected())
                dictParams.put("isWiFi", Utility.isWifiConnected());

            if (failedModules.size() > 0) {
                String parameter = "";
                // Example: IAP then GPGS failing gives "IAP_GPGS_"; the key is left out when
                // nothing failed.
                for (int i = 0; i < failedModules.size(); i++)
                    parameter += failedModules.get(i) + "_";

                dictParams.put("errorModules", parameter);
            }

            // NA when nothing is pending, else the names, e.g. one pending Promo gives "Promo_".
            String pendingModulesParameter = "NA";
            if (pendingModules.size() > 0) {
                pendingModulesParameter = "";
                for (int i = 0; i < pendingModules.size(); i++)
                    pendingModulesParameter += pendingModules.get(i) + "_";
            }

            String initParameter = "";
            // HashMap order, so entries such as "IAP:2.1_" appear in no fixed sequence.
            for (String moduleName : moduleInitTimes.keySet()) {
                String timeTaken = moduleInitTimes.get(moduleName);
                initParameter += moduleName + ":" + timeTaken + "_";
            }

            dictParams.put("modulesInitTime", initParameter);
            dictParams.put("modulesToInitPending", pendingModulesParameter);
            
            AnalyticsManager.logEvent("ri_extInitialized", dictParams, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startInitTracking() {
        moduleInitTimes = new HashMap<>();
        trackingStartTime = System.currentTimeMillis();
        initReported = false;
        failedModules = new ArrayList<>();
        pendingModules = new ArrayList<>();
        pendingModules.add("AppsFlyer");
        pendingModules.add("FirebaseRC");
        pendingModules.add("IAP");
        pendingModules.add("GPGS");
        pendingModules.add("AdManager");
        pendingModules.add("RiRC");
        pendingModules.add("FlurryRC");
        pendingModules.add("PlayFabRC");
        pendingModules.add("PlayFabManager");
        pendingModules.add("Recorder");
        pendingModules.add("FirebaseInit");
        pendingModules.add("Promo");
        pendingModules.add("RiFeedBack");
        pendingModules.add("Analytics");
        pendingModules.add("FBManager");
        pendingModules.add("DynamicIap");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // wait until every module reported or the init timeout elapsed
                    while (System.currentTimeMillis() - trackingStartTime < AppInitializeConfig.initTimeout && getPendingModules().size() != 0)
                        Thread.sleep(5000);

                    // When every module reported in time, reportIfPending has already sent the
                    // report, so nothing is sent here.
                    if (getPendingModules().size() > 0)
                        reportInit();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }


    public static void onModuleFailed(String moduleName) {
        try {
            // Only failedModules is created on demand; pendingModules and moduleInitTimes must
            // already exist from startInitTracking.
            if (failedModules == null)
                failedModules = new ArrayList<>();
            
            logInitStep("onModuleFailedToInit  " + moduleName);
            // Removing a name that is not pending changes nothing, but its time is still recorded.
            pendingModules.remove(moduleName);
            failedModules.add(moduleName);
            float timeTaken = Utility.roundOff((System.currentTimeMillis() - trackingStartTime) / 1000.0F, 1);
            moduleInitTimes.put(moduleName, "" + timeTaken);
            reportIfPending();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onModuleInitialized(String moduleName) {
        try {
            logInitStep("onModuleInitSuccessful  " + moduleName);
            pendingModules.remove(moduleName);
            float timeTaken = Utility.roundOff((System.currentTimeMillis() - trackingStartTime) / 1000.0F, 1);
            moduleInitTimes.put(moduleName, "" + timeTaken);
            reportIfPending();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
