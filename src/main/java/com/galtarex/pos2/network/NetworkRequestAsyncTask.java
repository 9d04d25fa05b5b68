/*
 * Sends one HTTP request on a background thread and hands the response body to a listener on the
 * main thread. onPreExecute shows an uncancellable loader dialog when a loading text is given and
 * the context is a running activity. doInBackground opens the connection, adds the shop, branch,
 * key and device headers, writes the params as a UTF-8 form body and reads the answer, including
 * error statuses. onPostExecute dismisses the dialog, records the result and calls the listener.
 * Because result, done and listener are shared under the object's lock, a listener set after the
 * answer has come in still gets it.
 */
package com.galtarex.pos2.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.animation.AnimationUtils;

import com.galtarex.R;
import com.galtarex.pos2.utils.Common;
import com.galtarex.pos2.utils.Constants;
import com.galtarex.pos2.utils.PreferenceConnector;
import com.galtarex.pos2.utils.StringKeys;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request to the server, off the main thread. The parameters go as a form body, the
 * shop and device as headers. The answer's body, also of an error status, reaches the listener
 * on the main thread; a request that fails hands over "". A loading text (even "") shows the
 * loading dialog over an activity while the request runs; null shows none.
 */
public class NetworkRequestAsyncTask extends AsyncTask<Void, Void, String> {

    /**
     * Receives the response body. It gets "" when the request ended in an IOException or the
     * answer had no body stream.
     */
    public interface OnRequestLoadInterface {
        void onRequestComplete(String result);
    }

    /**
     * The connect timeout and the read timeout are each 15 seconds, in milliseconds. A slower
     * server ends in an IOException and so in "".
     */
    private static final int TIMEOUT = 15000;
    private final Context context;
    private final String url;
    private final String method;
    private final HashMap<String, String> params;
    private final String loadingText;
    private Dialog loadingDialog;
    private OnRequestLoadInterface listener;
    /**
     * result and done are guarded by this object's lock. done turns true only in onPostExecute, on
     * the main thread.
     */
    private String result;
    private boolean done;

    public NetworkRequestAsyncTask(Context context, String url, String method, HashMap<String, String> params, String loadingText) {
        this.context = context;
        this.url = url;
        this.method = method;
        this.params = params;
        this.loadingText = loadingText;
    }

    /**
     * A result that came before the listener is handed over as soon as it is set.
     */
    public void setOnDetailsLoadListener(final OnRequestLoadInterface listener) {
        // This lock pairs with the one in onPostExecute. Either this method sees done and posts
        // the stored result, or onPostExecute later finds the listener. Without it, a listener set
        // while the result is being stored could miss it.
        synchronized (this) {
            this.listener = listener;
            if (!done) {
                return;
            }
        }
        // Posting to the main looper runs the callback on the main thread, outside the lock, even
        // when the setter is called from another thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestComplete(result);
            }
        });
    }

    @Override
    protected void onPreExecute() {
        // The dialog goes only over an activity that is not finishing. With a null text or any
        // other context, the request runs with no dialog.
        if (loadingText != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            loadingDialog = new Dialog(context);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.loading_dialog);
            loadingDialog.setCancelable(false);
            // The transparent window background leaves only the loader layout visible.
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.findViewById(R.id.loader).startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_loader));
            loadingDialog.show();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            addHeaders(connection);
            // With null params no body is written, so the request carries only the headers.
            if (params != null) {
                byte[] body = formBody().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                // The content type must be set before getOutputStream opens the connection, since
                // request properties cannot change once it is connected.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // A status of 400 or above reads the error stream, so the listener gets the server's
            // error body instead of an exception. getErrorStream can be null when there is no
            // body, which yields "".
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            return in == null ? "" : read(in);
        } catch (IOException e) {
            // Any IOException, timeouts and unreachable hosts included, is logged together with
            // the URL and becomes "".
            Common.reportException(url + " : " + e);
            return "";
        } finally {
            // Runs after both a successful and a failed request.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // Dismissing after the hosting activity has gone can throw IllegalArgumentException. It is
        // caught so that the result still reaches the listener.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // the activity that showed it is already gone
        }
        OnRequestLoadInterface current;
        // Storing the result and reading the listener under one lock closes the gap with
        // setOnDetailsLoadListener.
        synchronized (this) {
            result = response;
            done = true;
            current = listener;
        }
        if (current != null) {
            current.onRequestComplete(response);
        }
    }

    /**
     * getShopID throws when the stored shop info has no shop_id, as before login, and the shop
     * header is then left out. The branch header is sent only for a value that is not null, blank
     * or the text "null". The client key, OS, model and version headers are always set.
     */
    private void addHeaders(HttpURLConnection connection) {
        try {
            connection.setRequestProperty(StringKeys.HEADER_SHOP_ID, PreferenceConnector.getShopID(context));
        } catch (Exception e) {
            // not logged in: no shop header
        }
        try {
            String branchId = PreferenceConnector.getBranchID(context);
            if (Common.isValidString(branchId)) {
                connection.setRequestProperty(StringKeys.HEADER_BRANCH_ID, branchId);
            }
        } catch (Exception e) {
            // no branch header
        }
        connection.setRequestProperty(StringKeys.HEADER_CLIENT_KEY, Constants.getAPIKey(context));
        // ANDROID_ID can be null, and then no device header is sent.
        String deviceId = Common.getDeviceID(context);
        if (deviceId != null) {
            connection.setRequestProperty(StringKeys.HEADER_DEVICE_ID, deviceId);
        }
        connection.setRequestProperty(StringKeys.HEADER_OS, "Android " + Build.VERSION.RELEASE);
        connection.setRequestProperty(StringKeys.HEADER_DEVICE_MODEL, Build.MODEL);
        connection.setRequestProperty(StringKeys.HEADER_CURRENT_VERSION, Constants.getVersionName(context));
    }

    /**
     * Each key and value is URL-encoded as UTF-8, the pairs are joined with '&', and a null value
     * becomes empty. For example {"name":"A B","x":null} gives "name=A+B&x=", with pairs in
     * HashMap iteration order.
     */
    private String formBody() throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    /**
     * Collects the whole stream in 8 KB chunks and decodes it as UTF-8 only at the end, so a
     * multi-byte character split across two chunks stays intact. The stream is closed afterwards.
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
