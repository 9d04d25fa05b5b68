/*
 * Runs a survey flow where each page is a fragment built from the shared Screens list. On a fresh
 * start with a network connection, it posts the stored shop credentials to the login endpoint
 * before building the view; otherwise it builds the view at once. initView loads the screen
 * configuration and then opens one of three things: a web review page, a branch ID screen, or the
 * page pager. Fragments advance the pager through moveToNextPage, and answers and a timestamped
 * debug log build up in two JSONArrays. Just before the last page is shown, saveReview writes them
 * to the local database, and moveToFirst resets the flow for the next customer.
 */
package com.galtarex.pos2;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galtarex.R;
import com.galtarex.pos2.entities.Questions;
import com.galtarex.pos2.entities.Review;
import com.galtarex.pos2.entities.Screens;
import com.galtarex.pos2.fragments.AuthFragment;
import com.galtarex.pos2.fragments.InvoiceNumberFragment;
import com.galtarex.pos2.fragments.MCQQuestionFragment;
import com.galtarex.pos2.fragments.NPSQuestionFragment;
import com.galtarex.pos2.fragments.SmileyQuestionFragment;
import com.galtarex.pos2.fragments.TextQuestionFragment;
import com.galtarex.pos2.fragments.ThanksFragment;
import com.galtarex.pos2.fragments.WelcomeFragment;
import com.galtarex.pos2.network.NetworkRequestAsyncTask;
import com.galtarex.pos2.utils.Common;
import com.galtarex.pos2.utils.Constants;
import com.galtarex.pos2.utils.CustomCircleIndicator;
import com.galtarex.pos2.utils.CustomViewPager;
import com.galtarex.pos2.utils.GifImageView;
import com.galtarex.pos2.utils.LayoutHelper;
import com.galtarex.pos2.utils.PreferenceConnector;
import com.galtarex.pos2.utils.SQLiteDBHelper;
import com.galtarex.pos2.utils.StringKeys;
import com.galtarex.pos2.utils.TrackGPS;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	PageAdapter pagerAdapter;
	CustomViewPager pager;
	ScrollView scrollView;
	RelativeLayout main_parent;
	CustomCircleIndicator indicator;
	LayoutHelper mLayoutHelper;
	/**
	 * The fragments append to both arrays through this activity. Each debug entry also embeds the
	 * whole answers array as it stood at that moment.
	 */
	JSONArray answers = new JSONArray(), debug = new JSONArray();
	Dialog mDialog;
	Timer timerDialog;
	/**
	 * Lets the swipe hint appear only once per pass through the pages. It is cleared again
	 * whenever page 0 is selected.
	 */
	private boolean isSwipeMessageShown = false;
	String selectedLanguage = "en";
	/**
	 * Set when page 1 is selected. saveReview measures the review duration from this time.
	 */
	Date startTime;
	Context mContext;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);

		super.onCreate(savedInstanceState);

		mContext = this;

		if (Constants.REPORT_CRASHLYTICS) {
			FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
			try {
				crashlytics.log(StringKeys.KEY_SHOP_ID + PreferenceConnector.getShopID(this));
				crashlytics.log(StringKeys.KEY_BRANCH_ID + PreferenceConnector.getBranchID(this));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Login runs only on a first launch. A recreated activity, or a device with no connection,
		// goes straight to initView and uses the shop info already stored.
		if (savedInstanceState == null && Common.isNetworkConnected(this)) {
			doLoginAPI();
		}else
			initView();
	}

	private void doLoginAPI(){

		// Keeps an existing pager hidden while the login request is in flight. initView makes it
		// visible again at its end.
		if (pager != null)
			pager.setVisibility(View.INVISIBLE);

		HashMap< String,String > paramHashMap = new HashMap<>();
		try {
			paramHashMap.put("shop_id", PreferenceConnector.getShopID(this));
			paramHashMap.put("shop_password", PreferenceConnector.getShopPassword(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final NetworkRequestAsyncTask detailAsync = new NetworkRequestAsyncTask(this, Constants.LOGIN, "POST", paramHashMap, "");
		detailAsync.execute();
		detailAsync.setOnDetailsLoadListener(new NetworkRequestAsyncTask.OnRequestLoadInterface() {
			@Override
			public void onRequestComplete(String result) {

				// initView runs whatever the outcome. A null or empty result, a status other than
				// 200, or a parse failure all continue with the previously stored shop info.
				if (result!=null&&result.length()>0){
					try {
						JSONObject jsonObject=new JSONObject(result);
						if (jsonObject.getInt("status_code")==200)
							PreferenceConnector.storeShopInfo(MainActivity.this,jsonObject);
					}catch (Exception e){
						// an unreadable login response keeps the stored shop info
					}
				}initView();
			}
		});
	}

	private void initView(){


        // The on-the-go activity is started, but this method still carries on and builds the rest
        // of the view underneath it.
        if (PreferenceConnector.isOnTheGoScreenOpen(mContext)) {
            startOnTheGoActivity();
        }
		mLayoutHelper=new LayoutHelper();

		main_parent=findViewById(R.id.main_parent);

		scrollView = findViewById(R.id.scrollView);
		scrollView.pageScroll(View.FOCUS_UP);

		View contentView= findViewById(R.id.parent);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				// hide the indicator while the soft keyboard covers part of the screen
				Rect r = new Rect();
				contentView.getWindowVisibleDisplayFrame(r);
				// The gap is the root height minus the visible frame's bottom. For example, with a
				// root of 1920 px and a frame bottom of 1100, the gap is 820, which is above 288
				// (15%), so the keyboard is taken as open.
				int heightDiff =contentView.getRootView().getHeight() - r.bottom;
				if (heightDiff > contentView.getRootView().getHeight() * 0.15) {
					if (indicator!=null)
						indicator.setVisibility(View.INVISIBLE);
				} else {
					if (indicator!=null)
						indicator.setVisibility(View.VISIBLE);
				}
			}
		});

		requestLocationPermission();

		try {
			// This must run before anything below reads Screens.configuration or Screens.screens,
			// since both are filled from it.
			Screens.setTheScreen(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (Screens.configuration != null && Common.isValidString(Screens.configuration.locale))
			setSelectedLanguage(Screens.configuration.locale);

        if (Screens.isOnlineReview(this)) {

            if(Common.isNetworkConnected(this)) {
                // The new-task and clear-task flags make the web view the only activity left, and
                // this activity then finishes.
                startActivity(new Intent(this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("url", Screens.configuration.onlineReviewURL));
                finish();
            } else {
                showRedirectingToAppReviewAlert(this);
            }

        } else if (!PreferenceConnector.isBranchIDEntered(this)) {
			try {
				Screens branchIDScreen = Screens.getBranchIDScreen(this);
				// The branch ID activity is opened only when that screen exists and has an English
				// heading. Otherwise the survey pages are shown directly.
				if (branchIDScreen != null && branchIDScreen.getHeading("en") != null) {
					Intent intent = new Intent(this, BranchIDActivty.class);
					intent.putExtra("screen", branchIDScreen);
					startActivity(intent);
					finish();
				} else {
					initPager();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}else {

			initPager();
		}

		initDB();

		// The catch covers any exception, including a configuration that is still null.
		try {
			setUpLogo(Screens.configuration.getLogo_url(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setVersionName();

		if (pager != null)
			pager.setVisibility(View.VISIBLE);
	}

	private void showRedirectingToAppReviewAlert(final Context mContext) {

        // The defaults from StringKeys stay in use when no question screen is found. The locale is
        // read only when such a screen exists.
        Screens screens = Screens.getQuestionScreen(mContext);

		String message, buttonText, tryButtonText;
        message = StringKeys.redirect_to_app_review_dialog_message_def;
        buttonText = StringKeys.redirect_to_app_review_dialog_button_text_def;
        tryButtonText = StringKeys.redirect_to_app_review_dialog_try_again_button_text_def;

        if (screens != null) {

            String locale = Screens.configuration.locale;

            if (locale == null || locale.equals(""))
                locale = "en";

            message = screens.getStringsForGivenKey(StringKeys.redirect_to_app_review_dialog_message, StringKeys.redirect_to_app_review_dialog_message_def, locale);
            buttonText = screens.getStringsForGivenKey(StringKeys.redirect_to_app_review_dialog_button_text, StringKeys.redirect_to_app_review_dialog_button_text_def, locale);
            tryButtonText = screens.getStringsForGivenKey(StringKeys.redirect_to_app_review_dialog_try_again_button_text, StringKeys.redirect_to_app_review_dialog_try_again_button_text_def, locale);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setCancelable(false);
        // The buttons are given null listeners here and real handlers in onShow. Handlers set on
        // the buttons themselves replace the dialog's own click handling, so the dialog closes
        // only where the code calls dismiss.
        builder.setPositiveButton(buttonText, null);
        builder.setNegativeButton(tryButtonText, null);
        final AlertDialog redirectToAppReviewDialog =  builder.create();

        redirectToAppReviewDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                AlertDialog alertDialog = (AlertDialog) dialog;
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                if (positiveButton != null) {
                    positiveButton.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    positiveButton.setAllCaps(false);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Falls back to the in-app survey pages instead of the web review.
                            initPager();
                            redirectToAppReviewDialog.dismiss();
                        }
                    });
                }

                if (negativeButton != null) {
                    negativeButton.setAllCaps(false);
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            redirectToAppReviewDialog.dismiss();
                            // Retry re-runs initView, which checks the network again. That either
                            // opens the web review or shows this alert again.
                            initView();
                        }
                    });
                }
            }
        });

        redirectToAppReviewDialog.show();
    }
	private void requestLocationPermission() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Request code 1 is the value that onRequestPermissionsResult checks for.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The slide animation applies to every finish, including the redirects in initView.
		overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}

	private void initPager() {
		// This expects Screens.screens to hold at least one entry. The first screen's color
		// becomes the background for every page.
		findViewById(R.id.parent).setBackgroundColor(Screens.screens.get(0).getAppBackGroundColor());

		// The adapter keeps a reference to the shared Screens.screens list itself, so its size is
		// the page count that checkIfLastQuestion compares against.
		pagerAdapter = new PageAdapter(getSupportFragmentManager(), Screens.screens);
		pager = findViewById(R.id.viewpager);
		indicator = findViewById(R.id.indicator);

		pager.disableScroll(true);
		pager.setAdapter(pagerAdapter);
		indicator.setViewPager(pager);
		pager.setHorizontalScrollBarEnabled(false);

		pager.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				saveDebugText("Pager Position : " + position);
				// Going back to page 0 re-arms the swipe hint for the next customer.
				if (position == 0)
					isSwipeMessageShown = false;
				// The hint is shown on the first QUESTION page reached after page 0, and not again
				// until page 0 comes back.
				if (Screens.screens.get(position).getType() == Screens.ScreenType.QUESTION && !isSwipeMessageShown) {
					showSwipeDialog(Screens.screens.get(position));
					isSwipeMessageShown = true;
				}
				if (position == 1)
					startTime = new Date(System.currentTimeMillis());
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	private void showSwipeDialog(Screens mScreens) {
		try {
			mDialog = new Dialog(this);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.setContentView(R.layout.swipe_left_action_dialog);
			mDialog.setCancelable(true);
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.copyFrom(mDialog.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.CENTER;
			mDialog.getWindow().setAttributes(layoutParams);
			// The transparent window background lets only the dialog layout itself show, centred
			// and sized to its content.
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

			GifImageView gifImageView = mDialog.findViewById(R.id.imgSwipe);
			TextView tvMessage = mDialog.findViewById(R.id.tvMessage);
			TextView btnOK = mDialog.findViewById(R.id.btnOK);

			
			String messageTxt = mScreens.getStringsForGivenKey(StringKeys.swipe_message, StringKeys.swipe_message_def, selectedLanguage);
			String btnText = mScreens.getStringsForGivenKey(StringKeys.swipe_dialog_ok_text, StringKeys.swipe_dialog_ok_text_def, selectedLanguage);

			tvMessage.setText(messageTxt);
			btnOK.setText(btnText);
			gifImageView.setGifImageResource(R.drawable.swipe_left);
			mDialog.show();

			// Each call makes a new Timer, and the field keeps only the latest one so that onPause
			// can cancel it.
			timerDialog = new Timer();

			timerDialog.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// TimerTask runs on a background thread, so dismissal is posted to the UI
					// thread.
					runOnUiThread(new Runnable() {
						public void run()
						{
							mDialog.dismiss();
						}
					});
				}   
			}, 5000L); //dismiss the dialog after 5000 milliseconds

			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});

		}catch (Exception e){
			if (mDialog !=null && mDialog.isShowing())
				mDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void moveToNextPage() {

    	// The check must run before the index changes, because it compares against the current
    	// page.
    	checkIfLastQuestion();
		pager.setCurrentItem(pager.getCurrentItem() + 1);
	}

	public void moveToPreviousPage() {

		pager.setCurrentItem(pager.getCurrentItem() - 1);
	}

    public void moveToNextPage(JSONObject answer) {

    	// The answer is stored before logging, so this debug entry already contains it. The check
    	// below may then save it.
    	answers.put(answer);
		saveDebugText("");
    	
		checkIfLastQuestion();
		pager.setCurrentItem(pager.getCurrentItem() + 1);
	}

	private void checkIfLastQuestion() {
		// The review is saved on the step from the second-to-last page to the last one. With 5
		// screens, leaving index 3 gives 3 + 2 = 5, so the save runs and the pager moves to index
		// 4.
		if (pager.getCurrentItem() + 2 == pagerAdapter.allScreens.size())
    		saveReview();
	}

    public void saveDebugText(String text) {

    	// Entries look like "[time] - text - ANS - [answers...]". This takes the answers array
    	// through getAnswers, so every entry snapshots all answers given so far.
    	debug.put("[" + Common.getTimeInGMT() + "] - " + text + " - ANS - " + getAnswers().toString());
    }
    
    public void moveToFirst() {
    	
    	// Answers, debug and the contact are reset before the log entry, so the new debug array
    	// starts with this line and the next customer's review carries no earlier contact.
    	answers = new JSONArray();
    	debug = new JSONArray();
    	PreferenceConnector.writeString(mContext, "SELECTED_EMAIL", null);
        if (pager != null)
        	pager.setCurrentItem(0);

		saveDebugText("Pager moved to first screen");
    }
    
    /**
     * Unlike moveToFirst, this keeps the stored contact email and leaves the pager page unchanged.
     */
    public void clearData() {
    	
    	answers = new JSONArray();
    	debug = new JSONArray();
    }

	@Override
	public void setSelectedLanguage(String selectedLanguage) {

		// Compares with the old value before overwriting it. Selecting the current language again
		// therefore triggers no rebuild.
		boolean changed = !selectedLanguage.equals(this.selectedLanguage);
		this.selectedLanguage = selectedLanguage;
		super.setSelectedLanguage(selectedLanguage);
		// The pager has built the next page already: rebuild the pages in the chosen language once
		// the welcome page has moved on.
		if (changed && pagerAdapter != null)
			pager.post(new Runnable() {
				@Override
				public void run() {
					pagerAdapter.notifyDataSetChanged();
				}
			});
	}

	/**
	 * Defaults to "en" until a configured or chosen locale is set.
	 */
	public String getSelectedLanguage() {

		return selectedLanguage;
	}
    
	private void initDB() {

    	// Database setup failures are only printed, and the activity carries on without raising
    	// them.
    	SQLiteDBHelper mDBHelper = SQLiteDBHelper.getInstance(this, null, null);
    	try {

            mDBHelper.createDataBase(this);
    	}catch (IOException e) {

           e.printStackTrace();
    	}
    }

    /**
     * Returns the field itself rather than a copy. Callers see later puts, but not the new array
     * that moveToFirst or clearData assigns.
     */
    public JSONArray getAnswers() {

    	return answers;
    }
    
    public JSONArray getDebugText() {
    	
    	return debug;
}
    private final class PageAdapter extends FragmentStatePagerAdapter {


		ArrayList<Screens> allScreens;

		public PageAdapter(FragmentManager fm, ArrayList<Screens> screens) {
			super(fm);
			allScreens = screens;
		}
    	
		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;

			Bundle args = new Bundle();
			// The screen is passed as a serializable argument, so each fragment reads its own
			// screen from its arguments.
			args.putSerializable("screen", allScreens.get(position));

			if (allScreens.get(position).getType() == Screens.ScreenType.HOME) {

				fragment = new WelcomeFragment();
				fragment.setArguments(args);
			} else if (allScreens.get(position).getType() == Screens.ScreenType.QUESTION) {

				if (allScreens.get(position).getQuestion().getType() == Questions.QuestionType.smiley ||
						allScreens.get(position).getQuestion().getType() == Questions.QuestionType.star) {
					fragment = new SmileyQuestionFragment();
					fragment.setArguments(args);
				}else if (allScreens.get(position).getQuestion().getType() == Questions.QuestionType.text) {
					fragment = new TextQuestionFragment();
					fragment.setArguments(args);
				}else  if (allScreens.get(position).getQuestion().getType() == Questions.QuestionType.mcq) {
					fragment = new MCQQuestionFragment();
					fragment.setArguments(args);
				}else if (allScreens.get(position).getQuestion().getType() == Questions.QuestionType.nps) {
					fragment = new NPSQuestionFragment();
					fragment.setArguments(args);
				}

			} else if (allScreens.get(position).getType() == Screens.ScreenType.AUTH) {

				fragment = new AuthFragment();
				fragment.setArguments(args);
			}else if (allScreens.get(position).getType() == Screens.ScreenType.INVOICENUMBER) {

				fragment = new InvoiceNumberFragment();
				fragment.setArguments(args);
			}else if (allScreens.get(position).getType() == Screens.ScreenType.THANKS) {

				fragment = new ThanksFragment();
				fragment.setArguments(args);
			}
			return fragment;
		}

        @Override
        public int getCount() {

            return allScreens.size();
        }
        
        @Override
        public int getItemPosition(Object object) {

            // Returning POSITION_NONE makes notifyDataSetChanged discard and recreate every page.
            // setSelectedLanguage relies on this to redraw the pages in the new language.
            return POSITION_NONE;
        }
		
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],int[] grantResults) {

		if (requestCode != 1)
			return;

		if (grantResults.length > 0) {
			// the location permission result is not acted on here
			int grantResult = grantResults[0];
		}
	}

	public Date getStartTime(){

    	return startTime;
	}

	@Override
	protected void onResume() {
		super.onResume();
		saveDebugText("App Resume");
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Dismissing here, and cancelling the timer, stops the five-second task from touching the
		// dialog while the activity is paused. A cancelled Timer cannot be reused, but
		// showSwipeDialog builds a fresh one.
		if (mDialog != null && mDialog.isShowing())
		    mDialog.dismiss();
		if (timerDialog != null)
			timerDialog.cancel();
		saveDebugText("App Pause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		saveDebugText("App Terminated");
	}

    private void saveReview() {

        String invoiceNumber = null;
		try {
			invoiceNumber = PreferenceConnector.getInvoiceNumber(mContext);
		} catch (JSONException e) {
			saveDebugText("Exception -625- " + e.getLocalizedMessage());
			e.printStackTrace();
		}

		String latitude = "", longitude = "";

		// Coordinates stay as empty strings when the location permission is missing or no location
		// is available.
		TrackGPS gps = new TrackGPS(mContext);
		if (ContextCompat.checkSelfPermission(mContext,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			if (gps.canGetLocation()) {

				latitude = String.valueOf(gps.getLatitude());
				longitude = String.valueOf(gps.getLongitude());
			}
		}

		Date startTime = getStartTime();
		Date endTime = new Date(System.currentTimeMillis());

		long seconds = 0;

		// The duration stays 0 if page 1 was never selected. For example, a start at 10:00:00 and
		// an end at 10:01:30 give a diff of 90000 ms, which is 90 seconds.
		if (startTime != null) {
			long diff = endTime.getTime() - startTime.getTime();

			seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
		}

		String email = PreferenceConnector.readString(mContext,
				"SELECTED_EMAIL", null);
		JSONArray answers = getAnswers();
        JSONArray debug = getDebugText();

		// The debug variable above points to the same array, so this entry is included in the
		// debug string saved below.
		saveDebugText("Review is saving in local DB : " + answers.toString());

		// A review is stored only with at least two answers, and only a stored review clears the
		// arrays. The invoice number below is reset in either case.
		if (answers != null && answers.length() > 1) {

        	new Review(email, answers.toString().trim(), debug.toString(),invoiceNumber,selectedLanguage, latitude, longitude, String.valueOf(seconds)).insertReview(mContext);
        	clearData();
		}

        // Set invoice number to null
		PreferenceConnector.writeString(mContext, "INVOICE_NUMBER", null);
	}
}
