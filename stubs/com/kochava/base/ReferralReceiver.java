// Stand-in for the Kochava attribution SDK's install referrer receiver, an outside service that
// is not rebuilt here: it only logs the referrer it is handed.
package com.kochava.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ReferralReceiver", "attribution stand-in got referrer " + intent.getStringExtra("referrer"));
    }
}
