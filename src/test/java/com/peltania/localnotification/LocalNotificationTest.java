/*
 * Checks the notification plug-in under Robolectric: each test calls AddNotification or
 * CancelNotification on a MainActivity, then reads the shadowed AlarmManager and
 * NotificationManager to see what was scheduled or posted. Alarms are fired by hand and the main
 * looper is idled, so their pending broadcasts are delivered and turned into notifications. The
 * @Before method builds a fresh host activity and fresh shadows for every test.
 */
package com.peltania.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.peltania.petito.resources.R;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	/**
	 * JUnit makes a new test instance for each test method, so every test starts with its own
	 * plug-in object.
	 */
	private final MainActivity plugin = new MainActivity();
	private UnityPlayerActivity activity;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void startUnity() {
		// setup() drives the activity through onCreate, which stores it as
		// UnityPlayer.currentActivity.
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void addSetsOneWallClockAlarmPerId() {
		long before = System.currentTimeMillis();
		plugin.AddNotification(1, "Feed", "Petito is hungry", 30000);
		// Re-adding id 1 replaces the earlier alarm instead of adding a second one, and the later
		// 60000 ms delay is the one kept.
		plugin.AddNotification(1, "Feed", "Petito is hungry", 60000);
		long after = System.currentTimeMillis();

		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The delay counts from the wall clock at call time: with before = 1000 and after = 1004,
		// the trigger must lie between 61000 and 61004.
		assertTrue(alarm.getTriggerAtMs() >= before + 60000
				&& alarm.getTriggerAtMs() <= after + 60000);
	}

	@Test
	public void cancelRemovesOnlyThatIdsAlarm() {
		plugin.AddNotification(1, "Feed", "Petito is hungry", 60000);
		plugin.AddNotification(2, "Play", "Petito is bored", 120000);
		plugin.CancelNotification(1);

		assertEquals(1, alarms.getScheduledAlarms().size());
		// The alarm's pending intent carries the notification id as its request code, so the one
		// alarm left must be id 2's.
		assertEquals(2, shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());
	}

	@Test
	public void firedAlarmsPostEachNotificationUnderItsId() {
		plugin.AddNotification(1, "Feed", "Petito is hungry", 60000);
		plugin.AddNotification(2, "Play", "Petito is bored", 120000);
		// fireAlarm sends each pending broadcast at once, whatever its trigger time.
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			alarms.fireAlarm(alarm);
		}
		// Idling the main looper delivers the fired broadcasts, so the notifications are posted
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, notifications.getAllNotifications().size());
		assertEquals("Play", shadowOf(notifications.getNotification(2)).getContentTitle());
		Notification feed = notifications.getNotification(1);
		assertEquals("Feed", shadowOf(feed).getContentTitle());
		assertEquals("Petito is hungry", shadowOf(feed).getContentText());
		assertEquals(R.drawable.petito_notification, feed.getSmallIcon().getResId());
		assertEquals("PETITO", feed.getChannelId());
		// Tapping the notification must open the host activity class.
		Intent tap = shadowOf(feed.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void classExtraThatIsNoActivityPostsNothing() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The class extra is a Java-serialized Class object, and here it names a receiver rather
		// than an activity.
		new ObjectOutputStream(bytes).writeObject(AlarmReceiver.class);
		Intent intent = new Intent().putExtra("class", bytes.toByteArray());

		// For such input, onReceive must end in a NullPointerException, and nothing may have been
		// posted by then.
		assertThrows(NullPointerException.class,
				() -> new AlarmReceiver().onReceive(activity, intent));
		assertTrue(notifications.getAllNotifications().isEmpty());
	}
}
