/*
 * Collects an email address or phone number on one page of the MainActivity flow, then either
 * saves it for the next page or records a review to be done later. onCreateView reads the Screens
 * object from the "screen" argument and the language from the activity, and initView then sets
 * texts, colours and visibility from that Screens object and the static Screens.configuration. The
 * submit button, the keyboard Done action and the later button all call ValidateRequest first,
 * which fills email_text for the handler to use. The skip button moves on with no validation. Two
 * preference keys link this page to others: "SELECTED_EMAIL" is written here and "INVOICE_NUMBER"
 * is cleared here.
 */
package com.galtarex.pos2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarex.R;
import com.galtarex.pos2.MainActivity;
import com.galtarex.pos2.entities.Review;
import com.galtarex.pos2.entities.Screens;
import com.galtarex.pos2.utils.Common;
import com.galtarex.pos2.utils.CustomEditText;
import com.galtarex.pos2.utils.PreferenceConnector;
import com.galtarex.pos2.utils.StringKeys;

import org.json.JSONException;

public class AuthFragment extends BaseFragment {

    public static final String TAG = "AUTH Screen";

    LinearLayout parent;
    Screens screen;
    Context mContext;
    /**
     * Replaced in onCreateView by the activity's language, or by "en" when the host is not a
     * MainActivity.
     */
    String selectedLanguage = "en";

    CustomEditText et_email, et_email_again;
    TextView txt_later,txt_skip;
    /**
     * Set by ValidateRequest to the trimmed field text; handlers read it only after
     * ValidateRequest returns true.
     */
    String email_text = null;
    String email_text_again = null;

    View parentView;

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root means the layout's root layout params are not resolved against the
        // container.
        parentView = inflater.inflate(R.layout.viewpager_email_send, null);

        mContext = getActivity();

        // Pan mode shifts the window so the focused field stays visible above the soft keyboard,
        // instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        Bundle bundle = this.getArguments();

        // The caller must pass arguments containing a "screen" Serializable; with no arguments,
        // bundle is null and this line throws a NullPointerException.
        screen = (Screens) bundle.getSerializable("screen");

        selectedLanguage = getSelectedLanguage();

        //Views...
        initView();

        return parentView;
    }


    private void initView() {

        addDebuggingStep(TAG);

        //Top area heading...
        TextView heading = parentView.findViewById(R.id.heading);
        txt_later = parentView.findViewById(R.id.txt_later);
        txt_skip = parentView.findViewById(R.id.txt_skip);
        parent = parentView.findViewById(R.id.parent);
        et_email = parentView.findViewById(R.id.et_email);
        et_email_again = parentView.findViewById(R.id.et_email_again);

        // Tapping the background or the heading dismisses the keyboard.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.hideKeyboard(getActivity());
            }
        });
        heading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.hideKeyboard(getActivity());
            }
        });

        heading.setText(Common.getSpannedText(screen.getHeading(selectedLanguage)));
        heading.setTextColor(screen.getAppFontColor(mContext));
        LinearLayout parentLayout = parentView.findViewById(R.id.parent);
        parentLayout.setBackgroundColor(getResources().getColor(R.color.transparent));


        //Submit button
        TextView txt_next = parentView.findViewById(R.id.txt_next);
        txt_next.setText(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.submit, StringKeys.submit_def, selectedLanguage)));

        // The confirmation field is shown only when isAuthConfirmation is set; with no
        // configuration, the layout's own visibility stays.
        if (Screens.configuration != null) {
            et_email_again.setVisibility(Screens.configuration.isAuthConfirmation ? View.VISIBLE : View.GONE);
        }

        Common.setTextBackground(txt_next, screen.getButtonBackGroundColor(mContext), screen.getButtonFontColor(mContext));

        //Button Later
        Common.setTextBackground(txt_later, screen.getButtonBackGroundColor(mContext), screen.getButtonFontColor(mContext));
        Common.setTextBackground(txt_skip, screen.getButtonBackGroundColor(mContext), screen.getButtonFontColor(mContext));

        if (Screens.configuration != null) {
            // INVISIBLE rather than GONE keeps the button's space, so the other buttons do not
            // shift when an option is off.
            txt_later.setVisibility(Screens.configuration.isEnableReviewLaterOption() ? View.VISIBLE : View.INVISIBLE);

            txt_skip.setVisibility(Screens.configuration.isEnableSkipOption() ? View.VISIBLE : View.INVISIBLE);
        }

        et_email.setHint(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.email_or_sms, StringKeys.email_or_sms_def, selectedLanguage)));
        // Color.parseColor throws IllegalArgumentException if text_input_color is not a colour
        // string it recognises, such as "#RRGGBB".
        et_email.setTextColor(Color.parseColor(Screens.configuration.text_input_color));
        et_email_again.setHint(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.confirm_email_or_sms, StringKeys.confirm_email_or_sms_def, selectedLanguage)));
        et_email_again.setTextColor(Color.parseColor(Screens.configuration.text_input_color));

        //Next button click listener
        txt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNextScreen();
            }
        });

        txt_later.setText(screen.getStringsForGivenKey(StringKeys.review_later, StringKeys.review_later_def, selectedLanguage));

        txt_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first so that email_text holds the trimmed input before the
                // fields are cleared below.
                if (ValidateRequest()) {

                    et_email.setText("");
                    et_email_again.setText("");

                    String invoiceNumber = null;

                    // If reading the invoice number fails, the error is logged and the review is
                    // still created with a null invoice number.
                    try {
                        invoiceNumber = PreferenceConnector.getInvoiceNumber(getActivity());
                    } catch (JSONException e) {
                        addDebuggingStep(TAG + " : Exception -- " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }

                    addDebuggingStep(TAG + " : " + invoiceNumber);
                    addDebuggingStep(TAG + " : Later Button Clicked");

                    Review review = new Review(email_text, invoiceNumber, selectedLanguage);
                    // The invoice number was already copied into the local variable and the
                    // Review, so clearing the stored key here does not affect this review.
                    PreferenceConnector.writeString(getActivity(), "INVOICE_NUMBER", null);
                    review.insertLaterReview(getActivity());

                    String sourceString = "phone";
                    if (email_text.contains("@")) {
                        sourceString = "email";
                    }

                    String reviewLaterText = screen.getStringsForGivenKey(StringKeys.review_later_success, StringKeys.review_later_success_def, selectedLanguage);
                    // Every "$source" placeholder in the localized success text is replaced with
                    // the label and the entered value.
                    reviewLaterText = reviewLaterText.replace("$source",sourceString + "(" + email_text +")");

                        Dialog reviewLaterDialog = new AlertDialog.Builder(getActivity())
                            .setMessage(reviewLaterText)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ((MainActivity) getActivity()).moveToFirst();
                                }
                            })
                            .create();
                    // Because the dialog cannot be cancelled, only the OK button closes it, and OK
                    // always returns the flow to the first page.
                    reviewLaterDialog.setCancelable(false);
                    reviewLaterDialog.show();
                }
            }
        });

        txt_skip.setText(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.skip, StringKeys.skip_def, selectedLanguage)));

        txt_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skip does not validate and does not write SELECTED_EMAIL.
                addDebuggingStep(TAG + " : Skip Button Clicked");
                ((MainActivity) getActivity()).moveToNextPage();
            }
        });

        setupEditTextActionListeners();

    }

    /**
     * Both fields share one listener, so pressing Done in either field submits the whole form.
     */
    private void setupEditTextActionListeners() {
        et_email.setOnEditorActionListener(emailTextFieldDoneButtonClickListener);
        et_email_again.setOnEditorActionListener(emailTextFieldDoneButtonClickListener);
    }

    /**
     * On success it logs, clears the fields, saves the value, hides the keyboard and advances. On
     * failure ValidateRequest has already shown a message and nothing else happens.
     */
    private void moveToNextScreen() {
        if (ValidateRequest()) {
            addDebuggingStep(TAG + " : " + email_text);
            addDebuggingStep(TAG + " : Next Button Clicked");

            et_email.setText("");
            et_email_again.setText("");

            // This saves email_text, the trimmed copy captured by ValidateRequest, so clearing the
            // fields above does not lose the value.
            PreferenceConnector.writeString(getActivity(), "SELECTED_EMAIL", email_text);

            hideKeyboard();

            ((MainActivity) getActivity()).moveToNextPage();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // All views in the window share one window token, so et_email's token closes the keyboard
        // whichever field has focus.
        imm.hideSoftInputFromWindow(et_email.getWindowToken(), 0);
    }

    private TextView.OnEditorActionListener emailTextFieldDoneButtonClickListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning true consumes the Done action; any other action returns false and keeps
            // the default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                moveToNextScreen();
                return true;
            }
            return false;
        }

    };

    /**
     * Returns true only when the input passes every check, and shows a message for the first check
     * that fails. The checks run in order: configuration present, fields filled, confirmation
     * matching when enabled, then email or phone format. It always refreshes email_text and
     * email_text_again, even when it returns false.
     */
    public boolean ValidateRequest() {
        email_text = et_email.getText().toString().trim();
        email_text_again = et_email_again.getText().toString().trim();

        if (Screens.configuration != null) {

            if (Screens.configuration.isAuthConfirmation) {
                if (Common.isInputFilled(et_email) && Common.isInputFilled(et_email_again)) {
                    if (email_text.equalsIgnoreCase(email_text_again)) {

                        // Input containing "@" is checked as an email; anything else is checked as
                        // a phone number.
                        if (email_text.contains("@")) {
                            //If the email is entered...

                            if (Common.isValidEmail(email_text)) {
                                return true;
                            } else {
                                    Common.showMessage(getActivity(), screen.getStringsForGivenKey(StringKeys.enter_valid_email, StringKeys.enter_valid_email_def, selectedLanguage));
                                    return false;
                            }
                        } else {
                            //If the phone is entered...

                            if (Common.isValidMobile(email_text)) {
                                return true;
                            } else {
                                    Common.showMessage(getActivity(), screen.getStringsForGivenKey(StringKeys.enter_valid_phone, StringKeys.enter_valid_phone_def, selectedLanguage));
                                    return false;
                            }
                        }
                    } else {
                            Common.showMessage(getActivity(), screen.getStringsForGivenKey(StringKeys.mismatch_email_phone, StringKeys.mismatch_email_phone_def, selectedLanguage));
                            return false;
                    }
                } else {
                    // When both fields are empty, only the message for the first field is shown.
                    if (!Common.isInputFilled(et_email)) {
                            Common.showMessage(getActivity(), screen.getStringsForGivenKey(StringKeys.enter_email_or_number, StringKeys.enter_email_or_number_def, selectedLanguage));
                    } else if (!Common.isInputFilled(et_email_again)) {
                            Common.showMessage(getActivity(), screen.getStringsForGivenKey(StringKeys.enter_email_or_number_again, StringKeys.enter_email_or_number_again_def, selectedLanguage));
                    }
                    return false;
                }

            } else {
                if (Common.isInputFilled(et_email)) {

                    if (email_text.contains("@")) {
                        //If the email is entered...

                        if (Common.isValidEmail(email_text)) {
                            return true;
                        } else {
                                Common.showMessage(getActivity(), screen.getStringsForGivenKey(StringKeys.enter_valid_email, StringKeys.enter_valid_email_def, selectedLanguage));
                                return false;
                        }
                    } else {
                        //If the phone is entered...

                        if (Common.isValidMobile(email_text)) {
                            return true;
                        } else {
                                Common.showMessage(getActivity(), screen.getStringsForGivenKey(StringKeys.enter_valid_phone, StringKeys.enter_valid_phone_def, selectedLanguage));
                                return false;
                        }
                    }

                } else {
                        if (!Common.isInputFilled(et_email)) {
                                Common.showMessage(getActivity(), screen.getStringsForGivenKey(StringKeys.enter_email_or_number, StringKeys.enter_email_or_number_def, selectedLanguage));
                        }
                    return false;
                }
            }

        } else {
            // With no configuration loaded, the request always fails.
            Common.showMessage(getActivity(), "Enable to find configration");
            return false;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the pager makes this page visible while the fragment is already resumed, onResume
        // runs again; onResume returns early when the page is hidden.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
            return;
        }
    }
}
