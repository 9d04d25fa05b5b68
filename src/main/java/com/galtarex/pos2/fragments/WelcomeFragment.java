/*
 * Builds the first screen of the survey flow. It reads the configured locale and shows either five
 * language buttons or one start button. It can also show a terms-and-conditions checkbox whose
 * label opens the terms page in a WebView dialog. Every button ends in startSurvey, which shows an
 * alert and stops while enabled terms are unaccepted; otherwise it hands the language code to
 * MainActivity and advances the pager. Screens.configuration is read directly as shared static
 * state, and the screen object from the fragment arguments supplies colours and localized strings.
 */
package com.galtarex.pos2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtarex.R;
import com.galtarex.pos2.MainActivity;
import com.galtarex.pos2.entities.Screens;
import com.galtarex.pos2.utils.Common;
import com.galtarex.pos2.utils.StringKeys;

public class WelcomeFragment extends BaseFragment {
    public static final String TAG = "Welcome Screen";
    View parentView;
    Context mContext;
    Screens screen;
    /**
     * Language used for this screen's own texts (heading, terms label, alerts); onCreateView
     * replaces it with the configured locale when one is set.
     */
    String selectedLanguage = "en";
    /**
     * Raw configured locale, assigned in initView after the start button's listener is attached;
     * the listener reads this field at click time, so it gets that assigned value.
     */
    String local;
    LinearLayout auth_tc;
    CheckBox cb_toc;
    LinearLayout languageView;
    LinearLayout startView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Getting the VIEW of XML
        parentView = inflater.inflate(R.layout.viewpager_welcome, null);
        mContext = getActivity();
        // Getting Data From Previous Screen Transition
        screen = (Screens) getArguments().getSerializable("screen");
        String locale = Screens.configuration.getLocale();
        // A missing, empty or literal "null" locale string falls back to English; for example a
        // configured "null" gives "en", while "de" is used as is.
        if (locale == null || locale.length() <= 0 || locale.equalsIgnoreCase("null")) {
            selectedLanguage = "en";
        } else {
            selectedLanguage = locale;
        }
        // initView must run after selectedLanguage is set, because the heading and terms texts are
        // looked up in that language.
        initView();
        // Restoring here works because initView has already found cb_toc; onResume may still clear
        // the box again when the page becomes visible.
        if (savedInstanceState != null) {
            cb_toc.setChecked(savedInstanceState.getBoolean("CHECKBOX_STATE"));
        }
        return parentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving STATE for checkbox
        if (cb_toc != null) {
            // The key must match the one read in onCreateView; the null check covers a save that
            // happens before the view was created.
            outState.putBoolean("CHECKBOX_STATE", cb_toc.isChecked());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Initializing VIEW of WELCOME SCREEN
     */
    private void initView() {
        // auth_tc and cb_toc must be looked up before checkIfTOCisEnable, which sets their
        // visibility, tint and label.
        auth_tc = parentView.findViewById(R.id.auth_tc);
        cb_toc = parentView.findViewById(R.id.cb_toc);
        // checking if TERMS AND CONDITION is enabled or not in the config
        checkIfTOCisEnable();

        languageView = parentView.findViewById(R.id.language_view);
        startView = parentView.findViewById(R.id.startView);
        TextView heading = parentView.findViewById(R.id.heading);
        heading.setText(Common.getSpannedText(screen.getHeading(selectedLanguage)));
        heading.setTextColor(screen.getAppFontColor(mContext));
        // Each language button gets the configured button colours and starts the survey with a
        // fixed code; for example the German button passes "de".
        Button englishButton = parentView.findViewById(R.id.en);
        Common.setButtonBackground(englishButton, screen.getButtonBackGroundColor(mContext), screen.getButtonFontColor(mContext));
        englishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSurvey("en");
            }
        });
        Button germanButton = parentView.findViewById(R.id.de);
        Common.setButtonBackground(germanButton, screen.getButtonBackGroundColor(mContext), screen.getButtonFontColor(mContext));
        germanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSurvey("de");
            }
        });
        Button italianButton = parentView.findViewById(R.id.it);
        Common.setButtonBackground(italianButton, screen.getButtonBackGroundColor(mContext), screen.getButtonFontColor(mContext));
        italianButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSurvey("it");
            }
        });
        Button frenchButton = parentView.findViewById(R.id.fr);
        Common.setButtonBackground(frenchButton, screen.getButtonBackGroundColor(mContext), screen.getButtonFontColor(mContext));
        frenchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSurvey("fr");
            }
        });
        Button spanishButton = parentView.findViewById(R.id.es);
        Common.setButtonBackground(spanishButton, screen.getButtonBackGroundColor(mContext), screen.getButtonFontColor(mContext));
        spanishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSurvey("es");
            }
        });

        // Used only when a locale is configured; it passes that configured locale rather than a
        // code chosen on this screen.
        Button start = parentView.findViewById(R.id.start);
        Common.setButtonBackground(start, screen.getButtonBackGroundColor(mContext), screen.getButtonFontColor(mContext));
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSurvey(local);
            }
        });
        local = Screens.configuration.getLocale();
        // Same empty-locale test as in onCreateView: without a locale the user picks from the five
        // language buttons; with one, only the start button shows, labelled in that locale.
        if (local == null || local.length() <= 0 || local.equalsIgnoreCase("null")) {
            languageView.setVisibility(View.VISIBLE);
            startView.setVisibility(View.GONE);
        } else {
            languageView.setVisibility(View.GONE);
            startView.setVisibility(View.VISIBLE);
            start.setText(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.welcome_start, StringKeys.welcome_start_def, local)));
        }
        // The listener only logs the new state; acceptance itself is read straight from the
        // checkbox in ifUserSelectTheTOC.
        cb_toc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String status = "false";
                if (isChecked) {
                    status = "true";
                }
                addDebuggingStep("Toc check box checked changed to " + status);

            }
        });
    }

    /**
     * Check if TERMS AND CONDITION is enabled in the configuration
     */
    private void checkIfTOCisEnable() {
        // When terms are disabled the whole block is hidden, and ifUserSelectTheTOC then never
        // asks for acceptance.
        if (Screens.configuration.isAuthTermsEnabled()) {
            auth_tc.setVisibility(View.VISIBLE);

            // A single-state list maps the enabled state to the app font colour, so the checkbox
            // is tinted like the heading text.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{

                            new int[]{android.R.attr.state_enabled} // enabled
                    },
                    new int[]{

                            screen.getAppFontColor(mContext) // enabled

                    }
            );
            // setButtonTintList exists only from API 21, so older devices keep the default
            // checkbox colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cb_toc.setButtonTintList(colorStateList);//set the color tint list
            }
            TextView toctext = parentView.findViewById(R.id.toc_text);
            //getting label
            String tocLabel = screen.getStringsForGivenKey(StringKeys.auth_accept_label, StringKeys.auth_accept_label_def, selectedLanguage);
            //getting link
            final String tocLink = screen.getStringsForGivenKey(StringKeys.auth_accept_link, StringKeys.auth_accept_link_def, selectedLanguage);
            // The whole label, converted from its marked-up form by Common.getSpannedText, is made
            // clickable and coloured across its full length.
            SpannableString ss = new SpannableString(Common.getSpannedText(tocLabel));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    if (tocLink.length() > 0) {
                        showToCDialog(tocLink);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // An empty link leaves the label without an underline, since clicking it would
                    // do nothing.
                    if (tocLink.length() == 0) {
                        ds.setUnderlineText(false);
                    }
                }
            };
            ss.setSpan(clickableSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(screen.getAppFontColor(mContext));
            ss.setSpan(foregroundColorSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            toctext.setText(ss, TextView.BufferType.SPANNABLE);
            // A click on the TextView itself also opens the terms, guarded by the same non-empty
            // link test.
            toctext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (tocLink.length() > 0) {
                        showToCDialog(tocLink);
                    }
                }
            });


        } else {
            auth_tc.setVisibility(View.GONE);
        }

    }

    /**
     * Returns false, after showing a localized alert, only when terms are enabled and the box is
     * unchecked; in every other case the survey may start.
     */
    private boolean ifUserSelectTheTOC() {
        if (Screens.configuration.isAuthTermsEnabled()) {
            if (!cb_toc.isChecked()) {
                //show alert
                Common.showAlertWithOK(getActivity(), screen.getStringsForGivenKey(StringKeys.auth_not_accept_error, StringKeys.auth_not_accept_error_def, selectedLanguage));
                return false;
            }

        }
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pager pages can be resumed while off screen; when such a page becomes visible, onResume
        // is rerun so its reset and logging happen for the page the user sees.
        if (isVisibleToUser && isResumed()) {
            // Only manually call onResume if fragment is already visible
            // Otherwise allow natural fragment lifecycle to call onResume
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skips work for a page resumed while not visible, so a preloaded welcome page neither
        // logs nor resets.
        if (!getUserVisibleHint()) {
            return;
        }
        addDebuggingStep("Welcome Screen");
        // Clearing the box on each visible resume means the terms must be accepted again for every
        // new survey.
        if (cb_toc != null)
            cb_toc.setChecked(false);

        // Asks MainActivity to move its pager back to the first page.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).moveToFirst();
        }
    }

    /**
     * Shows the terms URL in a WebView inside an alert dialog with a localized close button.
     */
    private void showToCDialog(String tocLink) {
        addDebuggingStep("TOC checkbox link opened");
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View v = layoutInflater.inflate(R.layout.webview, null, false);
        final ProgressBar pb = v.findViewById(R.id.progressBar);
        WebView myWebView = v.findViewById(R.id.wv_webview);
        myWebView.loadUrl(tocLink);
        WebSettings webSettings = myWebView.getSettings();
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy even if expired and goes to the network
        // only when none exists.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps followed links inside this
                // dialog's WebView instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pb.setVisibility(View.VISIBLE);
                // The page is dimmed and the spinner shown until onPageFinished restores full
                // opacity and hides it.
                view.setAlpha(0.5f);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pb.setVisibility(View.GONE);
                view.setAlpha(1f);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Only host-lookup and timeout failures are handled: the user sees the connection
                // message, the WebView is destroyed and the spinner hidden; other error codes
                // leave the page as is.
                if ((errorCode == ERROR_HOST_LOOKUP) || (errorCode == ERROR_TIMEOUT)) {
                    Common.showMessage(getActivity(), screen.getStringsForGivenKey(StringKeys.internet_connection_error, StringKeys.internet_connection_error_def, selectedLanguage));
                    view.destroy();
                    pb.setVisibility(View.GONE);
                }
            }
        });

        alertDialog.setView(v);

        alertDialog.setNegativeButton(screen.getStringsForGivenKey(StringKeys.auth_close, StringKeys.auth_close_def, selectedLanguage),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = alertDialog.create();

        dialog.show();
    }

    /**
     * After Clicking the button on the WELCOME SCREEN
     * it will move the user to NEXT SCREEN
     *
     * @param local selected for the language
     */

    private void startSurvey(String local) {
        // The debugging step is logged only when the host activity is MainActivity.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            addDebuggingStep("Welcome Screen : Review started with local " + local);
        }
        // The chosen code, e.g. "fr" from the French button or the configured locale from the
        // start button, is stored in MainActivity before moving to the next page.
        if (ifUserSelectTheTOC()) {
            ((MainActivity) getActivity()).setSelectedLanguage(local);

            ((MainActivity) getActivity()).moveToNextPage();
        }
    }


}
