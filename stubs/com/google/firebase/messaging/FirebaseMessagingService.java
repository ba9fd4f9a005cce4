// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which no registry here serves.
// It is a plain Android service; the push service (or a test) calls onMessageReceived and onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The stub dispatches no incoming pushes, unlike Firebase, so this runs only when called
	 * directly.
	 */
	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}
}
