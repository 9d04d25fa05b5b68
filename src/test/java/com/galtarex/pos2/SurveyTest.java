package com.galtarex.pos2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.galtarex.R;
import com.galtarex.pos2.entities.Review;
import com.galtarex.pos2.fragments.AuthFragment;
import com.galtarex.pos2.fragments.InvoiceNumberFragment;
import com.galtarex.pos2.fragments.MCQQuestionFragment;
import com.galtarex.pos2.fragments.NPSQuestionFragment;
import com.galtarex.pos2.fragments.SmileyQuestionFragment;
import com.galtarex.pos2.fragments.TextQuestionFragment;
import com.galtarex.pos2.fragments.ThanksFragment;
import com.galtarex.pos2.fragments.WelcomeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/**
 * J7 the survey pass, J8 online review, J13 update check, J15 exit and J16 header.
 */
public class SurveyTest extends AppTestCase {
    private MainActivity main;

    private JSONObject configuration() throws Exception {
        return server.shops.get("1001").getJSONObject("configuration");
    }

    private MainActivity startSurvey() throws Exception {
        storeLogin("1001", "101");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> main.pagerAdapter != null);
        return main;
    }

    /**
     * The view of the page on screen, which must be of the given fragment type.
     */
    private View page(Class<? extends Fragment> type) {
        shadowOf(Looper.getMainLooper()).idle();
        int current = main.pager.getCurrentItem();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint() && fragment.getView() != null) {
                assertEquals("page " + current, type, fragment.getClass());
                return fragment.getView();
            }
        }
        throw new AssertionError("no page on screen");
    }

    private static void click(View page, int id) {
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    private static void assertToast(String expected) {
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFullPassStoresTheReviewAndReturnsToWelcome() throws Exception {
        startSurvey();
        View welcome = page(WelcomeFragment.class);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.startView).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.language_view).getVisibility());
        click(welcome, R.id.start);
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please accept the terms and conditions first.", ((TextView) terms.findViewById(android.R.id.message)).getText().toString());
        terms.dismiss();
        ((CheckBox) welcome.findViewById(R.id.cb_toc)).setChecked(true);
        click(welcome, R.id.start);

        View auth = page(AuthFragment.class);
        type(auth, R.id.et_email, "12ab");
        click(auth, R.id.txt_next);
        assertToast("Please enter a valid phone number");
        type(auth, R.id.et_email, "anna@example");
        click(auth, R.id.txt_next);
        assertToast("Please enter a valid e-mail");
        type(auth, R.id.et_email, "anna@example.com");
        click(auth, R.id.txt_next);

        View smiley = page(SmileyQuestionFragment.class);
        Dialog swipe = ShadowDialog.getLatestDialog();
        assertTrue(swipe.isShowing());
        assertEquals("You can swipe to move forward.", ((TextView) swipe.findViewById(R.id.tvMessage)).getText().toString());
        swipe.findViewById(R.id.btnOK).performClick();
        assertEquals(View.GONE, smiley.findViewById(R.id.skip).getVisibility());
        click(smiley, R.id.next);
        assertToast("Please select your mood.");
        click(smiley, R.id.happy);
        click(smiley, R.id.next);

        View star = page(SmileyQuestionFragment.class);
        click(star, R.id.next);
        assertToast("Please select one option.");
        ((RatingBar) star.findViewById(R.id.star_rating)).setRating(4);
        click(star, R.id.next);

        View mcq = page(MCQQuestionFragment.class);
        click(mcq, R.id.next);
        assertToast("Please select an option.");
        LinearLayout options = mcq.findViewById(R.id.option_view);
        options.getChildAt(0).findViewById(R.id.option).performClick();
        options.getChildAt(2).findViewById(R.id.option).performClick();
        click(mcq, R.id.next);

        View nps = page(NPSQuestionFragment.class);
        ((SeekBar) nps.findViewById(R.id.seak_bar)).setProgress(9);
        assertEquals("9", ((TextView) nps.findViewById(R.id.rating)).getText().toString());
        click(nps, R.id.next);

        View text = page(TextQuestionFragment.class);
        type(text, R.id.et_input, "abc");
        click(text, R.id.next);
        assertToast("Please enter a message 4-512 characters");
        type(text, R.id.et_input, "Friendly staff");
        click(text, R.id.next);

        View invoice = page(InvoiceNumberFragment.class);
        click(invoice, R.id.txt_next);
        assertToast("Please enter your invoice number");
        type(invoice, R.id.et_invoicenumber, " INV-42 ");
        click(invoice, R.id.txt_next);

        View thanks = page(ThanksFragment.class);
        assertEquals("Thank you for your feedback!", ((TextView) thanks.findViewById(R.id.heading)).getText().toString());
        ArrayList<Review> stored = Review.getAllReviews(app);
        assertEquals(1, stored.size());
        Review review = stored.get(0);
        assertEquals("anna@example.com", review.getEmail());
        assertEquals("INV-42", review.getInvoice_number());
        assertEquals("en", review.getLocal());
        JSONArray answers = new JSONArray(review.getReview());
        assertEquals("[{\"question_id\":1,\"rating\":5},{\"question_id\":2,\"rating\":4},{\"question_id\":3,\"options\":[31,33]},"
                + "{\"question_id\":4,\"rating\":9},{\"question_id\":5,\"text\":\"Friendly staff\"}]", answers.toString());
        assertTrue(review.getReview_value().contains("Review started with local en"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        page(WelcomeFragment.class);
    }
}
