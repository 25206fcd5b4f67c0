/*
 * Runs when a Scheduler alarm fires. It reads back the extras that Scheduler stored, posts the
 * notification, and re-arms the alarm with the interval as the next delay. Each alarm fires once,
 * so this chain of alarms is what makes notifications repeat.
 */
package norsara.farbod.unitylocalnotificationlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ScheduleReceiver extends BroadcastReceiver {

    private static String TAG = "UnityLocalNotification";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive: ");

        String CHANNEL_ID = intent.getStringExtra("channel_id");
        // If the id extra is absent, 111 is used.
        int notification_id = intent.getIntExtra("notification_id", 111);
        long interval = intent.getLongExtra("interval", 0);
        Bundle notificationBundle = intent.getBundleExtra("notification_bundle");

        Publisher.publish(notificationBundle,notification_id, CHANNEL_ID, context);

        Log.i(TAG, "onReceive: send notification");

        // A missing interval extra reads as 0, so a one-shot alarm ends here.
        if (interval > 0) {
            Scheduler.Schedule(context, notificationBundle, CHANNEL_ID, notification_id, interval, interval);
        }
        Log.i(TAG, "onReceive: end");

    }
}
