/*
 * Reads and writes the app's private SharedPreferences file. The login, temporary-login,
 * branch-entered and on-the-go-screen flags are booleans that default to false. The shop info is
 * stored as the JSON text of the login answer and parsed anew on each read, so the shop ID and
 * password getters throw JSONException when their key is absent. Writes use apply, which updates
 * the in-memory values at once and saves to disk in the background.
 */
package com.galtarex.pos2.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtarex.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's SharedPreferences: login state, the shop info (the server's login answer, which holds
 * shop_id and shop_password) and the values the screens hand on to each other.
 */
public class PreferenceConnector {
    private static final String PREF_NAME = "POS_PREFERENCES";
    private static final String SHOP_INFO = "SHOP_INFO";
    private static final String IS_USER_LOGIN = "IS_USER_LOGIN";
    private static final String IS_TEMP_LOGIN = "IS_TEMP_LOGIN";
    private static final String IS_BRANCH_ID_ENTERED = "IS_BRANCH_ID_ENTERED";
    private static final String IS_ON_THE_GO_SCREEN_OPEN = "IS_ON_THE_GO_SCREEN_OPEN";

    /**
     * Every helper asks the context for the same named file, so they all share one store.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void writeString(Context context, String key, String value) {
        // Because apply updates the in-memory values at once, a read right after this call already
        // sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String readString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void writeInteger(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Boolean keys are written only through the named setters below.
     */
    private static void writeBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isUserLogin(Context context) {
        return getPreferences(context).getBoolean(IS_USER_LOGIN, false);
    }

    public static void setIsUserLogin(Context context, boolean value) {
        writeBoolean(context, IS_USER_LOGIN, value);
    }

    public static boolean isTempLogin(Context context) {
        return getPreferences(context).getBoolean(IS_TEMP_LOGIN, false);
    }

    public static void setIsTempLogin(Context context, boolean value) {
        writeBoolean(context, IS_TEMP_LOGIN, value);
    }

    public static boolean isBranchIDEntered(Context context) {
        return getPreferences(context).getBoolean(IS_BRANCH_ID_ENTERED, false);
    }

    public static void setIsBranchIDEntered(Context context, boolean value) {
        writeBoolean(context, IS_BRANCH_ID_ENTERED, value);
    }

    public static boolean isOnTheGoScreenOpen(Context context) {
        return getPreferences(context).getBoolean(IS_ON_THE_GO_SCREEN_OPEN, false);
    }

    public static void setOnTheGoScreenOpen(Context context, boolean value) {
        writeBoolean(context, IS_ON_THE_GO_SCREEN_OPEN, value);
    }

    public static void storeShopInfo(Context context, JSONObject shopInfo) {
        // The whole object replaces the previous text, so nothing from an earlier login answer
        // survives.
        writeString(context, SHOP_INFO, shopInfo.toString());
    }

    /**
     * An empty object until a login answer is stored.
     */
    public static JSONObject getShopInfo(Context context) throws JSONException {
        // The default "{}" parses to an empty object, so the getters below throw instead of
        // returning null. Stored text that is not valid JSON throws too.
        return new JSONObject(readString(context, SHOP_INFO, "{}"));
    }

    public static String getShopID(Context context) throws JSONException {
        // getString throws when the key is missing, and a numeric value comes back as its text.
        return getShopInfo(context).getString(StringKeys.KEY_SHOP_ID);
    }

    public static String getShopPassword(Context context) throws JSONException {
        return getShopInfo(context).getString(StringKeys.KEY_SHOP_PASSWORD);
    }

    /**
     * The shop password as the review tables store it; Review and SRR.getShop_password decrypt it
     * with the same key.
     */
    public static String getShopEncPassword(Context context) throws JSONException {
        String password = getShopPassword(context);
        String sender = context.getResources().getString(R.string.pos_sender_data);
        // The key joins the start of pos_sender_data, up to one character less than half its
        // length, with the character count of the first pos_detail_data item written as digits.
        // For example, a 10-character sender gives its first 4 characters, and a 7-character item
        // adds "7". A sender shorter than 2 characters makes substring throw.
        String secretKey = sender.substring(0, (sender.length() / 2) - 1) + context.getResources().getStringArray(R.array.pos_detail_data)[0].length();
        try {
            // encrypt draws a new IV on each call, so the text differs every time even though it
            // decrypts to the same password.
            return Helper.encrypt(secretKey, password);
        } catch (Exception e) {
            // An encryption failure is rethrown as JSONException, so callers handle a single
            // checked type.
            throw new JSONException("Cannot encrypt the shop password: " + e);
        }
    }

    public static String getBranchID(Context context) throws JSONException {
        // Read from the plain "BRANCH_ID" key instead of the shop info. It is null when nothing
        // was written.
        return readString(context, "BRANCH_ID", null);
    }

    public static String getInvoiceNumber(Context context) throws JSONException {
        // Stored under its own key like the branch ID, and null until written.
        return readString(context, "INVOICE_NUMBER", null);
    }
}
