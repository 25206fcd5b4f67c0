/*
 * Arms a one-shot alarm that later broadcasts to ScheduleReceiver. The intent carries the bundle,
 * channel id, notification id and optional interval. Using notifyId as the request code together
 * with FLAG_UPDATE_CURRENT means that scheduling an id again replaces its earlier alarm and
 * extras. ScheduleCanceler finds an alarm by the same id.
 */
package norsara.farbod.unitylocalnotificationlibrary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

public class Scheduler {

    private static String TAG = "UnityLocalNotification";

    protected static void Schedule(Context context, Bundle notificationBundle, String CHANNEL_ID, int notifyId, long delay, long interval){

        AlarmManager alarmManager = (AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, ScheduleReceiver.class);
        alarmIntent.putExtra("notification_bundle", notificationBundle);
        alarmIntent.putExtra("channel_id", CHANNEL_ID);
        alarmIntent.putExtra("notification_id", notifyId);
        // The interval is left out when it is zero or negative, and the receiver then reads it as
        // 0 and does not repeat.
        if (interval > 0)
            alarmIntent.putExtra("interval", interval);

        // The trigger time counts elapsed time including sleep and wakes the device; a delay of 5
        // fires 5000 ms after the current elapsedRealtime.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,notifyId,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // delay is given in seconds
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() +
                        delay * 1000,
                pendingIntent);

    }
}
