/*
 * Checks how Screens.setTheScreen builds the survey from the stored shop info, and how
 * MultilingualString picks a language. screensFor copies shop 1001 from the stub server, changes
 * two configuration values and two question positions, stores the result and lists the built
 * screens. It names each question by its question type and every other screen by its screen type.
 */
package com.galtarex.pos2;

import static org.junit.Assert.assertEquals;

import com.galtarex.pos2.entities.MultilingualString;
import com.galtarex.pos2.entities.Screens;
import com.galtarex.pos2.utils.PreferenceConnector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the survey rests on: the order of the screens and the language fallback.
 */
public class ScreensTest extends AppTestCase {

    private List<String> screensFor(String questionsPosition, String reviewLater) throws Exception {
        JSONObject shop = new JSONObject(server.shops.get("1001").toString());
        shop.getJSONObject("configuration").put("questions_position", questionsPosition).put("review_later", reviewLater);
        JSONArray questions = shop.getJSONArray("questions");
        // Giving the first question position 9 and the fourth position 0 checks that questions are
        // sorted by position, not kept in array order.
        questions.getJSONObject(0).put("position", "9");
        questions.getJSONObject(3).put("position", "0");
        PreferenceConnector.storeShopInfo(app, shop);
        Screens.setTheScreen(app);
        List<String> order = new ArrayList<>();
        for (Screens screen : Screens.screens) {
            order.add(screen.getType() == Screens.ScreenType.QUESTION ? screen.getQuestion().getType().name() : screen.getType().name());
        }
        return order;
    }

    @Test
    public void theAuthScreenGoesBeforeOrAfterTheQuestionsSortedByPosition() throws Exception {
        // AUTH follows the questions only when questions_position and review_later are both "0".
        // Setting either one to "1" with the other "0" moves AUTH right after HOME.
        assertEquals("[HOME, nps, star, mcq, text, smiley, AUTH, INVOICENUMBER, THANKS]", screensFor("0", "0").toString());
        assertEquals("[HOME, AUTH, nps, star, mcq, text, smiley, INVOICENUMBER, THANKS]", screensFor("0", "1").toString());
        assertEquals("[HOME, AUTH, nps, star, mcq, text, smiley, INVOICENUMBER, THANKS]", screensFor("1", "0").toString());
    }

    @Test
    public void questionsNeedNoQuestionTextsInTheScreens() throws Exception {
        JSONObject shop = new JSONObject(server.shops.get("1001").toString());
        shop.getJSONObject("screens").remove("questions");
        PreferenceConnector.storeShopInfo(app, shop);
        Screens.setTheScreen(app);
        // Nine is the same count as with the texts present: five questions plus HOME, AUTH,
        // INVOICENUMBER and THANKS.
        assertEquals(9, Screens.screens.size());
    }

    @Test
    public void textsFallBackToEnglish() throws Exception {
        // An empty string counts as missing, so French falls back to English just as an unknown
        // code or null does.
        MultilingualString text = new MultilingualString(new JSONObject().put("en", "Hello").put("de", "Hallo").put("fr", ""));
        assertEquals("Hallo", text.getTextForLanguage("de"));
        assertEquals("Hello", text.getTextForLanguage("fr"));
        assertEquals("Hello", text.getTextForLanguage("xx"));
        assertEquals("Hello", text.getTextForLanguage(null));
    }
}
