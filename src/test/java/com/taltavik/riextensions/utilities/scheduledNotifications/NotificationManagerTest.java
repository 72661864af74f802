/*
 * Checks the alarms that NotificationManager sets in Robolectric's shadow AlarmManager. It covers
 * the delay and the AlarmReceiver intent with its extras, cancelling by id, and the batch from
 * scheduleFromJson with its ids, delays and payload. It also covers type 1, which counts from the
 * stored reference time. scheduledIds reads the "ID" extra of each pending alarm, or -1 where it
 * is missing, to show which alarms survive a cancel.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.TestSupport;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        TestSupport.reset();
        Context activity = TestSupport.start(new DictionaryKeyValue());
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private List<Integer> scheduledIds() {
        List<Integer> ids = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            ids.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("ID", -1));
        return ids;
    }

    @Test
    public void scheduleSetsAnAlarmForAlarmReceiverAfterTheDelay() {
        long before = System.currentTimeMillis();
        NotificationManager.schedule(7, 60000, "Title", "Content");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger time comes from the clock inside schedule, so it must lie between 60000 ms
        // after the time read before the call and 60000 ms after the time read after it.
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("Title", intent.getStringExtra("title"));
        assertEquals("Content", intent.getStringExtra("content"));
    }

    @Test
    public void cancelFindsWhatScheduleStoredAndCancelAllTakesTheJsonIds() {
        NotificationManager.schedule(7, 60000, "Title", "Content");
        NotificationManager.schedule(8, 60000, "Other", "Content");
        NotificationManager.cancel(7);
        // Cancelling an id that was never scheduled leaves the other alarms in place.
        NotificationManager.cancel(9);
        assertEquals(java.util.Arrays.asList(8), scheduledIds());

        NotificationManager.scheduleFromJson("{\"1\":{\"title\":\"A\",\"message\":[\"a\"]},\"2\":{\"title\":\"B\",\"message\":[\"b\"]}}");
        assertEquals(3, scheduledIds().size());
        // cancelAll removes only the two alarms from the JSON, leaving id 8, which schedule set.
        NotificationManager.cancelAll();
        assertEquals(java.util.Arrays.asList(8), scheduledIds());
    }

    @Test
    public void scheduleFromJsonGivesIdsFromThousandWithDelaysAndPayload() throws Exception {
        long before = System.currentTimeMillis();
        // The key is the delay in hours: 1.5 × 3,600,000 = 5,400,000 ms.
        NotificationManager.scheduleFromJson("{\"1.5\":{\"title\":\"Gift\",\"message\":[\"Come back\"],"
                + "\"output_ids\":[3,4],\"max_session\":2,\"image_url\":\"http://localhost/i.png\"}}");
        // The one JSON entry gets id 1000, while "1001" is what Storage holds under
        // custom_notif_ids afterwards.
        assertEquals("1001", Storage.get("custom_notif_ids", null));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= before + 5400000 && alarm.triggerAtTime <= System.currentTimeMillis() + 5400000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(1000, intent.getIntExtra("ID", -1));
        assertEquals("Come back", intent.getStringExtra("content"));
        assertEquals("http://localhost/i.png", intent.getStringExtra("image_url"));
        // output_ids is passed on as rewards, next to max_session, in the payload JSON.
        assertEquals("{\"rewards\":[3,4],\"max_session\":2}", intent.getStringExtra("payload_data"));
    }

    @Test
    public void typeOneCountsFromTheReferenceTimeAndIsSkippedWhenPast() {
        long reference = Long.parseLong(Utility.getReferenceTime());
        NotificationManager.scheduleWithImage(1, 3600000, "T", "C", null, 1, "");
        // Type 1 adds the delay to the reference time, not to the current time;
        // getNextScheduledAlarm also removes this alarm from the list.
        assertEquals(reference + 3600000, alarms.getNextScheduledAlarm().triggerAtTime);
        // Moving the reference time two hours back puts a one-hour delay one hour in the past
        // (7,200,000 − 3,600,000 = 3,600,000 ms ago), so no alarm is set.
        Utility.savePreference("referenceTime", "" + (System.currentTimeMillis() - 7200000));
        NotificationManager.scheduleWithImage(2, 3600000, "T", "C", null, 1, "");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
