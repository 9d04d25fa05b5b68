/*
 * Shows a form where staff enter a customer's first name, last name and an email address or phone
 * number, then request a review for that customer. The submit button runs isValidInput and then
 * requestReview. isValidInput stores the contact mode in the isEmail field, which requestReview
 * later reads. When online, the form is posted and a success response both saves a local SRR
 * record and opens RequestSuccessActivity. When offline, a dialog lets the user save the record
 * locally or retry. A stored preference flag is set to true while the screen is built and cleared
 * again only by finishActivity.
 */
package com.galtarex.pos2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.galtarex.R;
import com.galtarex.pos2.entities.SRR;
import com.galtarex.pos2.entities.Screens;
import com.galtarex.pos2.network.NetworkRequestAsyncTask;
import com.galtarex.pos2.utils.Common;
import com.galtarex.pos2.utils.Constants;
import com.galtarex.pos2.utils.CustomEditText;
import com.galtarex.pos2.utils.CustomTextView;
import com.galtarex.pos2.utils.LayoutHelper;
import com.galtarex.pos2.utils.PreferenceConnector;
import com.galtarex.pos2.utils.StringKeys;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OnTheGoActivity extends BaseActivity {
    CustomEditText et_first_name, et_last_name, et_email;
    CustomTextView txt_cancel, txt_submit, txt_clear;
    Context mContext;
    LayoutHelper mLayoutHelper;
    Screens screen;
    RelativeLayout main_parent;
    /**
     * Replaced in onCreate by the launching Intent's extra, which may be null if the extra is
     * absent.
     */
    String selectedLanguage = "en";
    /**
     * Set on every validation pass. True when the contact field contains "@", so requestReview
     * sends an email request; false means an SMS request.
     */
    boolean isEmail = true;
    String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_on_the_go);
        mContext = this;
        // The launching Intent must supply this Serializable extra, because initView and every
        // label lookup dereference screen.
        screen = (Screens) getIntent().getSerializableExtra("screen");
        selectedLanguage = getIntent().getStringExtra(StringKeys.KEY_SELECTED_LANGUAGE);
        initView();
        // Any failure while loading the logo from the shared configuration is printed and ignored,
        // so the form still opens.
        try {
            setUpLogo(Screens.configuration.getLogo_url(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setVersionName();
        hideMrrButtons();

    }


    private void initView() {
        // Stays true until finishActivity runs, and both the cancel button and back navigation go
        // through finishActivity.
        PreferenceConnector.setOnTheGoScreenOpen(mContext, true);
        mLayoutHelper = new LayoutHelper();
        TextView heading = findViewById(R.id.heading);
        TextView sub_heading = findViewById(R.id.sub_heading);
        main_parent = findViewById(R.id.main_parent);
        LayoutHelper.scheduleConsolidateHeights(main_parent);

        // Each label is looked up by key for selectedLanguage, with a paired _def key passed as
        // the default text.
        heading.setText(Common.getSpannedText(screen.getHeading(selectedLanguage)));
        heading.setTextColor(screen.getAppFontColor(mContext));
        sub_heading.setText(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.sub_heading, StringKeys.sub_heading_on_the_go_def, selectedLanguage)));
        sub_heading.setTextColor(screen.getAppFontColor(mContext));

        findViewById(R.id.parent).setBackgroundColor(screen.getAppBackGroundColor());

        et_first_name = findViewById(R.id.et_first_name);
        et_last_name = findViewById(R.id.et_last_name);
        et_email = findViewById(R.id.et_email);

        txt_cancel = findViewById(R.id.txt_cancel);
        txt_submit = findViewById(R.id.txt_submit);
        txt_clear = findViewById(R.id.txt_clear);

        Common.setTextBackground(txt_cancel, screen.getButtonBackGroundColor(mContext), screen.getButtonFontColor(mContext));
        Common.setTextBackground(txt_submit, screen.getButtonBackGroundColor(mContext), screen.getButtonFontColor(mContext));
        Common.setTextBackground(txt_clear, screen.getButtonBackGroundColor(mContext), screen.getButtonFontColor(mContext));

        et_first_name.setHint(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.first_name_hint, StringKeys.first_name_hint_def, selectedLanguage)));
        et_first_name.setTextColor(screen.getTextInputColor(mContext));

        et_last_name.setHint(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.last_name_hint, StringKeys.last_name_hint_def, selectedLanguage)));
        et_last_name.setTextColor(screen.getTextInputColor(mContext));

        et_email.setHint(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.email_or_sms, StringKeys.email_or_sms_def, selectedLanguage)));
        et_email.setTextColor(screen.getTextInputColor(mContext));

        txt_cancel.setText(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.cancel, StringKeys.cancel_def, selectedLanguage)));
        txt_clear.setText(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.clear, StringKeys.clear_def, selectedLanguage)));
        txt_submit.setText(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.request_review, StringKeys.request_review_def, selectedLanguage)));

        // isValidInput must run first. It sets isEmail, which requestReview reads to choose the
        // recipient type.
        txt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidInput())
                    requestReview();
            }
        });

        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        txt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFields();
            }
        });

        // Tapping the empty background hides the soft keyboard.
        main_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.hideKeyboard(OnTheGoActivity.this);
            }
        });
    }

    private void clearFields() {
        et_first_name.setText("");
        et_last_name.setText("");
        et_email.setText("");
    }

    /**
     * Builds the form parameters and posts them when a network is available. Otherwise it shows
     * the offline dialog, which can call this method again.
     */
    private void requestReview() {
        if (Common.isNetworkConnected(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("first_name", et_first_name.getText().toString());
            params.put("last_name", et_last_name.getText().toString());
            // Both IDs come from the current time in milliseconds. They are read by two separate
            // calls, so they can differ by a millisecond.
            params.put("transaction_id", String.valueOf(Calendar.getInstance().getTimeInMillis()));
            params.put("client_id", String.valueOf(Calendar.getInstance().getTimeInMillis()));
            // If reading the shop credentials throws JSONException, it is printed, and the request
            // is still sent without shop_id and password.
            try {
                params.put("shop_id", PreferenceConnector.getShopID(mContext));
                params.put("password", PreferenceConnector.getShopPassword(mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // One input field holds either contact type. It is trimmed and sent as email or
            // telephone, matching recipient_type.
            if (isEmail) {
                params.put("recipient_type", "email");
                params.put("email", et_email.getText().toString().trim());
            } else {
                params.put("recipient_type", "sms");
                params.put("telephone", et_email.getText().toString().trim());
            }
            // The server's response text is handled by the listener registered below.
            NetworkRequestAsyncTask networkRequestAsyncTask = new NetworkRequestAsyncTask(OnTheGoActivity.this, Constants.REQUEST_REVIEW, "POST", params, "");
            networkRequestAsyncTask.execute();
            networkRequestAsyncTask.setOnDetailsLoadListener(response -> {
                // A null or empty response leads to the generic retry alert, the same as a
                // response that is not valid JSON.
                if (response != null && response.length() > 0) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // get email status from json object
                        String status = responseJson.optString("status", "error");
                        if (status.equals("success")) {
                            // The record is saved with the value -1 here, while the offline path
                            // saves 0, so the two cases can be told apart in storage.
                            SRR srr = new SRR(et_email.getText().toString().trim(), et_first_name.getText().toString(), et_last_name.getText().toString(), -1);
                            srr.insertData(mContext);
                            Intent intent = new Intent(OnTheGoActivity.this, RequestSuccessActivity.class);
                            intent.putExtra("screen", screen);
                            intent.putExtra(StringKeys.KEY_SELECTED_LANGUAGE, selectedLanguage);
                            intent.putExtra("heading", screen.getStringsForGivenKey(StringKeys.request_review_success_heading, StringKeys.request_review_success_heading_def, selectedLanguage));
                            intent.putExtra("sub_heading", screen.getStringsForGivenKey(StringKeys.request_review_success, StringKeys.request_review_success_def, selectedLanguage));
                            startActivity(intent);
                            // The fields are cleared after the success screen is launched, so the
                            // form is empty on return.
                            clearFields();
                        } else {
                            // Shows the server's message, or a fixed fallback when the response
                            // has none.
                            Toast.makeText(mContext, responseJson.optString("message", "Something went wrong!!"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Common.showAlertWithOK(OnTheGoActivity.this, "Please try again later!");
                    }
                } else {
                    Common.showAlertWithOK(OnTheGoActivity.this, "Please try again later!");
                }
            });
        } else {
            // The dialog cannot be dismissed without a choice, so the user must either save the
            // request or retry.
            AlertDialog.Builder subAlert = new AlertDialog.Builder(mContext);
            subAlert.setCancelable(false);

            subAlert.setMessage(screen.getStringsForGivenKey(StringKeys.request_review_internet_not_available_message, StringKeys.request_review_internet_not_available_message_def, selectedLanguage));
            subAlert.setPositiveButton(screen.getStringsForGivenKey(StringKeys.request_review_internet_not_available_ok_text, StringKeys.request_review_internet_not_available_ok_text_def, selectedLanguage), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Instead of sending, saves the entered customer locally with the value 0 and
                    // resets the form.
                    SRR srr = new SRR(et_email.getText().toString().trim(), et_first_name.getText().toString(), et_last_name.getText().toString(), 0);
                    srr.insertData(mContext);
                    clearFields();
                    dialog.dismiss();
                }
            });
            subAlert.setNegativeButton(screen.getStringsForGivenKey(StringKeys.request_review_internet_not_available_try_again_text, StringKeys.request_review_internet_not_available_try_again_text_def, selectedLanguage), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retries the whole method. If the device is still offline, a new dialog of
                    // the same kind appears.
                    requestReview();
                    dialog.dismiss();

                }
            });
            subAlert.create().show();
        }


    }

    public boolean isValidInput() {
        if (et_email.getText().toString().contains("@")) {
            isEmail = true;
            if (Common.isInputFilled(et_email) && Common.isInputFilled(et_first_name) && Common.isInputFilled(et_last_name)) {
                if (Common.isValidEmail(et_email.getText().toString())) {
                    return true;
                } else {
                    et_email.setError(screen.getStringsForGivenKey(StringKeys.invalid_email_error, StringKeys.invalid_email_error_def, selectedLanguage));
                    return false;
                }
            } else {
                if (!Common.isInputFilled(et_first_name)) {
                    et_first_name.setError(screen.getStringsForGivenKey(StringKeys.first_name_validation, StringKeys.first_name_validation_def, selectedLanguage));
                } else if (!Common.isInputFilled(et_last_name)) {
                    et_last_name.setError(screen.getStringsForGivenKey(StringKeys.last_name_validation, StringKeys.last_name_validation_def, selectedLanguage));
                } else if (!Common.isInputFilled(et_email)) {
                    // An email-mode value always contains "@", so this error appears only if
                    // Common.isInputFilled rejects such text.
                    et_email.setError(screen.getStringsForGivenKey(StringKeys.invalid_phone_number_error, StringKeys.invalid_phone_number_error_def, selectedLanguage));
                }
                return false;
            }
        } else {
            isEmail = false;
            if (Common.isInputFilled(et_email) && Common.isInputFilled(et_first_name) && Common.isInputFilled(et_last_name)) {
                if (Common.isValidMobile(et_email.getText().toString())) {
                    return true;
                } else {
                    et_email.setError(screen.getStringsForGivenKey(StringKeys.invalid_phone_number_error, StringKeys.invalid_phone_number_error_def, selectedLanguage));
                    return false;
                }
            } else {
                if (!Common.isInputFilled(et_first_name)) {
                    et_first_name.setError(screen.getStringsForGivenKey(StringKeys.first_name_validation, StringKeys.first_name_validation_def, selectedLanguage));
                } else if (!Common.isInputFilled(et_last_name)) {
                    et_last_name.setError(screen.getStringsForGivenKey(StringKeys.last_name_validation, StringKeys.last_name_validation_def, selectedLanguage));
                } else if (!Common.isInputFilled(et_email)) {
                    et_email.setError(screen.getStringsForGivenKey(StringKeys.invalid_phone_number_error, StringKeys.invalid_phone_number_error_def, selectedLanguage));
                }
                return false;
            }
        }
    }

    /**
     * Back navigation goes through finishActivity so the open-screen flag is also cleared.
     */
    @Override
    public void onBackPressed() {
        finishActivity();
    }


    /**
     * Clears the flag set in initView before the activity closes.
     */
    public void finishActivity() {
        PreferenceConnector.setOnTheGoScreenOpen(mContext, false);
        finish();
    }
}
