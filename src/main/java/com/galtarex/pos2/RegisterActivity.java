/*
 * Registers a new shop: it collects business name, current company, email, phone and a yes/no
 * satisfaction answer, checks the three required fields and posts everything to the register
 * endpoint. A reply with status_code 200 opens a success dialog, and its OK button stores the shop
 * info from the response, sets the login flags and opens MainActivity. The activity also closes
 * when it receives the "com.marcapo.ACTION_FINISH_ACTIVITY" broadcast. The receiver registered in
 * onCreate is unregistered once, either by itself or in onDestroy. An "isHide" extra hides the two
 * questions, the company field and the radio group.
 */
package com.galtarex.pos2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtarex.R;
import com.galtarex.pos2.network.NetworkRequestAsyncTask;
import com.galtarex.pos2.utils.Common;
import com.galtarex.pos2.utils.Constants;
import com.galtarex.pos2.utils.CustomEditText;
import com.galtarex.pos2.utils.LayoutHelper;
import com.galtarex.pos2.utils.PreferenceConnector;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout btn_register;
    CustomEditText et_email, et_business_name, et_other_business_name, et_contact;
    RadioButton rbYes, rbNo;

    /**
     * Set to null once unregistered, so the receiver and onDestroy never unregister it twice.
     * Android throws IllegalArgumentException for a receiver that is not registered.
     */
    FinishActivityReceiver mFinishActivityReceiver;

    LayoutHelper mLayoutHelper;
    LinearLayout main_parent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);


        mFinishActivityReceiver = new FinishActivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.marcapo.ACTION_FINISH_ACTIVITY");
        registerReceiver(mFinishActivityReceiver, filter);
        initView();
        // Hiding happens after initView, so the hidden views stay bound and callSignUpApi still
        // reads them. current_company is taken from the hidden field, and service_satisfaction is
        // "0" unless rb_yes is checked.
        if (getIntent().getBooleanExtra("isHide", false)) {
            hideQuestions();
        }
    }

    private void hideQuestions() {
        findViewById(R.id.question_1).setVisibility(View.GONE);
        findViewById(R.id.question_2).setVisibility(View.GONE);
        findViewById(R.id.et_other_business_name).setVisibility(View.GONE);
        findViewById(R.id.rg).setVisibility(View.GONE);
    }

    private void initView() {

               setVersionName();

        mLayoutHelper = new LayoutHelper();
        main_parent = findViewById(R.id.main_parent);
        LayoutHelper.scheduleConsolidateHeights(main_parent);

        btn_register = findViewById(R.id.btn_register);
        et_email = findViewById(R.id.et_email);
        et_business_name = findViewById(R.id.et_business_name);
        et_other_business_name = findViewById(R.id.et_other_business_name);
        et_contact = findViewById(R.id.et_contact);
        rbYes = findViewById(R.id.rb_yes);
        btn_register.setOnClickListener(this);

        // Tapping the background outside the inputs dismisses the soft keyboard.
        main_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.hideKeyboard(RegisterActivity.this);
            }
        });
    }

    /**
     * Validates all request parameters.
     *
     * @return boolean
     */
    public boolean ValidateRequest() {
        // Fields are checked in the order business name, contact, email, and only the first empty
        // one is reported. For example, an empty contact and an empty email show just the contact
        // error.
        if (!Common.isInputFilled(et_business_name)) {
            Common.showAlertWithOK(this, getString(R.string.bussiness_name_error));
            return false;
        } else if (!Common.isInputFilled(et_contact)) {
            Common.showAlertWithOK(this, getString(R.string.contact_number_error));
            return false;
        } else if (!Common.isInputFilled(et_email)) {
            Common.showAlertWithOK(this, getString(R.string.email_error));
            return false;
        }
        return true;
    }

    /**
     * click listener for views
     */

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_register:
                // An invalid form stops here, with its alert already shown by ValidateRequest.
                if (!ValidateRequest())
                    return;
                callSignUpApi();
                break;
        }
    }

    /**
     * call signup api and handle assynctask response
     */
    private void callSignUpApi() {
        // When offline, no request is built and only a toast appears.
        if (Common.isNetworkConnected(RegisterActivity.this)) {

            HashMap<String, String> map = new HashMap<>();

            map.put("business_name", et_business_name.getText().toString().trim());
            map.put("current_company", et_other_business_name.getText().toString().trim());
            map.put("email", et_email.getText().toString().trim());
            map.put("phone", et_contact.getText().toString().trim());
            // Only "1" or "0" is sent. "0" covers both a checked "no" and no choice at all.
            map.put("service_satisfaction", rbYes.isChecked() ? "1" : "0");

            final NetworkRequestAsyncTask networkRequestAsyncTask = new NetworkRequestAsyncTask(this, Constants.REGISTER, "POST", map, "");
            networkRequestAsyncTask.execute();
            networkRequestAsyncTask.setOnDetailsLoadListener(new NetworkRequestAsyncTask.OnRequestLoadInterface() {
                @Override
                public void onRequestComplete(String response) {
                    try {
                        if (response != null && response.length() > 0) {
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws when status_code is missing or not a number. That
                            // lands in the catch below and shows the same internal server error
                            // text as an empty response.
                            if (jsonObject.getInt("status_code") == 200) {
                                showSuccessMessage(new JSONObject(response));
                            } else {
                                // A non-200 reply shows the server's "message" field, or the fixed
                                // fallback text when that field is absent.
                                Common.showMessage(RegisterActivity.this, jsonObject.optString("message", "Something goes wrong!"));
                            }
                        } else {
                            Common.showMessage(RegisterActivity.this, getString(R.string.internal_server_error));
                        }
                    } catch (Exception e) {
                        Common.showMessage(RegisterActivity.this, getString(R.string.internal_server_error));
                    }
                }
            });
        } else {
            Toast.makeText(this, "No Internet!", Toast.LENGTH_SHORT).show();
        }

    }

    private void showSuccessMessage(final JSONObject res) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.reg_succes_msg));

        builder.setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The two flags are set as a pair: temporary login on, full login off.
                        // ShopActivityReceiver and SyncReciver do their work when either flag is
                        // on.
                        PreferenceConnector.setIsTempLogin(RegisterActivity.this, true);
                        PreferenceConnector.setIsUserLogin(RegisterActivity.this, false);
                        PreferenceConnector.storeShopInfo(RegisterActivity.this, res);
                        // finish follows startActivity, so this form does not stay under
                        // MainActivity.
                        startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                        finish();
                    }
                });

        AlertDialog successDialog = builder.create();
        successDialog.setCanceledOnTouchOutside(true);
        successDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish plays the right slide animation, whether it comes from back, from the
        // broadcast or from a successful registration. This works because
        // overridePendingTransition is called right after finish.
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @Override
    protected void onDestroy() {
        if (mFinishActivityReceiver != null) {
            unregisterReceiver(mFinishActivityReceiver);
            mFinishActivityReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void setVersionName(){
        TextView tvAppversionName=findViewById(R.id.tvVersionName);
        if (tvAppversionName != null) {
            // The null check lets layouts without tvVersionName use this method. The label reads
            // "V" followed by the version name, e.g. "V2.3".
            tvAppversionName.setText("V"+Constants.getVersionName(this));
        }
    }

    private class FinishActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("LoginActivity", " ACTION_FINISH_ACTIVITY");
            // Only this action is acted on; the filter registered in onCreate lists no other.
            if (intent.getAction().equals("com.marcapo.ACTION_FINISH_ACTIVITY")) {
                if (mFinishActivityReceiver != null) {
                    unregisterReceiver(mFinishActivityReceiver);
                    mFinishActivityReceiver = null;
                }
                finish();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back is routed through the finish override so that the slide animation plays.
        finish();
    }
}
