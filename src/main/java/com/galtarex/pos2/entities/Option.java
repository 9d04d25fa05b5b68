package com.galtarex.pos2.entities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One answer option of an mcq or smiley question, with whether the customer has picked it.
 */
public class Option implements Serializable {
    private final int id;
    private final MultilingualString heading;
    private boolean selected = false;

    public Option(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        heading = new MultilingualString(jsonObject.optJSONObject("heading"));
    }

    public int getId() {
        return id;
    }

    public MultilingualString getHeading() {
        return heading;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
