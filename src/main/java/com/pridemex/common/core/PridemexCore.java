/*
 * Builds the app's shared core and persists small pieces of session state. The constructor
 * installs the request manager's base address, wraps a cache layer in a logging executor, and then
 * creates a SessionController that calls back into this object. Nearly every other method reads or
 * writes keys in one preferences file. Each of them opens the file, catches IOException with only
 * a warning, and closes it in finally, so a failure yields "" or 1 instead of throwing. The saved
 * token gates updateFCMSettings, which sends a device-token update asynchronously.
 */
package com.pridemex.common.core;

import android.text.TextUtils;

import baseline.android.storage.InMemoryStorage;
import baseline.cache.CacheRequest;
import baseline.cache.InMemoryCacheStorage;
import baseline.platform.Log;
import baseline.platform.Platform;
import baseline.platform.SharedPreferences;
import baseline.request.BaseRequest;
import baseline.request.RequestManager;

import com.pridemex.common.Constants;
import com.pridemex.common.model.OrganizationLookupItem;
import com.pridemex.common.request.UpdateDeviceToken;

import java.io.IOException;
import java.util.List;

public class PridemexCore {
    private final SessionController sessionController;
    private final InMemoryStorage inMemoryStorage;
    private final Platform platform;
    private final Log log;
    /**
     * Package-private and not final because SessionController reads it directly as
     * core.requestExecutor to run its requests.
     */
    PridemexRequestExecutor requestExecutor;

    /**
     * Every preference method opens the file by this name, so all keys here share one store. The
     * clear methods remove only the keys they list.
     */
    private static final String PREFERENCE_FILE_NAME = "preferencesmsp";

    public PridemexCore(Platform platform, Log log) {
        this.platform = platform;
        this.log = log;
        log.info(String.format("Initializing Core %s %s", platform.getVersion(), platform.getVersionCode()));

        inMemoryStorage = new InMemoryStorage();

        // The address comes from the api.url system property when it is set, with the built-in
        // default otherwise. It is installed statically on BaseRequest, so it applies to every
        // request built afterwards, not only to this core's requests.
        BaseRequest.setRequestManager(
                new RequestManager(System.getProperty("api.url", "https://secure.api.example/l")));
        CacheRequest cacheRequest = new CacheRequest(new InMemoryCacheStorage(), log);
        // The filter lambda returns false for every request and response pair passed to it.
        cacheRequest.setFilter((request, response) -> false);

        requestExecutor = new PridemexRequestExecutor(log, cacheRequest);
        // Built last, after requestExecutor is assigned, because the controller keeps this
        // instance and later runs its requests through that field.
        sessionController = new SessionController(this, log);
    }

    public SessionController getSessionController() {
        return this.sessionController;
    }

    public InMemoryStorage getStorage() {
        return inMemoryStorage;
    }

    /**
     * If open or putString throws IOException, the error is only logged and the caller gets no
     * sign that the token was not saved. The finally block closes the file only when open
     * succeeded.
     */
    public void saveToken(String token) {
        SharedPreferences prefs = null;
        try {
            prefs = platform.open(PREFERENCE_FILE_NAME);
            prefs.putString("token", token);
        } catch (IOException e) {
            log.warn("Can't store token in preferences", e);
        } finally {
            if (prefs != null) {
                prefs.close();
            }
        }
    }

    /**
     * A missing token and a read failure both give the empty string, which updateFCMSettings
     * treats as having no saved token.
     */
    public String getToken() {
        SharedPreferences prefs = null;

        try {
            prefs = platform.open(PREFERENCE_FILE_NAME);
            return prefs.getString("token", "");
        } catch (IOException e) {
            log.warn("Can't read token in preferences", e);
        } finally {
            if (prefs != null) {
                prefs.close();
            }
        }

        // Reached only when open or getString threw IOException, and the file has already been
        // closed by finally.
        return "";
    }

    public void clearToken() {
        SharedPreferences prefs = null;
        try {
            prefs = platform.open(PREFERENCE_FILE_NAME);
            prefs.remove("token");
        } catch (IOException e) {
            log.warn("Can't store token in preferences", e);
        } finally {
            if (prefs != null) {
                prefs.close();
            }
        }
    }

    /**
     * Removes the stored organization id, username and password. logout calls this together with
     * clearToken and clearWebCredentials.
     */
    public void clearCredentials() {
        SharedPreferences prefs = null;
        try {
            prefs = platform.open(PREFERENCE_FILE_NAME);
            prefs.remove(Constants.PROPERTY_ORG_ID);
            prefs.remove(Constants.PROPERTY_USERNAME);
            prefs.remove(Constants.PROPERTY_PASSWORD);
        } catch (IOException e) {
            log.warn("Can't clear credentials in preferences", e);
        } finally {
            if (prefs != null) {
                prefs.close();
            }
        }
    }

    /**
     * Removes the last visited page and the stored version, so afterwards getLastVisitedPage
     * returns "" and getVersionPlatform returns 1.
     */
    public void clearWebCredentials() {
        SharedPreferences prefs = null;
        try {
            prefs = platform.open(PREFERENCE_FILE_NAME);
            prefs.remove(Constants.SHARED_PREFERENCE_LAST_VISITED_PAGE);
            prefs.remove(Constants.SHARED_PREFERENCE_VERSION);
        } catch (IOException e) {
            log.warn("Can't clear web credentials in preferences", e);
        } finally {
            if (prefs != null) {
                prefs.close();
            }
        }
    }

    /**
     * Saves the current version code beside the id so getRegistrationId can reject the id after an
     * app update. If open fails, neither value is written.
     */
    public void storeFCMRegistrationId(String regId) {
        SharedPreferences prefs = null;
        try {
            final int appVersion = platform.getVersionCode();
            log.info("Saving regId on app version " + appVersion);

            prefs = platform.open(PREFERENCE_FILE_NAME);
            prefs.putString(Constants.PROPERTY_REG_ID, regId);
            prefs.putInt(Constants.PROPERTY_APP_VERSION, appVersion);
        } catch (IOException e) {
            log.warn("Can't store token in preferences", e);
        } finally {
            if (prefs != null) {
                prefs.close();
            }
        }
    }

    public String getRegistrationId() {
        SharedPreferences prefs = null;
        try {
            prefs = platform.open(PREFERENCE_FILE_NAME);
            String registrationId = prefs.getString(Constants.PROPERTY_REG_ID, "");
            if (registrationId.isEmpty()) {
                log.info("Registration not found.");
                return "";
            }

            // A registration ID stored by another app version is not returned.
            int registeredVersion = prefs.getInt(Constants.PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = platform.getVersionCode();
            if (registeredVersion != currentVersion) {
                log.info("App version changed.");
                return "";
            }

            return registrationId;

        } catch (IOException e) {
            log.warn("Can't read token in preferences", e);
        } finally {
            if (prefs != null) {
                prefs.close();
            }
        }

        return "";
    }

    /**
     * Sends nothing without a new registration ID or a saved token; an unchanged ID is sent again,
     * for example "abc" replacing "abc" resends it with the current token.
     */
    public void updateFCMSettings(String registrationId, String oldRegistrationId) {
        // Read first so that a missing token stops the call before any request is built.
        String token = this.getToken();

        // TextUtils.isEmpty is true for both null and "", so a null registrationId also skips the
        // send. oldRegistrationId is not checked and may be null or empty.
        if (TextUtils.isEmpty(registrationId)
                || TextUtils.isEmpty(token)) {
            return;
        }

        UpdateDeviceToken request = new UpdateDeviceToken(token, registrationId, oldRegistrationId);
        // No listener is passed, so this method gives its caller no result. The executor logs the
        // request before dispatching it.
        requestExecutor.async(request);
    }

    public void saveLastUsedOrganizationCode(String orgId) {
        SharedPreferences prefs = null;
        try {
            prefs = platform.open(PREFERENCE_FILE_NAME);
            prefs.putString(Constants.SHARED_PREFERENCE_LAST_USED_ORG_ID, orgId);
        } catch (IOException e) {
            log.warn("Can't save organization code in preferences", e);
        } finally {
            if (prefs != null) {
                prefs.close();
            }
        }
    }

    /**
     * A stored empty string and a missing key both come back as "".
     */
    public String getLastUsedOrganizationCode() {
        SharedPreferences prefs = null;
        try {
            prefs = platform.open(PREFERENCE_FILE_NAME);
            String lastUsedOrgCode = prefs.getString(Constants.SHARED_PREFERENCE_LAST_USED_ORG_ID, "");
            if (!lastUsedOrgCode.isEmpty()) {
                return lastUsedOrgCode;
            }
        } catch (IOException e) {
            log.warn("Can't read last used organization code in preferences", e);
        } finally {
            if (prefs != null) {
                prefs.close();
            }
        }

        return "";
    }

    public void saveLastUsedOrganizationName(String orgName) {
        SharedPreferences prefs = null;
        try {
            prefs = platform.open(PREFERENCE_FILE_NAME);
            prefs.putString(Constants.SHARED_PREFERENCE_LAST_USED_ORG_NAME, orgName);
        } catch (IOException e) {
            log.warn("Can't save organization name in preferences", e);
        } finally {
            if (prefs != null) {
                prefs.close();
            }
        }

    }

    /**
     * Kept only in the in-memory storage, not in preferences. SessionController.lookup fills it
     * after a successful response.
     */
    public void saveOrganizationsLookup(List<OrganizationLookupItem> lookups) {
        inMemoryStorage.saveOrganizationLookup(lookups);
    }

    public List<OrganizationLookupItem> getOrganizationsLookup() {
        return inMemoryStorage.getOrganizationsLookup();
    }

    public void saveLastVisitedPage(String page) {
        SharedPreferences prefs = null;
        try {
            prefs = platform.open(PREFERENCE_FILE_NAME);
            prefs.putString(Constants.SHARED_PREFERENCE_LAST_VISITED_PAGE, page);
        } catch (IOException e) {
            log.warn("Can't save last visited page in preferences", e);
        } finally {
            if (prefs != null) {
                prefs.close();
            }
        }
    }

    /**
     * A stored empty string and a missing key both come back as "", the same as a read failure.
     */
    public String getLastVisitedPage() {
        SharedPreferences prefs = null;
        try {
            prefs = platform.open(PREFERENCE_FILE_NAME);
            String lastVisitedPage = prefs.getString(Constants.SHARED_PREFERENCE_LAST_VISITED_PAGE, "");
            if (!lastVisitedPage.isEmpty()) {
                return lastVisitedPage;
            }
        } catch (IOException e) {
            log.warn("Can't read last visited page in preferences", e);
        } finally {
            if (prefs != null) {
                prefs.close();
            }
        }

        return "";
    }

    /**
     * Returns 1 when the key is absent, for example after clearWebCredentials, and also when the
     * file can't be read.
     */
    public int getVersionPlatform() {
        SharedPreferences prefs = null;
        try {
            prefs = platform.open(PREFERENCE_FILE_NAME);
            return prefs.getInt(Constants.SHARED_PREFERENCE_VERSION, 1);
        } catch (IOException e) {
            log.warn("Can't read version in preferences", e);
        } finally {
            if (prefs != null) {
                prefs.close();
            }
        }

        return 1;
    }

    public void saveVersionPlatform(int version) {
        SharedPreferences prefs = null;
        try {
            prefs = platform.open(PREFERENCE_FILE_NAME);
            prefs.putInt(Constants.SHARED_PREFERENCE_VERSION, version);
        } catch (IOException e) {
            log.warn("Can't save version in preferences", e);
        } finally {
            if (prefs != null) {
                prefs.close();
            }
        }
    }
}
