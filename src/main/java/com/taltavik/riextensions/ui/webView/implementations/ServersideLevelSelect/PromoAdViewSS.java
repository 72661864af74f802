/*
 * Wraps one WebView for promo pages. The constructor wires a PromoAdWebClientSS back to this
 * object so the client can reach clientEventListener. That listener is null until the game sets
 * it, which can happen after construction.
 */
package com.taltavik.riextensions.ui.webView.implementations.ServersideLevelSelect;

import android.content.Context;
import android.webkit.WebView;

/**
 * The promo web view: a WebView driven by a PromoAdWebClientSS that reports to
 * clientEventListener. The game adds webView to its layout.
 */
public class PromoAdViewSS {
    public interface ClientEventListener {
        void onPageLoaded(String url);

        void onPageError(String url);
    }

    public ClientEventListener clientEventListener;
    public WebView webView;

    public PromoAdViewSS(Context context) {
        // Android expects a WebView to be created and driven on the main thread, so construct this
        // object and call loadUrl there.
        webView = new WebView(context);
        PromoAdWebClientSS client = new PromoAdWebClientSS();
        client.adView = this;
        webView.setWebViewClient(client);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
