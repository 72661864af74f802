// Small working replacement for an outside helper library: builds real PendingIntents, adding
// FLAG_IMMUTABLE from Android 6 on (required from Android 12).
package com.spaghetti.fast.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class SdkHelper {
    public static int immutable(int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    public static PendingIntent getPendingActivity(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, immutable(flags));
    }

    public static PendingIntent getPendingBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, requestCode, intent, immutable(flags));
    }
}
