/*
 * Schedules and cancels local notifications for the current Unity activity. AddNotification builds
 * a notification and packs it, with its id and the serialized activity class, into a broadcast
 * intent for AlarmReceiver. It then sets an exact wall-clock alarm for that intent, and
 * CancelNotification rebuilds the matching PendingIntent to clear that alarm. Both depend on
 * UnityPlayer.currentActivity being set when called.
 */
package com.peltania.localnotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Calendar;

public class MainActivity {
	/**
	 * millSec is a delay from now, not an absolute time; for example, 60000 fires about one minute
	 * later.
	 */
	public void AddNotification(int id, String title, String text, int millSec) {
		Log.d("AddNotification", id + " / " + title + " / " + text + " / "
				+ millSec);
		// Register notification in msec
		Log.d("AddNotification", "currentActivity : "
				+ UnityPlayer.currentActivity);
		scheduleNotification(id, title, text, millSec);
	}

	private void scheduleNotification(int id, String title, String text,
			int millisecond) {
		Intent notificationIntent = new Intent(UnityPlayer.currentActivity,
				AlarmReceiver.class);
		Notification.Builder builder = new Notification.Builder(UnityPlayer.currentActivity);

		// From Android O a notification needs a channel; creating the existing "PETITO" channel
		// again on each call leaves it unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity
					.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel = new NotificationChannel(
					"PETITO", "PETITO",
					NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(notificationChannel);
			builder.setChannelId(notificationChannel.getId());
		}

		builder.setAutoCancel(true);
		builder.setContentTitle(title);
		builder.setContentText(text);
		// The icon is resolved by name at runtime from the host app's resources.
		builder.setSmallIcon(UnityPlayer.currentActivity.getResources()
				.getIdentifier("petito_notification", "drawable",
						UnityPlayer.currentActivity.getPackageName()));

		Notification notification = builder.build();

		notificationIntent.putExtra(AlarmReceiver.NOTIFICATION_ID, id);
		notificationIntent.putExtra("notification", notification);
		notificationIntent.putExtra("class",
				ObjectToBinary(UnityPlayer.currentActivity.getClass()));

		// Request code id makes each id its own PendingIntent, so scheduling the same id again
		// replaces the earlier alarm and its extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				UnityPlayer.currentActivity, id, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// This monotonic target is only logged; the alarm itself uses the Calendar wall-clock time
		// below.
		long futureInMillis = SystemClock.elapsedRealtime() + millisecond;

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MILLISECOND, millisecond);
		cal.getTime();
		Log.d("AddNotification", "Date : " + cal.getTimeInMillis());
		Log.d("AddNotification", "Clock : " + futureInMillis);

		AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity
				.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device at that wall-clock time.
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				pendingIntent);
	}

	public void CancelNotification(int id) {
		Log.d("CancelNotification", id + "");

		AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity
				.getSystemService(Context.ALARM_SERVICE);
		Intent notificationIntent = new Intent(UnityPlayer.currentActivity,
				AlarmReceiver.class);
		// Extras are not part of PendingIntent matching, so the same component and request code id
		// find the alarm set by scheduleNotification.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				UnityPlayer.currentActivity, id, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	private byte[] ObjectToBinary(Object object) {
		byte[] data = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			// Flush so buffered serialized data reaches baos before it is copied; the method
			// returns null on IOException.
			oos.flush();
			data = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return data;
	}
}
