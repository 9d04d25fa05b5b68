package com.galtarex.pos2;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;
import com.galtarex.pos2.entities.Screens;
import com.galtarex.pos2.utils.Constants;
import com.galtarex.pos2.utils.PreferenceConnector;
import com.galtarex.pos2.utils.SQLiteDBHelper;
import com.galtarex.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh server from stubs/ and resets the static state that the app
 * keeps across a process (Robolectric starts a new application for every test).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start(StubServer.portOf(Constants.BASE_URL));
    }

    @After
    public void resetProcess() throws Exception {
        server.stop();
        setStatic(JobManager.class, "instance", null);
        setStatic(SQLiteDBHelper.class, "instance", null);
        setStatic(SQLiteDBHelper.class, "db", null);
        JobConfig.reset();
        Screens.screens.clear();
        Screens.configuration = null;
        Constants.isSyncing = false;
        Constants.showAppUpdateAlert = true;
        Constants.CHECK_FOR_UPDATE_DELAY_TIME = 3000;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper until the condition holds; the app's requests finish on other threads.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the activity has started another one, and returns that intent.
     */
    protected static Intent waitForStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        assertNotNull(field);
        field.setText(text);
    }

    /**
     * The survey screen, once it has refreshed the login and built its pages.
     */
    protected static MainActivity openSurvey() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> main.pagerAdapter != null);
        return main;
    }

    /**
     * The shop's stored login, as the login screen leaves it.
     */
    protected void storeLogin(String shopId, String branchId) throws Exception {
        JSONObject info = new JSONObject(server.shops.get(shopId).toString()).put("status_code", 200);
        PreferenceConnector.storeShopInfo(app, info);
        PreferenceConnector.setIsUserLogin(app, true);
        if (branchId != null) {
            PreferenceConnector.writeString(app, "BRANCH_ID", branchId);
            PreferenceConnector.setIsBranchIDEntered(app, true);
        }
    }
}
