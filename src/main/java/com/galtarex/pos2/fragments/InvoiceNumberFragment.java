/*
 * Asks for an invoice number on one page of the MainActivity flow and stores it under the
 * "INVOICE_NUMBER" preference before moving on. onCreateView reads the Screens object from the
 * "screen" argument and the language from the activity, and initView then sets texts and colours
 * and connects the buttons. Submit and the keyboard Done action both go through
 * performNextButtonClick, which calls ValidateRequest to fill et_invoicenumber_txt before that
 * value is saved. Skip writes null to the same key and advances without validating.
 */
package com.galtarex.pos2.fragments;

import android.content.Context;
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
import com.galtarex.pos2.entities.Screens;
import com.galtarex.pos2.utils.Common;
import com.galtarex.pos2.utils.CustomEditText;
import com.galtarex.pos2.utils.PreferenceConnector;
import com.galtarex.pos2.utils.StringKeys;

public class InvoiceNumberFragment extends BaseFragment {

    public static final String TAG = "Invoice Number Screen";

    LinearLayout parent;
    Screens screen;
    Context mContext;
    String selectedLanguage = "en";

    CustomEditText et_invoicenumber;

    /**
     * Trimmed text captured by ValidateRequest; this value, not the field, is what gets saved.
     */
    String et_invoicenumber_txt = null;

    View parentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        parentView = inflater.inflate(R.layout.viewpager_invoice_number, null);

        // Pan mode keeps the invoice field visible above the soft keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mContext = getActivity();

        Bundle bundle = this.getArguments();

        // The caller must pass a "screen" Serializable in the arguments; without arguments, bundle
        // is null and this line throws.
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
        parent = parentView.findViewById(R.id.parent);

        heading.setText(Common.getSpannedText(screen.getHeading(selectedLanguage)));
        heading.setTextColor(screen.getAppFontColor(mContext));
        //Invoice number
        et_invoicenumber = parentView.findViewById(R.id.et_invoicenumber);

        //Submit button
        TextView txt_next = parentView.findViewById(R.id.txt_next);
        txt_next.setText(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.submit, StringKeys.submit_def, selectedLanguage)));

        //Skip button...
        TextView txt_skip = parentView.findViewById(R.id.txt_skip);
        txt_skip.setText(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.skip, StringKeys.skip_def, selectedLanguage)));


        Common.setTextBackground(txt_next, screen.getButtonBackGroundColor(mContext), screen.getButtonFontColor(mContext));
        Common.setTextBackground(txt_skip, screen.getButtonBackGroundColor(mContext), screen.getButtonFontColor(mContext));


        et_invoicenumber.setHint(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.invoice_number_placeholder, StringKeys.invoice_number_placeholder_def, selectedLanguage)));
        // Color.parseColor throws IllegalArgumentException if text_input_color is not a colour
        // string it recognises.
        et_invoicenumber.setTextColor(Color.parseColor(Screens.configuration.text_input_color));

        et_invoicenumber.setOnEditorActionListener(textFieldDoneButtonClickListener);

        //Next button click listener
        txt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performNextButtonClick();
            }
        });

        //Skip button click listener
        txt_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDebuggingStep(TAG + " : Skip Button Clicked");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_invoicenumber.getWindowToken(), 0);
                // Skipping writes null, so the stored invoice number is cleared rather than left
                // over from an earlier entry.
                PreferenceConnector.writeString(getActivity(), "INVOICE_NUMBER", null);
                ((MainActivity) getActivity()).moveToNextPage();
            }
        });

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

    }

    private TextView.OnEditorActionListener textFieldDoneButtonClickListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                performNextButtonClick();
                return true;
            }
            return false;
        }
    };

    private void performNextButtonClick() {
        if (ValidateRequest()) {
            // The raw field text is logged before the field is cleared on the next lines; logging
            // it afterwards would record an empty string.
            addDebuggingStep(TAG + " : " + et_invoicenumber.getText().toString());
            addDebuggingStep(TAG + " : Next Button Clicked");
            et_invoicenumber.setText("");
            // This saves the trimmed copy from ValidateRequest, so "  1042 " is stored as "1042"
            // even though the field is now empty.
            PreferenceConnector.writeString(getActivity(), "INVOICE_NUMBER", et_invoicenumber_txt);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_invoicenumber.getWindowToken(), 0);
            ((MainActivity) getActivity()).moveToNextPage();

        }
    }

    public boolean ValidateRequest() {
        // The trimmed text is captured before the check, so the field is copied on every call,
        // whether or not it passes.
        et_invoicenumber_txt = et_invoicenumber.getText().toString().trim();

        if (Common.isInputFilled(et_invoicenumber)) {
            return true;
        } else {
            Common.showMessage(getActivity(),screen.getStringsForGivenKey(StringKeys.invoice_number_validation, StringKeys.invoice_number_validation_def,selectedLanguage));
            return false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the pager shows this page while the fragment is already resumed, onResume runs
        // again; onResume returns early when the page is hidden.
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
