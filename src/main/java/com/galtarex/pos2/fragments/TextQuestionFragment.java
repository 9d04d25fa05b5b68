/*
 * Collects a free-text answer and sends it onward as JSON. onCreateView sets the window to pan for
 * the keyboard, reads the Screens argument and language, and calls initView. initView connects the
 * next button, the imgNext image and left swipes on parent, scrollView and heading to
 * isValidInput, and connects skip to skipQuestion. isValidInput accepts trimmed text of 4 to 512
 * characters. It then hides the keyboard, clears the field and passes the question id and text to
 * MainActivity.moveToNextPage; otherwise it shows the validation message.
 */
package com.galtarex.pos2.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtarex.R;
import com.galtarex.pos2.MainActivity;
import com.galtarex.pos2.entities.Screens;
import com.galtarex.pos2.utils.Common;
import com.galtarex.pos2.utils.OnSwipeTouchListener;
import com.galtarex.pos2.utils.StringKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class TextQuestionFragment extends QuestionBaseFragment {

    View parentView;
    Context mContext;
    String selectedLanguage = "en";
    Screens screen;
    ScrollView scrollView;
    LinearLayout parent;
    EditText editText;
    ImageView imgNext;

    public static final String TAG = "Text Question Screen";
    public static final String ANSWER = "Text Question Screen Answer : ";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.viewpager_text_question, null);
        mContext = getActivity();
        // The mode is set on the activity's window, not on this fragment. The window pans to keep
        // the focused field visible, and the setting stays in force for the pages that follow.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The arguments must hold a serializable Screens under "screen"; missing arguments make
        // this line throw.
        screen = (Screens) getArguments().getSerializable("screen");
        selectedLanguage = getSelectedLanguage();
        initView();
        return parentView;
    }

    private void initView() {
        addDebuggingStep(TAG);
        editText = parentView.findViewById(R.id.et_input);
        imgNext = parentView.findViewById(R.id.imgNext);

        pInitView(parentView, screen, selectedLanguage);

        parent = parentView.findViewById(R.id.parent);
        scrollView = parentView.findViewById(R.id.scrollView);


        // A left swipe hides the keyboard and submits, and a tap only hides the keyboard. The same
        // listener is attached to parent, scrollView and heading.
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

        // The placeholder text comes from the screen strings, with the default key as fallback.
        // Color.parseColor throws if the configured input color cannot be parsed.
        editText.setHint(Common.getSpannedText(screen.getStringsForGivenKey(StringKeys.text_placeholder_message, StringKeys.text_placeholder_message_def, selectedLanguage)));
        editText.setTextColor(Color.parseColor(Screens.configuration.text_input_color));
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isValidInput();
            }
        });
        // The skip button is looked up by id in this page's own layout. It is shown only when the
        // question allows skipping.
        TextView skip = parentView.findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipQuestion(ANSWER);
            }
        });
        skip.setVisibility(screen.getQuestion().isSkip() ? View.VISIBLE : View.GONE);
        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isValidInput();
            }
        });
    }

    private void isValidInput() {
        // The trimmed length must be from 4 to 512. For example, "  abc " trims to 3 and is
        // rejected, "abcd" is accepted, and 513 characters are rejected.
        if (editText.getText().toString().trim().length() > 3 && editText.getText().toString().trim().length() < 513) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                addDebuggingStep(ANSWER + editText.getText().toString().trim());
            }
            // The keyboard is hidden before the page changes, so it does not stay open over the
            // next screen.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            JSONObject json = new JSONObject();
            try {
                json.put(StringKeys.KEY_QUESTION_ID, screen.getQuestion().getId());
                json.put(StringKeys.KEY_TEXT, editText.getText().toString().trim());
                // The text is already copied into the JSON, so the field is cleared and shows
                // empty if this page is shown again.
                editText.setText("");
                ((MainActivity) getActivity()).moveToNextPage(json);
            } catch (JSONException e) {
                // On failure the page stays open and the field keeps its text, because put throws
                // before the field is cleared.
                addDebuggingStep(TAG + " : Exception -- " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        } else {
            // Text that is too short, too long or only whitespace shows the message and submits
            // nothing.
            Common.showMessage(getContext(), screen.getStringsForGivenKey(StringKeys.text_question_validation, StringKeys.text_question_validation_def, selectedLanguage));
        }
    }

    /**
     * This re-runs onResume when an already resumed page becomes visible in the pager.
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
        // Hidden pages return early. No code follows the check, so onResume does no extra work on
        // this screen.
        if (!getUserVisibleHint()) {
            return;
        }
    }

}
