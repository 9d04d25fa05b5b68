/*
 * Periodic background job that, while the device is online and a regular or temporary login
 * exists, starts a thread that prepares the database and then calls Review.getAllReviews.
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
import java.util.concurrent.TimeUnit;

public class SyncJob extends Job {
    public static final String TAG = "sync_job";

    @Override
    protected Result onRunJob(Params params) {
        // run your job
        if (Common.isNetworkConnected(getContext()) && (PreferenceConnector.isUserLogin(getContext()) || PreferenceConnector.isTempLogin(getContext())))

            submitReviews();
        // The log line and SUCCESS run whether or not the condition held, and SUCCESS is returned
        // without waiting for the thread.
        Log.e("Android Job", "Sync");
        return Result.SUCCESS;
    }

    private void submitReviews() {
        new Thread(new Runnable() {
            public void run() {
                SQLiteDBHelper sdh = SQLiteDBHelper.getInstance(getContext(), null, null);
                try {
                    // An IOException from createDataBase is only printed, so the review call still
                    // runs.
                    sdh.createDataBase(getContext());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Review.getAllReviews(getContext());

            }
        }).start();
    }

    public static void scheduleJob() {
        // A 15-minute period with a 5-minute flex window, so this job is scheduled twice as often
        // as FailedReviewsJob.
        new JobRequest.Builder(SyncJob.TAG)
                .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                .build()
                .schedule();
    }
}
