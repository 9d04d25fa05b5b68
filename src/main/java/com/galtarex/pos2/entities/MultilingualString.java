/*
 * Keeps one piece of text in five languages, keyed en, de, it, fr and es, and returns the text for
 * a requested language with English as the fallback.
 */
package com.galtarex.pos2.entities;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class MultilingualString implements Serializable {
    public HashMap<String,String> heading = new HashMap<String,String>();

    public MultilingualString(JSONObject jsonObject) {
        // A null object leaves the map empty, so getTextForLanguage then returns null for every
        // language.
        if(jsonObject!=null){
            heading.put("en", jsonObject.optString("en", ""));
            heading.put("de", jsonObject.optString("de", ""));
            heading.put("it", jsonObject.optString("it", ""));
            heading.put("fr", jsonObject.optString("fr", ""));
            heading.put("es", jsonObject.optString("es", ""));
        }
    }

    public HashMap<String, String> getHeading() {
        return heading;
    }

    public void setHeading(HashMap<String, String> heading) {
        this.heading = heading;
    }

    public String getTextForLanguage(String lang){
        if(lang==null||lang.equals("")){
            lang="en";
        }
        // Falls back to "en" when the language is absent or its text is empty: with de stored as
        // "", a call for "de" returns the English text, and so does a call for "pt".
        return (heading.get(lang)!=null && heading.get(lang).length()>0)?heading.get(lang):heading.get("en");
    }
}
