/*
 * Tests LookupActivity and LookupOrganizationListActivity under Robolectric, against the local API
 * server that the class rule starts from the organizations CSV. Entering a code looks the
 * organization up and opens the web screen at its login URL. Searching by city and state opens the
 * results list, shows a not-found dialog or marks the empty fields. Network answers arrive on
 * worker threads, so each test waits with waitFor before checking toasts, dialogs or started
 * activities.
 */
package com.pridemex.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pridemex.common.ApiStandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import baseline.request.BaseRequest;
import baseline.request.RequestManager;

import com.pridemex.common.ApiStandIn;
import com.pridemex.common.App;
import com.pridemex.common.Constants;
import com.pridemex.common.R;

import java.net.ServerSocket;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The lookup screen and the results list, against the API stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class LookupActivityTest {

    /**
     * Login URL the app builds from the platform version, the organization code and the push
     * registration id; the id part is empty when no id is stored.
     */
    private static final String PORTAL_LOGIN = "https://secure.volunteer-portal.example/%d/web-terminal/volunteer-view-mobile/login/%s?inApp=1&udid=%s&appPlatform=android";

    @ClassRule
    public static final ApiStandIn API = new ApiStandIn();

    private static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    private static Activity open() {
        return Robolectric.buildActivity(LookupActivity.class).setup().get();
    }

    private static void enterCode(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.org_et)).setText(code);
        // The same continue button serves both the code lookup and the city search.
        activity.findViewById(R.id.continue_bt).performClick();
    }

    private static void search(Activity activity, String city, String state) {
        ((EditText) activity.findViewById(R.id.church_city_et)).setText(city);
        Spinner states = activity.findViewById(R.id.church_state_sp);
        // Selects a state by its place in the spinner's adapter; passing State picks the entry
        // that means no state was chosen.
        states.setSelection(((ArrayAdapter<String>) states.getAdapter()).getPosition(state));
        activity.findViewById(R.id.continue_bt).performClick();
    }

    /**
     * Takes the next started intent, checks which activity it targets and returns its URL extra.
     */
    private static String startedUrl(Activity activity, Class<?> expected) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started.getStringExtra(Constants.EXTRA_URL);
    }

    @Test
    public void knownCodeOpensThePortalAtItsLoginPageAndSavesTheOrganization() throws Exception {
        app().storeFCMRegistrationId("reg-1");
        Activity activity = open();

        // GRACE1 is known to the server, which answers with version 2 and the organization's name;
        // the activity finishes once the web screen is started.
        enterCode(activity, "GRACE1");
        waitFor(activity::isFinishing);

        // The URL carries version 2, the code and reg-1 as the registration id.
        assertEquals(String.format(PORTAL_LOGIN, 2, "GRACE1", "reg-1"), startedUrl(activity, LoginWebActivity.class));
        assertEquals("GRACE1", app().getLastUsedOrganizationCode());
        assertEquals(2, app().getVersionPlatform());
        assertEquals("Grace Community Church", app().getSharedPreferences("preferencesmsp", 0)
                .getString(Constants.SHARED_PREFERENCE_LAST_USED_ORG_NAME, null));
    }

    @Test
    public void unknownCodeShowsTheServersMessageAndStays() throws Exception {
        Activity activity = open();

        // NOPE99 is unknown, and the server's own message is shown as a toast.
        enterCode(activity, "NOPE99");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("No organization has the code NOPE99.", ShadowToast.getTextOfLatestToast());
        // The screen stays open, the button can be used again and no code is saved.
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.continue_bt).isEnabled());
        assertEquals("", app().getLastUsedOrganizationCode());
    }

    @Test
    public void noConnectionShowsTheConnectionError() throws Exception {
        // Binding port 0 and then closing the socket yields a free port with nothing listening, so
        // the request fails to connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Replacing the request manager sends every later request to that port.
        BaseRequest.setRequestManager(new RequestManager("http://127.0.0.1:" + closedPort + "/l"));
        Activity activity = open();

        enterCode(activity, "GRACE1");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Connection error please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void blankCityAndNoStateAreMarkedAndNothingIsSent() {
        Activity activity = open();

        // An empty city and the placeholder state are both checked on the device, before any
        // request is made.
        search(activity, "", "State");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.error_cannot_be_blank), ((EditText) activity.findViewById(R.id.church_city_et)).getError().toString());
        assertEquals(activity.getString(R.string.select_state), ShadowToast.getTextOfLatestToast());
        Button cont = activity.findViewById(R.id.continue_bt);
        // The button keeps its continue label and stays enabled, so the user can try again.
        assertEquals(activity.getString(R.string.cont), cont.getText().toString());
        assertTrue(cont.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void outsideUsDisablesTheStateListAndFindsByCityAlone() throws Exception {
        Activity activity = open();

        // Outside the US, the state list is disabled and the search goes by city alone.
        activity.findViewById(R.id.not_us).performClick();
        assertFalse(activity.findViewById(R.id.church_state_sp).isEnabled());
        search(activity, "Toronto", "State");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(LookupOrganizationListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The organizations found are kept on the session controller for the list screen.
        assertEquals("Maple Street Church", app().getSessionController().getOrganizationsLookup().get(0).churchName);
    }

    @Test
    public void noMatchShowsTheNotFoundDialogNamingCityAndState() throws Exception {
        Activity activity = open();

        // No organization matches Springfield in TX, so a dialog names the city and state and
        // nothing is started.
        search(activity, "Springfield", "TX");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("No organization was found in Springfield, TX.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resultsListShowsEachOrganizationAndOpensTheTappedOnesLoginPage() throws Exception {
        Activity lookup = open();
        // A lowercase city still finds the Springfield, MO organization, so the search ignores
        // case.
        search(lookup, "springfield", "MO");
        waitFor(() -> shadowOf(lookup).peekNextStartedActivity() != null);
        // The list screen is built from the intent that the lookup started.
        Activity list = Robolectric.buildActivity(LookupOrganizationListActivity.class, shadowOf(lookup).getNextStartedActivity()).setup().get();

        ListView rows = list.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Springfield Baptist Church", ((TextView) row.findViewById(R.id.organization_name)).getText().toString());
        assertEquals("Springfield, MO", ((TextView) row.findViewById(R.id.organization_location)).getText().toString());
        // The up button is handled, and the parent intent names the lookup screen.
        assertTrue(shadowOf(list).clickMenuItem(android.R.id.home));
        assertEquals(LookupActivity.class.getName(), list.getParentActivityIntent().getComponent().getClassName());

        // Tapping the row opens its login URL with code SPRING and version 2; no registration id
        // is stored in this test, so udid is empty.
        rows.performItemClick(row, 0, 0);

        assertEquals(String.format(PORTAL_LOGIN, 2, "SPRING", ""), startedUrl(list, LoginWebActivity.class));
        assertTrue(list.isFinishing());
    }

    @Test
    public void savedLastVisitedPageGoesStraightToTheWebScreen() {
        // A saved last page, together with a saved code and version, makes the screen skip the
        // lookup.
        app().saveLastVisitedPage("https://secure.volunteer-portal.example/3/web-terminal/volunteer-view-mobile/home");
        app().saveLastUsedOrganizationCode("HOPE22");
        app().saveVersionPlatform(3);

        // Only create is run. The screen finishes there and starts the web screen with the login
        // URL built from HOPE22 and version 3, not with the saved page itself.
        Activity activity = Robolectric.buildActivity(LookupActivity.class).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(String.format(PORTAL_LOGIN, 3, "HOPE22", ""), startedUrl(activity, LoginWebActivity.class));
    }
}
