/*
 * Shows a rating question from the Screens object in the fragment arguments, using a POSSeekBar
 * with localized end labels and a label showing the rating. The starting value comes from the
 * screen's configured default text and is kept within 0 to 10, falling back to 10. Next, or a left
 * swipe on the page, scroll area or heading, reads the seek bar's current progress and sends it
 * with the question id to MainActivity. There is no validation step, because the bar always yields
 * a value. Skip appears only when the question allows it.
 */
package com.galtarex.pos2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtarex.R;
import com.galtarex.pos2.MainActivity;
import com.galtarex.pos2.entities.Screens;
import com.galtarex.pos2.utils.Common;
import com.galtarex.pos2.utils.OnSwipeTouchListener;
import com.galtarex.pos2.utils.POSSeekBar;
import com.galtarex.pos2.utils.StringKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class NPSQuestionFragment extends QuestionBaseFragment {

    public static final String TAG = "NPS Question Screen";
    public static final String ANSWER = TAG + " Answer : ";
    String selectedLanguage = "en";
    View parentView;
    Screens screen;
    LinearLayout parent;
    Context mContext;
    ScrollView scrollView;

    /**
     * View
     */
    private POSSeekBar seekBar;
    TextView rating, lblNotLikely, lblExtremeLikely;

    /**
     * Last value read from the seek bar in isValidInput; it is not used to draw the bar.
     */
    int selectedRating = 0;

    // NP score default value
    int seekbarValue = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.viewpager_nps_question, null);
        mContext = getActivity();

        screen = (Screens) getArguments().getSerializable("screen");
        selectedLanguage = getSelectedLanguage();
        initView();

        return parentView;
    }

    private void initView() {
        addDebuggingStep(TAG);

        pInitView(parentView, screen, selectedLanguage);

        seekBar = parentView.findViewById(R.id.seak_bar);
        parent = parentView.findViewById(R.id.parent);
        scrollView = parentView.findViewById(R.id.scrollView);

        lblNotLikely = parentView.findViewById(R.id.lblNotLikely);
        lblExtremeLikely = parentView.findViewById(R.id.lblExtremelyLikely);

        String minLabel = screen.getStringsForGivenKey(StringKeys.nps_not_likely, StringKeys.nps_not_likely_def, selectedLanguage);
        String maxLabel = screen.getStringsForGivenKey(StringKeys.nps_extremely_likely, StringKeys.nps_extremely_likely_def, selectedLanguage);

        // The default arrives as text from the screen's strings. It is trimmed and parsed, and
        // kept only if it lies within 0 to 10: " 7 " gives 7, while "12", "-1" or "abc" all give
        // 10.
        String initialValue = screen.getStringsForGivenKey(StringKeys.nps_question_default_value, StringKeys.nps_question_default_value_def, selectedLanguage);
        initialValue = initialValue.trim();
        try {
            seekbarValue = Integer.valueOf(initialValue);
            if(seekbarValue < 0 || seekbarValue > 10) {
                seekbarValue = 10;
            }
        } catch(Exception e) {
            seekbarValue = 10;
        }

        lblNotLikely.setText(Common.getSpannedText(minLabel));
        lblExtremeLikely.setText(Common.getSpannedText(maxLabel));

        lblNotLikely.setTextColor(screen.getAppFontColor(mContext));
        lblExtremeLikely.setTextColor(screen.getAppFontColor(mContext));

        rating = parentView.findViewById(R.id.rating);
        // The label starts at the same value the bar is set to, so both agree before the first
        // drag.
        rating.setText(""+seekbarValue);
        rating.setTextColor(screen.getAppFontColor(mContext));
        seekBar.setHeading(rating);
        seekBar.setCurrentProgress(seekbarValue);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isValidInput();
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipQuestion(ANSWER);
            }
        });

        // GONE, so a non-skippable question also frees the button's space.
        skip.setVisibility((screen.getQuestion().isSkip())? View.VISIBLE : View.GONE );


        // The same swipe listener goes on the page, the scroll view and the heading: a left swipe
        // anywhere submits, and a tap only hides the keyboard.
        parent.setOnTouchListener(new OnSwipeTouchListener(mContext) {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                Common.hideKeyboard(getActivity());
                isValidInput();
            }

            @Override
            public void onClick() {
                super.onClick();
                Common.hideKeyboard(getActivity());
            }
        });

        scrollView.setOnTouchListener(new OnSwipeTouchListener(mContext) {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                Common.hideKeyboard(getActivity());
                isValidInput();
            }

            @Override
            public void onClick() {
                super.onClick();
                Common.hideKeyboard(getActivity());
            }
        });

        heading.setOnTouchListener(new OnSwipeTouchListener(mContext) {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                Common.hideKeyboard(getActivity());
                isValidInput();
            }

            @Override
            public void onClick() {
                super.onClick();
                Common.hideKeyboard(getActivity());
            }
        });

    }

    /**
     * Submits whatever the bar currently shows, e.g. progress 8 sends the question id with rating
     * 8. Unlike the multiple-choice page, no input is rejected.
     */
    private void isValidInput() {
        selectedRating = seekBar.getCurrentProgress();
        addDebuggingStep(ANSWER + selectedRating);

        JSONObject data = new JSONObject();
        try {
            data.put(StringKeys.KEY_QUESTION_ID, screen.getQuestion().getId());
            data.put(StringKeys.KEY_RATING, selectedRating);
            // When the fragment is detached or hosted by another activity, the answer is logged
            // but not submitted, and the page stays.
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).moveToNextPage(data);
            }
        } catch (JSONException e) {
            // A JSON failure is logged and the page does not advance.
            addDebuggingStep(TAG + " : Exception -- " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Re-runs onResume when the page becomes user-visible while already resumed, so the
        // visibility check in onResume runs on each showing.
        super.setUserVisibleHint(isVisibleToUser);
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
