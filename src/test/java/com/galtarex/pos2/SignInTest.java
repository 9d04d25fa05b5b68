/*
 * Drives the sign-in screens against the stub server: shop login, browser sign-in with a returned
 * code, registration, branch entry and logging out from the survey's logo. Results are read from
 * the intent an activity starts, the latest toast or dialog, and the stored preferences. Server
 * replies finish on other threads, so outcomes that depend on a reply are awaited with waitUntil
 * or waitForStarted. Local validation is checked right after the click.
 */
package com.galtarex.pos2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galtarex.R;
import com.galtarex.pos2.utils.Constants;
import com.galtarex.pos2.utils.PreferenceConnector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * J3 login, J4 token login, J5 registration, J6 branch ID and J14 logout, against the server.
 */
public class SignInTest extends AppTestCase {

    /**
     * Clicks without waiting, so each caller decides how to await the server's answer.
     */
    private LoginActivity login(String shopId, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_shop_id, shopId);
        type(activity, R.id.et_shop_passowrd, password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void loginWithShopIdAndPasswordOpensTheBranchScreen() throws Exception {
        // The stub server accepts 1001 with demo1234; with no branch saved for the shop, the next
        // screen asks for one.
        Intent next = waitForStarted(login("1001", "demo1234"));

        assertEquals(BranchIDActivty.class.getName(), next.getComponent().getClassName());
        assertTrue(PreferenceConnector.isUserLogin(app));
        assertEquals("1001", PreferenceConnector.getShopID(app));
    }

    @Test
    public void loginRefusalsAndEmptyFieldsShowTheirMessages() {
        LoginActivity activity = login("1001", "wrong");
        // The refusal arrives later as a toast, so the test waits for its text instead of reading
        // it at once.
        waitUntil(() -> "Wrong shop ID or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PreferenceConnector.isUserLogin(app));

        // These two checks run locally before any request: an empty shop ID, then a password of a
        // single space, which also counts as empty.
        type(activity, R.id.et_shop_id, "");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(app.getString(R.string.empty_shop_id), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_shop_id, "1001");
        type(activity, R.id.et_shop_passowrd, " ");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(app.getString(R.string.empty_shop_password), ShadowToast.getTextOfLatestToast());
        // None of the three attempts opened a screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aBranchSavedForTheShopIsRestoredAtItsNextLogin() {
        // A branch is saved with the shop ID as its key, so a stored 102 for shop 1001 lets login
        // skip the branch screen and makes 102 the current BRANCH_ID.
        PreferenceConnector.writeString(app, "1001", "102");
        Intent next = waitForStarted(login("1001", "demo1234"));

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", PreferenceConnector.readString(app, "BRANCH_ID", null));
    }

    @Test
    public void aShopAlreadyLoggedInGoesStraightOn() throws Exception {
        // With a login already stored, the screen forwards to the survey and finishes during
        // setup, before any input.
        storeLogin("1001", "101");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tokenLoginWithTheCodeOfTheSignInPage() throws Exception {
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
        form.findViewById(R.id.btn_galtarex_connects).performClick();
        Intent browser = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Constants.getGaltarexConnectRedirectionURL(app), browser.getDataString());

        // the shop signs in on that page, which sends the browser back to the app with a code
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are not followed, so the 302 and its Location header, which carries the code
        // back to the app, can be read.
        page.setInstanceFollowRedirects(false);
        page.setRequestMethod("POST");
        page.setDoOutput(true);
        try (OutputStream out = page.getOutputStream()) {
            out.write("shop_id=1001&shop_password=demo1234".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, page.getResponseCode());
        Uri redirect = Uri.parse(page.getHeaderField("Location"));

        // The returned URI goes through the splash screen, as when the browser reopens the app;
        // two seconds of idling passes the splash delay.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, redirect)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent toLogin = shadowOf(splash).getNextStartedActivity();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();

        assertEquals(BranchIDActivty.class.getName(), waitForStarted(activity).getComponent().getClassName());
        assertEquals("1001", PreferenceConnector.getShopID(app));

        // a code works once
        Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        waitUntil(() -> "The sign-in code is not valid.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registrationFromTheLoginLinkMakesATempLogin() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView link = activity.findViewById(R.id.register_other);
        Spanned text = (Spanned) link.getText();
        // Fetches the clickable spans that overlap the last ten characters of the link's text,
        // where the tappable part lies.
        ClickableSpan[] spans = text.getSpans(text.length() - 10, text.length(), ClickableSpan.class);
        spans[0].onClick(link);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        View button = register.findViewById(R.id.btn_register);
        // Each row gives business name, contact and e-mail, plus the dialog message expected while
        // that field is the first one still empty.
        String[][] steps = {{"", "", "", app.getString(R.string.bussiness_name_error)},
                {"Corner Cafe", "", "", app.getString(R.string.contact_number_error)},
                {"Corner Cafe", "+4915112345678", "", app.getString(R.string.email_error)}};
        for (String[] step : steps) {
            type(register, R.id.et_business_name, step[0]);
            type(register, R.id.et_contact, step[1]);
            type(register, R.id.et_email, step[2]);
            button.performClick();
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(step[3], message.getText().toString());
            ShadowDialog.getLatestDialog().dismiss();
        }

        // Business name and contact are still filled from the last row, so only the e-mail is
        // added.
        type(register, R.id.et_email, "cafe@example.com");
        button.performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.reg_succes_msg), shadowOf(success).getMessage().toString());
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // Registering gives a temporary login, not a user login, and the server marks the new shop
        // as temp.
        assertTrue(PreferenceConnector.isTempLogin(app));
        assertFalse(PreferenceConnector.isUserLogin(app));
        String shopId = PreferenceConnector.getShopID(app);
        assertTrue(server.shops.get(shopId).getBoolean("temp"));

        // the same e-mail again: the server's message
        button.performClick();
        waitUntil(() -> "A shop with this e-mail address is registered already.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theRegisterButtonOpensTheSignUpPage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_register).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Constants.getGaltarexAppStoreURL(), browser.getDataString());
    }

    @Test
    public void branchIdMustBeOneOfTheShopsAndIsSavedForTheShop() throws Exception {
        Intent next = waitForStarted(login("1001", "demo1234"));
        BranchIDActivty branch = Robolectric.buildActivity(BranchIDActivty.class, next).setup().get();
        // Waits until the branch field exists and the next button has text, so the screen is ready
        // for input.
        waitUntil(() -> branch.findViewById(R.id.et_branchid) != null && ((TextView) branch.findViewById(R.id.txt_next)).length() > 0);

        // 999 is not one of the shop's branches, so it is refused with a toast and no screen
        // opens.
        type(branch, R.id.et_branchid, "999");
        branch.findViewById(R.id.txt_next).performClick();
        assertEquals("The branch ID number must be existing. Check with your admin.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(branch).getNextStartedActivity());

        // Spaces around an existing branch ID are ignored. The ID is saved as the current branch
        // and also under the shop ID for the next login.
        type(branch, R.id.et_branchid, " 101 ");
        branch.findViewById(R.id.txt_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(branch).getNextStartedActivity().getComponent().getClassName());
        assertEquals("101", PreferenceConnector.getBranchID(app));
        assertEquals("101", PreferenceConnector.readString(app, "1001", null));
        assertTrue(PreferenceConnector.isBranchIDEntered(app));

        MainActivity survey = openSurvey();
        assertEquals("Welcome! How was your visit?", ((TextView) survey.pager.findViewById(R.id.heading)).getText().toString());
    }

    /**
     * Sends a down and, 50 ms later, an up at the same point, so the view sees one tap at the
     * given time.
     */
    private static void tap(View view, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void doubleTapOnTheLogoLogsAUserOutAfterConfirming() throws Exception {
        storeLogin("1001", "101");
        MainActivity main = openSurvey();
        View logo = main.findViewById(R.id.logo);
        long now = SystemClock.uptimeMillis();
        // Two taps 150 ms apart count as a double tap, which asks for confirmation before logging
        // out.
        tap(logo, now);
        tap(logo, now + 150);

        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceConnector.isUserLogin(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void singleTapOnTheLogoEndsATempLoginInTempPasswordMode() throws Exception {
        storeLogin("1001", "101");
        // A temp login with no user login is the temp-password mode that a single tap ends.
        PreferenceConnector.setIsUserLogin(app, false);
        PreferenceConnector.setIsTempLogin(app, true);
        MainActivity main = openSurvey();
        tap(main.findViewById(R.id.logo), SystemClock.uptimeMillis());
        // Idling 400 ms lets any delayed handling of the single tap run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertFalse(PreferenceConnector.isTempLogin(app));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("isFromTempPassword", false));
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // A login screen opened from temp-password mode hides both registration options and stays
        // open.
        assertEquals(View.GONE, form.findViewById(R.id.btn_register).getVisibility());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.register_other).getVisibility());
        assertFalse(form.isFinishing());
    }
}
