/*
 * Shows the splash layout for 2000 ms, then opens LoginActivity and passes the "code" query
 * parameter of the launch URI as the "code" extra.
 */
package com.galtarex.pos2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.galtarex.R;

public class SplashActivity extends AppCompatActivity {

    private final int SPLASH_TIME_OUT = 2000;
    private Uri data;
    /**
     * Stays "" only when there is no launch URI. A URI without the parameter makes
     * getQueryParameter return null, and that null is passed on.
     */
    private String code="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // read the "code" query parameter from the launch URI
         data = getIntent().getData();
        if(data!=null){
            code=data.getQueryParameter("code");
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class).putExtra("code", code);
                    // A splash left before the delay is already finished and opens nothing.
                    if (!isFinishing())
                        startActivity(intent);
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onPause() {
        // Opening LoginActivity pauses the splash, so it finishes and does not stay on the back
        // stack below login.
        super.onPause();
        finish();
    }
}
