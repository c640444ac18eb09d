/*
 * Turns incoming cloud messages into system notifications on an IntentService worker thread. A
 * delivered message that carries a msg_id extra becomes an AppNotifications holding that id and
 * the msg text, then a notification that opens SplashScreen when tapped. The receiver's wakeful
 * hold is released at the end of onHandleIntent, including when nothing is shown.
 */
package com.pelnodor.neo.GCM;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelnodor.neo.R;
import com.pelnodor.neo.SplashScreen;
import com.pelnodor.neo.data.AppNotifications;

public class GCMIntentService extends IntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	private NotificationManager mNotificationManager;

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// Only MESSAGE_TYPE_MESSAGE goes on; send errors and deleted-message notices fall through
		// to the release step.
		String messageType = gcm.getMessageType(intent);
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				AppNotifications aNotif = new AppNotifications();

				if (extras.getString("msg_id") != null) {
					// msg_id must be numeric, otherwise NumberFormatException is thrown here. A
					// repeated id replaces the earlier notification, because it is also the
					// notification id.
					aNotif.remoteID = Integer.valueOf(extras
							.getString("msg_id"));
					aNotif.title = extras.getString("msg");

					sendNotification(this, aNotif);
				}
			}
		}
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(Context context, AppNotifications aNotif) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		try {
			Intent notifyIntent = new Intent(context, SplashScreen.class);
			// Tapping starts SplashScreen in a fresh task and clears any activities already in it.
			notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);

			// The request code is the message id, so FLAG_CANCEL_CURRENT cancels only an older
			// pending intent for the same id.
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					aNotif.remoteID, notifyIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					GCMIntentService.this)
					.setSmallIcon(R.drawable.ic_notif)
					.setColor(Color.rgb(227, 185, 139))
					.setContentTitle(getString(R.string.app_name))
					.setLargeIcon(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.ic_launcher))
					.setStyle(
							new NotificationCompat.BigTextStyle()
									.bigText(aNotif.title))
					.setContentText(aNotif.title);

			builder.setContentIntent(pendingIntent);

			Notification notif = builder.build();
			notif.defaults |= Notification.DEFAULT_ALL;
			// Plain assignment replaces any flags the builder set, leaving only auto-cancel, so a
			// tap dismisses the notification.
			notif.flags = Notification.FLAG_AUTO_CANCEL;

			mNotificationManager.notify(aNotif.remoteID, notif);
		} catch (Exception e) {
			Log.i("NEO", "Unexpected error in GCM handling");
			e.printStackTrace();
		}
	}
}
