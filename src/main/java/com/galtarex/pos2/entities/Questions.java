/*
 * Builds one question from a JSONObject, mapping its type text to a QuestionType and reading the
 * skip flag, id and position. Only mcq and smiley questions collect Option entries from the
 * options array; every other type keeps an empty list. After construction, plain accessors expose
 * and replace these values.
 */
package com.galtarex.pos2.entities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Questions implements Serializable {

    public enum QuestionType {
        smiley,
        mcq,
        text,
        star,
        nps
        }
    public QuestionType type;

    public boolean isSkip() {
        return isSkip;
    }

    public void setSkip(boolean skip) {
        isSkip = skip;
    }

    public boolean isSkip = false;
    ArrayList<Option> options = new ArrayList<>();

    public ArrayList<Option> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<Option> options) {
        this.options = options;
    }

    public int id;
    public int position;

    public Questions(JSONObject jsonObject) {
        // Matching ignores case; a missing or unrecognised type leaves type null, which also means
        // no options are read.
        String typeStr = jsonObject.optString("type", "");
        if (typeStr.equalsIgnoreCase("smiley")) {
            type = QuestionType.smiley;
        }
        else if (typeStr.equalsIgnoreCase("mcq")) {
            type = QuestionType.mcq;
        }
        else if (typeStr.equalsIgnoreCase("text")) {
            type = QuestionType.text;
        }
        if (typeStr.equalsIgnoreCase("star")) {
            type = QuestionType.star;
        }
        else if (typeStr.equalsIgnoreCase("nps")) {
            type = QuestionType.nps;
        }

       // Only the text "1", or a JSON number 1, sets the flag; "true" or "yes" leaves it false.
       isSkip = jsonObject.optString("is_skip", "0").equals("1");
       // optInt yields 0 when id is missing or not numeric.
       id = jsonObject.optInt("id");
       try {
           // A missing position gives 0 through the fallback, while text that is not an integer,
           // such as "2a", throws and gives -1.
           position = Integer.parseInt(jsonObject.optString("position", "0"));
       }catch (Exception ex){
           position = -1;
       }

       if(type == QuestionType.mcq || type == QuestionType.smiley){
           JSONArray jsonArray = jsonObject.optJSONArray("options");
           if(jsonArray!=null){
               for(int i=0;i<jsonArray.length();i++){
                   // optJSONObject returns null for an entry that is not an object, and that null
                   // is passed to the Option constructor as is.
                   options.add(new Option(jsonArray.optJSONObject(i)));
               }
           }
       }
    }

    public QuestionType getType() {
        return type;
    }

    public void setType(QuestionType type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
