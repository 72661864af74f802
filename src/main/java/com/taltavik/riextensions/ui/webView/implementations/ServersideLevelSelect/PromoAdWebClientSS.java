package com.taltavik.riextensions.ui.webView.implementations.ServersideLevelSelect;

import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.utilities.Utility;
import com.spaghetti.fast.intercept.RedirectTraffic;

public class PromoAdWebClientSS extends WebViewClient {
    public PromoAdViewSS adView;

    @Override
    public void onPageFinished(WebView view, String url) {
        if(adView.clientEventListener!=null){
            adView.clientEventListener.onPageLoaded(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (view != null) {
            try {
               // Only the failing url reaches the listener; errorCode and description are dropped.
               if(adView.clientEventListener!=null)
                adView.clientEventListener.onPageError(failingUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        // An exception in this check falls through to return false, so the web view then loads the
        // url itself.
        try {
            // store links are opened outside the web view
            if (url.contains("market://") || url.contains("amzn://")) {
                Utility.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.openUrl(url);
                    }
                });
                // Returning true stops the web view from loading the store link as well.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (view != null) {
            try {
               // The failing url is taken from the request and passed through
               // RedirectTraffic.checkConnectionUri before it is reported; any exception there is
               // only printed.
               if(adView.clientEventListener!=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                adView.clientEventListener.onPageError(RedirectTraffic.checkConnectionUri(request.getUrl()).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
