/*
 * Maps job tags to new job instances, so the android-job library can create the sync and
 * failed-review jobs scheduled under those tags.
 */
package com.galtarex.pos2.manager;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;

public class JobsCreator implements JobCreator {


    @Override
    public Job create(String tag) {
        // Cases must match the TAG constants used when scheduling; any other tag yields null, so
        // this creator supplies no job for it.
        switch (tag) {
            case SyncJob.TAG: {
                return new SyncJob();
            }
            case FailedReviewsJob.TAG: {
                return new FailedReviewsJob();
            }
            default: {
                return null;
            }
        }
    }

    public static final class AddReceiver extends JobCreator.AddJobCreatorReceiver {
        @Override
        protected void addJobCreator(Context context, JobManager manager) {

        }
    }
}
