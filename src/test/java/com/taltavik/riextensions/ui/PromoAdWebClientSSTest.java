/*
 * Checks the WebViewClient that PromoAdViewSS installs by calling its callbacks by hand, since
 * Robolectric's shadow WebView records loadUrl but loads no page. The page-finished and page-error
 * calls must reach clientEventListener with their URLs. Web links must stay in the view, and a
 * market: link must be handed to an outside activity instead.
 */
package com.taltavik.riextensions.ui.webView.implementations.ServersideLevelSelect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.TestSupport;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PromoAdWebClientSSTest {
    @Test
    public void pageEventsReachTheListenerAndStoreLinksOpenOutside() {
        TestSupport.reset();
        Activity activity = TestSupport.start(new DictionaryKeyValue());
        List<String> events = new ArrayList<>();
        PromoAdViewSS promo = new PromoAdViewSS(activity);
        promo.clientEventListener = new PromoAdViewSS.ClientEventListener() {
            public void onPageLoaded(String url) { events.add("loaded " + url); }
            public void onPageError(String url) { events.add("error " + url); }
        };
        promo.loadUrl("https://promo.example/levels");
        assertEquals("https://promo.example/levels", shadowOf(promo.webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(promo.webView).getWebViewClient();
        client.onPageFinished(promo.webView, "https://promo.example/levels");
        // The error is reported with the failing URL, not the one last loaded.
        client.onReceivedError(promo.webView, -2, "offline", "https://promo.example/next");
        assertEquals("[loaded https://promo.example/levels, error https://promo.example/next]", events.toString());

        // A false result leaves the https link to the WebView; a true result means the client took
        // the market: link itself.
        assertFalse(client.shouldOverrideUrlLoading(promo.webView, "https://promo.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(promo.webView, "market://details?id=com.game"));
        // Runs anything posted to the main thread before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.game", opened.getDataString());
        // Only the market: link started an activity.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
