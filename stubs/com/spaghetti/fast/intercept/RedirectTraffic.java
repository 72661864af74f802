// Small working replacement for an outside traffic-redirect library: it maps a connection's Uri to
// the one really used. No redirects are set up here, so each Uri is its own target.
package com.spaghetti.fast.intercept;

import android.net.Uri;

public class RedirectTraffic {
    public static Uri checkConnectionUri(Uri uri) {
        return uri;
    }
}
