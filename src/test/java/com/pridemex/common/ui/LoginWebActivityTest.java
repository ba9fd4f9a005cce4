/*
 * Tests LoginWebActivity under Robolectric, against the local API server from the class rule. Each
 * test opens the activity through its full setup, then reaches the shadow of its WebView. Through
 * the shadow it reads the last loaded URL and calls the WebViewClient, the WebChromeClient, the
 * download listener and the JavaScript bridge directly. Results are read from the app's saved
 * token, last page and preferences, from started intents, and from the server's device records.
 */
package com.pridemex.common.ui;

import static com.pridemex.common.ApiStandIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.pridemex.common.ApiStandIn;
import com.pridemex.common.App;
import com.pridemex.common.IntentFactory;
import com.pridemex.common.R;

import java.lang.reflect.Method;
import java.util.Set;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The web screen. The WebView loads nothing here, so each test plays the portal's
 * part through the clients, the bridge and the download listener that the activity set.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginWebActivityTest {

    /**
     * Base of the portal URLs; each test appends a path, and the host-matching checks depend on
     * this host.
     */
    private static final String PORTAL = "https://secure.volunteer-portal.example/2/web-terminal/volunteer-view-mobile";

    @ClassRule
    public static final ApiStandIn API = new ApiStandIn();

    private static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the full setup so that the WebView and its clients are in place before any call.
     */
    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(LoginWebActivity.class, intent).setup().get();
    }

    /**
     * Opens with the intent that IntentFactory.webAppIntent builds for the URL.
     */
    private static Activity open(String url) {
        return open(IntentFactory.webAppIntent(app(), url));
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    /** Calls the page bridge as the page's script would. */
    private static void bridge(Activity activity, String name, Object... args) throws Exception {
        // Fetches the object that the activity registered as the page's JavaScript interface.
        Object bridge = web(activity).getJavascriptInterface("pridemexBridge");
        // Every declared method with the given name is invoked with the same arguments;
        // setAccessible lets reflection call it even when its class is not public.
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(bridge, args);
            }
        }
    }

    @Test
    public void opensTheGivenUrlOrTheSavedPageOrAnEmailedLink() {
        // With nothing saved, the URL from the intent is loaded as given.
        assertEquals(PORTAL + "/login/GRACE1", web(open(PORTAL + "/login/GRACE1")).getLastLoadedUrl());

        app().saveLastVisitedPage(PORTAL + "/schedule");
        // Once a last page is saved, it wins over the intent URL.
        assertEquals(PORTAL + "/schedule", web(open(PORTAL + "/login/GRACE1")).getLastLoadedUrl());

        // A view link to a portal page must resolve through the manifest to this activity, and its
        // data URL is loaded even though /schedule is still saved.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(PORTAL + "/shift/7")).setPackage(app().getPackageName());
        assertEquals(LoginWebActivity.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertEquals(PORTAL + "/shift/7", web(open(link)).getLastLoadedUrl());
    }

    @Test
    public void startedPortalPagesAreRememberedAndKillSessionLogsOut() {
        Activity activity = open(PORTAL + "/login/GRACE1");
        WebView view = activity.findViewById(R.id.webview);

        // Starting a portal page saves it as the last page, while a page on another host leaves
        // the saved one unchanged.
        web(activity).getWebViewClient().onPageStarted(view, PORTAL + "/home", null);
        assertEquals(PORTAL + "/home", app().getLastVisitedPage());
        web(activity).getWebViewClient().onPageStarted(view, "https://elsewhere.example/page", null);
        assertEquals(PORTAL + "/home", app().getLastVisitedPage());

        app().saveToken("tok-5");
        app().getSharedPreferences("preferencesmsp", Context.MODE_PRIVATE).edit().putString("username", "ana").commit();
        // A page whose URL carries killSession clears the token, the last page and the saved
        // username.
        web(activity).getWebViewClient().onPageStarted(view, PORTAL + "/logout?killSession=1", null);
        assertEquals("", app().getToken());
        assertEquals("", app().getLastVisitedPage());
        assertFalse(app().getSharedPreferences("preferencesmsp", Context.MODE_PRIVATE).contains("username"));
    }

    @Test
    public void portalLinksWithoutATokenGetTheSavedOneAndOtherHostsOpenInTheBrowser() {
        app().saveToken("tok-6");
        Activity activity = open(PORTAL + "/home");
        WebView view = activity.findViewById(R.id.webview);

        // A portal link without ath is taken over and reloaded with the saved token appended. The
        // link already has a query, so the token is joined with & and the result is
        // ?week=2&ath=tok-6.
        assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(view, PORTAL + "/shifts?week=2"));
        assertEquals(PORTAL + "/shifts?week=2&ath=tok-6", web(activity).getLastLoadedUrl());
        // A link that already has ath is loaded as it is and keeps its own token.
        assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(view, PORTAL + "/shifts?ath=other"));
        assertEquals(PORTAL + "/shifts?ath=other", web(activity).getLastLoadedUrl());

        // The second host only begins with the portal host, so matching must compare the whole
        // host; each of these links goes to an outside view intent.
        for (String elsewhere : new String[] {"https://elsewhere.example/", "https://secure.volunteer-portal.example.elsewhere.example/"}) {
            assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(view, elsewhere));
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(elsewhere, browser.getDataString());
        }
        // Neither outside link reached the WebView, which still shows the last portal load.
        assertEquals(PORTAL + "/shifts?ath=other", web(activity).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInHistoryOrFromALoginPageReturnsToLookup() {
        Activity activity = open(PORTAL + "/home");
        // With two history entries, back calls goBack once and the activity stays open.
        web(activity).pushEntryToHistory(PORTAL + "/home");
        web(activity).pushEntryToHistory(PORTAL + "/shifts");
        activity.onBackPressed();
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        app().saveToken("tok-7");
        // On a login page, back instead clears the token and the last page, returns to lookup and
        // finishes. The page is saved after opening, so the clearing must happen on back.
        Activity login = open(PORTAL + "/login/GRACE1");
        app().saveLastVisitedPage(PORTAL + "/home");
        login.onBackPressed();
        assertEquals("", app().getLastVisitedPage());
        assertEquals("", app().getToken());
        assertEquals(LookupActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void bridgeSaveTokenKeepsItAndSendsThePushRegistration() throws Exception {
        // The registration id stored before opening is what the bridge sends along with the new
        // token.
        app().storeFCMRegistrationId("reg-6");
        Activity activity = open(PORTAL + "/home");

        bridge(activity, "saveToken", "tok-6");

        assertEquals("tok-6", app().getToken());
        // Waits until the server lists reg-6 under the token that the page handed over.
        waitFor(() -> API.api().devices("tok-6").equals(Set.of("reg-6")));
    }

    @Test
    public void bridgeLogoutOpenBrowserAndReview() throws Exception {
        Activity activity = open(PORTAL + "/home");

        // openBrowser hands the URL to an outside view intent.
        bridge(activity, "openBrowser", "https://help.example/faq");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://help.example/faq", browser.getDataString());

        bridge(activity, "showReviewPopup");
        // The review answer reaches the page later, so the test waits for any evaluated script and
        // then checks that it calls onUserReviewedApp with some text and false.
        waitFor(() -> web(activity).getLastEvaluatedJavascript() != null);
        assertTrue(web(activity).getLastEvaluatedJavascript(), web(activity).getLastEvaluatedJavascript().matches("\\(function\\(\\) \\{ onUserReviewedApp\\('.*', false\\) \\}\\)\\(\\);"));

        app().saveToken("tok-8");
        // logout clears the token, returns to lookup and finishes.
        bridge(activity, "logout");
        assertEquals("", app().getToken());
        assertEquals(LookupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Robolectric's download cursor has no media type column; this answers the request's own. */
    @Implements(DownloadManager.class)
    public static class DownloadsWithMimeType extends ShadowDownloadManager {
        /**
         * Reads the media type stored on the download request for this id, so the opened file
         * carries the type given at enqueue.
         */
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            return shadowOf(getRequest(id)).getMimeType().toString();
        }
    }

    @Test
    @Config(shadows = DownloadsWithMimeType.class)
    public void downloadAsksForStorageBeforeAndroid13ThenEnqueuesAndOpensTheFinishedFile() {
        Activity activity = open(PORTAL + "/home");
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        String file = PORTAL + "/files/roster.pdf";

        // SDK_INT is set down to Android 12L so the older path runs: the storage permission is
        // requested and nothing is enqueued. The real value is put back at once, because the
        // changed static field would otherwise carry into the rest of this test and later ones.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        web(activity).getDownloadListener().onDownloadStart(file, "agent", "attachment; filename=roster.pdf", "application/pdf", 10);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);

        // From Android 13 on the storage permission can't be granted, and the download needs none.
        web(activity).getDownloadListener().onDownloadStart(file, "agent", "attachment; filename=roster.pdf", "application/pdf", 10);
        // At the real level, one request is enqueued for the file URL, and its id is read back
        // through a query on the download manager.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        Cursor enqueued = downloads.query(new DownloadManager.Query());
        assertTrue(enqueued.moveToFirst());
        long id = enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(Uri.parse(file), shadowOf(request).getUri());

        // Marking the request successful, broadcasting the completion and then idling the main
        // looper runs the activity's receiver.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // The finished file is opened by a view intent with the manager's file URI and the type
        // application/pdf.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(downloads.getUriForDownloadedFile(id), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void fileChooserHandsThePickedFileToThePageAndNoneOnCancel() {
        Activity activity = open(PORTAL + "/home");
        WebView view = activity.findViewById(R.id.webview);
        // A one-slot array holds the page's answer, because the lambda cannot assign a local
        // variable.
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> page = uris -> received[0] = uris;

        // Returning true means the activity keeps the callback and starts a chooser that wraps a
        // get-content intent.
        assertTrue(web(activity).getWebChromeClient().onShowFileChooser(view, page, null));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://media/external/file/12");
        // An OK result with data delivers that single URI to the page callback.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, received[0]);

        // A second chooser that is cancelled delivers null, which replaces the earlier answer.
        web(activity).getWebChromeClient().onShowFileChooser(view, page, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }
}
