/*
 * Holds display and behaviour settings read once from a JSONObject: colours, font size, logo and
 * background images, locale, an integer inactivity value and a set of on/off flags. The
 * constructor assigns every field, each through optString or optInt with a fallback, so the field
 * initializers never survive construction and the constructor's fallbacks are the real defaults.
 * Flags arrive as text and are true only when it equals "1" ignoring case, except
 * isAuthScreenInStart, which tests for "0". Most accessors below simply read or assign one field
 * with no checks.
 */
package com.galtarex.pos2.entities;

import org.json.JSONObject;

public class Configuration {
    public String logo_url;
    public String app_background_color = "#FFFFFF";
    public String font_color = "#FFFFFF";
    public String font_size;
    public String button_background_color = "#FFFFFF";
    public String star_filled_color = "#ffd62a";
    public String star_empty_color = "#f0f0f0";
    public String logo_position = "topCentre";
    public String button_text_color = "#000000";
    public String text_input_color = "#000000";
    public String mcq_text_color = "#000000";
    public String mcq_bg_color = "#000000";
    /**
     * These four are package-private, unlike the public fields around them, so code outside this
     * package reaches them through isEnableReviewLaterOption(), isEnableSkipOption(),
     * isAuthTermsEnabled() and isAuthScreenInStart().
     */
    boolean isEnableReviewLaterOption, isSkipable, isAuthTermsEnabled,
            isAuthScreenInStart;
    public boolean isBackgroundEnable;
    public String background_url = "";
    public boolean isAuthConfirmation = false;
    public boolean isOnlineReview = false;
    public String onlineReviewURL = "";
    public String locale;
    public int inactive_time =120;
    public boolean is_review_request_enabled = false;
    public String review_request_color;
    /**
     * The sole constructor always overwrites these initial values, so isDebuggingEnable starts
     * true here but ends false when is_debugging_enable is absent, and font_color ends "#000000"
     * rather than "#FFFFFF".
     */
    public boolean isDebuggingEnable = true;


    public Configuration(JSONObject jsonObject) {
        app_background_color= jsonObject.optString("app_background_color", "#FFFFFF");
        font_color= jsonObject.optString("font_color", "#000000");
        text_input_color = jsonObject.optString("text_input_color","#000000");
        mcq_text_color = jsonObject.optString("mcq_option_text_color","#000000");
        mcq_bg_color = jsonObject.optString("mcq_option_bg_color","#000000");
        logo_url= jsonObject.optString("logo_url", "");
        // font_size, button_background_color and button_text_color fall back to an empty string
        // rather than a colour or size, so a missing key yields "".
        font_size= jsonObject.optString("font_size", "");
        button_background_color= jsonObject.optString("button_background_color", "");
        background_url= jsonObject.optString("background_url", "");
        button_text_color= jsonObject.optString("button_text_color", "");
        star_empty_color= jsonObject.optString("star_empty_color", "#f0f0f0");
        star_filled_color= jsonObject.optString("star_filled_color", "#ffd62a");
        logo_position= jsonObject.optString("logo_position", "topCentre");
        // optString renders a JSON number 1 as "1", so both "1" and 1 turn the flag on, while
        // "true", "yes" or any other text leaves it false.
        isBackgroundEnable = jsonObject.optString("background_enabled", "0").equalsIgnoreCase("1");
        isEnableReviewLaterOption =  jsonObject.optString("review_later", "0").equalsIgnoreCase("1");
        isSkipable =  jsonObject.optString("auth_email_skip", "0").equalsIgnoreCase("1");
        isAuthTermsEnabled =  jsonObject.optString("auth_terms_enabled", "0").equalsIgnoreCase("1");
        // The test is inverted: a missing key or "0" gives true, and any other value, such as "1",
        // gives false.
        isAuthScreenInStart =  jsonObject.optString("questions_position", "0").equalsIgnoreCase("0");
        isAuthConfirmation = jsonObject.optString("email_confirmation_required", "0").equalsIgnoreCase("1");
        isOnlineReview = jsonObject.optString("is_online_review_enabled","0").equalsIgnoreCase("1");
        isDebuggingEnable = jsonObject.optString("is_debugging_enable","0").equalsIgnoreCase("1");
        onlineReviewURL = jsonObject.optString("online_review_url","");
        // optInt falls back to 120 when the key is missing or its value cannot be read as a
        // number; a numeric string such as "90" still parses to 90.
        inactive_time = jsonObject.optInt("inactive_time",120);
        locale = jsonObject.optString("locale","");
        is_review_request_enabled = jsonObject.optString("is_review_request_enabled","0").equalsIgnoreCase("1");
        review_request_color = jsonObject.optString("review_request_color","#FFFFFF");
    }

    /**
     * This getter is an alias of getApp_background_color; both getter/setter pairs read and write
     * the same app_background_color field.
     */
    public String getAppBackgroundColor() {
        return app_background_color;
    }

    public void setAppBackgroundColor(String appBackgroundColor) {
        this.app_background_color = appBackgroundColor;
    }

    /**
     * This getter is an alias of getFont_color; both pairs share the font_color field.
     */
    public String getAppFontColor() {
        return font_color;
    }

    public void setAppFontColor(String appFontColor) {
        this.font_color = appFontColor;
    }

    public String getApp_background_color() {
        return app_background_color;
    }

    public void setApp_background_color(String app_background_color) {
        this.app_background_color = app_background_color;
    }

    public String getFont_color() {
        return font_color;
    }

    public void setFont_color(String font_color) {
        this.font_color = font_color;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getFont_size() {
        return font_size;
    }

    public void setFont_size(String font_size) {
        this.font_size = font_size;
    }

    public String getButton_background_color() {
        return button_background_color;
    }

    public void setButton_background_color(String button_background_color) {
        this.button_background_color = button_background_color;
    }

    public String getButton_text_color() {
        return button_text_color;
    }

    public void setButton_text_color(String button_text_color) {
        this.button_text_color = button_text_color;
    }


    public boolean isEnableReviewLaterOption() {
        return isEnableReviewLaterOption;
    }

    /**
     * Returns isSkipable, which the constructor takes from the auth_email_skip key.
     */
    public boolean isEnableSkipOption() {
        return isSkipable;
    }


    public void setEnableSkipOption(boolean enableSkipOption) {
    }

    public void setEnableReviewLaterOption(boolean enableSetReviewLaterOption) {
        this.isEnableReviewLaterOption = enableSetReviewLaterOption;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public boolean isAuthTermsEnabled() {
        return isAuthTermsEnabled;
    }

    public void setAuthTermsEnabled(boolean authTermsEnabled) {
        isAuthTermsEnabled = authTermsEnabled;
    }

    public boolean isBackgroundEnable() {
        return isBackgroundEnable;
    }

    public void setBackgroundEnable(boolean backgroundEnable) {
        isBackgroundEnable = backgroundEnable;
    }

    public String getBackground_url() {
        return background_url;
    }

    public void setBackground_url(String background_url) {
        this.background_url = background_url;
    }

    public boolean isAuthScreenInStart() {
        return isAuthScreenInStart;
    }

    public void setAuthScreenInStart(boolean authScreenInStart) {
        isAuthScreenInStart = authScreenInStart;
    }

    public String getText_input_color() {
        return text_input_color;
    }
}
