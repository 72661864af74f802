/*
 * Schedules notifications through the library's NotificationManager and fires each alarm by
 * sending its PendingIntent. What AlarmReceiver posts is then read through Robolectric's shadow of
 * the system notification manager. fire waits until the receiver logs a line starting with
 * ExtensionManager.isAppInForeground, then reads the notification by its id. The tests cover the
 * text style, the picture style when an image is given, the payload passed to the tap intent, the
 * dismissal broadcast, and posting nothing while the app is in the foreground.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.TestSupport;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private Context activity;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = TestSupport.start(new DictionaryKeyValue());
        // Named in full because this package's own NotificationManager hides the android.app class
        // of that name.
        notifications = shadowOf((android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Fires the one scheduled alarm and returns what it posted under id, or null. */
    private Notification fire(int id) throws Exception {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm removes the alarm it returns from the shadow's list, so each fire
        // takes the alarm set by the test's one schedule call.
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        TestSupport.await(() -> ShadowLog.getLogsForTag(Debug.TAG).stream().anyMatch(l -> l.msg.startsWith("ExtensionManager.isAppInForeground")));
        return notifications.getNotification(id);
    }

    private static Intent savedIntent(android.app.PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void firedAlarmPostsTheNotificationAndItsDismissalIsTaken() throws Exception {
        NotificationManager.schedule(7, 0, "Title", "Content");
        Notification notification = fire(7);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Content", notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(notification.getLargeIcon());
        assertEquals(com.taltavik.riextensions.R.drawable.notification_small_icon, notification.getSmallIcon().getResId());
        // The tap intent carries the notification's id under "ID".
        assertEquals(7, savedIntent(notification.contentIntent).getIntExtra("ID", -1));

        notification.deleteIntent.send();
        // The delete intent's broadcast is handled on the main looper, so the looper is idled
        // before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag(Debug.TAG).stream().anyMatch(l -> l.msg.equals("Notification dismissed, ID = 7")));
    }

    @Test
    public void anImageGivesThePictureStyleAndAPayloadIsPassedOn() throws Exception {
        // A file: URI for the library's own large icon, taken relative to the module directory the
        // tests run in, so the image loads with no network.
        String image = new File("src/main/res/drawable/notification_large_icon.png").toURI().toString();
        NotificationManager.scheduleWithImage(8, 0, "Title", "Content", image, 0, "{\"max_session\":2}");
        Notification notification = fire(8);
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("{\"max_session\":2}", savedIntent(notification.contentIntent).getStringExtra("payload_data"));
    }

    @Test
    public void anEmptyPayloadIsNotPassedOn() throws Exception {
        // The empty string counts as no payload.
        NotificationManager.scheduleWithImage(9, 0, "Title", "Content", null, 0, "");
        assertFalse(savedIntent(fire(9).contentIntent).hasExtra("payload_data"));
    }

    @Test
    public void nothingIsPostedWhileTheAppIsInTheForeground() throws Exception {
        ExtensionManager.isAppInForeground = true;
        NotificationManager.schedule(7, 0, "Title", "Content");
        // With the app in the foreground the receiver still runs and logs its line, but fire finds
        // nothing posted under id 7.
        assertNull(fire(7));
    }
}
