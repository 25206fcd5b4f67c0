/*
 * Builds Android notifications from a Bundle of keyed values and posts them, either right away or
 * later through Scheduler. The constructor stores the channel id and context and registers the
 * channel, so it must run before an instance posts anything. The instance publish methods pass
 * those stored values on. The static publish takes them as arguments so that ScheduleReceiver can
 * post a notification without a Publisher instance when an alarm fires.
 */
package norsara.farbod.unitylocalnotificationlibrary;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class Publisher {

    private static String TAG = "UnityLocalNotification";

    private Context context;
    private String CHANNEL_ID;

    public Publisher(String channelID, String channelName, String channelDescription, Context context) {
        this.context = context;
        this.CHANNEL_ID = channelID;
        this.createNotificationChannel(channelName, channelDescription);
    }

    /**
     * Posts immediately, on the channel and context stored by the constructor.
     */
    public void publish(Bundle notificationBundle, int notifyId){
        publish(notificationBundle, notifyId, CHANNEL_ID, context);
    }

    /**
     * Delay and interval are in seconds, because Scheduler multiplies the delay by 1000 and
     * ScheduleReceiver later reuses the interval as the next delay; for example, delay 60 and
     * interval 3600 post after about a minute and then about hourly.
     */
    public void publish(Bundle notificationBundle, int notifyId, long delay, long interval) {
        Scheduler.Schedule(context, notificationBundle, CHANNEL_ID, notifyId, delay, interval);
    }

    /**
     * Any key missing from the bundle falls back to the default given in its getter, except the
     * small icon, which is required.
     */
    public static void publish(Bundle notificationBundle,  int notifyId, String CHANNEL_ID, Context context){
        Log.i(TAG, "publish: ");
        String text_title = notificationBundle.getString("text_title", "Title");
        String text_content = notificationBundle.getString("text_content", "...");
        int priority = notificationBundle.getInt("notification_priority", NotificationCompat.PRIORITY_DEFAULT);
        boolean auto_cancel = notificationBundle.getBoolean("auto_cancel", true);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(text_title)
                .setContentText(text_content)
                .setPriority(priority)
                .setAutoCancel(auto_cancel)
                .setLights(Color.GREEN, 500, 500);

        // The value -1 marks an absent resource id here and for the two bitmap keys below.
        int icon_res = notificationBundle.getInt("icon_res",-1);

        // Throws before anything is posted, so a bundle without an icon id never produces a
        // notification.
        if(icon_res == -1)
            throw new RuntimeException("Notification icon should be set");

        builder.setSmallIcon(icon_res);

        int icon_large_res = notificationBundle.getInt("large_icon_res", -1);
        if (icon_large_res != -1) {
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), icon_large_res);

            builder.setLargeIcon(largeIcon);
        }

        // When a big picture is present it also replaces the large icon set above, while
        // bigLargeIcon(null) hides that icon in the expanded view.
        int big_picture = notificationBundle.getInt("big_picture_res", -1);
        if (big_picture != -1) {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), big_picture);

            builder.setLargeIcon(bmp)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(bmp)
                            .bigLargeIcon((Bitmap) null));
        }


        // An empty or missing package name leaves the notification with no tap action; otherwise
        // tapping it starts that package's launch activity.
        String app_package_name = notificationBundle.getString("app_package_name", "");
        if (app_package_name != null && !app_package_name.isEmpty()) {
            PendingIntent contentIntent = PendingIntent.getActivity(
                    context,
                    0,
                    context.getPackageManager().getLaunchIntentForPackage(app_package_name),
                    PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(contentIntent);
        }




        send(notifyId, builder, context);

    }

    /**
     * Posting again with an id that is already showing replaces that notification instead of
     * adding a second one.
     */
    private static void send(int notifyId, NotificationCompat.Builder builder, Context context){
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

// notificationId is a unique int for each notification that you must define
        notificationManager.notify(notifyId, builder.build());
    }

    // Create the NotificationChannel, but only on API 26+
    private void createNotificationChannel(String channelName, String channelDescription) {
        // Only API 26 and later have channels; older versions take the priority set on the builder
        // instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            channel.setDescription(channelDescription);
            channel.enableLights(true);
            channel.enableVibration(false);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

}
