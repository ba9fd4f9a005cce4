/*
 * Static helpers that wrap platform calls: a permission check and a permission request on
 * LoginWebActivity, and creation of a notification channel. createChannel is marked for API 26 and
 * up, so callers check the SDK level first, as the messaging service does.
 */
package com.pridemex.common.ui;

import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public final class ApiHelper {
	// No-op, called before creating a notification channel.
	public static void prepare(){
	}

	public static void requestPermissions(@NonNull LoginWebActivity activity, @NonNull String[] permissions, int requestCode){
		activity.requestPermissions(permissions, requestCode);
	}

	public static int checkPermission(@NonNull LoginWebActivity activity, String permission){
		return activity.checkSelfPermission(permission);
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	public static NotificationChannel createChannel(String channelId, CharSequence name, int importance) {
		return new NotificationChannel(channelId, name, importance);
	}

}
