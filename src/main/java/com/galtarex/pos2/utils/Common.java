/*
 * Static helpers used across the app: input checks, text and colour styling, keyboard and dialog
 * shortcuts, device and time values for requests, and error logging. No helper keeps state between
 * calls; the date helpers each build their own formatter per call.
 */
package com.galtarex.pos2.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the screens, receivers and entities.
 */
public class Common {
    /**
     * This pattern is shared by getTimeInGMT and getDeviceTime: a 24-hour clock with seconds and
     * no zone in the text.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isInputFilled(EditText editText) {
        // Text of only spaces counts as empty.
        return editText.getText().toString().trim().length() > 0;
    }

    /**
     * False for null, empty and the literal text "null".
     */
    public static boolean isValidString(String value) {
        // For example, both "  " and "NULL" give false. The literal check catches values that
        // arrive as the text null.
        return value != null && value.trim().length() > 0 && !value.equalsIgnoreCase("null");
    }

    public static boolean isValidEmail(String email) {
        // Trimming lets a trailing space from the keyboard pass. A null email throws
        // NullPointerException.
        return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * 7 to 15 digits, with an optional leading "+", e.g. +923321234567.
     */
    public static boolean isValidMobile(String phone) {
        // matches() must cover the whole text. "+923321234567" passes with 12 digits, while
        // "0300-1234567" fails because of the hyphen, and inner spaces fail as well.
        return phone.trim().matches("\\+?[0-9]{7,15}");
    }

    public static Spanned getSpannedText(String text) {
        // Null becomes empty, so the caller always gets a Spanned.
        return Html.fromHtml(text == null ? "" : text);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showAlertWithOK(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void hideKeyboard(Activity activity) {
        // With a null activity or no focused view, nothing happens.
        View view = activity == null ? null : activity.getCurrentFocus();
        if (view != null) {
            hideKeyboard(view, activity);
        }
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A rounded background in the given colour, with the text in the other.
     */
    public static void setTextBackground(TextView view, int backgroundColor, int textColor) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        // The radius is 8 dp in pixels: at density 2.0 it becomes 16 px.
        background.setCornerRadius(8 * view.getResources().getDisplayMetrics().density);
        view.setBackground(background);
        view.setTextColor(textColor);
    }

    public static void setButtonBackground(Button button, int backgroundColor, int textColor) {
        // Button is a TextView, so it gets the same drawable.
        setTextBackground(button, backgroundColor, textColor);
    }

    /**
     * Black when the text is no colour.
     */
    public static int parseColorFromHex(String color) {
        try {
            // parseColor takes "#RRGGBB", "#AARRGGBB" and some colour names. Null or malformed
            // text throws and falls back to black.
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    public static void applyTintColor(ImageView imageView, String color, Context context) {
        // An invalid colour string leaves the image untinted instead of black. SRC_IN keeps the
        // image's shape and replaces its colours.
        if (imageView != null && isValidString(color)) {
            imageView.setColorFilter(parseColorFromHex(color), PorterDuff.Mode.SRC_IN);
        }
    }

    public static String getDeviceID(Context context) {
        // This can return null, and NetworkRequestAsyncTask then skips the device header.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getTimeInGMT() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        // Gives the same moment as getDeviceTime, but in GMT instead of the default zone.
        // getTimezoneOfDevice returns that default zone's ID, for example "Europe/London".
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    public static String getDeviceTime() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    public static String getTimezoneOfDevice() {
        return TimeZone.getDefault().getID();
    }

    public static void reportException(String message) {
        // Prefixing "" turns a null message into the text "null" instead of failing.
        Log.e("POS", "" + message);
        // Crashlytics gets the message only while this flag is on.
        if (Constants.REPORT_CRASHLYTICS) {
            FirebaseCrashlytics.getInstance().log("" + message);
        }
    }
}
