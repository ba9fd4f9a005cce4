/*
 * Turns each incoming Firebase data message into a status-bar notification, and hands new
 * registration tokens to the application object. onMessageReceived reads the "message" and
 * "positionUrl" entries and builds a web-app intent for the URL. sendNotification wraps that
 * intent in an immutable PendingIntent and attaches it to an auto-cancelling notification. On
 * Android O and later it creates a channel with the same "channel" id the builder uses before
 * posting, because those versions need a registered channel. Each notification is posted under the
 * one BuildConfig.NOTIFICATION_ID, so a newer message replaces the one still shown.
 */
package com.pridemex.common.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridemex.common.App;
import com.pridemex.common.BuildConfig;
import com.pridemex.common.IntentFactory;
import com.pridemex.common.R;
import com.pridemex.common.ui.ApiHelper;

import java.util.Map;

public class FcmListenerService extends FirebaseMessagingService {
	@Override
	public void onMessageReceived(RemoteMessage message) {
		final Map<String, String> content = message.getData();
		// A message with no data entries is dropped, so no notification is shown for it.
		if (content.isEmpty()) {
			return;
		}

		final String notificationMessage = content.get("message");
		final Intent intent = createWebViewIntent(content.get("positionUrl"));
		sendNotification(intent, notificationMessage);
	}

	private Intent createWebViewIntent(String positionUrl) {
		return IntentFactory.webAppIntent(this, positionUrl);
	}

	private void sendNotification(Intent intent, String messageBody) {
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent and refreshes its
		// extras, so tapping any shown notification opens the latest URL.
		final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this, "channel")
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(getString(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
				.setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setContentText(messageBody);
		builder.setContentIntent(pendingIntent);

		final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ApiHelper.prepare();
			final NotificationChannel channel = ApiHelper.createChannel("channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

			if(notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}
		}

		if(notificationManager != null) {
			notificationManager.notify(BuildConfig.NOTIFICATION_ID, builder.build());
		}
	}

	@Override
	public void onNewToken(String registrationId) {
		super.onNewToken(registrationId);
		// Any exception while storing the token is swallowed, including a cast failure when the
		// application is not App, so a token refresh does not crash the service.
		try {
			((App) getApplication()).storeFCMRegistrationId(registrationId);
		} catch(Exception ignored) {
		}
	}
}
