/*
 * Drives FcmListenerService as the manifest registers it for the messaging action. An incoming
 * data message becomes a notification that opens the web screen at the pushed page. A new
 * registration id is stored and sent to the local API server. The class rule starts that server
 * once for all tests and points api.url at it. waitFor runs the main looper until the server
 * reflects the change.
 */
package com.pridemex.common.fcm;

import static com.pridemex.common.ApiStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.pridemex.common.ApiStandIn;
import com.pridemex.common.App;
import com.pridemex.common.Constants;
import com.pridemex.common.ui.LoginWebActivity;

import java.util.Map;
import java.util.Set;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push messages and push tokens, through the service as the manifest declares it.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmListenerServiceTest {

    @ClassRule
    public static final ApiStandIn API = new ApiStandIn();

    private static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** The service that the manifest registers for push messages. */
    private static FcmListenerService service() {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        // Resolving the action first proves that the manifest entry names this service;
        // buildService then creates a fresh instance on each call.
        assertEquals(FcmListenerService.class.getName(), app().getPackageManager().resolveService(push, 0).serviceInfo.name);
        return Robolectric.buildService(FcmListenerService.class, push).create().get();
    }

    @Test
    public void messageWithDataShowsANotificationThatOpensItsPage() {
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        String page = "https://secure.volunteer-portal.example/2/web-terminal/volunteer-view-mobile/shift/7";

        // A message with no data shows nothing, so the count stays 0.
        service().onMessageReceived(new RemoteMessage(Map.of()));
        assertEquals(0, shadowOf(notifications).size());

        // With message and positionUrl in the data, the service posts a notification on the
        // channel named channel.
        service().onMessageReceived(new RemoteMessage(Map.of("message", "Your shift starts at 9", "positionUrl", page)));

        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("channel", shown.getChannelId());
        assertEquals("MSP", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your shift starts at 9", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent targets LoginWebActivity and carries the pushed page as its URL
        // extra.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LoginWebActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(page, opens.getStringExtra(Constants.EXTRA_URL));

        String later = "https://secure.volunteer-portal.example/2/web-terminal/volunteer-view-mobile/training/4";
        // After a second push, the first listed notification opens the later page.
        service().onMessageReceived(new RemoteMessage(Map.of("message", "New training", "positionUrl", later)));
        Notification next = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(later, shadowOf(next.contentIntent).getSavedIntent().getStringExtra(Constants.EXTRA_URL));
    }

    @Test
    public void newTokenIsStoredAndSentWithTheOldOne() throws Exception {
        // Saving a token and a registration id registers the id on the server; waiting for that
        // makes reg-old the state that the new id must replace.
        app().saveToken("tok-9");
        app().storeFCMRegistrationId("reg-old");
        waitFor(() -> API.api().devices("tok-9").equals(Set.of("reg-old")));

        service().onNewToken("reg-new");

        assertEquals("reg-new", app().getFCMRegistrationId());
        // The server's set for tok-9 then holds only reg-new, so the old id was removed rather
        // than kept beside it.
        waitFor(() -> API.api().devices("tok-9").equals(Set.of("reg-new")));
    }
}
