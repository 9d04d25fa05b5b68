/*
 * Shows a rating question as either a star bar or a row of five mood icons, chosen by the question
 * type of the Screens object passed in the "screen" argument, and sends the chosen value onward as
 * JSON. onCreateView reads the arguments and language, then initView calls pInitView, tints the
 * star bar, wires the inherited next, skip and heading views, and builds the mood lists. The next
 * button and a left swipe on parent, scrollView or heading all end in isValidInput, which passes
 * the question id and selectedRating to MainActivity.moveToNextPage. For smiley questions
 * handleMoodClick keeps selectedRating current, while star questions read it from the bar only at
 * submit time.
 */
package com.galtarex.pos2.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtarex.R;
import com.galtarex.pos2.MainActivity;
import com.galtarex.pos2.entities.Questions;
import com.galtarex.pos2.entities.Screens;
import com.galtarex.pos2.utils.Common;
import com.galtarex.pos2.utils.OnSwipeTouchListener;
import com.galtarex.pos2.utils.StringKeys;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SmileyQuestionFragment extends QuestionBaseFragment {


    View parentView;
    Context mContext;
    String selectedLanguage = "en";
    Screens screen;
    LinearLayout parent;
    ScrollView scrollView;
    RatingBar star_rating;
    LinearLayout smiley_view;
    // 1-based index of the selected mood or star rating, -1 when nothing is selected
    int selectedRating = -1;
    public static final String TAG_SMILEY = "Smiley Question Screen";
    public static final String ANSWER_SMILEY = "Smiley Question Screen Answer : ";
    public static final String TAG_RATING = "Rating Question Screen";
    public static final String ANSWER_RATING = "Rating Question Screen Answer : ";
    RelativeLayout rl_rating;
    ArrayList<ImageView> moodImages = new ArrayList<>();
    ArrayList<TextView> moodsText = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.viewpager_smiley_question, null);
        mContext = getActivity();
        // The arguments must hold a serializable Screens under the key "screen"; without arguments
        // getArguments returns null and this line throws.
        screen = (Screens) getArguments().getSerializable("screen");
        selectedLanguage = getSelectedLanguage();
        initView();
        return parentView;
    }

    private void initView() {
        // Only the star type counts as a rating screen; every other question type is logged and
        // shown as the smiley variant.
        if (screen != null && screen.getQuestion().getType() == Questions.QuestionType.star) {
            addDebuggingStep(TAG_RATING);
        } else {
            addDebuggingStep(TAG_SMILEY);
        }
        pInitView(parentView, screen, selectedLanguage);
        smiley_view = parentView.findViewById(R.id.smiley_view);
        parent = parentView.findViewById(R.id.parent);
        scrollView = parentView.findViewById(R.id.scrollView);

        rl_rating = parentView.findViewById(R.id.rl_rating);
        star_rating = parentView.findViewById(R.id.star_rating);
        // The cast needs the bar's progress drawable to be a LayerDrawable with at least three
        // layers. Color.parseColor throws IllegalArgumentException if a configured color string
        // cannot be parsed.
        LayerDrawable stars = (LayerDrawable) star_rating.getProgressDrawable();
        stars.getDrawable(0).setColorFilter(Color.parseColor(Screens.configuration.star_empty_color), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(Color.parseColor(Screens.configuration.star_empty_color), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(2).setColorFilter(Color.parseColor(Screens.configuration.star_filled_color), PorterDuff.Mode.SRC_ATOP);
        star_rating.setProgressDrawable(stars);

        // The next button and a left swipe both go through the same validation, so each submit
        // path has the same rules.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isValidInput();
            }
        });

        // The skip log line uses the same star or smiley split as the screen log, so each answer
        // log matches its screen.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screen != null && screen.getQuestion().getType() == Questions.QuestionType.star) {
                    skipQuestion(ANSWER_RATING);
                } else {
                    skipQuestion(ANSWER_SMILEY);
                }
            }
        });
        // GONE removes the skip button from the layout when the question does not allow skipping.
        skip.setVisibility(screen.getQuestion().isSkip() ? View.VISIBLE : View.GONE);

        // Exactly one input view is visible: the star container for star questions, or the mood
        // row for all others.
        if (screen.getQuestion().getType() == Questions.QuestionType.star) {
            rl_rating.setVisibility(View.VISIBLE);
            smiley_view.setVisibility(View.GONE);
        } else {
            rl_rating.setVisibility(View.GONE);
            smiley_view.setVisibility(View.VISIBLE);
        }

        // Each of the three views gets the same listener: a left swipe hides the keyboard and
        // submits, and a plain tap only hides the keyboard.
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

        // This runs last because initMoodsView looks its views up in parentView and reads the
        // question's options from screen.
        initMoodsView();
    }

    /**
     * Validates and submits the current answer. For star questions, selectedRating is overwritten
     * with the bar's secondary progress. For smiley questions, it keeps the value set by
     * handleMoodClick.
     * Any value not above zero shows the type-specific validation message and sends nothing.
     */
    private void isValidInput() {
        if (screen.getQuestion().getType() == Questions.QuestionType.star) {
            selectedRating = star_rating.getSecondaryProgress();
            Log.e("mode", selectedRating + "");
        }
        if (selectedRating > 0) {
            if (screen != null && screen.getQuestion().getType() == Questions.QuestionType.star) {
                addDebuggingStep(ANSWER_RATING + selectedRating);
            } else {
                addDebuggingStep(ANSWER_SMILEY + selectedRating);
            }
            JSONObject json = new JSONObject();
            try {
                json.put(StringKeys.KEY_QUESTION_ID, screen.getQuestion().getId());
                json.put(StringKeys.KEY_RATING, selectedRating);
                star_rating.setProgress(0);
                ((MainActivity) getActivity()).moveToNextPage(json);
            } catch (JSONException e) {
                if (screen != null && screen.getQuestion().getType() == Questions.QuestionType.star) {
                    addDebuggingStep(ANSWER_RATING + "" + " : Exception -- " + e.getLocalizedMessage());
                } else {
                    addDebuggingStep(ANSWER_SMILEY + "" + " : Exception -- " + e.getLocalizedMessage());
                }
                e.printStackTrace();
            }
        } else {
            if (screen.getQuestion().getType() == Questions.QuestionType.star) {
                Common.showMessage(mContext, screen.getStringsForGivenKey(StringKeys.smile_question_validation, StringKeys.smile_question_validation_def, selectedLanguage));
            } else {
                Common.showMessage(mContext, screen.getStringsForGivenKey(StringKeys.smiley_validation_msg, StringKeys.smiley_validation_msg_def, selectedLanguage));
            }
        }
    }

    /**
     * The add order fixes the indices: sad 0, down 1, serious 2, smile 3, happy 4.
     * getIconAccordingToPos and the option lookup below rely on the same order. Because
     * selectedRating stores index + 1, sad answers 1 and happy answers 5.
     */
    private void initMoodsView() {

        // Clearing first means a second call rebuilds the lists instead of appending five more
        // entries to them.
        moodImages.clear();
        moodsText.clear();
        addMoodView(R.id.sad);
        addMoodTextView(R.id.sad_txt);
        addMoodView(R.id.down);
        addMoodTextView(R.id.down_txt);
        addMoodView(R.id.serious);
        addMoodTextView(R.id.serious_txt);
        addMoodView(R.id.smile);
        addMoodTextView(R.id.smile_txt);
        addMoodView(R.id.happy);
        addMoodTextView(R.id.happy_txt);

        for (int pos = 0; pos < moodImages.size(); pos++) {
            // The listener needs a final copy of the loop index, so each icon reports its own
            // position.
            final int i = pos;
            moodImages.get(pos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleMoodClick(i);
                }
            });
        }
        try {
            // Labels come from the question options by index, so option 0 labels sad and option 4
            // labels happy. If there are fewer than five options, get throws. The catch then stops
            // the loop, and the remaining labels keep whatever text the layout gives them.
            for (int i = 0; i < moodsText.size(); i++) {
                moodsText.get(i).setText(Common.getSpannedText("" + screen.getQuestion().getOptions().get(i).getHeading().getTextForLanguage(selectedLanguage)));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping the selected mood again deselects all moods and sets selectedRating to -1. Any other
     * tap fills only that icon, shows its label and sets selectedRating to pos + 1. Example: tapping
     * smile (pos 3) gives selectedRating 4, and a second tap gives -1.
     */
    private void handleMoodClick(int pos) {
        if (selectedRating == pos + 1) {
            // Labels are hidden with INVISIBLE rather than GONE, so they keep their space and the
            // row does not shift when a mood is picked.
            for (int i = 0; i < moodImages.size(); i++) {
                moodImages.get(i).setImageResource(getIconAccordingToPos(i, false));
                moodsText.get(i).setVisibility(View.INVISIBLE);
            }
            selectedRating = -1;
        } else {
            for (int i = 0; i < moodImages.size(); i++) {
                if (i == pos) {
                    moodImages.get(i).setImageResource(getIconAccordingToPos(i, true));
                    moodsText.get(i).setVisibility(View.VISIBLE);
                } else {
                    moodImages.get(i).setImageResource(getIconAccordingToPos(i, false));
                    moodsText.get(i).setVisibility(View.INVISIBLE);
                }
            }
            selectedRating = pos + 1;
        }


    }

    /**
     * Maps a mood index to its outline or filled drawable. For example, pos 4 with filled true
     * gives happy_fill. Any index outside 0 to 4 falls back to the sad pair.
     */
    private int getIconAccordingToPos(int pos, boolean filled) {
        if (pos == 0) {
            return filled ? R.drawable.sad_fill : R.drawable.sad;
        } else if (pos == 1) {
            return filled ? R.drawable.down_fill : R.drawable.down;
        } else if (pos == 2) {
            return filled ? R.drawable.serious_fill : R.drawable.serious;
        } else if (pos == 3) {
            return filled ? R.drawable.smile_fill : R.drawable.smile;
        } else if (pos == 4) {
            return filled ? R.drawable.happy_fill : R.drawable.happy;
        } else {
            return filled ? R.drawable.sad_fill : R.drawable.sad;
        }
    }

    private void addMoodView(int id) {
        moodImages.add(parentView.findViewById(id));
    }

    private void addMoodTextView(int id) {
        moodsText.add(parentView.findViewById(id));
    }

    /**
     * When the pager shows a page that is already resumed, onResume is called again so that work
     * limited to the visible page can run.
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
        // A page that is resumed but hidden returns here. Nothing follows the check, so onResume
        // does nothing more for this screen.
        if (!getUserVisibleHint()) {
            return;
        }
    }
}
