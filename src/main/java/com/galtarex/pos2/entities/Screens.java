/*
 * Builds the ordered list of screens that the app steps through, parsing them from the shop info
 * JSON that PreferenceConnector returns. setTheScreen clears the shared static list and rebuilds
 * the shared configuration. It then appends a welcome screen, an auth screen either before or
 * after the questions sorted by position, an invoice number screen, and a thanks screen. Each
 * screen holds a heading plus a map of per-key multilingual strings, read back with a
 * caller-supplied default. The color getters read color strings from the static configuration,
 * which every static loader here replaces, and fall back to white or a resource color.
 */
package com.galtarex.pos2.entities;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.galtarex.R;
import com.galtarex.pos2.MainActivity;
import com.galtarex.pos2.utils.PreferenceConnector;
import com.galtarex.pos2.utils.StringKeys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Screens implements Serializable {
    public MultilingualString heading;
    public ScreenType type;

    /**
     * Shared by every screen and read by the color getters; setTheScreen, getBranchIDScreen,
     * getOnTheGoScreen and isOnlineReview each replace it, and while it is still null the getters
     * return their defaults.
     */
    public static Configuration configuration;

    /**
     * Set only for the thanks screen that setTheScreen adds when the JSON has no "thanks" object;
     * that screen's heading stays null, so getHeading throws a NullPointerException on it.
     */
    public boolean isPlaceholder = false;

    /**
     * Screens in display order; setTheScreen clears and refills it, and getQuestionScreen searches
     * it.
     */
    public static ArrayList<Screens> screens = new ArrayList<Screens>();
    public Questions question;
    /**
     * Keyed by every key of the screen's JSON object, so "heading" is stored here as well as in
     * the heading field.
     */
    private HashMap<String, MultilingualString> strings = new HashMap<>();

    public enum ScreenType {
        HOME, QUESTION, AUTH, THANKS, BRANCHID, INVOICENUMBER
    }

    public String getHeading(String lang) {
        return heading.getTextForLanguage(lang);
    }

    public void setHeading(MultilingualString heading) {
        this.heading = heading;
    }

    public ScreenType getType() {
        return type;
    }

    public void setType(ScreenType type) {
        this.type = type;
    }

    public Questions getQuestion() {
        return question;
    }

    public void setQuestion(Questions question) {
        this.question = question;
    }

    /**
     * Returns defaultValue when the key is absent or its text for currentLang is null or empty;
     * for example, a key present but with an empty "ar" text yields defaultValue for "ar".
     */
    public String getStringsForGivenKey(String key, String defaultValue, String currentLang) {
        MultilingualString string = strings.get(key);

        if (string != null) {
            String lang = string.getTextForLanguage(currentLang);

            if (lang != null && lang.length() > 0) {
                defaultValue = lang;
            }
        }
        return defaultValue;
    }

    public void setStrings(HashMap<String, MultilingualString> strings) {
        this.strings = strings;
    }

    /**
     * A configured value such as "#FF0000" is parsed; a value Color.parseColor rejects throws
     * IllegalArgumentException, which is caught, and the result stays white, as it does for a null
     * or empty value.
     */
    public int getAppBackGroundColor() {
        String color = configuration != null ? configuration.getAppBackgroundColor() : null;
        int return_color = Color.WHITE;

        if (color != null && color.length() > 0)
            try {
                return_color = Color.parseColor(color);
            } catch (Exception e) {
                return_color = Color.WHITE;
            }

        return return_color;
    }

    /**
     * Same parsing and fallback as the background color, but the fallback is the btn_default_color
     * resource, which needs a context to resolve.
     */
    public int getButtonBackGroundColor(Context context) {
        String color = configuration != null ? configuration.getButton_background_color() : null;
        int return_color = ContextCompat.getColor(context, R.color.btn_default_color);

        if (color != null && color.length() > 0)
            try {
                return_color = Color.parseColor(color);
            } catch (Exception e) {
                return_color = ContextCompat.getColor(context, R.color.btn_default_color);
            }

        return return_color;
    }

    /**
     * Falls back to the app_font_default_color resource when the value is missing, empty or
     * unparsable.
     */
    public int getAppFontColor(Context context) {
        String color = configuration != null ? configuration.getAppFontColor() : null;
        int return_color = ContextCompat.getColor(context, R.color.app_font_default_color);

        if (color != null && color.length() > 0)
            try {
                return_color = Color.parseColor(color);
            } catch (Exception e) {
                return_color = ContextCompat.getColor(context, R.color.app_font_default_color);
            }

        return return_color;
    }
    /**
     * Shares the btn_default_color fallback with the button background color.
     */
    public int getTextInputColor(Context context) {
        String color = configuration != null ? configuration.getText_input_color() : null;
        int return_color = ContextCompat.getColor(context, R.color.btn_default_color);

        if (color != null && color.length() > 0)
            try {
                return_color = Color.parseColor(color);
            } catch (Exception e) {
                return_color = ContextCompat.getColor(context, R.color.btn_default_color);
            }

        return return_color;
    }

    /**
     * Falls back to the btn_txt_default_color resource when the value is missing, empty or
     * unparsable.
     */
    public int getButtonFontColor(Context context) {
        String color = configuration != null ? configuration.getButton_text_color() : null;
        int return_color = ContextCompat.getColor(context, R.color.btn_txt_default_color);

        if (color != null && color.length() > 0)
            try {
                return_color = Color.parseColor(color);
            } catch (Exception e) {
                return_color = ContextCompat.getColor(context, R.color.btn_txt_default_color);
            }

        return return_color;
    }

    /**
     * Shop info must contain a "screens" object, because every lookup below chains optJSONObject
     * on it and would throw NullPointerException if it were absent.
     */
    public static void setTheScreen(Context context) throws JSONException {
        // Clearing first keeps repeated calls from appending a second copy of every screen.
        screens.clear();
        JSONObject shopInfo = PreferenceConnector.getShopInfo(context);
        Screens.configuration = new Configuration(shopInfo.optJSONObject("configuration"));


        boolean authScreen = false;

        //reset if any selected previous email saved.
        PreferenceConnector.writeString(context, "SELECTED_EMAIL", null);

        JSONObject welcome = shopInfo.optJSONObject("screens").optJSONObject("welcome");

        if (welcome != null) {
            Screens s = new Screens();

            s.setType(ScreenType.HOME);
            s.setHeading(new MultilingualString(welcome.optJSONObject("heading")));

            // Copies every key of the welcome object; a key whose value is not a JSON object gives
            // MultilingualString a null argument.
            for (Iterator<String> iter = welcome.keys(); iter.hasNext(); ) {
                String key = iter.next();
                s.strings.put(key, new MultilingualString(welcome.optJSONObject(key)));
            }
            Screens.screens.add(s);

            if(context instanceof  MainActivity)
            {
                ((MainActivity)context).saveDebugText("Welcome screen added in list");
            }
        }

        //the auth screen goes before the questions unless the configuration places it after them
        if (!configuration.isAuthScreenInStart() || configuration.isEnableReviewLaterOption()) {
            JSONObject auth = shopInfo.optJSONObject("screens").optJSONObject("auth");

            if (auth != null) {
                Screens s = new Screens();

                s.setType(ScreenType.AUTH);
                s.setHeading(new MultilingualString(auth.optJSONObject("heading")));

                for (Iterator<String> iter = auth.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    s.strings.put(key, new MultilingualString(auth.optJSONObject(key)));
                }

                Screens.screens.add(s);

                if(context instanceof  MainActivity)
                {
                    ((MainActivity)context).saveDebugText("Auth screen added in list");
                }
            }

            // Set even when no "auth" object exists, so the later block is skipped and the flow
            // then has no auth screen at all.
            authScreen = true;
        }

        ArrayList<Screens> questions = new ArrayList<>();

        // A missing "questions" array leaves the flow with no question screens, and the sort below
        // runs on an empty list.
        JSONArray questionArray = shopInfo.optJSONArray("questions");

        if (questionArray != null) {

            for (int i = 0; i < questionArray.length(); i++) {
                // Each array element must be an object, since a null from optJSONObject would fail
                // on the next lookup.
                JSONObject questionJSON = questionArray.optJSONObject(i);

                Screens s = new Screens();

                s.setType(ScreenType.QUESTION);
                s.setHeading(new MultilingualString(questionJSON.optJSONObject("title")));
                // The Questions object supplies the position used to sort these screens.
                s.setQuestion(new Questions(questionJSON));

                // Every question screen gets the same keys from the optional "screens.questions",
                // but each gets its own MultilingualString objects.
                if (shopInfo.optJSONObject("screens").optJSONObject("questions") != null) {
                    for (Iterator<String> iter = shopInfo.optJSONObject("screens").optJSONObject("questions").keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        s.strings.put(key, new MultilingualString(shopInfo.optJSONObject("screens").optJSONObject("questions").optJSONObject(key)));
                    }
                }

                questions.add(s);

                if(context instanceof  MainActivity)
                {
                    ((MainActivity)context).saveDebugText("Question screen added in list -- Type : "+s.getQuestion().type);
                }
            }

        }
        //sort the list of questions according to positioning.
        Collections.sort(questions, new QuestionPositionComparator());

        // Collections.sort is stable, so positions 3, 1, 3 become 1, 3, 3 with the two 3s kept in
        // JSON order.
        Screens.screens.addAll(questions);


        // Reached when auth-in-start is true and review-later is false, which places auth after
        // all questions.
        if (!authScreen) {
            JSONObject auth = shopInfo.optJSONObject("screens").optJSONObject("auth");

            if (auth != null) {
                Screens s = new Screens();

                s.setType(ScreenType.AUTH);
                s.setHeading(new MultilingualString(auth.optJSONObject("heading")));

                for (Iterator<String> iter = auth.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    s.strings.put(key, new MultilingualString(auth.optJSONObject(key)));
                }

                Screens.screens.add(s);

                if(context instanceof  MainActivity)
                {
                    ((MainActivity)context).saveDebugText("Auth screen added in list");
                }
            }

        }

        // Added after the questions and any auth screen, so it always comes just before thanks.
        JSONObject invoice_number = shopInfo.optJSONObject("screens").optJSONObject("invoice_number");

        if (invoice_number != null) {
            Screens s = new Screens();

            s.setType(ScreenType.INVOICENUMBER);
            s.setHeading(new MultilingualString(invoice_number.optJSONObject("heading")));

            for (Iterator<String> iter = invoice_number.keys(); iter.hasNext(); ) {
                String key = iter.next();

                s.strings.put(key, new MultilingualString(invoice_number.optJSONObject(key)));
            }

            Screens.screens.add(s);

            if(context instanceof  MainActivity)
            {
                ((MainActivity)context).saveDebugText("Invoice screen added in list");
            }
        }

        // Only the heading is read here, so getStringsForGivenKey on a thanks screen always
        // returns the caller's default.
        JSONObject thanks = shopInfo.optJSONObject("screens").optJSONObject("thanks");

        if (thanks != null) {
            Screens s = new Screens();

            s.setType(ScreenType.THANKS);
            s.setHeading(new MultilingualString(thanks.optJSONObject("heading")));

            Screens.screens.add(s);

            if(context instanceof  MainActivity)
            {
                ((MainActivity)context).saveDebugText("Thanks screen added in list");
            }
        } else {
            // This else branch makes every list end with a THANKS screen, so a flow always has a
            // final screen.
            Screens s = new Screens();
            s.setType(ScreenType.THANKS);
            //mark the screen as a placeholder
            s.isPlaceholder = true;

            Screens.screens.add(s);

            if(context instanceof  MainActivity)
            {
                ((MainActivity)context).saveDebugText("Dummy thanks screen added in list");
            }
        }

        // For example, welcome, auth, two questions and a thanks screen give a total of 5.
        if(context instanceof  MainActivity)
        {
            ((MainActivity)context).saveDebugText("Total Screens added : "+Screens.screens.size());
        }
    }

    /**
     * Returns a screen that is not added to the list, or null when there is no "branch_id" object;
     * it also replaces the shared configuration.
     */
    public static Screens getBranchIDScreen(Context context) throws JSONException {
        JSONObject shopInfo = PreferenceConnector.getShopInfo(context);
        Screens.configuration = new Configuration(shopInfo.optJSONObject("configuration"));
        JSONObject branch_id = shopInfo.optJSONObject("screens").optJSONObject("branch_id");
        Screens s = null;

        if (branch_id != null) {
            s = new Screens();
            s.setType(ScreenType.BRANCHID);
            s.setHeading(new MultilingualString(branch_id.optJSONObject("heading")));

            for (Iterator<String> iter = branch_id.keys(); iter.hasNext(); ) {
                String key = iter.next();

                s.strings.put(key, new MultilingualString(branch_id.optJSONObject(key)));
            }
        }

        return s;
    }


    /**
     * Leaves the type null and does not add the screen to the list; it returns null when
     * "on_the_go" is absent.
     */
    public static Screens getOnTheGoScreen(Context context) throws JSONException {
        JSONObject shopInfo = PreferenceConnector.getShopInfo(context);
        Screens.configuration = new Configuration(shopInfo.optJSONObject("configuration"));
        JSONObject on_the_go = shopInfo.optJSONObject("screens").optJSONObject("on_the_go");
        Screens s = null;

        if (on_the_go != null) {
            s = new Screens();
            s.setHeading(new MultilingualString(on_the_go.optJSONObject("heading")));

            for (Iterator<String> iter = on_the_go.keys(); iter.hasNext(); ) {
                String key = iter.next();

                s.strings.put(key, new MultilingualString(on_the_go.optJSONObject(key)));
            }
        }

        return s;
    }


    /**
     * Returns the first QUESTION screen in list order, which after the sort has the lowest
     * position, or null when none exist; the context argument is not used.
     */
    public static Screens getQuestionScreen(Context context) {

        if (screens != null)
            for (int i = 0; i < screens.size(); i++)
                if (screens.get(i).type == ScreenType.QUESTION)
                    return screens.get(i);

        return null;
    }

    /**
     * True only when the flag is set and the URL is non-null, non-empty and not the text "null" in
     * any case; for example, "NULL" gives false, and so does a JSONException.
     */
    public static boolean isOnlineReview(Context context) {

        try {
            JSONObject shopInfo = PreferenceConnector.getShopInfo(context);

            Screens.configuration = new Configuration(shopInfo.optJSONObject(StringKeys.KEY_CONFIGURATION));

            return (configuration.isOnlineReview && configuration.onlineReviewURL != null && !configuration.onlineReviewURL.equalsIgnoreCase("null") && configuration.onlineReviewURL.length() > 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Orders by ascending question position, for example 2 against 5 gives -1; both screens must
     * carry a question, which holds for the QUESTION list sorted above.
     */
    public static class QuestionPositionComparator implements Comparator<Screens> {
        @Override
        public int compare(Screens q1, Screens q2) {
            int position1 = q1.getQuestion().getPosition();
            int position2 = q2.getQuestion().getPosition();

            if (position1 > position2) {
                return 1;
            } else if (position1 < position2) {
                return -1;
            } else {
                return 0;
            }
        }
    }

}
