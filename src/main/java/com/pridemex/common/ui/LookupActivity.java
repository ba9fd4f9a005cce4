/*
 * Lets the user pick an organization before login, either by typing its code or by searching by
 * church city and state. When a last visited page is stored, the screen is skipped and login
 * starts at once with the stored code and platform. A typed code is checked with the session
 * controller's getOrganization; on success the code, name and platform are saved and a
 * platform-specific login is started through LoginFactory. A city and state search goes through
 * lookup instead and opens the organization list screen. Both paths disable Continue while a
 * request runs, and resetUIAfterFailure or onResume turn it back on.
 */
package com.pridemex.common.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import baseline.request.RequestException;

import com.pridemex.common.BuildConfig;
import com.pridemex.common.IntentFactory;
import com.pridemex.common.R;
import com.pridemex.common.model.Organization;
import com.pridemex.common.model.OrganizationsLookup;
import com.pridemex.common.request.PridemexRequestListener;
import com.pridemex.common.ui.base.BaseActivity;
import com.pridemex.common.utils.BlankTextWatcher;

public class LookupActivity extends BaseActivity {

    private EditText mOrganization;
    private EditText mChurchCity;
    private Spinner mChurchState;
    private CheckBox mNotUs;
    private Button mContinue;
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These values were saved by processSucceedOrganization in an earlier run, so a returning
        // user reuses that organization's code and platform.
        String lastVisitedPage = app.getLastVisitedPage();
        String organizationCode = app.getLastUsedOrganizationCode();
        int versionPlatform = app.getVersionPlatform();

        // A non-empty last visited page means a session already exists, so lookup is skipped. The
        // return keeps setContentView from running. Because finish is called inside onCreate,
        // Android goes straight to onDestroy, so onResume never touches the view fields, which are
        // still null.
        if (!TextUtils.isEmpty(lastVisitedPage)) {
            LoginFactory.build(versionPlatform).login(this, organizationCode, app.getFCMRegistrationId());
            finish();
            return;
        }

        setContentView(R.layout.fragment_lookup);

        mProgressBar = findViewById(R.id.login_progress);

        mOrganization = findViewById(R.id.org_et);
        // The code from the last successful submit is filled in, so a single tap on Continue
        // resubmits it.
        mOrganization.setText(app.getLastUsedOrganizationCode());
        mOrganization.addTextChangedListener(new BlankTextWatcher(this, mOrganization));

        mChurchCity = findViewById(R.id.church_city_et);
        mChurchCity.setImeActionLabel(getString(R.string.next), 61);
        mChurchCity.addTextChangedListener(new BlankTextWatcher(this, mChurchCity));

        mNotUs = findViewById(R.id.not_us);
        // The checkbox only toggles whether the state spinner is enabled; continueButton reads its
        // checked state again when validating.
        mNotUs.setOnClickListener(view -> notUs());

        mContinue = findViewById(R.id.continue_bt);
        mContinue.setOnClickListener(view -> continueButton());

        mChurchState = findViewById(R.id.church_state_sp);

        // The spinner lists the states string array in order; continueButton treats position 0 as
        // no state chosen.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
                R.layout.view_spinner_item, getResources().getStringArray(R.array.states));
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mChurchState.setAdapter(spinnerArrayAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // After a successful lookup this activity stays open under the list screen with Continue
        // disabled and showing the fetching text. Resetting the controls here makes the screen
        // usable again when the user comes back.
        mContinue.setText(R.string.cont);
        mOrganization.setEnabled(true);
        mContinue.setEnabled(true);
        mProgressBar.setVisibility(View.GONE);
    }

    private void continueButton() {
        // Any typed organization code takes priority, and the city and state fields are then
        // ignored entirely.
        if (!TextUtils.isEmpty(mOrganization.getText())) {
            attemptSubmit();
            return;
        }

        // Both checks run before returning, so a blank city and a missing state are reported
        // together rather than one at a time.
        boolean cancel = false;

        if (TextUtils.isEmpty(mChurchCity.getText())) {
            mChurchCity.setError(getResources().getString(R.string.error_cannot_be_blank));
            cancel = true;
        } else {
            mChurchCity.setError(null);
        }

        // Position 0 is refused unless the church is marked as outside the US, in which case the
        // state spinner is disabled and its value is not checked.
        if (mChurchState.getSelectedItemPosition() == 0 && !mNotUs.isChecked()) {
            Toast.makeText(this, R.string.select_state, Toast.LENGTH_LONG).show();
            cancel = true;
        }

        if (cancel) {
            return;
        }

        continueLookup();
    }

    private void notUs() {
        mChurchState.setEnabled(!mNotUs.isChecked());
    }

    /**
     * Shared by every failure path. It hides the spinner and restores the Continue button but
     * leaves the field contents as they are.
     */
    private void resetUIAfterFailure() {
        mProgressBar.setVisibility(View.GONE);
        mContinue.setEnabled(true);
        mContinue.setText(R.string.cont);
    }

    private void attemptSubmit() {
        // The progress bar and button text change in the same way as in continueLookup; only this
        // path also hides the keyboard.
        closeSoftKeyboard();

        mProgressBar.setVisibility(View.VISIBLE);
        mContinue.setEnabled(false);
        mContinue.setText(R.string.fetching);

        // The code is read once here, and the same string is used for login and saved on success.
        final String clientWebId = String.valueOf(mOrganization.getText());
        app.getSessionController().getOrganization(clientWebId, new PridemexRequestListener<Organization>() {
            @Override
            public void succeed(Organization organization) {
                processSucceedOrganization(organization, clientWebId);
            }

            @Override
            public void failure(RequestException e) {
                processFailureOrganization(e);
            }
        });
    }

    private void processSucceedOrganization(Organization organization, String clientWebId) {
        // A response that arrives after the activity has started finishing is dropped, so no UI
        // change or login is started from a closing screen.
        if (isFinishing()) return;

        runOnUiThread(() -> {
            // A non-null errorMessage means the request completed but the organization was
            // refused. It is handled like a failure, and nothing is saved.
            if (organization.errorMessage != null) {
                resetUIAfterFailure();
                showToast(organization.errorMessage);
                return;
            }

            mProgressBar.setVisibility(View.GONE);

            // These saved values are what onCreate and the code field read on the next start.
            app.saveLastUsedOrganizationCode(clientWebId);
            app.saveLastUsedOrganizationName(organization.organizationName);
            app.saveVersionPlatform(organization.versionPlatform);

            LoginFactory.build(organization.versionPlatform).login(LookupActivity.this, clientWebId, app.getFCMRegistrationId());
            finish();
        });
    }

    private void processFailureOrganization(Exception e) {
        if (isFinishing()) return;

        // runOnUiThread makes these view changes happen on the main thread, whichever thread calls
        // the listener.
        runOnUiThread(() -> {
            resetUIAfterFailure();
            showToast(e.getMessage());
        });
    }

    private void continueLookup() {
        mProgressBar.setVisibility(View.VISIBLE);
        mContinue.setEnabled(false);
        mContinue.setText(R.string.fetching);

        final String city = mChurchCity.getText().toString();
        // When the church is marked as outside the US, this can still be the first array entry,
        // and it is sent and shown in the not-found message as is.
        final String state = (String) mChurchState.getSelectedItem();
        final boolean notUsChurch = mNotUs.isChecked();

        app.getSessionController().lookup(city, state, notUsChurch, BuildConfig.APP, new PridemexRequestListener<OrganizationsLookup>() {
            @Override
            public void succeed(OrganizationsLookup organizationsLookup) {
                if (isFinishing()) return;

                runOnUiThread(() -> {
                    mProgressBar.setVisibility(View.GONE);

                    // An empty result restores the controls and shows the city and state that were
                    // searched. The user stays on this screen.
                    if (organizationsLookup.organizations.isEmpty()) {
                        resetUIAfterFailure();

                        new AlertDialog.Builder(LookupActivity.this)
                                .setMessage(getString(R.string.lookup_organization_not_found, city, state))
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    } else {
                        // The intent carries no results; the list screen reads its entries from
                        // the session controller.
                        Intent lookupResultIntent = IntentFactory.organizationListIntent(LookupActivity.this);
                        startActivity(lookupResultIntent);
                    }
                });
            }

            @Override
            public void failure(RequestException e) {
                if (isFinishing()) return;

                runOnUiThread(() -> {
                    resetUIAfterFailure();
                    showToast(e.getMessage());
                });
            }
        });
    }
}
