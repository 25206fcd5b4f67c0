/*
 * Checks Publisher's immediate posting against Robolectric's notification manager. Constructing a
 * Publisher must register the channel with the given name, description and settings. Bundle keys
 * must map to title, text, priority, icons, style and tap action, and the defaults and the
 * missing-icon failure must behave as expected. Each test reads the posted notifications by id
 * through the shadow manager.
 */
package norsara.farbod.unitylocalnotificationlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PublisherTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager shadow = shadowOf(manager);
    /**
     * Built in a field initializer, so the channel exists before every test; createsTheChannel
     * relies on this and calls nothing else.
     */
    private final Publisher publisher = new Publisher("game", "Game", "Game news", context);

    /**
     * A publish without icon_res fails, as bundleRules shows, so tests start from this Bundle;
     * ScheduleTest reuses it too.
     */
    static Bundle iconBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("icon_res", android.R.drawable.ic_dialog_info);
        return bundle;
    }

    @Test
    public void createsTheChannel() {
        NotificationChannel channel = manager.getNotificationChannel("game");
        assertEquals("Game", channel.getName());
        assertEquals("Game news", channel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        assertTrue(channel.shouldShowLights());
        assertFalse(channel.shouldVibrate());
    }

    @Test
    public void publishPostsNowOnTheChannel() {
        Bundle bundle = iconBundle();
        bundle.putString("text_title", "Energy full");
        bundle.putString("text_content", "Come back and play");
        // Expected to end up unchanged in Notification.priority.
        bundle.putInt("notification_priority", 1);
        publisher.publish(bundle, 7);

        Notification notification = shadow.getNotification(7);
        assertEquals("game", notification.getChannelId());
        assertEquals("Energy full", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back and play", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, notification.priority);
        assertEquals(android.R.drawable.ic_dialog_info, notification.getSmallIcon().getResId());
        // Publisher is expected to set auto-cancel, so a tap dismisses the notification.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void bundleRules() {
        // With only an icon given, title and text fall back to "Title" and "...", and neither a
        // large icon nor a tap intent is set.
        publisher.publish(iconBundle(), 1);
        Notification plain = shadow.getNotification(1);
        assertEquals("Title", plain.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("...", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(plain.getLargeIcon());
        assertNull(plain.contentIntent);

        // An empty Bundle has no icon_res, so publish must throw and nothing may be posted under
        // id 2.
        try {
            publisher.publish(new Bundle(), 2);
            fail("posted without an icon");
        } catch (RuntimeException expected) {
            assertNull(shadow.getNotification(2));
        }

        Bundle large = iconBundle();
        large.putInt("large_icon_res", android.R.drawable.star_big_on);
        publisher.publish(large, 3);
        assertNotNull(shadow.getNotification(3).getLargeIcon());

        Bundle picture = iconBundle();
        picture.putInt("big_picture_res", android.R.drawable.star_big_on);
        // big_picture_res switches the notification to BigPictureStyle and also gives it a large
        // icon.
        publisher.publish(picture, 4);
        Notification big = shadow.getNotification(4);
        assertEquals(Notification.BigPictureStyle.class.getName(), big.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(big.getLargeIcon());

        // This registers a launcher activity for the package so the package manager can resolve
        // its launch intent. app_package_name then makes a tap open that component through an
        // immutable PendingIntent.
        ComponentName game = new ComponentName("com.example.game", "com.example.game.UnityPlayerActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(game, launcher);
        Bundle tap = iconBundle();
        tap.putString("app_package_name", "com.example.game");
        publisher.publish(tap, 5);
        assertEquals(game, shadowOf(shadow.getNotification(5).contentIntent).getSavedIntent().getComponent());
        assertTrue(shadowOf(shadow.getNotification(5).contentIntent).isImmutable());
    }
}
