/*
 * Holds shared string keys and formats: a date-time pattern, property names, the intent extra key
 * for a URL, and namespaced preference keys.
 */
package com.pridemex.common;

public final class Constants {

    private Constants() {

    }

    /**
     * Not final, so any code can reassign it and change the pattern for every later reader; HH
     * gives 24-hour hours.
     */
    public static String longDateFormat = "yyyy-MM-dd HH:mm:ss";
	public static final String EMPTY_STRING = "";

    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_USERNAME = "username";
    public static final String PROPERTY_PASSWORD = "password";
    public static final String PROPERTY_ORG_ID = "org_id";

    /**
     * IntentFactory.webAppIntent stores the URL under this key.
     */
    public static final String EXTRA_URL = "com.pridemex.EXTRA_URL";

    public static final String SHARED_PREFERENCE_LAST_USED_ORG_ID = "com.pridemex.SHARED_PREFERENCE_LAST_USED_ORG_ID";
    public static final String SHARED_PREFERENCE_LAST_USED_ORG_NAME = "com.pridemex.SHARED_PREFERENCE_LAST_USED_ORG_NAME";
    public static final String SHARED_PREFERENCE_LAST_VISITED_PAGE = "com.pridemex.SHARED_PREFERENCE_LAST_VISITED_PAGE";
    public static final String SHARED_PREFERENCE_VERSION = "com.pridemex.SHARED_PREFERENCE_VERSION";

}
