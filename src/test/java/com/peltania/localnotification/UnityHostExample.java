/*
 * Runs a scripted session against the plug-in and prints what results, without asserting anything.
 * It turns the calls system property into AddNotification and CancelNotification calls on one
 * MainActivity. It then lists the alarms still scheduled, fires them, and prints each notification
 * that is active afterwards.
 */
package com.peltania.localnotification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Start: does the Unity engine's part. It makes the calls in -Dcalls (add|id|millSec|title|text
 * and cancel|id, split by ;) on the plug-in, then lets Android fire the alarms still scheduled.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() {
		// Building the activity makes it UnityPlayer.currentActivity before any plug-in call.
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		MainActivity plugin = new MainActivity();
		// Without the property, the empty default yields one empty call that matches neither verb,
		// so nothing is scheduled. For example, add|1|60000|Feed|Hungry;cancel|2 adds id 1 with a
		// 60000 ms delay and then cancels id 2.
		for (String call : System.getProperty("calls", "").split(";")) {
			String[] args = call.split("\\|");
			if (args[0].equals("add")) {
				// Fields arrive as id, delay, title, text, but the method takes id, title, text,
				// delay. A call with too few fields throws ArrayIndexOutOfBoundsException, and a
				// non-number throws NumberFormatException.
				plugin.AddNotification(Integer.parseInt(args[1]), args[3], args[4],
						Integer.parseInt(args[2]));
			} else if (args[0].equals("cancel")) {
				plugin.CancelNotification(Integer.parseInt(args[1]));
			}
		}

		ShadowAlarmManager alarms = shadowOf(
				(AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		List<ScheduledAlarm> due = alarms.getScheduledAlarms();
		// Sorting puts the alarms into ScheduledAlarm's natural order, so the listing and the
		// firing both follow that order.
		Collections.sort(due);
		for (ScheduledAlarm alarm : due) {
			System.out.println("alarm " + shadowOf(alarm.operation).getRequestCode() + " due "
					+ new Date(alarm.getTriggerAtMs()));
		}
		for (ScheduledAlarm alarm : due) {
			alarms.fireAlarm(alarm);
			// Idling after each fire delivers that broadcast before the next alarm fires.
			shadowOf(Looper.getMainLooper()).idle();
		}

		NotificationManager notifications = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : notifications.getActiveNotifications()) {
			Notification n = posted.getNotification();
			// The icon is printed by its resource entry name, and the tap target by the component
			// class of the content intent's saved intent.
			System.out.println("notification " + posted.getId() + ": "
					+ n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", icon "
					+ activity.getResources().getResourceEntryName(n.getSmallIcon().getResId())
					+ ", channel " + n.getChannelId() + ", tap opens "
					+ shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		}
	}
}
