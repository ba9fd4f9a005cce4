/*
 * Builds the Intents the app uses to open its lookup screens, its login web screen with a URL, or
 * an outside browser.
 */
package com.pridemex.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pridemex.common.ui.LoginWebActivity;
import com.pridemex.common.ui.LookupActivity;
import com.pridemex.common.ui.LookupOrganizationListActivity;

public final class IntentFactory {

    private IntentFactory() {
    }

    public static Intent organizationIntent(Context context) {
        return new Intent(context, LookupActivity.class);
    }

    public static Intent organizationListIntent(Context context) {
        return new Intent(context, LookupOrganizationListActivity.class);
    }

    public static Intent webAppIntent(Context context, String url) {
        final Intent intent = new Intent(context, LoginWebActivity.class);
        // The receiving activity must read the URL back with this same key.
        intent.putExtra(Constants.EXTRA_URL, url);
        return intent;
    }

    public static Intent openBrowserIntent(String url) {
        // Uri.parse does not check the URL, and if no app handles it, starting this intent throws
        // ActivityNotFoundException.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
