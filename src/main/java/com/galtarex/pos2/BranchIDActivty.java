/*
 * Asks the user for a branch ID and accepts it only if it appears in the "branchIds" list of the
 * stored shop info. onCreate clears any stored branch ID, applies the locale, logo and theme, and
 * loads the allowed IDs. It then either opens the on-the-go screen or, on first creation with
 * network, logs in again with the stored credentials. That login refreshes the shop info and, when
 * a branch ID screen is returned, the screen and locale, and rebuilds the view. A valid submission
 * stores the ID, then MainActivity replaces this activity.
 */
package com.galtarex.pos2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtarex.R;
import com.galtarex.pos2.entities.Screens;
import com.galtarex.pos2.network.NetworkRequestAsyncTask;
import com.galtarex.pos2.utils.Common;
import com.galtarex.pos2.utils.Constants;
import com.galtarex.pos2.utils.CustomEditText;
import com.galtarex.pos2.utils.LayoutHelper;
import com.galtarex.pos2.utils.PreferenceConnector;
import com.galtarex.pos2.utils.StringKeys;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchIDActivty extends BaseActivity {

	/**
	 * Assigned only in initView, after the null-screen check, so handleNextButtonClick and
	 * ValidateRequest rely on initView having run with a screen.
	 */
	CustomEditText et_branch_id;
	RelativeLayout main_parent;
	LayoutHelper mLayoutHelper;
	Context mContext;
	Screens screen;
	/**
	 * Falls back to "en" when no configuration exists; otherwise replaced by the configuration
	 * locale.
	 */
	String selectedLanguage = "en";
	/**
	 * Set by ValidateRequest to the trimmed input and then read by handleNextButtonClick, so
	 * validation must run before the value is stored.
	 */
	String branch_id_txt = null;
	/**
	 * Filled only in onCreate, from the stored shop info; if that info has no "branchIds", the
	 * list stays empty and every entry is rejected.
	 */
	ArrayList<String> branchIds = new ArrayList<>();

	/**
	 * Lets the keyboard's Done key submit like the next button; returning true consumes that
	 * action, while other actions return false and keep their default handling.
	 */
	private TextView.OnEditorActionListener textFieldDoneButtonClickListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				handleNextButtonClick();
				return true;
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager_branch_id);
		mContext = this;
		// May be null when the intent carries no "screen" extra; initView then stops after wiring
		// the layout helpers.
		screen = (Screens) getIntent().getSerializableExtra("screen");
		if (Screens.configuration != null)
			selectedLanguage = Screens.configuration.locale;
		setSelectedLanguage(selectedLanguage);
		initView();

		// Clears the previous branch choice on each creation, so no stale ID stays stored until a
		// new valid one is submitted.
		PreferenceConnector.writeString(BranchIDActivty.this,
				"BRANCH_ID", null);
		try {
			setUpLogo(Screens.configuration.getLogo_url(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setVersionName();

		try {
			Screens.setTheScreen(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			JSONObject shopInfo = PreferenceConnector.getShopInfo(this);
			if (shopInfo != null) {
				if (shopInfo.has("branchIds")) {
					JSONArray branchIDs = shopInfo.getJSONArray("branchIds");
					String branchId;
					// A JSONException partway through stops the loop, keeping the IDs already
					// read.
					for (int i = 0; i < branchIDs.length(); i++) {
						branchId = branchIDs.getString(i);
						branchIds.add(branchId);
					}

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (PreferenceConnector.isOnTheGoScreenOpen(this)) {
			startOnTheGoActivity();
		} else {
			// Runs the refresh login only on first creation, not when the activity is recreated
			// from saved state.
			if (savedInstanceState==null && Common.isNetworkConnected(this)) {
				doLoginAPI();
			}
		}
	}

	/**
	 * Posts the stored shop ID and password to the login endpoint. If reading a credential throws,
	 * that parameter is left out and the request is still sent.
	 */
	private void doLoginAPI() {
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		String urlString = Constants.LOGIN;
		try {
			requestParameters.put(
					"shop_id",PreferenceConnector
						.getShopID(this));

			requestParameters.put("shop_password",
					PreferenceConnector.getShopPassword(this));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String requestMethod = "POST";
		NetworkRequestAsyncTask networkRequestAsyncTask = new NetworkRequestAsyncTask(
				mContext, urlString, requestMethod, requestParameters, "");

		networkRequestAsyncTask.execute();
		networkRequestAsyncTask
				.setOnDetailsLoadListener(new NetworkRequestAsyncTask.OnRequestLoadInterface() {

					@Override
					public void onRequestComplete(String mResponse) {
						JSONObject mJsonObject;
						// Any parse or status problem is swallowed, and the view is still rebuilt
						// below with the current screen.
						if (mResponse != null && mResponse.length() > 0) {
							try {
								mJsonObject = new JSONObject(mResponse);
								if ((mJsonObject.getInt("status_code")) == 200) {
									PreferenceConnector.storeShopInfo(
											BranchIDActivty.this, mJsonObject);
									Screens screen = Screens.getBranchIDScreen(BranchIDActivty.this);
									if(screen != null){
										BranchIDActivty.this.screen = screen;
										selectedLanguage = Screens.configuration.getLocale();
										initView();
									}
								}
							} catch (Exception e) {
							}
						}
						initView();
					}
				});
	}

	/**
	 * Can run several times, from onCreate and from the login callback; each run looks the views
	 * up again and replaces their text, colors and listeners.
	 */
	private void initView() {
		mLayoutHelper = new LayoutHelper();
		TextView heading = findViewById(R.id.heading);
		main_parent = findViewById(R.id.main_parent);
		LayoutHelper.scheduleConsolidateHeights(main_parent);
		RelativeLayout parent = findViewById(R.id.parent);

		if(screen == null)
			return;
		if(heading!=null){
			heading.setText(Common.getSpannedText(screen.getHeading(selectedLanguage)));
			heading.setTextColor(screen.getAppFontColor(mContext));
		}
		parent.setBackgroundColor(screen.getAppBackGroundColor());

		et_branch_id = findViewById(R.id.et_branchid);

		TextView txt_next = findViewById(R.id.txt_next);
		if(txt_next!=null){
			txt_next.setText(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.submit,
					StringKeys.submit_def, selectedLanguage)));
			txt_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleNextButtonClick();

				}
			});

			Common.setTextBackground(txt_next, screen.getButtonBackGroundColor(mContext),
					screen.getButtonFontColor(mContext));
		}
		et_branch_id.setHint(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.branch_id_placeholder,
				StringKeys.branch_id_placeholder_def, selectedLanguage)));
		et_branch_id.setTextColor(screen.getTextInputColor(mContext));
		et_branch_id.setOnEditorActionListener(textFieldDoneButtonClickListener);
		main_parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Common.hideKeyboard(BranchIDActivty.this);
			}
		});
	}

/**
 * Stores the ID under "BRANCH_ID" and also under a key equal to the shop ID. LoginActivity reads
 * that second key after a later login to restore the branch without asking again.
 */
private void handleNextButtonClick() {
	if(ValidateRequest())
	{
		et_branch_id.setText("");
		PreferenceConnector.setIsBranchIDEntered(this, true);
		PreferenceConnector.writeString(BranchIDActivty.this,
				"BRANCH_ID", branch_id_txt);
		try {
			PreferenceConnector.writeString(BranchIDActivty.this, PreferenceConnector.getShopID(this), branch_id_txt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Common.hideKeyboard(et_branch_id, mContext);
		Intent mIntent = new Intent(BranchIDActivty.this, MainActivity.class);
		startActivity(mIntent);
		BranchIDActivty.this.finish();
	}
}

	/**
	 * The match is exact after trimming: input "  12 " becomes "12" and passes only if the list
	 * holds exactly "12". An empty field fails and shows the localized validation message.
	 */
	public boolean ValidateRequest() {
		boolean isreadyToRegister = true;
		branch_id_txt = et_branch_id.getText().toString().trim();
			if (!Common.isInputFilled(et_branch_id)
				|| !branchIds.contains(branch_id_txt)) {
			isreadyToRegister = false;
			Common.showMessage(
					this,
					screen.getStringsForGivenKey(
							StringKeys.branch_id_validation,
							StringKeys.branch_id_validation_def, selectedLanguage));
		}
		return isreadyToRegister;
	}

}
