/*
 * Static helpers, most of which go through ExtensionManager.context and so need onCreate to have
 * run. Two SharedPreferences files are used: preferences() opens riextensions_preferences on every
 * call, while storage holds riextensions_storage once initialiseStorage has run. Server requests
 * are built by getDeviceParameters, encoded by toQueryString and sent by sendHttpRequest, which
 * reads the body with readAll. Network, thread, device and analytics helpers sit alongside.
 */
package com.taltavik.riextensions.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Scanner;

/**
 * Static helpers on top of ExtensionManager.context: preferences, Storage's store, network,
 * threads and device facts.
 */
public class Utility {
    /**
     * Null until initialiseStorage runs; saveString, loadString and removeString use it directly.
     */
    public static SharedPreferences storage;

    public static SharedPreferences preferences() {
        return ExtensionManager.context.getSharedPreferences("riextensions_preferences", Context.MODE_PRIVATE);
    }

    public static void savePreference(String key, String value) {
        // apply writes to disk in the background, but getPreference sees the new value in memory
        // at once.
        preferences().edit().putString(key, value).apply();
    }

    public static String getPreference(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void initialiseStorage() {
        storage = ExtensionManager.context.getSharedPreferences("riextensions_storage", Context.MODE_PRIVATE);
    }

    public static void saveString(String key, String value) {
        storage.edit().putString(key, value).apply();
    }

    public static String loadString(String key, String defaultValue) {
        return storage.getString(key, defaultValue);
    }

    public static void removeString(String key) {
        storage.edit().remove(key).apply();
    }

    /**
     * The country of the device's locale, e.g. "US"; empty when the locale names none.
     */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static void runOnUiThread(Runnable runnable) {
        // Always posts, even when called on the main thread, so the runnable runs later rather
        // than inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static NetworkInfo activeNetwork() {
        // getActiveNetworkInfo returns null when there is no active network, and both checks below
        // handle that case.
        return ((ConnectivityManager) ExtensionManager.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isInternetConnected() {
        NetworkInfo network = activeNetwork();
        return network != null && network.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo network = activeNetwork();
        // Counts only Wi-Fi, so an active mobile connection gives false.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static float roundOff(float value, int digits) {
        // With value 3.14159 and digits 2, the scale is 100, 314.159 rounds to 314, and the result
        // is 3.14. A negative digits rounds to tens and beyond.
        float scale = (float) Math.pow(10, digits);
        return Math.round(value * scale) / scale;
    }

    public static void sleep(long ms) {
        try {
            // An interrupt ends the sleep early; the exception is printed and the caller carries
            // on.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each pair as "&key=value", both URL-encoded.
     */
    public static String toQueryString(DictionaryKeyValue params) {
        // Every pair starts with "&", so a non-empty map gives text beginning with "&" and an
        // empty map gives "". Payload "ref_id=42" becomes "&payload=ref_id%3D42". A null value is
        // sent as "null", and pairs follow the map's order, not insertion order.
        StringBuilder query = new StringBuilder();
        try {
            for (Object key : params.keys())
                query.append('&').append(URLEncoder.encode("" + key, "UTF-8")).append('=').append(URLEncoder.encode("" + params.get(key), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return query.toString();
    }

    /**
     * The device and app facts sent with server requests; the Android id only when asked for.
     */
    public static DictionaryKeyValue getDeviceParameters(boolean includeDeviceId) {
        Context context = ExtensionManager.context;
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("packageName", context.getPackageName());
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        // This is still null before any country is stored, and toQueryString then sends it as
        // "null".
        params.put("country", ExtensionManager.country);
        params.put("launchCount", ExtensionManager.launchCount);
        if (includeDeviceId)
            params.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        return params;
    }

    /**
     * POST sends params as the form body; other methods append them to the url. Returns the
     * response body, or null on any failure.
     */
    public static String sendHttpRequest(String url, String params, String method) {
        try {
            // Only non-POST methods get the params appended to the url; they are appended as
            // given, with no separator added.
            HttpURLConnection connection = (HttpURLConnection) new URL(method.equals("POST") ? url : url + params).openConnection();
            connection.setRequestMethod(method);
            // Connecting and reading each give up after 15 s, and a timeout then returns null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.getOutputStream().write(params.getBytes("UTF-8"));
            }
            // An error status makes getInputStream throw, so such a response also comes back as
            // null.
            return readAll(connection.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readAll(InputStream in) {
        // The \A delimiter matches only the start of the input, so the single token is the whole
        // stream; an empty stream gives "".
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * Reports a caught exception as the analytics event ri_exception.
     */
    public static void reportException(String where, Exception e) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("where", where);
        params.put("exception", "" + e);
        // Goes through logEvent, so the report is dropped unless analytics consent has been given.
        AnalyticsManager.logEvent("ri_exception", params, false);
    }

    public static void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed to start an activity from a context that is not an Activity, such as the
            // application context StartTest assigns.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ExtensionManager.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap downloadBitmap(String url) {
        // try-with-resources closes the stream. decodeStream returns null for data it cannot
        // decode, and any exception also gives null.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The time of the first call, in epoch ms as a string; stored so later launches get the same.
     */
    public static String getReferenceTime() {
        // Saved only when absent, so the first call fixes the value and every later launch reads
        // the same one back.
        if (getPreference("referenceTime", null) == null)
            savePreference("referenceTime", "" + System.currentTimeMillis());
        return getPreference("referenceTime", null);
    }
}
