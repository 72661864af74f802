/*
 * Only logs the dismissed notification's ID, or 0 when the extra is missing; nothing is stored or
 * cancelled here.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Takes the dismissal of a notification that AlarmReceiver posted, by its "ID".
 */
public class DeleteBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.log("Notification dismissed, ID = " + intent.getIntExtra("ID", 0));
    }
}
