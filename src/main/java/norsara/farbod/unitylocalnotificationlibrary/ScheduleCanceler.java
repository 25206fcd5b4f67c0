/*
 * Cancels the pending alarm that Scheduler registered for a notification id. It rebuilds a
 * matching PendingIntent from the same receiver class and the same request code. Extras are not
 * part of that match. Notifications already shown stay.
 */
package norsara.farbod.unitylocalnotificationlibrary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class ScheduleCanceler {

    public static void Cancel(Context context, int notifyId){
        PendingIntent pendingIntent;

        Intent alarmIntent = new Intent(context, ScheduleReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context,notifyId,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
