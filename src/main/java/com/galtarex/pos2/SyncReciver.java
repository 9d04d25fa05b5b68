/*
 * Uploads locally stored reviews and review requests when the broadcast arrives, the device is
 * online and either login flag is set. Reviews go out together as one JSON array in a single
 * request, guarded by the static Constants.isSyncing flag; that path then reschedules the receiver
 * through MainApplication.initSyncReceiver. Review requests go out one request per stored row, and
 * each row is soft deleted on success or has its count updated on failure. Both paths run on their
 * own threads and first make sure the database exists. When offline, the receiver is only
 * rescheduled.
 */
package com.galtarex.pos2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.galtarex.pos2.entities.Review;
import com.galtarex.pos2.entities.SRR;
import com.galtarex.pos2.network.NetworkRequestAsyncTask;
import com.galtarex.pos2.utils.Common;
import com.galtarex.pos2.utils.Constants;
import com.galtarex.pos2.utils.HttpHelper;
import com.galtarex.pos2.utils.PreferenceConnector;
import com.galtarex.pos2.utils.SQLiteDBHelper;
import com.galtarex.pos2.utils.StringKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the stored reviews and review requests to the server.
 */

public class SyncReciver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (Common.isNetworkConnected(context)) {
            if (PreferenceConnector.isUserLogin(context) || PreferenceConnector.isTempLogin(context)) {
                // A Handler created without a looper uses the calling thread's looper, and
                // onReceive normally runs on the main thread. The reviews thread therefore starts
                // 500 ms later, after sendSRR has already started its thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendTheReviews(context);
                    }
                }, 500);
                sendSRR(context);
            }
        } else {
            MainApplication.initSyncReceiver(context);
        }
    }


    /**
     * Sends the stored reviews and reschedules this receiver.
     */
    private void sendTheReviews(final Context context) {
        // do all work off the main thread
        Thread mThread = new Thread(new Runnable() {
            public void run() {
                SQLiteDBHelper mSQLiteDBHelper = SQLiteDBHelper.getInstance(context, null, null);
                try {
                    // An IOException here is only logged, and reading the rows goes ahead.
                    mSQLiteDBHelper.createDataBase(context);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The callback counts or deletes the rows of this exact list, even if new reviews
                // are stored meanwhile.
                final ArrayList<Review> reviewsList = Review.getReview(context);

                if (reviewsList != null && reviewsList.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < reviewsList.size(); i++) {
                        Review review = reviewsList.get(i);
                        // Each review first builds its JSON for its own type, then addReviewData
                        // adds more fields into that same object before it joins the array.
                        JSONObject obj = review.getReviewJsonAccordingToType();
                        Review.addReviewData(obj, review, context);
                        array.put(obj);
                    }

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("reviews", array.toString());
                    // The flag is checked after the array is built. While an earlier batch is
                    // still in flight, this run sends nothing and only reschedules.
                    if (Constants.isSyncing) {
                        MainApplication.initSyncReceiver(context);
                        return;
                    }
                    Constants.isSyncing = true;
                    NetworkRequestAsyncTask networkRequestAsyncTask = new NetworkRequestAsyncTask(context, Constants.SUBMIT_REVIEWS, HttpHelper.REQUEST_TYPE_POST, map, null);
                    networkRequestAsyncTask.execute();
                    networkRequestAsyncTask.setOnDetailsLoadListener(new NetworkRequestAsyncTask.OnRequestLoadInterface() {
                        @Override
                        public void onRequestComplete(String response) {
                            // The count is updated for every reply, before success is checked.
                            Review.updateReviewCount(reviewsList, context);
                            try {
                                JSONObject obj = new JSONObject(response);
                                // Success means only that the SUCCESS key is present. Only then is
                                // the submit event logged with an empty bundle and the batch soft
                                // deleted.
                                if (obj.has(HttpHelper.SUCCESS)) {
                                    Bundle params = new Bundle();
                                    MainApplication.sendEvent(Review.KEY_SUBMIT_REVIEW
                                            , params, context);
                                    Review.softDeleteTheGivenEntriesFromDB(reviewsList, context);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Review.updateReviewCount(reviewsList, context);
                            }
                            // Once the JSON is read or its JSONException is caught, the flag is
                            // cleared and the receiver rescheduled, whether or not the upload
                            // succeeded.
                            Constants.isSyncing = false;
                            MainApplication.initSyncReceiver(context);
                        }
                    });
                } else {
                    MainApplication.initSyncReceiver(context);
                }
            }
        });
        mThread.start();
    }


    /**
     * Sends each stored review request separately and does not reschedule the receiver itself.
     * Rows whose request is not sent are left as they are.
     */
    private void sendSRR(final Context context) {

        // do all work off the main thread
        Thread mThread = new Thread(new Runnable() {
            public void run() {
                SQLiteDBHelper mSQLiteDBHelper = SQLiteDBHelper.getInstance(context, null, null);
                try {
                    mSQLiteDBHelper.createDataBase(context);
                } catch (IOException e) {
                    e.printStackTrace();
                }


                ArrayList<SRR> reviewRequests = SRR.getSRR(context);

                if (reviewRequests != null && reviewRequests.size() > 0) {

                    for (int i = 0; i < reviewRequests.size(); i++) {
                        // Declared final so that the callback, which runs later, acts on its own
                        // row even though the loop has moved on.
                        final SRR reviewRequest = reviewRequests.get(i);


                        final HashMap<String, String> map = new HashMap<String, String>();
                        // The transaction id is the current time in milliseconds, read again for
                        // each row.
                        map.put(StringKeys.KEY_TRANSACTION_ID, String.valueOf(Calendar.getInstance().getTimeInMillis()));


                        // shop id and password
                        try {

                            // The row's own shop id is used when valid; otherwise the stored
                            // preference is used, and the password below falls back the same way.
                            String tempString = reviewRequest.getShop_id();
                            if (Common.isValidString(tempString)) {
                                map.put(StringKeys.KEY_SHOP_ID, tempString);
                            } else {
                                map.put(StringKeys.KEY_SHOP_ID, PreferenceConnector.getShopID(context));
                            }

                            // If this lookup throws a JSONException, the exception is logged and
                            // the request goes out without a password key.
                            tempString = reviewRequest.getShop_password(context);
                            if (Common.isValidString(tempString)) {
                                map.put(StringKeys.KEY_PASSWORD, tempString);
                            } else {
                                map.put(StringKeys.KEY_PASSWORD, PreferenceConnector.getShopPassword(context));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String tempString = reviewRequest.getFirst_name();
                        if (Common.isValidString(tempString)) {
                            map.put(StringKeys.KEY_FIRST_NAME, tempString);
                        }

                        tempString = reviewRequest.getLast_name();
                        if (Common.isValidString(tempString)) {
                            map.put(StringKeys.KEY_LAST_NAME, tempString);
                        }

                        tempString = reviewRequest.getEmail_phone();
                        if (Common.isValidString(tempString)) {
                            if (tempString.contains("@")) {
                                map.put(StringKeys.KEY_RECIPIENT_TYPE, SRR.TYPE_EMAIL);
                                map.put(StringKeys.KEY_EMAIL, tempString);
                            } else {

                                map.put(StringKeys.KEY_RECIPIENT_TYPE, SRR.TYPE_SMS);
                                map.put(StringKeys.KEY_TELEPHONE, tempString);
                            }
                        }

                        // Connectivity is checked per row, so rows reached while offline are
                        // skipped.
                        if (Common.isNetworkConnected(context)) {
                            NetworkRequestAsyncTask networkRequestAsyncTask = new NetworkRequestAsyncTask(context, Constants.REQUEST_REVIEW, HttpHelper.REQUEST_TYPE_POST, map, null);
                            networkRequestAsyncTask.execute();
                            networkRequestAsyncTask.setOnDetailsLoadListener(new NetworkRequestAsyncTask.OnRequestLoadInterface() {
                                @Override
                                public void onRequestComplete(String response) {
                                    // A null or empty reply leaves the row untouched. A status of
                                    // "success" soft deletes the row, and any other status,
                                    // including a missing one that defaults to "error", updates
                                    // its count.
                                    if (response != null && response.length() > 0) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            if (jsonObject.optString("status", "error").equals("success")) {
                                                SRR.softDeleteTheGivenEntriesFromDB(reviewRequest, context);
                                            } else {

                                                SRR.updateReviewCount(reviewRequest, context);

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                            SRR.updateReviewCount(reviewRequest, context);
                                        }
                                    }

                                }
                            });
                        }
                    }
                }
            }

        });
        mThread.start();

    }
}
