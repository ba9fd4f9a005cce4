/*
 * Creates the application's single PridemexCore when the process starts, giving it an Android
 * platform and log. It then forwards token, session, FCM registration, organization, last-page and
 * platform-version calls to that core. Every method reads core, which is null until onCreate has
 * run.
 */
package com.pridemex.common;

import android.app.Application;

import baseline.android.platform.AndroidLog;
import baseline.android.platform.AndroidPlatform;

import com.pridemex.common.core.PridemexCore;
import com.pridemex.common.core.SessionController;

public class App extends Application {
    private PridemexCore core;

    @Override
    public void onCreate() {
        super.onCreate();
        final AndroidLog log = new AndroidLog();
        // Logs the build flavor in capitals, which with this build's flavor gives MSP app created.
        log.d(BuildConfig.FLAVOR.toUpperCase() + " app created.");
        final AndroidPlatform platform = new AndroidPlatform(this, log);
        core = new PridemexCore(platform, log);
    }

    public SessionController getSessionController() {
        return core.getSessionController();
    }

    public String getToken() {
        return core.getToken();
    }

    public void saveToken(String token) {
        core.saveToken(token);
    }

    public void logout() {
        core.getSessionController().logout();
    }

    public String getFCMRegistrationId() {
        return core.getRegistrationId();
    }

    public void storeFCMRegistrationId(String registrationId) {
        // The old id is read before the new one is stored so that updateFCMSettings receives both;
        // swapping these steps would pass the new id twice.
        String previousRegistrationId = core.getRegistrationId();
        core.storeFCMRegistrationId(registrationId);
        core.updateFCMSettings(registrationId, previousRegistrationId);
    }

    /**
     * Passes the stored id as both the new and the previous id, so no change of id is reported.
     */
    public void updateFCMSettings() {
        String previousFCMId = core.getRegistrationId();
        core.updateFCMSettings(previousFCMId, previousFCMId);
    }

    public void saveLastUsedOrganizationCode(String organizationCode) {
        core.saveLastUsedOrganizationCode(organizationCode);
    }

    public String getLastUsedOrganizationCode() {
        return core.getLastUsedOrganizationCode();
    }

    public void saveLastUsedOrganizationName(String organizationName) {
        core.saveLastUsedOrganizationName(organizationName);
    }

    public void clearToken() {
        core.clearToken();
    }

    public void saveLastVisitedPage(String pagePath) {
        core.saveLastVisitedPage(pagePath);
    }

    public String getLastVisitedPage() {
        return core.getLastVisitedPage();
    }

    public int getVersionPlatform() {
        return core.getVersionPlatform();
    }

    public void saveVersionPlatform(int platformVersion) {
        core.saveVersionPlatform(platformVersion);
    }

}
