package com.pridemex.common;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pridemex.common.msp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "msp";
  public static final int VERSION_CODE = 45;
  public static final String VERSION_NAME = "2.1.4";
  public static final int REDIRECT_TO_MOBILE_WEB_TERMINAL_API = 28;
  public static final String MOBILE_WEB_TERMINAL_PATH = "mobile-web-terminal";
  public static final String BASE_DOMAIN_URL = "https://secure.vendor.example";
  public static final String BASE_URL = "https://secure.vendor.example/l";
  public static final String APP = "MSP";
  public static final String WEB_TERMINAL_PATH = "web-terminal/volunteer-view-mobile";
  public static final int SEC_TO_PULL = 60;
  public static final String RESOURCE_URL = "http://secure.vendor.example";
  public static final String DEVELOPMENT_ORGANIZATION = "";
  public static final String DEVELOPMENT_USERNAME = "";
  public static final String DEVELOPMENT_PASSWORD = "";
  public static final String BASE_URL_WEB = "https://secure.vendor.example/%s/%s/login/%s?inApp=1&udid=%s&appPlatform=android";
  public static final int NOTIFICATION_ID = 918273;
  public static final boolean LOGGING = false;
  public static final boolean EXTENDED_LOGGING = false;
}
