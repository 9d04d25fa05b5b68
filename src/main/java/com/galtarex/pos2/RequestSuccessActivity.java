/*
 * Shows a heading and a sub heading passed as intent extras, in the colors of the passed Screens
 * object, then closes itself after five seconds, with back disabled in between.
 */
package com.galtarex.pos2;

import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtarex.R;
import com.galtarex.pos2.entities.Screens;
import com.galtarex.pos2.utils.Common;
import com.galtarex.pos2.utils.StringKeys;

import java.util.Timer;
import java.util.TimerTask;

public class RequestSuccessActivity extends BaseActivity {

    /**
     * The getStringExtra calls in onCreate replace these defaults, and they yield null when an
     * extra is missing.
     */
    String headingString = "", sub_headingString = "", selectedLanguage = "en";
    Context mContext;
    Screens screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_success);
        mContext = this;
        headingString = getIntent().getStringExtra("heading");
        sub_headingString = getIntent().getStringExtra("sub_heading");
        // The "screen" extra is required: initView reads its font and background colors without a
        // null check.
        screen = (Screens) getIntent().getSerializableExtra("screen");
        selectedLanguage = getIntent().getStringExtra(StringKeys.KEY_SELECTED_LANGUAGE);
        initView();
        // A failure while loading the logo is only logged, so the texts still appear.
        try {
            setUpLogo(Screens.configuration.getLogo_url(), true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setVersionName();
                hideMrrButtons();

    }

    /**
     * Initializes the views and closes the screen after five seconds.
     */
    private void initView() {

        TextView tvhead = findViewById(R.id.heading);
        TextView tvsub_head = findViewById(R.id.sub_heading);
        tvhead.setText(Common.getSpannedText(headingString));
        tvhead.setTextColor(screen.getAppFontColor(mContext));
        tvsub_head.setText(Common.getSpannedText(sub_headingString));
        tvsub_head.setTextColor(screen.getAppFontColor(mContext));

        RelativeLayout parent = findViewById(R.id.parent);
        // The background color comes from the same Screens object as both text colors.
        parent.setBackgroundColor(screen.getAppBackGroundColor());

        // TimerTask runs on the timer's own thread, so finish() is posted back to the UI thread.
        // 5000 ms is five seconds. The timer is cancelled once it fires, which ends its thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                RequestSuccessActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }, 5000);
    }

    /**
     * Disables the back button.
     */
    @Override
    public void onBackPressed() {

    }

}
