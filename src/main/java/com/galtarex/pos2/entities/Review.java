/*
 * Models one customer review, loads it from a local SQLite row and queues it for upload to the
 * server. A review is stored through one of the insert methods, which write a type string ("now",
 * "later" or "no") with the shop ID and encrypted password taken from preferences at that moment.
 * saveReviews takes stored reviews in batches of up to ten. It turns each one into JSON according
 * to its type, adds shop, device, location and timing data through addReviewData, and posts the
 * batch. On a success response the accepted ids are soft-deleted and the next batch is sent, while
 * the shared Constants.isSyncing flag keeps only one request in flight.
 */
package com.galtarex.pos2.entities;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;

import com.galtarex.R;
import com.galtarex.pos2.MainApplication;
import com.galtarex.pos2.network.NetworkRequestAsyncTask;
import com.galtarex.pos2.utils.Common;
import com.galtarex.pos2.utils.Constants;
import com.galtarex.pos2.utils.Helper;
import com.galtarex.pos2.utils.HttpHelper;
import com.galtarex.pos2.utils.PreferenceConnector;
import com.galtarex.pos2.utils.SQLiteDBHelper;
import com.galtarex.pos2.utils.StringKeys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Review implements Serializable {

        // Column names
        public static String TABLE_NAME_id = "id";
        public static String TABLE_NAME_email = "email";
        public static String TABLE_NAME_dateTime = "dateTime";
        public static String TABLE_NAME_time_stamp = "time_stamp";
        public static String TABLE_NAME_timezone = "timezone";
        public static String TABLE_NAME_type = "type";
        public static String TABLE_NAME_review = "review";
        public static String TABLE_NAME_review_value = "review_value";
        public static String TABLE_NAME_invoice_number = "invoice_number";
        public static String TABLE_NAME_review_count = "review_count";
        public static String TABLE_NAME_local = "local";
        public static String TABLE_NAME_review_time = "review_time";
        public static String TABLE_NAME_shop_id = "shop_id";
        public static String TABLE_NAME_shop_password = "shop_password";
        public static String TABLE_NAME_lat = "lat";
        public static String TABLE_NAME_lng = "lng";
        /**
         * Event name sent through MainApplication.sendEvent each time an upload response carries
         * the success key.
         */
        public static String KEY_SUBMIT_REVIEW = "submit_review";
        private String email;
        /**
         * Chooses which JSON shape getReviewJsonAccordingToType builds; it stays null when a
         * stored type string matches none of the three known values.
         */
        private REVIEW_TYPE type;
        private String dateTime;
        private String timeStamp;
        private String timezone;
        private String review;
        /**
         * When debugging is enabled in the screen configuration, addReviewData parses this value
         * as a JSON array of debug steps.
         */
        private String review_value;
        /**
         * Per-row counter read from the database; updateReviewCount writes this value plus one
         * back to the row.
         */
        private int review_count;
        private String invoice_number;
        private String local;
        private String lat;
        private String lng;
        private String review_time;
        private String shop_id;
        private String shop_password;
        private int id;
        public Review() {
        }

        public int getId() {
                return id;
        }

        public void setId(int id) {
                this.id = id;
        }

        /**
         * Builds a review from the current cursor row, so the query must include every column
         * named above, type among them.
         */
        public Review(Cursor cursor) {
                this.id = cursor.getInt(cursor.getColumnIndex(TABLE_NAME_id));
                this.email = cursor.getString(cursor.getColumnIndex(TABLE_NAME_email));
                this.dateTime = cursor.getString(cursor.getColumnIndex(TABLE_NAME_dateTime));
                this.timeStamp = cursor.getString(cursor.getColumnIndex(TABLE_NAME_time_stamp));
                this.timezone = cursor.getString(cursor.getColumnIndex(TABLE_NAME_timezone));
                this.review = cursor.getString(cursor.getColumnIndex(TABLE_NAME_review));
                this.review_value = cursor.getString(cursor.getColumnIndex(TABLE_NAME_review_value));
                local = cursor.getString(cursor.getColumnIndex(TABLE_NAME_local));
                invoice_number = cursor.getString(cursor.getColumnIndex(TABLE_NAME_invoice_number));
                lat = cursor.getString(cursor.getColumnIndex(TABLE_NAME_lat));
                lng = cursor.getString(cursor.getColumnIndex(TABLE_NAME_lng));
                review_time = cursor.getString(cursor.getColumnIndex(TABLE_NAME_review_time));
                this.review_count = cursor.getInt(cursor.getColumnIndex(TABLE_NAME_review_count));
                shop_id = cursor.getString(cursor.getColumnIndex(TABLE_NAME_shop_id));
                shop_password = cursor.getString(cursor.getColumnIndex(TABLE_NAME_shop_password));
                String type_value = cursor.getString(cursor.getColumnIndex(TABLE_NAME_type));
                // The type column is matched case-insensitively against the three type strings; a
                // null or unknown value leaves type null, and such a review serializes to an empty
                // JSON object.
                if (type_value != null) {
                        if (type_value.equalsIgnoreCase(ReviewTypeNOWString))
                                this.type = REVIEW_TYPE.NOW;
                        else if (type_value.equalsIgnoreCase(ReviewTypeNOString))
                                this.type = REVIEW_TYPE.NO;
                        else if (type_value.equalsIgnoreCase(ReviewTypeLaterString))
                                this.type = REVIEW_TYPE.LATTER;
                }
        }

        /**
         * Builds a "later" review that carries only the contact, invoice and locale; review text,
         * value, location and time stay null.
         */
        public Review(String email, String invoice_number, String local) {
                this.email = email;
                this.type = REVIEW_TYPE.LATTER;
                this.local = local;
                this.invoice_number = invoice_number;

        }

        /**
         * Always typed NO whatever the other values are; use setType to change it before
         * serializing.
         */
        public Review(String email, String review, String review_value, String invoice_number, String local, String lat, String lng, String review_time) {
                this.email = email;
                this.review = review;
                this.review_value = review_value;
                this.type = REVIEW_TYPE.NO;
                this.local = local;
                this.invoice_number = invoice_number;
                this.lat = lat;
                this.lng = lng;
                this.review_time = review_time;
        }


        public String getEmail() {
                return email;
        }

        public void setEmail(String email) {
                this.email = email;
        }

        public REVIEW_TYPE getType() {
                return type;
        }

        public void setType(REVIEW_TYPE type) {
                this.type = type;
        }

        public String getDateTime() {
                return dateTime;
        }

        public void setDateTime(String dateTime) {
                this.dateTime = dateTime;
        }

        public String getReview() {
                return review;
        }

        public void setReview(String review) {
                this.review = review;
        }

        public String getTimeStamp() {
                return timeStamp;
        }

        public void setTimeStamp(String timeStamp) {
                this.timeStamp = timeStamp;
        }

        public String getReview_value() {
                return review_value;
        }

        public void setReview_value(String review_value) {
                this.review_value = review_value;
        }

        public String getShop_id() {
               return  shop_id;
        }

        // Decrypts the stored shop password with a key derived from app resources
        public String getShop_password(Context context) {
                String secretKey ="";
                try {
                        // The key is the first (length / 2 - 1) characters of one string resource,
                        // followed by the decimal length of the first item of an array resource.
                        // For example, a 20-character resource gives its first 9 characters, with
                        // the number appended. Any failure, including a failed decrypt, ends in
                        // the empty string below.
                        secretKey  = context.getResources().getString(R.string.pos_sender_data).substring(0, ( (context.getResources().getString(R.string.pos_sender_data).length()/2)-1)) +  context.getResources().getStringArray(R.array.pos_detail_data)[0].length();
                        return Helper.decrypt(secretKey, shop_password);
                } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return  "";
        }

        public void setLatitude(String latitude) {
                lat = latitude;
        }

        public void setLongitude(String longitude) {
                lng = longitude;
        }

        public String getTimezone() {
                return timezone;
        }

        public int getReview_count() {
                return review_count;
        }

        public String getLatitude() {
                return lat;
        }

        public String getLongitude() {
                return lng;
        }

        public String getReview_time() {
                return review_time;
        }

        public void insertReview(Context context) {
                SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(context, null, null);
                try {
                        // Stores the row with the "now" type string and the current shop ID and
                        // encrypted password from preferences, so each row keeps the credentials
                        // that were active when it was saved.
                        dbHelper.insertReview(ReviewTypeNOWString, email, review, review_value, invoice_number, local, lat, lng, review_time,PreferenceConnector.getShopID(context), PreferenceConnector.getShopEncPassword(context));
                } catch (JSONException e) {
                        e.printStackTrace();
                }
        }

        public void insertLaterReview(Context context) {
                SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(context, null, null);
                try {
                        // Review text and value are written as null because a "later" row only
                        // records who to ask and for which invoice.
                        dbHelper.insertReview(ReviewTypeLaterString, email, null, null, invoice_number, local, lat, lng, review_time,PreferenceConnector.getShopID(context), PreferenceConnector.getShopEncPassword(context));
                } catch (JSONException e) {
                        e.printStackTrace();
                }
        }

        /**
         * Unlike the other insert methods, this one passes JSONException on to the caller. The
         * review value is stored as null.
         */
        public void insertNoReview(Context context) throws JSONException {
                SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(context, null, null);
                dbHelper.insertReview(ReviewTypeNOString, email, review, null, invoice_number, local, lat, lng, review_time,PreferenceConnector.getShopID(context), PreferenceConnector.getShopEncPassword(context));
        }


        /**
         * The three checks do not overlap, so at most one builder runs; a null type falls through
         * and returns the empty object created first.
         */
        public JSONObject getReviewJsonAccordingToType() {
                JSONObject object = new JSONObject();
                if (type == REVIEW_TYPE.NOW) {
                        object = createReviewJsonObj(getEmail(), getReview(), getReview_value());
                }
                if (type == REVIEW_TYPE.NO) {
                        object = createNoReviewJsonObj(getEmail(), getReview());
                }

                if (type == REVIEW_TYPE.LATTER) {
                        object = createLaterReviewJsonObj(getEmail());
                }

                return object;
        }

        /**
         * Deletes rows by id in one call, with each int id turned into a string; a null or empty
         * list returns before the database is opened. Any exception is caught with no report.
         */
        public static void removeTheGivenEntriesFromDB(ArrayList<Review> reviews, Context context) {
                if (reviews == null || reviews.size() <= 0) {
                        return;
                }
                SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(context, null, null);
                try {
                        String[] strings = new String[reviews.size()];
                        for (int i = 0; i < reviews.size(); i++) {
                                strings[i] = "" + reviews.get(i).getId();
                        }
                        dbHelper.deleteTheRows(strings);
                } catch (Exception e) {


                }
        }

        /**
         * Issues one soft-delete call per review id. The first exception stops the loop, and its
         * message goes to Common.reportException, so later ids in the list keep their rows.
         */
        public static void softDeleteTheGivenEntriesFromDB(ArrayList<Review> reviews, Context context) {
                if (reviews == null || reviews.size() <= 0) {
                        return;
                }
                SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(context, null, null);
                try {
                        for (int i = 0; i < reviews.size(); i++) {
                                dbHelper.softDeleteReview(reviews.get(i).getId());
                        }
                } catch (Exception e) {
                        Common.reportException(e.getLocalizedMessage());

                }
        }

        /**
         * The new count comes from the in-memory value, not a fresh read; a review loaded with
         * count 2 is written back as 3 even if the row changed since it was loaded.
         */
        public static void updateReviewCount(ArrayList<Review> reviews, Context context) {
                if (reviews == null || reviews.size() <= 0) {
                        return;
                }
                SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(context, null, null);
                try {
                        for (int i = 0; i < reviews.size(); i++) {
                                Review review = reviews.get(i);
                                int newCount = review.getReview_count() + 1;
                                dbHelper.updateReviewCount(review.getId(), newCount);
                        }
                } catch (Exception e) {
                        Common.reportException(e.getLocalizedMessage());

                }
        }

        public static void removeAllEntriesFromDB(Context context) {
                SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(context, null, null);
                dbHelper.deleteAllEntries();
        }


        /**
         * The contact goes under reviewer_email when it contains "@" and under reviewer_phone
         * otherwise, and a null email adds neither key. The review text must parse as a JSON array
         * to become "answers"; if it does not, the JSONException is caught and the object keeps
         * only the keys already put. submitted_at is the GMT time when the JSON is built, not when
         * the review was stored.
         */
        public static JSONObject createReviewJsonObj(String email, String review, String review_value) {
                JSONObject object = new JSONObject();
                try {
                        if (email != null) {
                                if (email.contains("@")) {
                                        object.put("reviewer_email", email);
                                } else
                                        object.put("reviewer_phone", email);
                        }
                        String rev = review.replaceAll("\\\"", "\"");
                        JSONArray array = new JSONArray(rev);
                        object.put("answers", array);
                        object.put("type", "now");
                        object.put("submitted_at", Common.getTimeInGMT());

                } catch (JSONException e) {
                        e.printStackTrace();
                }
                return object;
        }

        /**
         * A phone contact gets a leading "+" when it lacks one, so "4471000000" is sent as
         * "+4471000000". Unlike createReviewJsonObj, email must be non-null here.
         */
        public static JSONObject createNoReviewJsonObj(String email, String review) {
                JSONObject object = new JSONObject();
                try {
                        if (email.contains("@")) {
                                object.put("reviewer_email", email);
                        } else {
                                if (!email.startsWith("+")) {
                                        email = "+" + email;
                                }
                                object.put("reviewer_phone", email);
                        }
                        object.put("review_text", review);
                        object.put("type", "no");
                        object.put("submitted_at", Common.getTimeInGMT());
                } catch (JSONException e) {
                        e.printStackTrace();
                }
                return object;
        }

        /**
         * Carries only the contact, the "later" type and the build time; phone numbers are not
         * given a "+" prefix here.
         */
        public static JSONObject createLaterReviewJsonObj(String email) {
                JSONObject object = new JSONObject();
                try {
                        if (email.contains("@")) {
                                object.put("reviewer_email", email);
                        } else
                                object.put("reviewer_phone", email);
                        object.put("type", "later");
                        object.put("submitted_at", Common.getTimeInGMT());
                } catch (JSONException e) {
                        e.printStackTrace();
                }
                return object;
        }

        /**
         * Passed to the database fetches in getReview and getLastReview, so each asks for one row.
         */
        private static final int reviewSendingLimit = 1;
        /**
         * Most reviews saveReviews puts into one upload request.
         */
        public static final int failedReviewSendingLimit = 10;

        /**
         * The values written to the type column by the insert methods and matched in the Cursor
         * constructor.
         */
        private static final String ReviewTypeNOString = "no";
        private static final String ReviewTypeLaterString = "later";
        private static final String ReviewTypeNOWString = "now";


        public enum REVIEW_TYPE {
                NOW, LATTER, NO
        }


        /**
         * Returns the rows chosen by SQLiteDBHelper for the one-row limit; the order and filter
         * are set in that helper.
         */
        public static ArrayList<Review> getReview(Context context) {
                SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(context, null, null);
                return dbHelper.getReview(reviewSendingLimit);
        }

        /**
         * Fetches every stored review with no limit passed.
         */
        public static ArrayList<Review> getAllReviews(Context context) {
                SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(context, null, null);
                return dbHelper.getReview();
        }

        public static Review getLastReview(Context context) {
                SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(context, null, null);
                return dbHelper.getSingleReview(reviewSendingLimit);
        }

        /**
         * Which rows count as failed is decided by the query in SQLiteDBHelper.
         */
        public static ArrayList<Review> getFailedReviews(Context context) {
                SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(context, null, null);
                return dbHelper.getFailedReviews();
        }

        public String getInvoice_number() {
                return invoice_number;
        }

        public void setInvoice_number(String invoice_number) {
                this.invoice_number = invoice_number;
        }

        public String getLocal() {
                return local;
        }

        public void setLocal(String local) {
                this.local = local;
        }

        /**
         * Adds fields to the given object in place. The shop ID and password stored with the
         * review are used first, and preferences are used when the stored value is not a valid
         * string. The review id is always added so that the server response can name which rows to
         * soft-delete.
         */
        public static void addReviewData(JSONObject jsonObject, Review review, Context context) {
                try {
                        String shopID = review.getShop_id();
                        if (!Common.isValidString(shopID)) {
                                shopID = PreferenceConnector.getShopID(context);
                        }
                        jsonObject.put(StringKeys.KEY_SHOP_ID, shopID);

                        String shopPassword = review.getShop_password(context);
                        if (!Common.isValidString(shopPassword)) {
                                shopPassword = PreferenceConnector.getShopPassword(context);
                        }
                        jsonObject.put(StringKeys.KEY_SHOP_PASSWORD, shopPassword);
                        jsonObject.put(StringKeys.KEY_DEVICE_ID, Common.getDeviceID(context));
                        jsonObject.put(StringKeys.KEY_REVIEW_ID, review.getId());

                        String invoiceNumber = review.getInvoice_number();
                        if (Common.isValidString(invoiceNumber)) {
                                jsonObject.put(StringKeys.KEY_INVOICE_NUMBER, invoiceNumber);
                        }

                        String lat = review.getLatitude();
                        String lng = review.getLongitude();
                        String reviewTime = review.getReview_time();

                        // Location is sent only when both latitude and longitude are valid; one
                        // alone is left out.
                        if (Common.isValidString(lat) && Common.isValidString(lng)) {
                                jsonObject.put(StringKeys.KEY_LATITUDE, lat);
                                jsonObject.put(StringKeys.KEY_LONGITUDE, lng);
                        }

                        if (Common.isValidString(reviewTime)) {
                                jsonObject.put(StringKeys.KEY_COMPLETION_TIME, reviewTime);
                        }

                        //To Send the Save Review in the API by reflecting the Debugging Steps Data.
                        if (Screens.configuration != null && Screens.configuration.isDebuggingEnable) {
                                // If the value is not a JSON array, the JSONException jumps to the
                                // catch at the end, so the timestamp, timezone, branch, locale and
                                // app version keys are not added.
                                if (Common.isValidString(review.getReview_value())) {
                                        JSONArray debugArray = new JSONArray(review.getReview_value());
                                        jsonObject.put(StringKeys.KEY_DEBUG_STEPS, debugArray);
                                }
                        }

                        String timeStamp = review.getTimeStamp();
                        if (Common.isValidString(timeStamp)) {
                                jsonObject.put(StringKeys.KEY_TIME_STAMP, timeStamp);
                        }
                        String timezone = review.getTimezone();
                        if (Common.isValidString(timezone)) {
                                jsonObject.put(StringKeys.KEY_TIMEZONE, timezone);
                        }

                        // The branch comes from current preferences, not from the stored row.
                        String branchID = PreferenceConnector.getBranchID(context);
                        if (Common.isValidString(branchID)) {
                                jsonObject.put(StringKeys.KEY_BRANCH_ID, branchID);
                        }

                        String locale = review.getLocal();
                        if (Common.isValidString(locale)) {
                                jsonObject.put(StringKeys.KEY_LOCALE, locale);
                        }
                        // Version name of the running app at upload time.
                        jsonObject.put(StringKeys.KEY_APP_VERSION, Constants.getVersionName(context));
                } catch (JSONException e) {
                        e.printStackTrace();
                }

        }

        /**
         * Reads the response's reviews array and keeps only entries whose status flag is true.
         * Each kept entry becomes a bare Review holding just its id, enough for the delete
         * methods. With entries {id 4, true} and {id 7, false}, the list holds only id 4. A
         * missing key gives an empty list.
         */
        public static ArrayList<Review> getSubmittedReviewsList(JSONObject object) {
                ArrayList<Review> reviewsList = new ArrayList<>();

                if (object.has(StringKeys.KEY_REVIEWS)) {
                        JSONArray array = object.optJSONArray(StringKeys.KEY_REVIEWS);
                        for (int i = 0; i < array.length(); i++) {
                                Review review = new Review();
                                JSONObject jsonObject = array.optJSONObject(i);
                                if (jsonObject.optBoolean(StringKeys.KEY_REVIEW_STATUS)) {
                                        review.setId(jsonObject.optInt(StringKeys.KEY_REVIEW_ID));
                                        reviewsList.add(review);
                                }
                        }
                }
                return reviewsList;
        }

        /**
         * Sends reviews in batches and takes from the caller's list as it goes, so the list
         * shrinks. With 23 reviews, it posts 10, then after each response calls itself again for
         * the next 10, then the last 3, and stops when the list is empty.
         */
        public static void saveReviews(final ArrayList<Review> reviews,final Context context) {

                if (reviews == null || reviews.size() <= 0) {
                        return;
                }

                JSONArray reviewsArray = new JSONArray();
                int i=0;
                // Always takes index 0 and then removes it, so the list stays ordered and the loop
                // ends at ten items or when the list runs out.
                while (i<Review.failedReviewSendingLimit && reviews.size() > 0) {

                        Review review = reviews.get(0);
                        JSONObject reviewJsonObject = review.getReviewJsonAccordingToType();
                        Review.addReviewData(reviewJsonObject, review, context);
                        reviewsArray.put(reviewJsonObject);
                        reviews.remove(0);
                        i++;
                }

                HashMap<String, String> params = new HashMap<>();
                params.put(StringKeys.KEY_REVIEWS, reviewsArray.toString());
                // When another upload is in flight, returns without sending; the reviews removed
                // above are not put back into the list.
                if (Constants.isSyncing) {
                        return;
                }
                if (Common.isNetworkConnected(context)) {
                        // The flag is set before the request starts, so calls made while this
                        // batch is pending return at the check above.
                        Constants.isSyncing = true;
                        NetworkRequestAsyncTask t = new NetworkRequestAsyncTask(context, Constants.SUBMIT_REVIEWS, HttpHelper.REQUEST_TYPE_POST, params,null);
                        t.execute();
                        t.setOnDetailsLoadListener(new NetworkRequestAsyncTask.OnRequestLoadInterface() {
                                @Override
                                public void onRequestComplete(String response) {
                                        try {
                                                JSONObject object = new JSONObject(response);
                                                // Only a response with the success key fires the
                                                // event and soft-deletes the accepted ids; other
                                                // responses leave the rows stored.
                                                if (object.has(HttpHelper.SUCCESS)) {
                                                        MainApplication.sendEvent(KEY_SUBMIT_REVIEW, new Bundle(), context);
                                                        ArrayList<Review> r = getSubmittedReviewsList(object);
                                                        if (r.size() > 0) {
                                                                Review.softDeleteTheGivenEntriesFromDB(r, context);
                                                        }
                                                }
                                        } catch (JSONException e) {
                                                e.printStackTrace();
                                        }
                                        // Cleared whether or not parsing succeeded, so the
                                        // recursive call below can post the next batch.
                                        Constants.isSyncing = false;
                                        saveReviews(reviews, context);

                                }
                        });
                }
        }
}
