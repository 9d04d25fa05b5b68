/*
 * Periodic background job that resends reviews whose earlier submission failed, but only while the
 * device is online and a regular or temporary login exists.
 */
package com.galtarex.pos2.manager;

import android.util.Log;

import com.galtarex.pos2.entities.Review;
import com.galtarex.pos2.utils.Common;
import com.galtarex.pos2.utils.PreferenceConnector;
import com.galtarex.pos2.utils.SQLiteDBHelper;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class FailedReviewsJob extends Job {
    public static final String TAG = "failed_reviews_job";

    @Override
    protected Result onRunJob(Params params) {
        // run your job

        if (Common.isNetworkConnected(getContext()) && (PreferenceConnector.isUserLogin(getContext()) || PreferenceConnector.isTempLogin(getContext())))

            submitFailedReviews();
        // Only the submit call is guarded by the condition above; this log line and the SUCCESS
        // result happen on every run.
        Log.e("Android Job", "Failed");

        // SUCCESS is returned as soon as the thread is started, so the scheduler neither waits for
        // submission nor sees its failures.
        return Result.SUCCESS;
    }

    private void submitFailedReviews() {
        new Thread(new Runnable() {
            public void run() {
                SQLiteDBHelper sdh = SQLiteDBHelper.getInstance(getContext(), null, null);
                try {
                    // An IOException from createDataBase is only printed, and the reviews are
                    // still read afterwards.
                    sdh.createDataBase(getContext());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The failed reviews are fetched as one list and handed to Review.saveReviews for
                // another attempt.
                ArrayList<Review> failedReviews = Review.getFailedReviews(getContext());
                Review.saveReviews(failedReviews, getContext());

            }
        }).start();
    }

    public static void scheduleJob() {
        // Runs about every 30 minutes, with a 5-minute flex window at the end of each period in
        // which the job may start.
        new JobRequest.Builder(FailedReviewsJob.TAG)
                .setPeriodic(TimeUnit.MINUTES.toMillis(30), TimeUnit.MINUTES.toMillis(5))
                .build()
                .schedule();
    }
}
