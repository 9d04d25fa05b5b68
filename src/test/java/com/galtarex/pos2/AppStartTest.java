/*
 * Checks application start and the splash screen under Robolectric. Starting the application
 * schedules the failed-reviews job once, and sets its two alarms only when a temporary login is
 * stored. The splash hands a launch URI's code on to the login screen after its delay. The alarm
 * helper maps each scheduled alarm to the receiver class named in its pending intent.
 */
package com.galtarex.pos2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.galtarex.pos2.manager.FailedReviewsJob;
import com.galtarex.pos2.utils.PreferenceConnector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * J1 (MainApplication) and J2 (SplashActivity).
 */
public class AppStartTest extends AppTestCase {

    private List<String> alarmReceivers() {
        List<String> receivers = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        return receivers;
    }

    @Test
    public void startSchedulesFailedReviewsJobAndSetsAlarmsOnlyWithALogin() {
        // Robolectric has already created the application for this test with no login stored, so
        // the job exists but no alarm does.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(FailedReviewsJob.TAG).size());
        assertTrue(alarmReceivers().isEmpty());

        PreferenceConnector.setIsTempLogin(app, true);
        app.onCreate();

        // A second onCreate still leaves one request for the tag, so starting again must not add a
        // duplicate job.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(FailedReviewsJob.TAG).size());
        List<String> receivers = alarmReceivers();
        assertEquals(2, receivers.size());
        assertTrue(receivers.contains(SyncReciver.class.getName()));
        assertTrue(receivers.contains(ShopActivityReceiver.class.getName()));
    }

    @Test
    public void splashOpensLoginWithTheLaunchUrisCodeAfterTwoSeconds() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("com.galtarex.pos2://connect?code=abc123"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // 1900 ms stays just under two seconds and the further 200 ms crosses it, so these two
        // checks pin the delay between them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("abc123", next.getStringExtra("code"));
    }
}
