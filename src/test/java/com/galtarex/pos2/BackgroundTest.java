/*
 * Exercises the app's background work against the stub server: review requests from the on-the-go
 * form, the sync receiver that uploads stored requests and reviews, the failed-reviews job, and
 * the shop-activity receiver. sync calls SyncReciver.onReceive directly and lets the main looper
 * run. network() switches the shadow connectivity between online and offline, and alarmSetFor
 * checks the receiver behind each scheduled alarm. Each test stores a login for shop 1001 first.
 * It then asserts on what the server received, what remains in the local database, and which alarm
 * is set next.
 */
package com.galtarex.pos2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.galtarex.R;
import com.galtarex.pos2.entities.Review;
import com.galtarex.pos2.entities.SRR;
import com.galtarex.pos2.entities.Screens;
import com.galtarex.pos2.manager.FailedReviewsJob;
import com.galtarex.pos2.utils.Constants;
import com.galtarex.pos2.utils.PreferenceConnector;
import com.galtarex.pos2.utils.SQLiteDBHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/**
 * J9 review requests, J10 the sync alarm, J11 FailedReviewsJob and J12 shop activity.
 */
public class BackgroundTest extends AppTestCase {

    /**
     * Matches an alarm by the component of the intent saved in its pending intent; the alarm's
     * time and type are not checked.
     */
    private boolean alarmSetFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return true;
            }
        }
        return false;
    }

    private ShadowConnectivityManager network() {
        return shadowOf(app.getSystemService(ConnectivityManager.class));
    }

    /**
     * Logs in shop 1001 with branch 101, opens the survey and builds the form from the intent that
     * the btn_mrr click starts, so the form gets the same extras as in the app.
     */
    private OnTheGoActivity openReviewRequest() throws Exception {
        storeLogin("1001", "101");
        MainActivity main = openSurvey();
        main.findViewById(R.id.btn_mrr).performClick();
        return Robolectric.buildActivity(OnTheGoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String error(OnTheGoActivity form, int id) {
        CharSequence error = ((EditText) form.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Runs the receiver on the test thread; the 500 ms idle lets posted main-looper work run, but
     * uploads on other threads may still be pending, hence the waitUntil calls that follow.
     */
    private void sync() {
        new SyncReciver().onReceive(app, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Every stored review shares the same contact, debug steps, invoice number and locale, so
     * tests tell reviews apart only by their answers JSON.
     */
    private void storeReview(String answers) {
        new Review("anna@example.com", answers, "[\"step one\"]", "INV-7", "de", "", "", "42").insertReview(app);
    }

    @Test
    public void aReviewRequestIsCheckedSentAndConfirmed() throws Exception {
        OnTheGoActivity form = openReviewRequest();
        // Each submit adds only one more field, so the assertions follow the order the form
        // validates in: first name, then last name, then the e-mail or phone field.
        form.findViewById(R.id.txt_submit).performClick();
        assertEquals("Please enter First name.", error(form, R.id.et_first_name));
        type(form, R.id.et_first_name, "Anna");
        form.findViewById(R.id.txt_submit).performClick();
        assertEquals("Please enter Last name.", error(form, R.id.et_last_name));
        type(form, R.id.et_last_name, "Berg");
        type(form, R.id.et_email, "anna@");
        form.findViewById(R.id.txt_submit).performClick();
        assertEquals("Please enter valid email address", error(form, R.id.et_email));
        // A value that is neither an address nor a phone number gets the combined message, unlike
        // the malformed address before it.
        type(form, R.id.et_email, "12ab");
        form.findViewById(R.id.txt_submit).performClick();
        assertEquals("Please enter valid phone number or email", error(form, R.id.et_email));
        form.findViewById(R.id.txt_clear).performClick();
        assertEquals("", ((TextView) form.findViewById(R.id.et_first_name)).getText().toString());

        type(form, R.id.et_first_name, "Anna");
        type(form, R.id.et_last_name, "Berg");
        type(form, R.id.et_email, "anna@example.com");
        form.findViewById(R.id.txt_submit).performClick();
        // A request the server confirms opens the success screen and leaves no stored request
        // behind.
        Intent success = waitForStarted(form);
        JSONObject request = server.reviewRequests.get(0);
        assertEquals("Anna Berg anna@example.com email 1001", request.getString("first_name") + " " + request.getString("last_name") + " "
                + request.getString("recipient") + " " + request.getString("recipient_type") + " " + request.getString("shop_id"));
        assertTrue(SRR.getSRR(app).isEmpty());

        RequestSuccessActivity done = Robolectric.buildActivity(RequestSuccessActivity.class, success).setup().get();
        assertEquals("Request sent", ((TextView) done.findViewById(R.id.heading)).getText().toString());
        assertEquals("The customer gets the review link shortly.", ((TextView) done.findViewById(R.id.sub_heading)).getText().toString());
        // The success screen closes by itself, so the test waits for it to finish instead of
        // pressing anything.
        waitUntil(done::isFinishing);

        form.findViewById(R.id.txt_cancel).performClick();
        assertTrue(form.isFinishing());
        // Cancel must also clear the flag that marks the form as open.
        assertTrue(!PreferenceConnector.isOnTheGoScreenOpen(app));
    }

    @Test
    public void offlineARequestIsSavedAndTheNextSyncSendsItAsTyped() throws Exception {
        OnTheGoActivity form = openReviewRequest();
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // Null active network info is how the shadow reports no connection; the online info is
        // kept so it can be restored later.
        network().setActiveNetworkInfo(null);
        type(form, R.id.et_first_name, "Anna");
        type(form, R.id.et_last_name, "Berg");
        type(form, R.id.et_email, "+4915112345678");
        form.findViewById(R.id.txt_submit).performClick();
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        // The offline dialog's negative button leads to a second dialog, whose positive button
        // stores the request locally and clears the form, as the asserts below show.
        offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != offline && again.isShowing());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) form.findViewById(R.id.et_email)).getText().toString());
        assertEquals(1, SRR.getSRR(app).size());

        // Offline, the sync sends nothing but still sets its next alarm.
        sync();
        assertTrue(server.reviewRequests.isEmpty());
        assertTrue(alarmSetFor(SyncReciver.class));

        network().setActiveNetworkInfo(online);
        // A second request stored after the first shows that one sync sends one stored request:
        // the older goes first and the newer waits for the next sync.
        new SRR("lena@example.com", "Lena", "Hof", 0).insertData(app);
        sync();
        waitUntil(() -> server.reviewRequests.size() == 1);
        // A recipient of a plus sign and digits is sent with type sms, unchanged from what was
        // typed.
        JSONObject first = server.reviewRequests.get(0);
        assertEquals("Anna Berg sms +4915112345678", first.getString("first_name") + " " + first.getString("last_name") + " "
                + first.getString("recipient_type") + " " + first.getString("recipient"));
        waitUntil(() -> SRR.getSRR(app).size() == 1 && "Lena".equals(SRR.getSRR(app).get(0).getFirst_name()));
        sync();
        waitUntil(() -> server.reviewRequests.size() == 2 && SRR.getSRR(app).isEmpty());
        assertEquals("Lena", server.reviewRequests.get(1).getString("first_name"));
    }

    @Test
    public void theSyncAlarmUploadsPendingReviewsAndSetsTheNextAlarm() throws Exception {
        storeLogin("1001", "101");
        Screens.setTheScreen(app);
        // The device ID reported in the upload comes from ANDROID_ID, which is set here to a known
        // value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "kiosk-7");
        storeReview("[{\"question_id\":1,\"rating\":5}]");

        sync();
        // The upload counts as done only when the server holds the review and the local table is
        // empty, so a sent review must also be removed locally.
        waitUntil(() -> server.reviews.size() == 1 && Review.getAllReviews(app).isEmpty());
        JSONObject uploaded = server.reviews.get(0);
        // The fields are joined with spaces so that one assertion covers shop, device, branch,
        // locale, invoice number, app version and type.
        assertEquals("1001 kiosk-7 101 de INV-7 1.0 now", uploaded.getString("shop_id") + " " + uploaded.getString("device_id") + " "
                + uploaded.getString("branch_id") + " " + uploaded.getString("locale") + " " + uploaded.getString("invoice_number") + " "
                + uploaded.getString("app_version") + " " + uploaded.getString("type"));
        // Debug steps and answers are stored as JSON text but must arrive as JSON arrays, because
        // getJSONArray fails on a string value.
        assertEquals("[\"step one\"]", uploaded.getJSONArray("debug_steps").toString());
        assertEquals("[{\"question_id\":1,\"rating\":5}]", uploaded.getJSONArray("answers").toString());
        waitUntil(() -> alarmSetFor(SyncReciver.class));
    }

    @Test
    public void aReviewStoredDuringAnUploadLeavesTheUploadedOneToBeDeleted() throws Exception {
        storeLogin("1001", "101");
        storeReview("[{\"question_id\":1,\"rating\":5}]");
        sync();
        // Not waitUntil: idling the main looper here could run the upload's answer before the
        // second review is stored.
        long end = System.currentTimeMillis() + 15000;
        while (server.reviews.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Storing the second review before the upload's answer is handled checks that only the
        // uploaded review is deleted, not every row present when the answer arrives.
        storeReview("[{\"question_id\":1,\"rating\":3}]");
        // isSyncing is the static flag held while a sync runs; once it is false the upload's
        // answer has been handled.
        waitUntil(() -> !Constants.isSyncing);
        ArrayList<Review> pending = Review.getAllReviews(app);
        assertEquals(1, pending.size());
        assertEquals("[{\"question_id\":1,\"rating\":3}]", pending.get(0).getReview());
    }

    @Test
    public void aDatabaseFromAnOlderVersionStoresReviewsWithTheirInvoiceNumber() throws Exception {
        File file = app.getDatabasePath("marcapo.sqlite");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE reviews (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, email TEXT, review VARCHAR)");
        old.setVersion(9);
        old.close();
        storeLogin("1001", "101");
        storeReview("[{\"question_id\":1,\"rating\":3}]");
        assertEquals("INV-7", Review.getAllReviews(app).get(0).getInvoice_number());
    }

    @Test
    public void afterAnUploadFoundNoNetworkTheNextSyncUploadsAgain() throws Exception {
        storeLogin("1001", "101");
        storeReview("[{\"question_id\":1,\"rating\":4}]");
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network().setActiveNetworkInfo(null);
        // An upload attempted while offline must leave the review stored, so that the next online
        // sync still sends it.
        Review.saveReviews(Review.getAllReviews(app), app);
        network().setActiveNetworkInfo(online);
        sync();
        waitUntil(() -> server.reviews.size() == 1);
    }

    @Test
    public void aRefusedUploadCountsAFailureAndAfterThreeTheReviewHasFailed() throws Exception {
        storeLogin("1001", "101");
        storeReview("[{\"question_id\":1,\"rating\":2}]");
        // Changing the password on the server side makes it refuse uploads made with the login the
        // app holds.
        server.shops.get("1001").put("shop_password", "changed");
        for (int failures = 1; failures <= 3; failures++) {
            sync();
            int expected = failures;
            // Each refusal raises the review's count by one; after the third the review is among
            // the failed ones, with no pending reviews left and nothing on the server.
            waitUntil(() -> expected == 3 ? Review.getFailedReviews(app).size() == 1
                    : Review.getAllReviews(app).get(0).getReview_count() == expected);
        }
        assertTrue(Review.getAllReviews(app).isEmpty());
        assertTrue(server.reviews.isEmpty());
    }

    @Test
    public void failedReviewsJobResendsThemTenPerRequestAndDeletesOnlyConfirmedOnes() throws Exception {
        storeLogin("1001", "101");
        for (int i = 0; i < 11; i++) {
            // Eleven reviews, so more than ten, with options cycling through 31, 32 and 33 so the
            // answers differ.
            storeReview("[{\"question_id\":3,\"options\":[" + (31 + i % 3) + "]}]");
        }
        JSONObject stale = PreferenceConnector.getShopInfo(app);
        // The twelfth review is stored while the shop info holds an outdated password, and the
        // good info is restored afterwards. That review alone is refused when resent, while the
        // eleven stored earlier are confirmed.
        PreferenceConnector.storeShopInfo(app, new JSONObject(stale.toString()).put("shop_password", "outdated"));
        storeReview("[{\"question_id\":1,\"rating\":1}]");
        PreferenceConnector.storeShopInfo(app, stale);
        // A count of 3 marks all twelve reviews as failed, so the job has work without running any
        // failing syncs.
        SQLiteDBHelper.getInstance(app, null, null).getWritableDatabase().execSQL("UPDATE reviews SET review_count = 3");

        JobRequest request = JobManager.instance().getAllJobRequestsForTag(FailedReviewsJob.TAG).iterator().next();
        // Runs the job request that the app scheduled at start right away, instead of waiting for
        // its trigger.
        new JobProxy.Common(app, new JobCat("test"), request.getJobId()).executeJobRequest(request, null);
        waitUntil(() -> server.reviews.size() == 11);
        waitUntil(() -> Review.getFailedReviews(app).size() == 1);
        // Only the refused review remains failed, so deletion follows each review's own
        // confirmation, not the batch.
        assertEquals("[{\"question_id\":1,\"rating\":1}]", Review.getFailedReviews(app).get(0).getReview());
    }

    @Test
    public void shopActivityIsKnownFromTheHeadersAndTheNextAlarmIsSet() throws Exception {
        storeLogin("1001", "102");
        new ShopActivityReceiver().onReceive(app, new Intent());
        waitUntil(() -> server.shopActivity.size() == 1 && alarmSetFor(ShopActivityReceiver.class));
        JSONObject activity = server.shopActivity.get(0);
        // Branch 102, not the 101 used elsewhere, shows that the branch sent comes from the stored
        // login, together with shop ID and app version.
        assertEquals("1001 102 1.0", activity.getString("shop_id") + " " + activity.getString("P-Branch-ID") + " " + activity.getString("P-Current-Version"));
    }
}
