package com.galtarex.pos2.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Server addresses and app-wide flags. Every URL is built from BASE_URL, a setting (the system
 * property "galtarex.base_url") that points at the server on this machine by default.
 */
public class Constants {
    public static final String BASE_URL = System.getProperty("galtarex.base_url", "http://127.0.0.1:8086/");

    public static String LOGIN = BASE_URL + "api/login";
    public static String GALTAREX_CONNECT_LOGIN = BASE_URL + "api/connect/login";
    public static String REGISTER = BASE_URL + "api/register";
    public static String REQUEST_REVIEW = BASE_URL + "api/review-request";
    public static String SUBMIT_REVIEWS = BASE_URL + "api/reviews";
    public static String SHOP_ACTIVITY = BASE_URL + "api/shop-activity";
    /**
     * Formatted with the API key and the installed version name.
     */
    public static String CHECK_VERSION_UPDATE = BASE_URL + "api/app-version?api_key=%s&version=%s";

    public static boolean REPORT_CRASHLYTICS = true;
    public static boolean showAppUpdateAlert = true;
    public static boolean isSyncing = false;
    /**
     * Milliseconds before the first update check of the process.
     */
    public static long CHECK_FOR_UPDATE_DELAY_TIME = 3000;

    /**
     * The app identifies itself to the server by its package name.
     */
    public static String getAPIKey(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The sign-in page sends the shop back to the app through this URI, which SplashActivity
     * takes.
     */
    public static String getRedirectURI(Context context) {
        return context.getPackageName() + "://connect";
    }

    public static String getGaltarexConnectRedirectionURL(Context context) {
        return BASE_URL + "connect/authorize?redirect_uri=" + Uri.encode(getRedirectURI(context));
    }

    /**
     * The web page where a shop signs up.
     */
    public static String getGaltarexAppStoreURL() {
        return BASE_URL + "signup";
    }
}
