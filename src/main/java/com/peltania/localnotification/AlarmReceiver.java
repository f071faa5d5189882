/*
 * Handles the scheduled broadcast by rebuilding the target activity class from a serialized byte
 * extra, wrapping it in a back-stack-aware PendingIntent, attaching that to the notification
 * carried in the intent, and posting it. The sender must supply the "class", "notification" and
 * NOTIFICATION_ID extras, and BinaryToObject accepts only Activity subclasses.
 */
package com.peltania.localnotification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Extra key shared with the scheduler that writes the id.
	 */
	public static String NOTIFICATION_ID = "notification-id";

	@Override
	public void onReceive(Context context, Intent intent) {
		byte[] classBinary = intent.getByteArrayExtra("class");
		Class<?> cls = (Class<?>) BinaryToObject(classBinary);

		Intent mainIntent = new Intent(context, cls);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the parent activities declared for cls, so Back from the opened screen walks up
		// that hierarchy.
		stackBuilder.addParentStack(cls);
		stackBuilder.addNextIntent(mainIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses one content
		// PendingIntent, refreshed with the latest intent.
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Defaults to 0 when the extra is absent; the notification below is posted under this id.
		int id = intent.getIntExtra(NOTIFICATION_ID, 0);
		Log.d("ReceiveNotification", id + "");
		Notification notification = intent.getParcelableExtra("notification");
		notification.contentIntent = pendingIntent;

		// Turns on the system's default sound, vibration and lights.
		notification.defaults = Notification.DEFAULT_ALL;

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, notification);
	}

	/**
	 * Returns null when reading fails or the class is rejected.
	 */
	private Object BinaryToObject(byte[] data) {
		Object object = null;
		// convert byte array back to Object
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		ObjectInput in = null;
		try {
			in = new ObjectInputStream(bais) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					Class<?> resolved = super.resolveClass(desc);
					// Rejects any class not assignable to Activity, so only an activity class can
					// be rebuilt.
					if (!Activity.class.isAssignableFrom(resolved)) {
						throw new InvalidClassException(desc.getName(),
								"Unexpected class");
					}
					return resolved;
				}
			};
			object = in.readObject();
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		return object;
	}
}
