/*
 * Resolves the launcher intent from the package manager, opens LookupActivity with it and checks
 * the lookup screen. The code, city and not-US fields and the continue button exist, and the state
 * spinner holds more than 50 entries. Opening the screen starts nothing else, and the code field
 * shows no error until it is emptied.
 */
package com.pridemex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.pridemex.common.ui.LookupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the launcher activity from the manifest, as a user's tap on the app icon opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheLookupScreen() {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);

        Activity activity = Robolectric.buildActivity(LookupActivity.class, launch).setup().get();

        // The launch intent's own component, not just the activity built here, must name
        // LookupActivity.
        assertEquals(LookupActivity.class.getName(), launch.getComponent().getClassName());
        EditText code = activity.findViewById(R.id.org_et);
        assertNull(code.getError());
        assertNotNull(activity.findViewById(R.id.church_city_et));
        assertNotNull(activity.findViewById(R.id.not_us));
        assertNotNull(activity.findViewById(R.id.continue_bt));
        Spinner states = activity.findViewById(R.id.church_state_sp);
        assertTrue(states.getCount() > 50);
        // With no saved page the screen stays open and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Typing and then clearing the field raises the blank-field error, which was absent at
        // start.
        code.setText("GRACE1");
        code.setText("");
        assertEquals(app.getString(R.string.error_cannot_be_blank), code.getError().toString());
    }
}
