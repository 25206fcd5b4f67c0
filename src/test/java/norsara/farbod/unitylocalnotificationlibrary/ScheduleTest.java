/*
 * Checks Publisher's delayed and repeating publishing, and ScheduleCanceler, by moving
 * Robolectric's main-looper clock. Alarms fire as time passes and post the notification when due,
 * and they re-arm when an interval is given. Each test reads posted notifications and pending
 * alarms from the shadow managers.
 */
package norsara.farbod.unitylocalnotificationlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
    private final Publisher publisher = new Publisher("game", "Game", "Game news", context);
    private final Bundle bundle = PublisherTest.iconBundle();

    /**
     * Without auto-scheduling, advancing the clock would not fire the alarms Publisher sets.
     */
    @Before
    public void fireAlarmsAsTheClockMoves() {
        ShadowAlarmManager.setAutoSchedule(true);
        bundle.putString("text_title", "Chest ready");
    }

    /**
     * Advancing the main looper moves elapsed realtime forward, which fires any alarm that falls
     * due.
     */
    private void pass(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void publishWithDelayPostsOnceWhenDue() {
        publisher.publish(bundle, 5, 60, 0);
        assertTrue(shadowOf(alarms.peekNextScheduledAlarm().operation).isImmutable());
        // At 59 s nothing is posted; the 60th second triggers the post, and with interval 0 no
        // alarm stays behind.
        pass(59);
        assertEquals(0, notifications.size());
        pass(1);
        Notification notification = notifications.getNotification(5);
        assertEquals("game", notification.getChannelId());
        assertEquals("Chest ready", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void publishWithIntervalPostsAndSetsTheNextAlarm() {
        // With a delay of 10 s and an interval of 30 s, firings come at 10 s and 40 s. Each one
        // leaves the next alarm exactly 30,000 ms after the current time.
        publisher.publish(bundle, 6, 10, 30);
        for (int firing = 0; firing < 2; firing++) {
            pass(firing == 0 ? 10 : 30);
            assertNotNull(notifications.getNotification(6));
            assertEquals(SystemClock.elapsedRealtime() + 30_000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
            // Clearing lets the next loop's assertNotNull prove a fresh posting rather than the
            // earlier one.
            context.getSystemService(NotificationManager.class).cancelAll();
        }
    }

    @Test
    public void cancelRemovesThePendingAlarm() {
        publisher.publish(bundle, 8, 60, 0);
        // Cancelling by id before the 60 s delay removes the alarm, so nothing posts once the time
        // passes.
        ScheduleCanceler.Cancel(context, 8);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        pass(60);
        assertEquals(0, notifications.size());
    }
}
