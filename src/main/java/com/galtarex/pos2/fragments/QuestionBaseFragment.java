/*
 * Shared setup for question pages: binds the heading, Next and Skip views from the page layout and
 * gives them localized text and the screen's colours. It also advances without an answer when a
 * question is skipped. Subclasses call pInitView before touching heading, next or skip.
 */
package com.galtarex.pos2.fragments;

import android.view.View;
import android.widget.TextView;

import com.galtarex.R;
import com.galtarex.pos2.MainActivity;
import com.galtarex.pos2.entities.Screens;
import com.galtarex.pos2.utils.Common;
import com.galtarex.pos2.utils.StringKeys;

public class QuestionBaseFragment extends BaseFragment {

    /**
     * Null until pInitView runs; subclasses attach their own listeners after it.
     */
    TextView heading, next, skip;

    public void pInitView(View parentView, Screens screen, String selectedLanguage) {
        heading = parentView.findViewById(R.id.heading);
        heading.setText(Common.getSpannedText(screen.getHeading(selectedLanguage)));
        heading.setTextColor(screen.getAppFontColor(getActivity()));
        next = parentView.findViewById(R.id.next);
        next.setText(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.next, StringKeys.next_def, selectedLanguage) + ""));
        // Both buttons take the same background and font colours from the screen.
        Common.setTextBackground(next, screen.getButtonBackGroundColor(getActivity()), screen.getButtonFontColor(getActivity()));

        skip = parentView.findViewById(R.id.skip);
        skip.setText(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.skip, StringKeys.skip_def, selectedLanguage) + ""));
        Common.setTextBackground(skip, screen.getButtonBackGroundColor(getActivity()), screen.getButtonFontColor(getActivity()));

        heading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.hideKeyboard(getActivity());
            }
        });
    }

    /**
     * Parent class method used to skip current question and move to next screen
     *
     * @param answer_prefix prefix for the debugging step
     */
    public void skipQuestion(String answer_prefix) {
        addDebuggingStep(answer_prefix + "Question Skipped");
        // Uses the no-argument moveToNextPage, so no answer data is sent; without a MainActivity
        // host the skip is only logged.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).moveToNextPage();
        }

    }
}
