/*
 * Schedules and cancels the alarm-driven notifications that AlarmReceiver posts. Each schedule
 * method stores title and content under "<id>_title" and "<id>_content", builds a broadcast
 * PendingIntent with the id as request code and sets an RTC_WAKEUP alarm. cancel rebuilds a
 * matching PendingIntent from the stored strings. cancelAll walks ids from 1000 up to the
 * "custom_notif_ids" counter that scheduleFromJson saves. ExtensionManager.context must be set
 * before any call.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.spaghetti.fast.utils.SdkHelper;

import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationManager {

    public static void cancel(int id) {

        String title = Utility.loadString(id + "_title", null);
        String content = Utility.loadString(id + "_content", null);
        // Ids never stored by a schedule method are skipped. The stored strings are not removed
        // here, so the id stays cancellable.
        if (title == null || content == null) {
            return;
        }

        Debug.log("Cancelling notification with id = " + id + " title = " + title + " content = " + content);

        Intent intent = new Intent(ExtensionManager.context, AlarmReceiver.class);
        intent.putExtra("ID", id);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        // Alarm matching compares the request code and the intent's target class, not extras, so
        // the rebuilt intent finds the scheduled alarm.
        PendingIntent pendingIntent = SdkHelper.getPendingBroadcast(ExtensionManager.context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final AlarmManager alarmManager = (AlarmManager) ExtensionManager.context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    public static void cancelAll() {
        // The default "1000" makes the loop run zero times. After three JSON entries the counter
        // is 1003, and ids 1000, 1001 and 1002 are cancelled.
        int max = Integer.parseInt(Storage.get("custom_notif_ids", "" + 1000));
        for (int i = 1000; i < max; i++) {
            cancel(i);
        }
    }

    public static void schedule(int id, long delay, String title, String content) {

        // Saved so that cancel can rebuild the PendingIntent for this id later.
        Utility.saveString(id + "_title", title);
        Utility.saveString(id + "_content", content);

        Debug.log("Scheduling notification with id = " + id + " delay = " + delay + " title = " + title + " content = " + content);

        Intent intent = new Intent(ExtensionManager.context, AlarmReceiver.class);
        intent.putExtra("ID", id);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        // FLAG_UPDATE_CURRENT with the same id replaces the extras, and setting the alarm again
        // replaces an earlier alarm for this id.
        PendingIntent pendingIntent = SdkHelper.getPendingBroadcast(ExtensionManager.context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // delay is in milliseconds from now; 3600000 fires one hour later.
        long notificationTime = (System.currentTimeMillis() + delay);
        final AlarmManager alarmManager = (AlarmManager) ExtensionManager.context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, notificationTime, pendingIntent);
        }
    }

    public static void scheduleWithImage(int id, long delay, String title, String content, String imageUrl,int type ,String payloadData) {

        Utility.saveString(id + "_title", title);
        Utility.saveString(id + "_content", content);

        Debug.log("Scheduling notification with id = " + id + " delay = " + delay + " title = " + title + " content = " + content);

        Intent intent = new Intent(ExtensionManager.context, AlarmReceiver.class);
        intent.putExtra("ID", id);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("payload_data", payloadData);
        PendingIntent pendingIntent = SdkHelper.getPendingBroadcast(ExtensionManager.context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long notificationTime = (System.currentTimeMillis() + delay);
        // type 1 counts the delay from the stored reference time; skip if that moment has passed
        if (type==1) {
            try {
                // If the reference time cannot be parsed, the empty catch keeps now + delay. With
                // reference 1000000 and delay 3600000 the alarm is 4600000, and it is dropped if
                // that is already past. Title and content stay saved either way.
                notificationTime=Long.parseLong(Utility.getReferenceTime())+delay;
                if(notificationTime< System.currentTimeMillis()){
                    return;
                }
            } catch (Exception e) {
            }
        }

        final AlarmManager alarmManager = (AlarmManager) ExtensionManager.context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, notificationTime, pendingIntent);
        }
    }


    public static void scheduleFromJson(String data) {

        try {

            JSONObject jsonObject = new JSONObject(data);
            // Ids start at 1000 to match the range cancelAll walks.
            int id = 1000;
            for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                String key = it.next();
                // Keys are delays in hours: "1.5" gives 1.5 × 3600000 = 5400000 ms. A non-numeric
                // key throws and ends the loop.
                float delayInHours = Float.parseFloat(key);
                long delay = (long) (delayInHours * 60 * 60 * 1000);
                JSONObject value = jsonObject.getJSONObject(key);
                String title = value.getString("title");
                JSONArray message = value.getJSONArray("message");
                // One message is picked at random. An empty array makes nextInt throw, which ends
                // the loop; the entries before it stay scheduled and recorded.
                int index = new Random().nextInt(message.length());
                String content = message.getString(index);

                String imageUrl = null;
                if(value.has("image_url")){
                    imageUrl = value.getString("image_url");
                }
                int type=0;
                if(value.has("type")){
                    try {
                        // A type that is not an integer leaves type at 0, which means a delay from
                        // now.
                        type = value.getInt("type");
                    }catch (Exception ignored){}
                }
                // The payload is always a JSON object, "{}" when neither key is present.
                // output_ids is stored under "rewards".
                JSONObject payload = new JSONObject();
                if(value.has("output_ids")){
                    JSONArray outputIds = value.getJSONArray("output_ids");
                    payload.put("rewards",outputIds);
                }

                if(value.has("max_session")){
                    int max_session = value.getInt("max_session");
                    payload.put("max_session",max_session);
                }


                scheduleWithImage(id, delay, title, content, imageUrl, type, payload.toString());
                id++;
                // Saved after each entry, so that cancelAll finds the alarms already set when a
                // later entry throws.
                Storage.put("custom_notif_ids", "" + id);
            }
            // Also saved when there is no entry, so that cancelAll then cancels nothing.
            Storage.put("custom_notif_ids", "" + id);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
