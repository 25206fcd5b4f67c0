/*
 * Drives the library the way a game script would, inside a Robolectric-simulated activity. It
 * posts one notification at once, schedules three for later and cancels one of those. It then
 * advances the clock fifteen minutes and prints what is shown and which alarms remain. The Bundle
 * keys it fills are the ones the tests show Publisher reading.
 */
package norsara.farbod.unitylocalnotificationlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Stands in for the Unity game's script, which calls the library through Unity's Java bridge.
 * Robolectric plays the Android device; run it with: mvn -q test -Dtest=NotificationExample
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationExample {

    private static Bundle notification(String title, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("text_title", title);
        bundle.putString("text_content", content);
        bundle.putInt("icon_res", android.R.drawable.star_on); // the game's own icon on a device
        return bundle;
    }

    @Test
    public void run() {
        // Robolectric's alarm manager then fires alarms as the simulated clock moves, so the idle
        // below delivers the scheduled notifications.
        ShadowAlarmManager.setAutoSchedule(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Publisher publisher = new Publisher("game_news", "Game news", "News from the game", activity);
        publisher.publish(notification("Welcome back", "Your city waits"), 1);
        // After the id come the delay and the repeat interval in seconds, with 0 meaning fire
        // once, as ScheduleTest checks. #3 fires at 120 s and again at 720 s, so at 900 s its next
        // alarm is 420 s away.
        publisher.publish(notification("Energy full", "Time to play"), 2, 60, 0);
        publisher.publish(notification("Daily reward", "Claim it now"), 3, 120, 600);
        publisher.publish(notification("Chest ready", "Open your chest"), 4, 300, 0);
        // Cancelled before its 300 s delay runs out, so #4 should appear in neither list.
        ScheduleCanceler.Cancel(activity, 4);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));

        System.out.println("After 15 minutes the system shows:");
        for (StatusBarNotification shown : activity.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Bundle extras = shown.getNotification().extras;
            System.out.println("  #" + shown.getId() + " " + extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.println("Alarms pending:");
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // The alarm's saved intent carries the notification id as an extra, and -1 marks an
            // alarm without one. The remaining milliseconds are divided into whole seconds,
            // truncated.
            System.out.println("  #" + shadowOf(alarm.operation).getSavedIntent().getIntExtra("notification_id", -1)
                    + " in " + (alarm.getTriggerAtMs() - SystemClock.elapsedRealtime()) / 1000 + " s");
        }
    }
}
