/*
 * Shared base for the app's screens. On create it builds the image options and a gesture detector.
 * Subclasses then call setUpLogo to fill the background, the logo and the two side buttons from
 * the static Screens.configuration, and can move the header to a configured corner. Taps on the
 * logo go through GestureListener: a double tap offers logout to a logged-in user, and a confirmed
 * single tap ends a temporary login. Each resume schedules a version check whose JSON answer may
 * open an update dialog, and pausing cancels it. The back-press, logout and update prompts each
 * take their texts from the first QUESTION screen in a language chosen the same way.
 */
package com.galtarex.pos2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.galtarex.R;
import com.galtarex.pos2.entities.Review;
import com.galtarex.pos2.entities.Screens;
import com.galtarex.pos2.network.NetworkRequestAsyncTask;
import com.galtarex.pos2.utils.AppUpdateDialog;
import com.galtarex.pos2.utils.Common;
import com.galtarex.pos2.utils.Constants;
import com.galtarex.pos2.utils.PreferenceConnector;
import com.galtarex.pos2.utils.StringKeys;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses are expected to set their content view before calling setUpLogo or setVersionName,
 * because both find their views by id in the current layout.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * All three are filled by setUpLogo. imgMrr and imgMrrLeft both open the on-the-go screen, and
     * the code shows at most one of them at a time, chosen by the logo position.
     */
    ImageView logo,imgMrr,imgMrrLeft;
    /**
     * Receives the logo's touch events through the listener set in setUpLogo and dispatches them
     * to GestureListener.
     */
    GestureDetector gestureDetector;
    /**
     * The activity itself, kept so that anonymous listeners can pass it where a Context is needed.
     */
    private Context mContext;
    /**
     * The update dialog currently or last shown. It is kept so that a new version alert first
     * dismisses one still on screen.
     */
    private AppUpdateDialog dialog;
    /**
     * Language set by setSelectedLanguage. It is the fallback when the configured locale is
     * missing, empty or the text "null", and it is passed on to the on-the-go screen.
     */
    String selectedLanguage;
    boolean tapped;
    /**
     * Shared loader singleton, used for both the background and the logo images.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Logo options built in onCreate: the bundled logo drawable stands in while loading, for an
     * empty URI and on failure.
     */
    DisplayImageOptions options;
    /**
     * True when an on-the-go screen exists. It is set in setUpLogo and read again by
     * setLogoPosition to decide which button to show.
     */
    boolean isReviewRequestEnable=false;
    /**
     * Bound to the looper of the thread that creates the activity, so the delayed update check
     * runs on the UI thread; onPause clears it.
     */
    private final Handler updateCheckHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before setUpLogo attaches the logo touch listener that feeds
        // it.
        gestureDetector = new GestureDetector(this, new GestureListener());
        mContext = this;
        // Images are cached in memory and on disk, decoded as RGB_565 (two bytes per pixel) and
        // faded in over 1000 ms.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.galtarex_logo)
                .showImageForEmptyUri(R.drawable.galtarex_logo)
                .showImageOnFail(R.drawable.galtarex_logo)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(1000))
                .build();
    }

    /**
     * Applies the configured background, logo and button visibility to the current layout. When
     * applyLogoPosition is true, setLogoPosition moves the header and may override the button
     * visibility chosen here. A null or empty logoUrl shows the bundled logo drawable instead of
     * loading an image.
     */
    public void setUpLogo(String logoUrl, boolean applyLogoPosition) {

        ImageView background = findViewById(R.id.background_image);
        // Unlike the logo options, these set no placeholder images, so the background shows
        // nothing until the image has loaded.
        DisplayImageOptions optionsBackground = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(1000))
                .build();
        if (background != null) {
            // Three outcomes: a configured URL is loaded; with no URL, one specific package name
            // gets a gradient drawable; any other package hides the view.
            if(Screens.configuration.isBackgroundEnable()) {
                background.setVisibility(View.VISIBLE);
                String imageUrl = Screens.configuration.getBackground_url();
                if (imageUrl != null && imageUrl.length() > 0) {
                    // The listeners are empty. The loader works asynchronously and fills the view
                    // by itself when the image arrives.
                    imageLoader.displayImage(imageUrl, background, optionsBackground, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current,
                                                     int total) {
                        }
                    });
                }
                else{
                    if(getPackageName().equalsIgnoreCase("de.boostReviews.POS")){
                        background.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.gradient_background));
                    }else {
                        background.setVisibility(View.GONE);
                    }
                }
            }else{
                // Same fallback as the empty-URL case, applied when the background is disabled in
                // the configuration.
                if(getPackageName().equalsIgnoreCase("de.boostReviews.POS")){
                    background.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.gradient_background));
                }else {
                    background.setVisibility(View.GONE);
                }
            }

        }
        logo = findViewById(R.id.logo);
        imgMrr=findViewById(R.id.btn_mrr);
        imgMrrLeft=findViewById(R.id.btn_mrr_left);
        try {
            // If a JSONException is thrown, the flag keeps its previous value, which is false
            // unless an earlier call set it.
            isReviewRequestEnable=Screens.getOnTheGoScreen(this)!=null;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(isReviewRequestEnable) {
            if (imgMrr != null) {
                imgMrr.setVisibility(View.VISIBLE);
                imgMrrLeft.setVisibility(View.GONE);
            }
        }else{
            if (imgMrr != null) {
                imgMrr.setVisibility(View.GONE);
                imgMrrLeft.setVisibility(View.GONE);
            }
        }
        // Both buttons get the same configured tint, whether they are currently shown or hidden.
        Common.applyTintColor(imgMrr, Screens.configuration.review_request_color, this);
        Common.applyTintColor(imgMrrLeft, Screens.configuration.review_request_color, this);
        if (logo != null) {

            // Returning the detector's result matters: because onDown reports true, the view keeps
            // receiving the rest of the gesture, which tap and double-tap detection need.
            logo.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            // The layout position is applied before the image request, so the header is already in
            // place while the image loads.
            if (applyLogoPosition) {
                setLogoPosition();
            }
            try {

                if (logoUrl != null && logoUrl.length() > 0) {
                    imageLoader.displayImage(logoUrl, logo, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current,
                                                     int total) {
                        }
                    });
                } else {
                    logo.setImageResource(R.drawable.galtarex_logo);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both buttons open the same screen, so whichever one is visible serves as the entry
        // point.
        if(imgMrr!=null){
            imgMrr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startOnTheGoActivity();

                }
            });
        }

        if(imgMrrLeft!=null){
            imgMrrLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startOnTheGoActivity();

                }
            });
        }
    }

    /**
     * Looks up the on-the-go screen again at click time and starts it with that screen and the
     * current fallback language. Nothing happens when no such screen exists or the lookup throws.
     */
    public void startOnTheGoActivity() {
        try {
            Screens mScreen=Screens.getOnTheGoScreen(this);
            if(mScreen!=null) {
                Intent mIntent = new Intent(this, OnTheGoActivity.class);
                // The screen object travels as an intent extra, so Screens has to be a type that
                // putExtra accepts (Serializable or Parcelable).
                mIntent.putExtra("screen", mScreen);
                mIntent.putExtra(StringKeys.KEY_SELECTED_LANGUAGE, selectedLanguage);
                startActivity(mIntent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the header to the top or bottom of its RelativeLayout parent according to
     * logo_position, places the pager below or above it, and aligns the logo inside the header by
     * gravity. For topRight and bottomRight, imgMrrLeft is shown instead of imgMrr; every other
     * matched position shows imgMrr. A value that matches no case changes no layout and keeps the
     * visibility set by setUpLogo.
     */
    private void setLogoPosition() {

        if (logo != null) {
            // The casts require llHeader and rlPager to be RelativeLayouts whose params are
            // RelativeLayout params, and the logo to sit inside a LinearLayout.
            RelativeLayout llHeader = findViewById(R.id.llHeader);
            RelativeLayout rlPager = findViewById(R.id.rlPager);
            RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) llHeader.getLayoutParams();
            RelativeLayout.LayoutParams pagerParams = (RelativeLayout.LayoutParams) rlPager.getLayoutParams();
            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) logo.getLayoutParams();

            // A switch on a String needs a non-null logo_position; a null value makes the switch
            // throw a NullPointerException.
            switch (Screens.configuration.logo_position) {
                case "topCentre":
                    headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    logoParams.gravity = Gravity.CENTER;
                    logo.setLayoutParams(logoParams);
                    // Placing the pager BELOW the header keeps the two from overlapping when the
                    // header is at the top.
                    pagerParams.addRule(RelativeLayout.BELOW, R.id.llHeader);
                    rlPager.setLayoutParams(pagerParams);
                    if(isReviewRequestEnable) {
                        if (imgMrr != null) {
                            imgMrr.setVisibility(View.VISIBLE);
                            imgMrrLeft.setVisibility(View.GONE);
                        }
                    }else {
                        if (imgMrr != null) {
                            imgMrr.setVisibility(View.GONE);
                            imgMrrLeft.setVisibility(View.GONE);
                        }
                    }

                    break;
                case "topRight":
                    headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    logoParams.gravity = Gravity.RIGHT;
                    logo.setLayoutParams(logoParams);
                    pagerParams.addRule(RelativeLayout.BELOW, R.id.llHeader);
                    rlPager.setLayoutParams(pagerParams);
                    if(isReviewRequestEnable) {
                        if (imgMrr != null) {
                            imgMrr.setVisibility(View.GONE);
                            imgMrrLeft.setVisibility(View.VISIBLE);
                        }
                    }else {
                        if (imgMrr != null) {
                            imgMrr.setVisibility(View.GONE);
                            imgMrrLeft.setVisibility(View.GONE);
                        }
                    }
                    break;
                case "topLeft":
                    headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    logoParams.gravity = Gravity.LEFT;
                    logo.setLayoutParams(logoParams);
                    pagerParams.addRule(RelativeLayout.BELOW, R.id.llHeader);
                    rlPager.setLayoutParams(pagerParams);
                    if(isReviewRequestEnable) {
                        if (imgMrr != null) {
                            imgMrr.setVisibility(View.VISIBLE);
                            imgMrrLeft.setVisibility(View.GONE);
                        }
                    }else {
                        if (imgMrr != null) {
                            imgMrr.setVisibility(View.GONE);
                            imgMrrLeft.setVisibility(View.GONE);
                        }
                    }
                    break;
                case "bottomCentre":

                    // For bottom positions, the header params are set back on the header
                    // explicitly, and the pager goes ABOVE the header instead of below it.
                    headerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    logoParams.gravity = Gravity.CENTER;
                    llHeader.setLayoutParams(headerParams);
                    logo.setLayoutParams(logoParams);
                    pagerParams.addRule(RelativeLayout.ABOVE, R.id.llHeader);
                    rlPager.setLayoutParams(pagerParams);
                    if(isReviewRequestEnable) {
                        if (imgMrr != null) {
                            imgMrr.setVisibility(View.VISIBLE);
                            imgMrrLeft.setVisibility(View.GONE);
                        }
                    }else {
                        if (imgMrr != null) {
                            imgMrr.setVisibility(View.GONE);
                            imgMrrLeft.setVisibility(View.GONE);
                        }
                    }
                    break;
                case "bottomLeft":

                    headerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    logoParams.gravity = Gravity.LEFT;
                    llHeader.setLayoutParams(headerParams);
                    logo.setLayoutParams(logoParams);
                    pagerParams.addRule(RelativeLayout.ABOVE, R.id.llHeader);
                    rlPager.setLayoutParams(pagerParams);
                    if(isReviewRequestEnable) {
                        if (imgMrr != null) {
                            imgMrr.setVisibility(View.VISIBLE);
                            imgMrrLeft.setVisibility(View.GONE);
                        }
                    }else {
                        if (imgMrr != null) {
                            imgMrr.setVisibility(View.GONE);
                            imgMrrLeft.setVisibility(View.GONE);
                        }
                    }
                    break;
                case "bottomRight":

                    headerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    logoParams.gravity = Gravity.RIGHT;
                    llHeader.setLayoutParams(headerParams);
                    logo.setLayoutParams(logoParams);
                    pagerParams.addRule(RelativeLayout.ABOVE, R.id.llHeader);
                    rlPager.setLayoutParams(pagerParams);
                    if(isReviewRequestEnable) {
                        if (imgMrr != null) {
                            imgMrr.setVisibility(View.GONE);
                            imgMrrLeft.setVisibility(View.VISIBLE);
                        }
                    }else {
                        if (imgMrr != null) {
                            imgMrr.setVisibility(View.GONE);
                            imgMrrLeft.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
            // Raises the header above its sibling views in drawing order, so the pager cannot
            // cover the logo.
            llHeader.bringToFront();
        }
    }

    /**
     * Builds the update prompt texts from the first QUESTION screen, or the first screen if there
     * is none, in the resolved language, then shows a fresh AppUpdateDialog. Clearing
     * showAppUpdateAlert first means that later optional-update answers no longer open the dialog
     * while the flag stays false; forced updates still do.
     */
    private void showVersionAlert(boolean forcefullyUpdate) {
        Constants.showAppUpdateAlert = false;
        Screens mScreen = null;
        String selectedLanguage = "en";
        if (Screens.screens != null && Screens.screens.size() > 0) {
            mScreen = Screens.screens.get(0);
        }
        if (Screens.configuration != null) {
            selectedLanguage = Screens.configuration.getLocale();
        }
        for (int i = 0; i < Screens.screens.size(); i++) {
            if (Screens.screens.get(i).type == Screens.ScreenType.QUESTION) {
                mScreen = Screens.screens.get(i);
                break;
            }
        }
        // Language order: the configured locale, then the field set by setSelectedLanguage, then
        // "en". An empty value or the literal text "null" counts as missing. Example: locale
        // "null" and field "de" gives "de"; both empty gives "en".
        if (selectedLanguage != null && selectedLanguage.length() > 0 && !selectedLanguage.equalsIgnoreCase("null")) {
            // the configured locale is used as it is
        } else if (this.selectedLanguage != null && this.selectedLanguage.length() > 0 && !this.selectedLanguage.equalsIgnoreCase("null")) {
            selectedLanguage = this.selectedLanguage;
        } else {
            selectedLanguage = "en";
        }
        String titleDef = StringKeys.version_check_update_title_def;
        String message = StringKeys.version_check_message_def;
        String okButtonText = StringKeys.version_check_update_title_def;
        String cancelButtonText = StringKeys.version_check_cancel_title_def;
        // Without any screen, the built-in defaults from StringKeys are used as they are.
        if (mScreen != null) {
            titleDef = mScreen.getStringsForGivenKey(StringKeys.version_check_update_title, StringKeys.version_check_update_title_def, selectedLanguage);
            message = mScreen.getStringsForGivenKey(StringKeys.version_check_message, StringKeys.version_check_message_def, selectedLanguage);
            okButtonText = mScreen.getStringsForGivenKey(StringKeys.version_check_update_title, StringKeys.version_check_update_title_def, selectedLanguage);
            cancelButtonText = mScreen.getStringsForGivenKey(StringKeys.version_check_cancel_title, StringKeys.version_check_cancel_title_def, selectedLanguage);
        }
        // Dismissing an open dialog first stops repeated checks from stacking several update
        // dialogs.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AppUpdateDialog(mContext);
        dialog.showVersionAlert(forcefullyUpdate, titleDef, message, okButtonText, cancelButtonText);
    }

  /**
   * Asks for confirmation; the positive button clears the login flag, returns to LoginActivity and
   * finishes this activity. Texts come from the first QUESTION screen, otherwise the first screen,
   * in the language chosen as in showVersionAlert. The method needs at least one screen and a
   * non-null configuration.
   */
  public void showLogoutAlert() {
    Screens mScreen = Screens.screens.get(0);

    String selectedLanguage = Screens.configuration.getLocale();
    for (int i = 0; i < Screens.screens.size(); i++) {
      if (Screens.screens.get(i).type == Screens.ScreenType.QUESTION) {
        mScreen = Screens.screens.get(i);
        break;
      }
    }

    if (selectedLanguage != null && selectedLanguage.length() > 0 && !selectedLanguage.equalsIgnoreCase("null")) {
      // the configured locale is used as it is
    } else if (this.selectedLanguage != null && this.selectedLanguage.length() > 0 && !this.selectedLanguage.equalsIgnoreCase("null")) {
      selectedLanguage = this.selectedLanguage;
    } else {
      selectedLanguage = "en";
    }
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(mScreen.getStringsForGivenKey(StringKeys.logout_message, StringKeys.logout_message_def, selectedLanguage)).setTitle(mScreen.getStringsForGivenKey(StringKeys.logout_title, StringKeys.logout_title_def, selectedLanguage));
    builder.setCancelable(true);
    builder.setPositiveButton(mScreen.getStringsForGivenKey(StringKeys.logout_title, StringKeys.logout_title_def,
        selectedLanguage), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        PreferenceConnector.setIsUserLogin(BaseActivity.this, false);
        // CLEAR_TOP closes any activities above an existing LoginActivity in the task instead of
        // stacking another copy on top of them.
        final Intent mainIntent = new Intent(BaseActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        BaseActivity.this.startActivity(mainIntent);
        BaseActivity.this.finish();
      }
    });
    builder.setNegativeButton(mScreen.getStringsForGivenKey(StringKeys.logout_cancel_button, StringKeys.logout_cancel_button_def, selectedLanguage),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        });

    final AlertDialog logoutDialog = builder.create();
    // Button styling has to wait for onShow, because the dialog's buttons only exist once it is
    // being shown.
    logoutDialog.setOnShowListener(new DialogInterface.OnShowListener() {
      public void onShow(DialogInterface dialog) {
        Button negativeButton = logoutDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positiveButton = logoutDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (negativeButton != null) {
          // Cancel is bold and logout is normal weight; both keep the case of their localized text
          // instead of being upper-cased.
          negativeButton.setAllCaps(false);
          negativeButton.setTypeface(null, Typeface.BOLD);
        }
        if (positiveButton != null) {
          positiveButton.setAllCaps(false);
          positiveButton.setTypeface(null, Typeface.NORMAL);
        }
      }
    });
    logoutDialog.show();

  }

    /**
     * Requests the version status for this API key and version name; a non-stable answer may open
     * the update alert. Without a network connection nothing is sent. A missing status field
     * counts as stable. Example: status FORCEFULLY always shows a forced alert, while any other
     * non-stable value shows an optional one only while showAppUpdateAlert is true.
     */
    public void checkForUpdate() {
        // The format string takes the API key first and the version name second.
        String url = String.format(Constants.CHECK_VERSION_UPDATE, Constants.getAPIKey(mContext), Constants.getVersionName(mContext));
        if (Common.isNetworkConnected(this)) {
            NetworkRequestAsyncTask task = new NetworkRequestAsyncTask(this, url, "GET", null, null);
            task.execute();
            task.setOnDetailsLoadListener(new NetworkRequestAsyncTask.OnRequestLoadInterface() {

                @Override
                public void onRequestComplete(String json) {
                    // A null or empty body is ignored and parse errors are only logged, so a
                    // failed check shows nothing to the user.
                    if (json != null && json.length() > 0) {
                        try {
                            JSONObject jsObject = new JSONObject(json);
                            String status = jsObject.optString(StringKeys.KEY_STATUS, StringKeys.STABLE);
                            if (!status.equals(StringKeys.STABLE)) {
                                boolean forcefullyUpdate = false;
                                if (status.equals(StringKeys.FORCEFULLY)) {
                                    forcefullyUpdate = true;
                                }
                                if (forcefullyUpdate || Constants.showAppUpdateAlert) {
                                    showVersionAlert(forcefullyUpdate);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void eraseAllLocalData() {
        Review.removeAllEntriesFromDB(this);
    }

    /**
     * Stores the fallback language used by the dialogs and by the on-the-go screen; it affects
     * only actions taken after the call.
     */
    public void setSelectedLanguage(String language) {
        selectedLanguage = language;
    }

    /**
     * Handles gestures on the logo only, since the detector is fed solely by the logo's touch
     * listener.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here makes the detector claim the down event, so the later events of
            // the gesture still arrive and taps and double taps can be recognised.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Logout is offered only while the user is logged in; otherwise the double tap is
            // consumed and does nothing.
            if (PreferenceConnector.isUserLogin(BaseActivity.this)) {
                showLogoutAlert();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // This fires only when no second tap follows, so it never competes with the double
            // tap. A temporary login is ended by clearing both flags and opening LoginActivity
            // with isFromTempPassword set; a normal login is left as it is.
            if (PreferenceConnector.isTempLogin(BaseActivity.this)) {
                PreferenceConnector.setIsUserLogin(mContext, false);
                PreferenceConnector.setIsTempLogin(mContext, false);
                final Intent mainIntent = new Intent(BaseActivity.this, LoginActivity.class);
                mainIntent.putExtra("isFromTempPassword", true);
                BaseActivity.this.startActivity(mainIntent);
                BaseActivity.this.finish();
            }
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The delay is read from a shared value and reset to zero after the first check runs, so
        // only the first resume in the process waits; later resumes check right away. A pause
        // before the check runs drops it, and the next resume posts it again.
        updateCheckHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                checkForUpdate();
                Constants.CHECK_FOR_UPDATE_DELAY_TIME = 0;
            }
        }, Constants.CHECK_FOR_UPDATE_DELAY_TIME);

    }

    @Override
    public void onBackPressed() {
        Screens mScreen = null;
        String selectedLanguage = "en";
        if (Screens.screens != null && Screens.screens.size() > 0) {
            mScreen = Screens.screens.get(0);
        }
        if (Screens.configuration != null) {
            selectedLanguage = Screens.configuration.getLocale();
        }
        for (int i = 0; i < Screens.screens.size(); i++) {
            if (Screens.screens.get(i).type == Screens.ScreenType.QUESTION) {
                mScreen = Screens.screens.get(i);
                break;
            }
        }
        if (selectedLanguage != null && selectedLanguage.length() > 0 && !selectedLanguage.equalsIgnoreCase("null")) {
            // the configured locale is used as it is
        } else if (this.selectedLanguage != null && this.selectedLanguage.length() > 0 && !this.selectedLanguage.equalsIgnoreCase("null")) {
            selectedLanguage = this.selectedLanguage;
        } else {
            selectedLanguage = "en";
        }
        String message = StringKeys.exit_message_def;
        String yes = StringKeys.exit_yes_button_def;
        String no = StringKeys.exit_no_button_def;
        if (mScreen != null) {
            message = mScreen.getStringsForGivenKey(StringKeys.exit_message, StringKeys.exit_message_def, selectedLanguage);
            yes = mScreen.getStringsForGivenKey(StringKeys.exit_yes_button, StringKeys.exit_yes_button_def, selectedLanguage);
            no = mScreen.getStringsForGivenKey(StringKeys.exit_no_button, StringKeys.exit_no_button_def, selectedLanguage);
        }
        showAppCloseDialog(message, yes, no);

    }

    /**
     * Neither back nor a tap outside dismisses this dialog. Yes ends the whole process with
     * System.exit; no only closes the dialog.
     */
    private void showAppCloseDialog(String message, String yes, String no) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false).setPositiveButton(yes, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
                System.exit(0);
            }
        }).setNegativeButton(no, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows "V" followed by the version name, right-aligned, in the configured font color.
     * Example: version name 2.4 is shown as "V2.4".
     */
    public void setVersionName() {
        TextView tvVersionName = findViewById(R.id.tvVersionName);
        if (tvVersionName != null) {
            tvVersionName.setText("V" + Constants.getVersionName(mContext));
            tvVersionName.setGravity(Gravity.END);
            if (Screens.configuration != null) {
                tvVersionName.setTextColor(Common.parseColorFromHex(Screens.configuration.getAppFontColor()));
                // move the version label to the top when the logo sits at the bottom
                switch (Screens.configuration.logo_position) {
                    case "bottomCentre":
                    case "bottomRight":
                    case "bottomLeft":
                        // The new params replace the old ones, so any rules from the layout file
                        // are dropped and the label spans the full width at the top.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        tvVersionName.setLayoutParams(params);
                        break;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every pending callback and message, including the update check
        // posted in onResume.
        updateCheckHandler.removeCallbacksAndMessages(null);

    }

    /**
     * INVISIBLE rather than GONE keeps the space of both buttons in the layout. A later setUpLogo
     * or setLogoPosition call can make one visible again.
     */
    public void hideMrrButtons(){
        if(imgMrr!=null) {
            imgMrr.setVisibility(View.INVISIBLE);
        }
        if(imgMrrLeft!=null){
            imgMrrLeft.setVisibility(View.INVISIBLE);
        }

    }
}
