/*
 * Robolectric tests of shop 1001's survey in MainActivity's pager, from welcome through contact,
 * five questions and invoice to thanks, plus the online-review redirect, the update check on
 * LoginActivity, the exit question on back and the header layout. A test first edits the shop's
 * configuration or screens in server.shops, then startSurvey logs in and opens a fresh
 * MainActivity that reflects those edits and becomes the main field. page() idles the main looper
 * and returns the view of the fragment the pager currently shows, asserting its type, while click
 * and press idle again after acting so toasts, dialogs and page changes exist before the next
 * assertion. Timed steps run on the looper's simulated clock through idleFor, whereas the update
 * tests also wait in real time through settle and waitUntil.
 */
package com.galtarex.pos2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Button;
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
import com.galtarex.pos2.utils.Constants;
import com.galtarex.pos2.utils.PreferenceConnector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/**
 * J7 the survey pass, J8 online review, J13 update check, J15 exit and J16 header.
 */
public class SurveyTest extends AppTestCase {
    /**
     * The activity that page() inspects, set by startSurvey; the offline test assigns it itself,
     * while the online-review test uses a local of the same name because it never calls page().
     */
    private MainActivity main;

    private JSONObject configuration() throws Exception {
        // Returns the shop's own stored configuration object, so a put here changes what the next
        // login hands to the app; it only takes effect if made before startSurvey.
        return server.shops.get("1001").getJSONObject("configuration");
    }

    private MainActivity startSurvey() throws Exception {
        // A second call in one test, as in the header test, replaces main, so later page() and
        // findViewById calls see the new screen.
        storeLogin("1001", "101");
        return main = openSurvey();
    }

    /**
     * The view of the page on screen, which must be of the given fragment type.
     */
    private View page(Class<? extends Fragment> type) {
        // Lets posted fragment transactions and page changes run first, otherwise the pager could
        // still be showing the previous page.
        shadowOf(Looper.getMainLooper()).idle();
        // Used only in the failure message, to say which pager position held the wrong fragment.
        int current = main.pager.getCurrentItem();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Neighbouring fragments kept by the pager also have views, so the user-visible hint,
            // set only on the current page, is what picks the one on screen.
            if (fragment.getUserVisibleHint() && fragment.getView() != null) {
                // Fails when validation kept the customer on the old page or the pager moved past
                // the expected one.
                assertEquals("page " + current, type, fragment.getClass());
                return fragment.getView();
            }
        }
        throw new AssertionError("no page on screen");
    }

    private static void click(View page, int id) {
        // Idling after the click makes the handler's toast, dialog or page change visible to the
        // caller's next assertion.
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text without idling; the value is only read when next is clicked. A null text, as
     * the next-customer test passes for its second pass, leaves the field empty.
     */
    private static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    private static void press(android.app.Dialog dialog, int button) {
        // The app shows both the AndroidX and the framework AlertDialog (the later-review
        // confirmation is the framework one), and the two classes share no type that has
        // getButton, so the cast follows the actual class.
        Button view = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button) : ((android.app.AlertDialog) dialog).getButton(button);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertToast(String expected) {
        // Only the latest toast counts, so a test that expects the same text twice must reset
        // toasts in between.
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFullPassStoresTheReviewAndReturnsToWelcome() throws Exception {
        // The permission and a simulated GPS fix are in place before the survey opens, so the
        // stored review can carry 52.5 and 13.25.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.25);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        startSurvey();
        View welcome = page(WelcomeFragment.class);
        click(welcome, R.id.toc_text);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertEquals(Constants.BASE_URL + "terms", shadowOf((WebView) terms.findViewById(R.id.wv_webview)).getLastLoadedUrl());
        terms.dismiss();
        // With a locale configured the start view shows and the language buttons stay hidden; the
        // locale-less case is the language test.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.startView).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.language_view).getVisibility());
        // Starting before the terms box is ticked only shows this dialog and stays on the welcome
        // page.
        click(welcome, R.id.start);
        AlertDialog notAccepted = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please accept the terms and conditions first.", ((TextView) notAccepted.findViewById(android.R.id.message)).getText().toString());
        notAccepted.dismiss();
        ((CheckBox) welcome.findViewById(R.id.cb_toc)).setChecked(true);
        click(welcome, R.id.start);

        View auth = page(AuthFragment.class);
        // The toast names the phone check for input without an @ and the e-mail check for input
        // with one, and only the full address moves on.
        type(auth, R.id.et_email, "12ab");
        click(auth, R.id.txt_next);
        assertToast("Please enter a valid phone number");
        type(auth, R.id.et_email, "anna@example");
        click(auth, R.id.txt_next);
        assertToast("Please enter a valid e-mail");
        type(auth, R.id.et_email, "anna@example.com");
        click(auth, R.id.txt_next);

        View smiley = page(SmileyQuestionFragment.class);
        // The swipe hint appears on the first question page and is closed with its OK button.
        Dialog swipe = ShadowDialog.getLatestDialog();
        assertTrue(swipe.isShowing());
        assertEquals("You can swipe to move forward.", ((TextView) swipe.findViewById(R.id.tvMessage)).getText().toString());
        swipe.findViewById(R.id.btnOK).performClick();
        // The first question offers no skip, and next without a mood stays on the page.
        assertEquals(View.GONE, smiley.findViewById(R.id.skip).getVisibility());
        click(smiley, R.id.next);
        assertToast("Please select your mood.");
        click(smiley, R.id.happy);
        click(smiley, R.id.next);

        // The second question uses the same fragment class in star form; its rating of 4 reappears
        // as the stored answer to question 2.
        View star = page(SmileyQuestionFragment.class);
        click(star, R.id.next);
        assertToast("Please select one option.");
        ((RatingBar) star.findViewById(R.id.star_rating)).setRating(4);
        click(star, R.id.next);

        View mcq = page(MCQQuestionFragment.class);
        click(mcq, R.id.next);
        assertToast("Please select an option.");
        // Ticking the first and third options stores their ids 31 and 33 for question 3.
        LinearLayout options = mcq.findViewById(R.id.option_view);
        options.getChildAt(0).findViewById(R.id.option).performClick();
        options.getChildAt(2).findViewById(R.id.option).performClick();
        click(mcq, R.id.next);

        View nps = page(NPSQuestionFragment.class);
        ((SeekBar) nps.findViewById(R.id.seak_bar)).setProgress(9);
        // The label follows the seek bar at once, and 9 becomes the stored NPS answer.
        assertEquals("9", ((TextView) nps.findViewById(R.id.rating)).getText().toString());
        click(nps, R.id.next);

        View text = page(TextQuestionFragment.class);
        // Three characters fall below the 4 to 512 range.
        type(text, R.id.et_input, "abc");
        click(text, R.id.next);
        assertToast("Please enter a message 4-512 characters");
        type(text, R.id.et_input, "Friendly staff");
        click(text, R.id.next);

        View invoice = page(InvoiceNumberFragment.class);
        click(invoice, R.id.txt_next);
        assertToast("Please enter your invoice number");
        // The surrounding spaces are trimmed before storing, giving INV-42.
        type(invoice, R.id.et_invoicenumber, " INV-42 ");
        click(invoice, R.id.txt_next);

        View thanks = page(ThanksFragment.class);
        assertEquals("Thank you for your feedback!", ((TextView) thanks.findViewById(R.id.heading)).getText().toString());
        // The review is already on the device once the thanks page shows.
        ArrayList<Review> stored = Review.getAllReviews(app);
        assertEquals(1, stored.size());
        Review review = stored.get(0);
        assertEquals("anna@example.com", review.getEmail());
        assertEquals("INV-42", review.getInvoice_number());
        assertEquals("en", review.getLocal());
        JSONArray answers = new JSONArray(review.getReview());
        // Answers are kept in page order with ids 1 to 5, each with the key of its type: rating,
        // options or text.
        assertEquals("[{\"question_id\":1,\"rating\":5},{\"question_id\":2,\"rating\":4},{\"question_id\":3,\"options\":[31,33]},"
                + "{\"question_id\":4,\"rating\":9},{\"question_id\":5,\"text\":\"Friendly staff\"}]", answers.toString());
        assertTrue(review.getReview_value().contains("Review started with local en"));
        assertEquals("52.5 13.25", review.getLatitude() + " " + review.getLongitude());
        assertTrue(review.getReview_time().matches("[0-9]+"));

        // Eight seconds on the simulated clock are enough for the thanks page to hand back to
        // welcome by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        page(WelcomeFragment.class);
    }

    @Test
    public void theNextCustomerStartsWithNoChoiceNoScaleValueAndNoContactOfTheOneBefore() throws Exception {
        startSurvey();
        // Two customers in a row: the first enters a phone number and taps next, the second leaves
        // the field empty and taps skip, and each must start clean.
        for (String contact : new String[]{"+4915112345678", null}) {
            View welcome = page(WelcomeFragment.class);
            ((CheckBox) welcome.findViewById(R.id.cb_toc)).setChecked(true);
            click(welcome, R.id.start);
            View auth = page(AuthFragment.class);
            type(auth, R.id.et_email, contact);
            click(auth, contact == null ? R.id.txt_skip : R.id.txt_next);
            // moveToNextPage records the given answer and advances, so pages not under test are
            // passed without touching their views.
            main.moveToNextPage(new JSONObject().put("question_id", 1).put("rating", 5));
            main.moveToNextPage(new JSONObject().put("question_id", 2).put("rating", 4));
            View mcq = page(MCQQuestionFragment.class);
            // Without this reset a missing toast in the second pass would still match the first
            // pass's toast.
            ShadowToast.reset();
            click(mcq, R.id.next);
            assertToast("Please select an option.");
            ((LinearLayout) mcq.findViewById(R.id.option_view)).getChildAt(1).findViewById(R.id.option).performClick();
            click(page(MCQQuestionFragment.class), R.id.next);
            View nps = page(NPSQuestionFragment.class);
            // The NPS bar starts at 10 for each customer although the one before left it at 9.
            assertEquals(10, ((SeekBar) nps.findViewById(R.id.seak_bar)).getProgress());
            ((SeekBar) nps.findViewById(R.id.seak_bar)).setProgress(9);
            click(nps, R.id.next);
            main.moveToNextPage(new JSONObject().put("question_id", 5).put("text", "Friendly staff"));
            click(page(InvoiceNumberFragment.class), R.id.txt_skip);
            page(ThanksFragment.class);
            // Lets thanks return to welcome before the next pass asks for the welcome page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            ArrayList<Review> stored = Review.getAllReviews(app);
            Review review = stored.get(stored.size() - 1);
            // The second customer's review carries a null contact, not the first customer's
            // number.
            assertEquals(contact, review.getEmail());
            assertTrue(review.getReview().contains("{\"question_id\":3,\"options\":[32]}"));
        }
    }

    @Test
    public void languageButtonsWithoutALocaleAndTheThanksWaitForTheirPage() throws Exception {
        // An empty locale swaps the start view for language buttons, and 0 for auth_terms_enabled
        // hides the terms box.
        configuration().put("locale", "").put("auth_terms_enabled", "0");
        startSurvey();
        View welcome = page(WelcomeFragment.class);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.language_view).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.startView).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.auth_tc).getVisibility());
        // Picking German goes straight to the contact page, now in German, without a terms check.
        click(welcome, R.id.de);

        View auth = page(AuthFragment.class);
        assertEquals("Wie erreichen wir Sie?", ((TextView) auth.findViewById(R.id.heading)).getText().toString());
        click(auth, R.id.txt_skip);
        for (int i = 2; i < 7; i++) {
            // i runs from 2 to 6, so the answers carry ids 1 to 5 and the survey reaches the
            // invoice page.
            main.moveToNextPage(new JSONObject().put("question_id", i - 1).put("rating", 3));
        }
        // a customer who takes a while over the invoice number is not sent back to the start
        View invoice = page(InvoiceNumberFragment.class);
        // Ten seconds is longer than the eight that take thanks back to welcome, yet the invoice
        // page must stay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        invoice = page(InvoiceNumberFragment.class);
        click(invoice, R.id.txt_skip);
        assertEquals("Vielen Dank für Ihr Feedback!", ((TextView) page(ThanksFragment.class).findViewById(R.id.heading)).getText().toString());
        Review review = Review.getAllReviews(app).get(0);
        assertEquals("de", review.getLocal());
        // Skipping both contact and invoice leaves both fields null in the stored review.
        assertEquals(null, review.getEmail());
        assertEquals(null, review.getInvoice_number());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        page(WelcomeFragment.class);
    }

    @Test
    public void authConfirmationAndReviewLater() throws Exception {
        // Confirmation adds a second contact field, and review later checks in turn: first field
        // empty, second field empty, then the two differing.
        configuration().put("email_confirmation_required", "1");
        startSurvey();
        ((CheckBox) page(WelcomeFragment.class).findViewById(R.id.cb_toc)).setChecked(true);
        click(page(WelcomeFragment.class), R.id.start);
        View auth = page(AuthFragment.class);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.et_email_again).getVisibility());
        click(auth, R.id.txt_later);
        // The expected text ends with a U+2028 line separator, which must match exactly.
        assertToast("Please enter e-mail or phone number\u2028");
        type(auth, R.id.et_email, "+4915112345678");
        click(auth, R.id.txt_later);
        assertToast("Please enter e-mail or phone number again");
        type(auth, R.id.et_email_again, "+4915112345679");
        click(auth, R.id.txt_later);
        assertToast("Please enter the same email or phone number");

        type(auth, R.id.et_email_again, "+4915112345678");
        click(auth, R.id.txt_later);
        // The confirmation is a framework AlertDialog naming the channel, phone, and the number
        // entered.
        android.app.AlertDialog sent = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Thank you! A link to the review form is sent to you via phone(+4915112345678).",
                ((TextView) sent.findViewById(android.R.id.message)).getText().toString());
        // Confirming returns to welcome and stores a review of type LATTER that carries the
        // contact.
        press(sent, DialogInterface.BUTTON_POSITIVE);
        page(WelcomeFragment.class);
        Review later = Review.getAllReviews(app).get(0);
        assertEquals(Review.REVIEW_TYPE.LATTER, later.getType());
        assertEquals("+4915112345678", later.getEmail());
    }

    @Test
    public void questionsSkipWhereAllowedAndTextTakes4To512Characters() throws Exception {
        startSurvey();
        // Positions run welcome 0, contact 1, questions 2 to 6, invoice 7 and thanks 8, so 3 is
        // the star-rating question.
        main.pager.setCurrentItem(3);
        View star = page(SmileyQuestionFragment.class);
        assertEquals(View.VISIBLE, star.findViewById(R.id.rl_rating).getVisibility());
        assertEquals(View.GONE, star.findViewById(R.id.smiley_view).getVisibility());
        // Unlike the first question this one can be skipped, leaving it unanswered and opening the
        // options page.
        click(star, R.id.skip);

        page(MCQQuestionFragment.class);
        // Jumping straight to the text page makes its answer the only recorded one, so
        // getAnswers().get(0) is the text.
        main.pager.setCurrentItem(6);
        View text = page(TextQuestionFragment.class);
        // Builds exactly 512 characters, the upper limit, which is accepted below.
        StringBuilder long512 = new StringBuilder();
        while (long512.length() < 512) {
            long512.append("x");
        }
        // "  abc  " is 7 characters with spaces but 3 without and is rejected, so the length is
        // counted after trimming; the second value is 513, one over.
        for (String rejected : new String[]{"  abc  ", long512 + "y"}) {
            type(text, R.id.et_input, rejected);
            click(text, R.id.next);
            assertToast("Please enter a message 4-512 characters");
            // Each rejection keeps the text page on screen.
            page(TextQuestionFragment.class);
        }
        type(text, R.id.et_input, long512.toString());
        click(text, R.id.next);
        page(InvoiceNumberFragment.class);
        assertEquals("{\"question_id\":5,\"text\":\"" + long512 + "\"}", main.getAnswers().get(0).toString());
    }

    @Test
    public void withoutAThanksScreenALoaderShowsForASecond() throws Exception {
        // Without a thanks screen the pager still moves to position 8, but a loader dialog covers
        // it.
        server.shops.get("1001").getJSONObject("screens").remove("thanks");
        startSurvey();
        main.pager.setCurrentItem(7);
        // performClick is used without click's idle so the loader can be checked before its timed
        // close runs.
        page(InvoiceNumberFragment.class).findViewById(R.id.txt_skip).performClick();
        assertEquals(8, main.pager.getCurrentItem());
        Dialog loader = ShadowDialog.getLatestDialog();
        assertNotNull(loader.findViewById(R.id.loader));
        assertTrue(loader.isShowing());

        // One simulated second closes the loader and returns to welcome.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(!loader.isShowing());
        page(WelcomeFragment.class);
    }

    @Test
    public void onlineReviewOpensTheConfiguredPage() throws Exception {
        // The {server} placeholder is replaced with the server's address when the shop info is
        // served, so the page is BASE_URL plus terms.
        configuration().put("is_online_review_enabled", "1").put("online_review_url", "{server}terms");
        storeLogin("1001", "101");
        // With online review on, MainActivity starts WebViewActivity at once and finishes itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent web = waitForStarted(main);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // Starting WebViewActivity with the same intent shows the configured URL is the one
        // loaded.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals(Constants.BASE_URL + "terms", shadowOf((WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl());
    }

    @Test
    public void offlineTheOnlineReviewOffersTheOfflineSurveyAndTriesAgain() throws Exception {
        configuration().put("is_online_review_enabled", "1").put("online_review_url", "{server}terms");
        storeLogin("1001", "101");
        // The shop info is stored on the device beforehand, with {server} replaced, so the survey
        // has it while the network is absent.
        PreferenceConnector.storeShopInfo(app, new JSONObject(server.shops.get("1001").toString().replace("{server}", Constants.BASE_URL)));
        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        // The current network is kept so it can be restored for the second start.
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // A null active network is the offline state the app sees.
        network.setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("There is issue with your internet. We will switch to offline form view",
                ((TextView) offline.findViewById(android.R.id.message)).getText().toString());
        // The negative button does not close the question: a second dialog replaces the first, and
        // its positive button opens the offline survey.
        press(offline, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != offline && again.isShowing() && !offline.isShowing());
        press(again, DialogInterface.BUTTON_POSITIVE);
        page(WelcomeFragment.class);

        // Back online, a fresh start goes to WebViewActivity again, so the offline choice is not
        // kept.
        network.setActiveNetworkInfo(online);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(WebViewActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
    }

    private void settle() {
        // Twenty rounds of idling with 25 ms of real sleep, about half a second, give work
        // finishing on other threads time to post back and run; an interrupt fails the test.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private ActivityController<LoginActivity> loginScreenAfterUpdateCheck(int dialogs) {
        // Shows LoginActivity, advances the simulated clock three seconds for whatever the screen
        // schedules, then waits until exactly the expected number of dialogs has been shown.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> ShadowDialog.getShownDialogs().size() == dialogs);
        return screen;
    }

    @Test
    public void aRecommendedUpdateIsOfferedOnceWithCancel() {
        // The app's 1.0 is at the minimum but below 1.1, so the answer is a recommended update.
        server.currentVersion = "1.1";
        ActivityController<LoginActivity> screen = loginScreenAfterUpdateCheck(1);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A new version of the app is available. Please update the app.",
                ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Cancel", update.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(update, DialogInterface.BUTTON_NEGATIVE);

        // After Cancel, a pause and resume do not ask again: once settled, only the one dialog has
        // ever been shown.
        screen.pause().resume();
        settle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aForcedUpdateIsAskedOnEveryResumeWithoutCancel() {
        // A minimum of 2.0 above the app's 1.0 forces the update, so no cancel button is visible.
        server.minimumVersion = "2.0";
        ActivityController<LoginActivity> screen = loginScreenAfterUpdateCheck(1);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(update, DialogInterface.BUTTON_POSITIVE);
        // The update button opens the store page for the app's package.
        Intent store = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.galtarex.pos2", store.getDataString());

        // A forced update is asked again on each resume, giving a second dialog.
        screen.pause().resume();
        waitUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theCurrentVersionIsNotAskedToUpdate() {
        // With the default versions the app is current; settle leaves time for a late dialog
        // before counting none.
        loginScreenAfterUpdateCheck(0);
        settle();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backAsksWhetherToExit() throws Exception {
        startSurvey();
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to exit?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Yes", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Answering no closes the dialog and leaves the survey running.
        press(exit, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(!exit.isShowing() && !main.isFinishing());
    }

    @Test
    public void theHeaderPlacesTheLogoAndShowsTheReviewRequestButtonAndVersion() throws Exception {
        startSurvey();
        ImageView logo = main.findViewById(R.id.logo);
        // By default the logo is the app's own drawable, the header sits at the top, the review
        // request button shows and the version reads V1.0.
        assertEquals(R.drawable.galtarex_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) main.findViewById(R.id.llHeader).getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_mrr).getVisibility());
        assertEquals("V1.0", ((TextView) main.findViewById(R.id.tvVersionName)).getText().toString());
        main.findViewById(R.id.btn_mrr).performClick();
        // The review request button opens OnTheGoActivity.
        assertEquals(OnTheGoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A bottomRight logo and no on_the_go screen, applied by opening the survey again, move
        // the header to the bottom with the logo on the right, hide both review request buttons
        // and put the version label at the top.
        configuration().put("logo_position", "bottomRight");
        server.shops.get("1001").getJSONObject("screens").remove("on_the_go");
        startSurvey();
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) main.findViewById(R.id.llHeader).getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(Gravity.RIGHT, ((LinearLayout.LayoutParams) main.findViewById(R.id.logo).getLayoutParams()).gravity);
        assertEquals(View.GONE, main.findViewById(R.id.btn_mrr).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_mrr_left).getVisibility());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) main.findViewById(R.id.tvVersionName).getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));
    }
}
