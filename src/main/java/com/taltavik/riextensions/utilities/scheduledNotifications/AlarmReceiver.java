/*
 * Builds and posts a local notification when a scheduled alarm broadcast arrives. onReceive calls
 * goAsync and starts SendNotification. Its doInBackground downloads the optional image and takes
 * its average colour, then onPostExecute builds the notification on the main thread and finishes
 * the pending result. The notification is posted only while ExtensionManager.isAppInForeground is
 * false. Tapping it opens the app's launch activity with the ID and payload extras, and dismissing
 * it sends the ID to DeleteBroadcastReceiver.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.spaghetti.fast.utils.SdkHelper;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Set in onReceive and finished by SendNotification.onPostExecute, so the two share this
     * receiver instance.
     */
    public PendingResult pendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {

        Debug.log("Received pending intent with context = " + context + " and intent = " + intent);
        // The 999 default only shows up in this log line; later reads of ID default to 0.
        Debug.log("ID = " + intent.getIntExtra("ID", 999));

        // Starts the AsyncTask so the image download runs off the main thread. goAsync keeps the
        // broadcast, and so the process, alive until onPostExecute has posted the notification.
        pendingResult = goAsync();
        new SendNotification(context, intent).execute();
    }


    public class SendNotification extends AsyncTask<Void, Void, Bitmap> {

        public Context context;
        public Intent intent;
        /**
         * Written only when an image was downloaded, and read only when onPostExecute gets that
         * same non-null bitmap, so the default 0 is never applied.
         */
        public int color;

        public SendNotification(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public Bitmap doInBackground(Void... voids) {
            try {
                String imageUrl = null;
                if (intent.hasExtra("image_url")) {
                    imageUrl = intent.getStringExtra("image_url");
                }
                // Without an image_url extra nothing is downloaded and null is returned, which
                // selects the text-only layout.
                Bitmap image = (imageUrl != null ? Utility.downloadBitmap(imageUrl) : null);
                if (image != null) {
                    color = dominantColor(image);
                }
                return image;
            }catch (Exception e) {
                // A failed download also returns null, so the notification falls back to text
                // instead of being lost.
                e.printStackTrace();
                return null;
            }
        }
        // scaling down to a single pixel gives the average colour of the image
        public final int dominantColor(Bitmap bitmap) {
            // Bilinear filtering (true) blends every source pixel into the single pixel.
            Bitmap c = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
            final int color = c.getPixel(0, 0);
            c.recycle();
            return color;
        }
        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                // Masking keeps the low 28 bits, so the value stays in 0..268435455 and is never
                // negative. It is the request code of both pending intents, giving each posted
                // notification its own pair instead of updating another one's.
                int notificationId = (int) (System.currentTimeMillis() & 0xfffffff);
                Debug.log("ExtensionManager.isAppInForeground = " + ExtensionManager.isAppInForeground);
                // When the app is in the foreground nothing is posted, but the finally block still
                // finishes the broadcast.
                if (!ExtensionManager.isAppInForeground) {
                    android.app.NotificationManager mNotificationManager =
                            (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The builder below uses the same "default" channel id, which is required
                        // on Android O and later.
                        NotificationChannel notificationChannel = new NotificationChannel("default", "RENDERED_IDEAS", android.app.NotificationManager.IMPORTANCE_DEFAULT);
                        notificationChannel.setDescription("RENDERED_IDEAS_NOTIFICATION");
                        notificationChannel.setImportance(android.app.NotificationManager.IMPORTANCE_HIGH);
                        if (mNotificationManager != null) {
                            mNotificationManager.createNotificationChannel(notificationChannel);
                        }
                    }
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default");
                    mBuilder.setContentTitle(intent.getStringExtra("title"));

                    if (bitmap != null) {
                        // bigLargeIcon(null) hides the large icon while the picture is expanded.
                        mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null));
                        mBuilder.setColorized(true);
                        mBuilder.setColor(color);
                        mBuilder.setContentText(intent.getStringExtra("content"));
                        mBuilder.setLargeIcon(bitmap);
                    } else {
                        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(intent.getStringExtra("content")));
                        // Without an image the full content goes in a BigTextStyle, and the
                        // bundled large icon is used.
                        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_icon));
                    }

                    mBuilder.setSmallIcon(R.drawable.notification_small_icon);

                    // The content is also set as sub text, in both layouts.
                    mBuilder.setSubText(intent.getStringExtra("content"));


                    mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                    PendingIntent pendingIntent;
                    Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    // The ID and payload extras are added only when the package has a launch
                    // intent.
                    if (notificationIntent != null) {

                        notificationIntent.putExtra("ID", intent.getIntExtra("ID",0));
                        if(intent.hasExtra("payload_data")){
                            String payloadData = intent.getStringExtra("payload_data");
                            // An empty payload is not forwarded. The JSON schedule path always
                            // sends at least "{}", so it does pass this check.
                            if(payloadData!=null && !payloadData.isEmpty()){
                                notificationIntent.putExtra("payload_data",payloadData);
                            }
                        }
                    }
                    pendingIntent = SdkHelper.getPendingActivity(context.getApplicationContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setAutoCancel(true);
                    Intent deleteIntent = new Intent(context, DeleteBroadcastReceiver.class);
                    deleteIntent.putExtra("ID", intent.getIntExtra("ID", 0));
                    PendingIntent deletePendingIntent = SdkHelper.getPendingBroadcast(context.getApplicationContext(), notificationId,
                            deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(pendingIntent);
                    mBuilder.setDeleteIntent(deletePendingIntent);
                    mBuilder.build();
                    if (mNotificationManager != null) {
                        // Posted under the alarm's ID (0 if missing), so a later notification with
                        // the same ID replaces this one.
                        mNotificationManager.notify(intent.getIntExtra("ID", 0), mBuilder.build());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the foreground case and exceptions, so the
                // broadcast is always released.
                pendingResult.finish();
            }
        }
    }
}
