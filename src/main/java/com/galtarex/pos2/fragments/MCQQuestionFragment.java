/*
 * Shows one multiple-choice question from the Screens object passed in the fragment arguments and
 * draws a tappable row for each option. Each tap flips that option's own selected flag and swaps
 * its two configured colours, so the Option objects hold the answer state. Next, or a left swipe
 * on the page, scroll area or heading, goes through isValidInput. That method sends the question
 * id and the selected option ids to MainActivity, or shows a localized validation message when
 * none is selected. Skip appears only when the question allows it and advances through the base
 * class.
 */
package com.galtarex.pos2.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtarex.R;
import com.galtarex.pos2.MainActivity;
import com.galtarex.pos2.entities.Option;
import com.galtarex.pos2.entities.Screens;
import com.galtarex.pos2.utils.Common;
import com.galtarex.pos2.utils.OnSwipeTouchListener;
import com.galtarex.pos2.utils.StringKeys;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCQQuestionFragment extends QuestionBaseFragment {

    public static final String TAG = "MCQ Question Screen";
    public static final String ANSWER = TAG + " Answer : ";
    String selectedLanguage = "en";
    View parentView;
    Screens screen;
    LinearLayout parent;
    Context mContext;
    ScrollView scrollView;

    ArrayList<Option> options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.viewpager_mcq_question, null);
        mContext = getActivity();

        // The arguments must hold a Screens under the key "screen", since initView dereferences it
        // at once; without it this fails with a NullPointerException.
        screen = (Screens) getArguments().getSerializable("screen");
        selectedLanguage = getSelectedLanguage();
        initView();

        return parentView;
    }

    private void initView() {
        addDebuggingStep(TAG);

        // Must run first, because it assigns heading, next and skip, which the rest of this method
        // uses.
        pInitView(parentView, screen, selectedLanguage);

        TextView subHeading = parentView.findViewById(R.id.sub_heading);
        parent = parentView.findViewById(R.id.parent);
        scrollView = parentView.findViewById(R.id.scrollView);

        subHeading.setText(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.mcq_sub_heading, StringKeys.mcq_sub_heading_def, selectedLanguage) + ""));

        subHeading.setTextColor(screen.getAppFontColor(mContext));
        heading.setText(Common.getSpannedText(screen.getHeading(selectedLanguage)));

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

        // GONE rather than INVISIBLE, so a non-skippable question also frees the button's space in
        // the layout.
        skip.setVisibility((screen.getQuestion().isSkip())? View.VISIBLE : View.GONE );

        final LinearLayout optionsView = parentView.findViewById(R.id.option_view);

        options = screen.getQuestion().getOptions();

        // A null or empty option list draws nothing, and isAnyOptionIsSelected then stays false,
        // so Next and left swipes only show the validation message.
        if (options != null && options.size() > 0) {

            for(int i = 0; i < options.size(); i++) {
                final Option aOption = options.get(i);
                View optionView = LayoutInflater.from(getActivity()).inflate(R.layout.option_view, null, false);
                final TextView textView = optionView.findViewById(R.id.option);
                textView.setText(Common.getSpannedText(aOption.getHeading().getTextForLanguage(selectedLanguage)));
                // Unselected options use the background colour as fill and the text colour as
                // text; a selected option swaps the two. Color.parseColor throws on a malformed
                // configuration colour. Each option is drawn and starts unselected, so an earlier
                // customer's choice does not carry over.
                Common.setTextBackground(textView, Color.parseColor(Screens.configuration.mcq_bg_color), Color.parseColor(Screens.configuration.mcq_text_color));
                aOption.setSelected(false);
                optionsView.addView(optionView);
            // on click listener: toggles selection and swaps the option colours
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Options toggle independently, so several can be selected at once:
                        // tapping A then B selects both, and tapping A again deselects only A.
                        if(aOption.isSelected()) {
                            Common.setTextBackground(textView, Color.parseColor(Screens.configuration.mcq_bg_color), Color.parseColor(Screens.configuration.mcq_text_color));
                            aOption.setSelected(false);
                        } else {
                            Common.setTextBackground(textView, Color.parseColor(Screens.configuration.mcq_text_color), Color.parseColor(Screens.configuration.mcq_bg_color));
                            aOption.setSelected(true);
                        }
                    }
                });
            }

        }

        // The same listener goes on the page, the scroll view and the heading, so a left swipe
        // over any of them acts as Next, while a plain tap only hides the keyboard.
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
     * Despite the name, this also submits. With at least one option selected it builds the
     * question id and the selected option ids and passes them to the host, which must be a
     * MainActivity for the cast to succeed. Otherwise it shows the localized validation message
     * and stays on the page.
     */
    private void isValidInput() {
        if (isAnyOptionIsSelected()) {
            addDebuggingStep(ANSWER + getSelectedOptionIds().toString());
            JSONObject data = new JSONObject();
            try {
                data.put(StringKeys.KEY_QUESTION_ID, screen.getQuestion().getId());
                data.put(StringKeys.KEY_OPTIONS, getSelectedOptionIds());
                ((MainActivity) getActivity()).moveToNextPage(data);
            } catch (JSONException e) {
                // On a JSON failure the step is logged and the page does not advance.
                addDebuggingStep(TAG + " : Exception -- " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        } else {
            Common.showMessage(getActivity(), screen.getStringsForGivenKey(StringKeys.mcq_validation_msg, StringKeys.mcq_validation_msg_def, selectedLanguage) + "");
        }
    }

    private boolean isAnyOptionIsSelected() {
        if (options == null) {
            return false;
        }
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects ids in list order, e.g. options with ids 3 (selected), 5 and 8 (selected) give [3,
     * 8], and an empty array when none is selected. It reads options without a null check, so it
     * expects initView to have loaded a non-null list.
     */
    public JSONArray getSelectedOptionIds() {
        JSONArray options_ids = new JSONArray();
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).isSelected()) {
                options_ids.put(options.get(i).getId());
            }
        }
        return options_ids;
    }

    /**
     * Re-runs onResume when the fragment becomes user-visible while already resumed, so
     * visibility-dependent work in onResume also happens when the page is shown without a
     * lifecycle resume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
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
