/*
 * Runs organization fetches and organization lookups, each on a new thread. The thread calls the
 * core's executor synchronously and reports through the caller's listener, so callbacks run on
 * that worker thread, not the caller's. A failed request's error text is recovered by parsing the
 * exception message as JSON into a BaseModel. logout clears session state through the core's
 * storage and preference methods.
 */
package com.pridemex.common.core;

import baseline.platform.Log;
import baseline.request.RequestException;

import com.google.gson.Gson;
import com.pridemex.common.BuildConfig;
import com.pridemex.common.model.BaseModel;
import com.pridemex.common.model.Organization;
import com.pridemex.common.model.OrganizationLookupItem;
import com.pridemex.common.model.OrganizationsLookup;
import com.pridemex.common.request.OrganizationRequest;
import com.pridemex.common.request.RequestLookupOrganization;
import com.pridemex.common.request.PridemexRequestListener;

import java.util.List;

public class SessionController {
    private final PridemexCore core;
    private final Log log;


    // -------------------------------------------------------------------------------------------
    // Construction
    // -------------------------------------------------------------------------------------------

    public SessionController(PridemexCore core, Log log) {
        // Only core is checked. log is stored as given.
        if (core == null) {
            throw new IllegalArgumentException("core parameter can't be null");
        }

        this.core = core;
        this.log = log;
    }


    // -------------------------------------------------------------------------------------------
    // Organization request
    // -------------------------------------------------------------------------------------------

    public void getOrganization(
            final String orgId,
            final PridemexRequestListener<Organization> callback) {

        // A fresh thread is started per call and nothing joins or cancels it, so the method
        // returns before the request finishes.
        Thread reqLauncher = new Thread() {
            @Override
            public void run() {
                try {
                    OrganizationRequest request = new OrganizationRequest(
                            orgId,
                            BuildConfig.APP
                    );
                    Organization model = core.requestExecutor.sync(request);

                    // A response carrying errorMessage becomes a failure. A null model goes to
                    // succeed as it is, unlike in lookup.
                    if (model != null) {
                        if (model.errorMessage != null) {
                            callback.failure(
                                    new RequestException(model.errorMessage)
                            );
                            return;
                        }
                    }
                    callback.succeed(model);

                } catch (RequestException e) {
                    // The callback receives the errorMessage from the exception text when that
                    // text parses as JSON, and a fixed connection message otherwise.
                    callback.failure(
                            new RequestException(extractError(e))
                    );
                }
            }
        };

        reqLauncher.start();
    }


    // -------------------------------------------------------------------------------------------
    // Session management: Logout
    // -------------------------------------------------------------------------------------------

    public void logout() {
        // Each preference step opens the file on its own and logs instead of throwing, so a
        // failure in one step does not stop the next.
        this.core.getStorage().clear();
        this.core.clearToken();
        this.core.clearCredentials();
        this.core.clearWebCredentials();
    }

    public void lookup(
            final String city,
            final String state,
            final boolean notUs,
            final String programIdent,
            final PridemexRequestListener<OrganizationsLookup> callback) {

        Thread reqLauncher = new Thread() {
            @Override
            public void run() {
                try {
                    RequestLookupOrganization request = new RequestLookupOrganization(
                            city,
                            state,
                            notUs,
                            programIdent
                    );
                    OrganizationsLookup model = core.requestExecutor.sync(request);

                    // A null model fails with an empty message rather than reaching succeed.
                    if (model == null || model.errorMessage != null) {
                        callback.failure(
                                new RequestException(model == null ? "" : model.errorMessage)
                        );
                        return;
                    }

                    // Saved before succeed so that a callback calling getOrganizationsLookup
                    // already sees the new list.
                    core.saveOrganizationsLookup(model.organizations);
                    callback.succeed(model);

                } catch (RequestException e) {
                    callback.failure(
                            new RequestException(extractError(e))
                    );
                }
            }
        };

        reqLauncher.start();
    }

    // -------------------------------------------------------------------------------------------
    // Organization lookup
    // -------------------------------------------------------------------------------------------

    public List<OrganizationLookupItem> getOrganizationsLookup() {
        return core.getOrganizationsLookup();
    }

    // -------------------------------------------------------------------------------------------
    // Internal Helper functions
    // -------------------------------------------------------------------------------------------

    private String extractError(Exception e) {
        // A message that parses to a BaseModel returns its errorMessage, which may be null if
        // absent. Non-JSON text throws during parsing, and a null message makes fromJson return
        // null so reading errorMessage throws. Both cases are caught, logged and replaced by the
        // fixed text.
        try {
            Gson gson = new Gson();
            BaseModel model = gson.fromJson(e.getMessage(), BaseModel.class);

            return model.errorMessage;
        } catch (Exception ex) {
            log.error(e.getMessage(), ex);
            return "Connection error please try again.";
        }
    }
}
