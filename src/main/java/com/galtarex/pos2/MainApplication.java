/*
 * Sets up process-wide services when the app starts: the image loader, Firebase Analytics,
 * background jobs and two broadcast alarms. onCreate runs these in order, and the order matters
 * because sendEvent logs nothing until the analytics instance has been stored. The two alarm
 * methods are public and static, so other code can re-arm them with any Context. Each alarm is
 * armed only while the user has a full or temporary login.
 */
package com.galtarex.pos2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.galtarex.pos2.manager.FailedReviewsJob;
import com.galtarex.pos2.manager.JobsCreator;
import com.galtarex.pos2.utils.PreferenceConnector;
import com.evernote.android.job.JobManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Calendar;

public class MainApplication extends MultiDexApplication {
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Alarm delays in seconds; the alarm methods multiply them by 1000L to get milliseconds.
     */
    private static final int syncTime = 30;
    private static final int failedReviewSyncTime = 3600;
    private static final int shopActivityTime = 1800;

    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        scheduleJobs();
    }

    /**
     * JobManager.create must come before JobManager.instance(). cancelAll clears any previously
     * scheduled jobs before the alarms are re-armed and FailedReviewsJob schedules its job again.
     */
    private void scheduleJobs() {
        JobManager.create(this).addJobCreator(new JobsCreator());
        JobManager.instance().cancelAll();
        initSyncReceiver(this);
        initShopActivityReceiver(this);
        FailedReviewsJob.scheduleJob();
    }

    /**
     * Arms a one-shot wakeup alarm that broadcasts to SyncReciver 30 seconds from now (30 × 1000L
     * = 30000 ms past the current time).
     */
    public static void initSyncReceiver(Context context) {
        if (PreferenceConnector.isUserLogin(context) ||
                PreferenceConnector.isTempLogin(context)) {
            Intent alarmIntent = new Intent(context, SyncReciver.class);
            // A fixed request code with FLAG_CANCEL_CURRENT, followed by cancel, replaces any
            // earlier alarm, so repeated calls leave at most one pending sync alarm.
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 23232, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            alarmMgr.cancel(alarmPendingIntent);
            Calendar calendar = Calendar.getInstance();
            // setExact is used from KitKat on because plain set may be deferred there; older
            // versions fall back to set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + (1000L * syncTime), alarmPendingIntent);
            else
                alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + (1000L * syncTime), alarmPendingIntent);
        }
    }

    /**
     * Same pattern as initSyncReceiver with its own request code, firing ShopActivityReceiver
     * after 1800 × 1000L = 1,800,000 ms (30 minutes).
     */
    public static void initShopActivityReceiver(Context context) {
        if (PreferenceConnector.isUserLogin(context) ||
                PreferenceConnector.isTempLogin(context)) {
            Intent alarmIntent = new Intent(context, ShopActivityReceiver.class);
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 12121, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            alarmMgr.cancel(alarmPendingIntent);
            Calendar calendar = Calendar.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + (1000L * shopActivityTime), alarmPendingIntent);
            else
                alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + (1000L * shopActivityTime), alarmPendingIntent);
        }
    }

    public static void initImageLoader(Context context) {
        // Priority NORM_PRIORITY - 2 is 5 - 2 = 3. LIFO loads the newest requests first, and
        // disk-cache files are named by MD5 hash.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * context is not used. Events are silently dropped if onCreate has not yet set the analytics
     * instance.
     */
    public static void sendEvent(String eventName, Bundle bundle, Context context) {
        if (mFirebaseAnalytics != null)
            mFirebaseAnalytics.logEvent(eventName, bundle);
    }
}
