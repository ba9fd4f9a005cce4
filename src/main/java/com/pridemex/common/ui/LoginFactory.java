/*
 * build returns a WebApp for any platform value. WebApp.login fills the portal login URL and opens
 * it in the web-app screen.
 */
package com.pridemex.common.ui;

import android.app.Activity;

import com.pridemex.common.BuildConfig;
import com.pridemex.common.IntentFactory;

public class LoginFactory {

	public static Login build(int platform) {
		return new WebApp(platform);
	}

	public interface Login {
		void login(Activity activity, String clientId, String udid);
	}

	public static class WebApp implements Login {

		private final int versionPlatform;

		WebApp(int versionPlatform) {
			this.versionPlatform = versionPlatform;
		}

		@Override
		public void login(Activity activity, String clientId, String udid) {
			String appUrl = "https://secure.volunteer-portal.example/%s/%s/login/%s?inApp=1&udid=%s&appPlatform=android";
			String project = BuildConfig.WEB_TERMINAL_PATH;

			// The four %s slots are filled in order: platform number, build project path, client
			// id and udid. %s writes the int platform as plain decimal text.
			appUrl = String.format(appUrl, versionPlatform, project, clientId, udid);
			activity.startActivity(IntentFactory.webAppIntent(activity, appUrl));
		}
	}

}
