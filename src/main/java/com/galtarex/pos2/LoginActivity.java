/*
 * Signs a shop in, either with a shop ID and password or with a token passed in the "code" intent
 * extra. onCreate registers a broadcast receiver that can close this screen, runs the token login
 * when a code is present, and sends already logged-in or temporary-login users onward before
 * building the form. Both login paths post to the server. On status 200 they restore a branch ID
 * saved under the shop ID, store the shop info, mark the user as logged in and start the sync
 * receiver. They then open BranchIDActivty or MainActivity by the same rule: the branch ID screen
 * is shown only when a screen with an English heading exists, online review is off, and no branch
 * ID is stored.
 */
package com.galtarex.pos2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtarex.R;
import com.galtarex.pos2.entities.Screens;
import com.galtarex.pos2.network.NetworkRequestAsyncTask;
import com.galtarex.pos2.utils.Common;
import com.galtarex.pos2.utils.Constants;
import com.galtarex.pos2.utils.CustomEditText;
import com.galtarex.pos2.utils.LayoutHelper;
import com.galtarex.pos2.utils.PreferenceConnector;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    CustomEditText shop_id, shop_password;
    RelativeLayout btnLogin, btnSignUP, btnGaltarexConnects;
    LayoutHelper mLayoutHelper;
    LinearLayout main_parent;
    /**
     * Registered in onCreate and unregistered exactly once, either on receipt or in onDestroy.
     * Nulling the field afterwards keeps the second place from unregistering again, which Android
     * rejects with an IllegalArgumentException.
     */
    FinishActivityReceiver mFinishActivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mFinishActivityReceiver = new FinishActivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.marcapo.ACTION_FINISH_ACTIVITY");
        registerReceiver(mFinishActivityReceiver, intentFilter);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Defaults to an empty string, so a missing extra or an empty code skips the token
            // login.
            String code = extras.getString("code", "");
            if (!code.equals("")) {
                doGaltarexConnectLogin(code);
            }
        }
        // A fully set-up user goes straight to MainActivity, and the return skips the rest of
        // onCreate.
        if (PreferenceConnector.isUserLogin(this) && PreferenceConnector.isBranchIDEntered(this)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        } else if (PreferenceConnector.isUserLogin(this)) {
            try {
                Screens screen = Screens.getBranchIDScreen(this);
                if (screen != null && screen.getHeading("en") != null
                        && !Screens.isOnlineReview(this)) {
                    Intent intent = new Intent(this,
                            BranchIDActivty.class);
                    intent.putExtra("screen", screen);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this,
                            MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A temporary login skips this screen unless the activity was opened from the
        // temporary-password flow.
        if (!getIntent().getBooleanExtra("isFromTempPassword", false)
                && PreferenceConnector.isTempLogin(this)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        initView();
        initOtherRegLink();
    }

    /**
     * Makes the last ten characters of reg_help_text a blue, non-underlined link that opens
     * RegisterActivity. For a 30-character string the span covers indices 20 to 30, so the text
     * must be at least ten characters long.
     */
    private void initOtherRegLink() {
        SpannableString simpleRegLink = new SpannableString(getString(R.string.reg_help_text));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(registerIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        simpleRegLink.setSpan(clickableSpan, simpleRegLink.length()-10, simpleRegLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        simpleRegLink.setSpan(new ForegroundColorSpan(Color.parseColor("#2282c1")), simpleRegLink.length()-10, simpleRegLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final TextView registerOther = findViewById(R.id.register_other);
        registerOther.setText(simpleRegLink);
        registerOther.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the tap flash that LinkMovementMethod draws on the link.
        registerOther.setHighlightColor(Color.TRANSPARENT);
        if (this.getIntent().getBooleanExtra("isFromTempPassword", false)) {
            // INVISIBLE keeps the link's space in the layout, unlike the GONE used for the sign-up
            // button.
            registerOther.setVisibility(View.INVISIBLE);
        }
        String packageName = getPackageName();
        // For one fixed package name the registration link is hidden.
        if (packageName.equalsIgnoreCase("de.boostReviews.POS")) {
            registerOther.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wires the form views and their click handling to this activity's onClick. The sign-up button
     * is removed in the same cases that hide the registration link.
     */
    private void initView() {
        setVersionName();
        mLayoutHelper = new LayoutHelper();
        main_parent = findViewById(R.id.main_parent);
        LayoutHelper.scheduleConsolidateHeights(main_parent);
        btnLogin = findViewById(R.id.btn_login);
        btnSignUP = findViewById(R.id.btn_register);
        btnGaltarexConnects = findViewById(R.id.btn_galtarex_connects);
        shop_id = findViewById(R.id.et_shop_id);
        shop_password = findViewById(R.id.et_shop_passowrd);

        btnLogin.setOnClickListener(this);
        btnSignUP.setOnClickListener(this);
        btnGaltarexConnects.setOnClickListener(this);

        if (this.getIntent().getBooleanExtra("isFromTempPassword", false)) {
            btnSignUP.setVisibility(View.GONE);
        }

        String packageName = getPackageName();
        if (packageName.equalsIgnoreCase("de.boostReviews.POS")) {
            btnSignUP.setVisibility(View.GONE);
        }


        main_parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Common.hideKeyboard(LoginActivity.this);

            }
        });
    }

    /**
     * The shop ID is checked first, and the password only when the ID is filled, so at most one
     * message is shown per attempt.
     */
    public boolean ValidateRequest() {
        boolean isReadyToLogin = true;
        if (!Common.isInputFilled(shop_id)) {
            isReadyToLogin = false;
            Common.showMessage(this,
                    getResources().getString(R.string.empty_shop_id));

        } else if (!Common.isInputFilled(shop_password)) {
            isReadyToLogin = false;
            Common.showMessage(this,
                    getResources().getString(
                            R.string.empty_shop_password));
        }
        return isReadyToLogin;

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            if (ValidateRequest()) {
                doLoginApi();
            }
        } else if (id == R.id.btn_register) {
            redirectUserToRegistrationURL();
        } else if (id == R.id.btn_galtarex_connects) {
            // Opens the connect login URL from Constants in an external viewer through
            // ACTION_VIEW.
            String registerUrl = Constants.getGaltarexConnectRedirectionURL(this);
            Intent registerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(registerUrl));
            startActivity(registerIntent);
        }
    }

    private void redirectUserToRegistrationURL() {
        String url = Constants.getGaltarexAppStoreURL();

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Sends the trimmed field values. When a temporary login is active, the stored credentials are
     * also sent as temp_shop_id and temp_shop_password; if reading them throws, those fields are
     * simply left out.
     */
    private void doLoginApi() {
        if (Common.isNetworkConnected(this)) {
            HashMap<String, String> requestParameters = new HashMap<String, String>();
            String urlString = Constants.LOGIN;
            requestParameters.put("shop_id", shop_id.getText()
                    .toString().trim());
            requestParameters.put("shop_password", shop_password
                    .getText().toString().trim());
            if (PreferenceConnector.isTempLogin(this)) {
                try {
                    requestParameters.put("temp_shop_id",
                            PreferenceConnector.getShopID(this));
                    requestParameters.put("temp_shop_password",
                            PreferenceConnector.getShopPassword(this));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            String requestMethod = "POST";
            NetworkRequestAsyncTask networkRequestAsyncTask = new NetworkRequestAsyncTask(
                    this, urlString, requestMethod, requestParameters, "");

            networkRequestAsyncTask.execute();
            networkRequestAsyncTask
                    .setOnDetailsLoadListener(new NetworkRequestAsyncTask.OnRequestLoadInterface() {

                        @Override
                        public void onRequestComplete(String mResponse) {
                            JSONObject mJsonObject;
                            if (mResponse != null && mResponse.length() > 0) {
                                try {
                                    mJsonObject = new JSONObject(mResponse);
                                    if ((mJsonObject.getInt("status_code")) == 200) {
                                        // Looks up a branch ID saved under a key equal to the
                                        // typed shop ID, the key BranchIDActivty writes. An empty
                                        // result clears the flag so the branch screen can be
                                        // offered; otherwise the ID is copied to "BRANCH_ID".
                                        String branchId = PreferenceConnector.readString(
                                                LoginActivity.this, shop_id
                                                        .getText().toString()
                                                        .trim(), "");
                                        if (branchId.equals("")) {
                                            PreferenceConnector
                                                    .setIsBranchIDEntered(
                                                            LoginActivity.this,
                                                            false);
                                        } else {
                                            PreferenceConnector.writeString(
                                                    LoginActivity.this,
                                                    "BRANCH_ID",
                                                    branchId);

                                            PreferenceConnector
                                                    .setIsBranchIDEntered(
                                                            LoginActivity.this,
                                                            true);
                                        }

                                        PreferenceConnector.storeShopInfo(
                                                LoginActivity.this, mJsonObject);
                                        // The login flag is set before routing, so the next launch
                                        // of this activity takes the early redirect in onCreate.
                                        PreferenceConnector.setIsUserLogin(
                                                LoginActivity.this, true);
                                        MainApplication.initSyncReceiver(LoginActivity.this);
                                        Screens screen = Screens
                                                .getBranchIDScreen(LoginActivity.this);

                                        // The branch-entered check is last, so a branch ID
                                        // restored just above sends the user straight to
                                        // MainActivity.
                                        if (screen != null
                                                && screen.getHeading("en") != null
                                                && !Screens
                                                .isOnlineReview(LoginActivity.this)
                                                && !PreferenceConnector
                                                .isBranchIDEntered(LoginActivity.this)) {
                                            Intent intent = new Intent(
                                                    LoginActivity.this,
                                                    BranchIDActivty.class);
                                            intent.putExtra("screen", screen);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Intent intent = new Intent(
                                                    LoginActivity.this,
                                                    MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } else {
                                        // Uses the first field present: "message", then "error",
                                        // then "message" inside a "messages" object. If none
                                        // exists, optJSONObject returns null and the resulting
                                        // exception is caught below.
                                        if (mJsonObject.has("message"))
                                            Common.showMessage(
                                                    LoginActivity.this,
                                                    mJsonObject.optString("message",
                                                            "Something goes wrong!"));
                                        else if (mJsonObject.has("error"))
                                            Common.showMessage(
                                                    LoginActivity.this,
                                                    mJsonObject.optString("error",
                                                            "Something goes wrong!"));
                                        else
                                            Common.showMessage(
                                                    LoginActivity.this,
                                                    mJsonObject.optJSONObject(
                                                            "messages")
                                                            .optString("message",
                                                                    "Something goes wrong!"));


                                    }
                                } catch (Exception e) {
                                    // Also reached when "status_code" is missing, because getInt
                                    // throws for an absent key.
                                    Common.showMessage(LoginActivity.this, getString(R.string.internal_server_error));
                                }
                            } else {
                                Common.showMessage(LoginActivity.this, getString(R.string.internal_server_error));
                            }
                        }
                    });
        } else {
            Toast.makeText(this, "No Internet!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the token and the redirect URI. Unlike the password login, a missing status_code
     * counts as 0 and goes to the error branch, and the branch ID lookup uses the "shop_id" from
     * the response instead of a form field.
     */
    private void doGaltarexConnectLogin(String token) {
        if (Common.isNetworkConnected(this)) {
            HashMap<String, String> requestParameters = new HashMap<String, String>();
            String urlString = Constants.GALTAREX_CONNECT_LOGIN;
            requestParameters.put("token", token);
            requestParameters.put("redirect_uri", Constants.getRedirectURI(this));
            String requestMethod = "POST";
            NetworkRequestAsyncTask networkRequestAsyncTask = new NetworkRequestAsyncTask(
                    this, urlString, requestMethod, requestParameters, "");

            networkRequestAsyncTask.execute();
            networkRequestAsyncTask
                    .setOnDetailsLoadListener(new NetworkRequestAsyncTask.OnRequestLoadInterface() {

                        @Override
                        public void onRequestComplete(String mResponse) {
                            JSONObject mJsonObject;
                            if (mResponse != null && mResponse.length() > 0) {
                                try {
                                    mJsonObject = new JSONObject(mResponse);
                                    if (mJsonObject.optInt("status_code", 0) == 200) {
                                        String branchId = PreferenceConnector.readString(LoginActivity.this,
                                                mJsonObject.optString("shop_id", ""), "");
                                        // An empty or missing "shop_id" makes the lookup key
                                        // empty, which normally yields the empty default and
                                        // clears the branch flag.
                                        if (branchId.equals("")) {
                                            PreferenceConnector.setIsBranchIDEntered(LoginActivity.this, false);
                                        } else {
                                            PreferenceConnector.writeString(LoginActivity.this, "BRANCH_ID",
                                                    branchId);
                                            PreferenceConnector.setIsBranchIDEntered(LoginActivity.this, true);
                                        }

                                        PreferenceConnector.storeShopInfo(LoginActivity.this,
                                                mJsonObject);
                                        Screens screen = Screens.getBranchIDScreen(LoginActivity.this);
                                        // Here the branch screen is read before the login flag is
                                        // set, the reverse of the order in doLoginApi.
                                        PreferenceConnector.setIsUserLogin(LoginActivity.this, true);
                                        MainApplication.initSyncReceiver(LoginActivity.this);
                                        if (screen != null && screen.getHeading("en") != null
                                                && !Screens.isOnlineReview(LoginActivity.this)
                                                && !PreferenceConnector.isBranchIDEntered(LoginActivity.this)) {
                                            Intent intent = new Intent(LoginActivity.this,
                                                    BranchIDActivty.class);
                                            intent.putExtra("screen", screen);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Intent intent = new Intent(LoginActivity.this,
                                                    MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } else {
                                        if (mJsonObject.has("message"))
                                            Common.showMessage(LoginActivity.this,
                                                    mJsonObject.optString("message", "Something goes wrong!"));
                                        else if (mJsonObject.has("error"))
                                            Common.showMessage(LoginActivity.this,
                                                    mJsonObject.optString("error", "Something goes wrong!"));
                                        else
                                            Common.showMessage(LoginActivity.this,
                                                    mJsonObject.optJSONObject("messages").optString("message",
                                                            "Something goes wrong!"));
                                    }
                                } catch (Exception e) {
                                    // Covers invalid JSON and a response with no message fields
                                    // and no "messages" object.
                                    Common.showMessage(LoginActivity.this, getString(R.string.internal_server_error));
                                }
                            } else {
                                Common.showMessage(LoginActivity.this, getString(R.string.internal_server_error));
                            }
                        }
                    });
        } else {
            Toast.makeText(this, "No Internet!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every finish plays the slide animation, including those from routing and from the finish
     * broadcast.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @Override
    protected void onDestroy() {
        // Skipped when the broadcast already unregistered the receiver and cleared the field.
        if (mFinishActivityReceiver != null) {
            unregisterReceiver(mFinishActivityReceiver);
            mFinishActivityReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void setVersionName() {
        // Prefixes the version name with "V", so version "2.1" shows as "V2.1". Layouts without
        // the view are ignored.
        TextView tv = findViewById(R.id.tvVersionName);
        if (tv != null) {
            tv.setText("V" + Constants.getVersionName(this));
        }
    }

    /**
     * Closes the login screen when a broadcast with the fixed finish action arrives, unregistering
     * itself first so onDestroy does not do it twice.
     */
    private class FinishActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("LoginActivity", " ACTION_FINISH_ACTIVITY");
            // The filter registers only this action, so the comparison mainly guards the call to
            // finish().
            if (intent.getAction().equals("com.marcapo.ACTION_FINISH_ACTIVITY")) {
                if (mFinishActivityReceiver != null) {
                    unregisterReceiver(mFinishActivityReceiver);
                    mFinishActivityReceiver = null;
                }
                finish();
            }
        }

    }
}
