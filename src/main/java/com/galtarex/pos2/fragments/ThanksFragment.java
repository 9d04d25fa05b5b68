package com.galtarex.pos2.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galtarex.R;
import com.galtarex.pos2.MainActivity;
import com.galtarex.pos2.entities.Screens;
import com.galtarex.pos2.utils.Common;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Final page. It shows the thank-you heading, or a loader when the screen is empty, then returns
 * to the first page after a delay.
 */
public class ThanksFragment extends BaseFragment {

    View parentView;
    Context mContext;
    String selectedLanguage = "en";
    Screens screen;
    /**
     * Delay in milliseconds. initView sets 8000 for a configured screen and 1000 for an empty one.
     */
    int time = 8 * 1000;
    private FirebaseAnalytics mFirebaseAnalytics;
    Dialog mLoadingDialogue;
    public static final String TAG = "Thanks Screen";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.viewpager_thanks, null);
        mContext = getActivity();
        screen = (Screens) getArguments().getSerializable("screen");
        selectedLanguage = getSelectedLanguage();
        return parentView;
    }

    private void initView() {
        addDebuggingStep(TAG);
        TextView heading = parentView.findViewById(R.id.heading);
        if (screen.isPlaceholder) {
            // No thanks screen configured: show a short loader instead of the heading
            time = 1000;
            heading.setVisibility(View.GONE);
            // Not cancelable, so only the delayed task below closes it.
            mLoadingDialogue = new Dialog(mContext);
            mLoadingDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoadingDialogue.setContentView(R.layout.loading_dialog);
            mLoadingDialogue.setCancelable(false);
            mLoadingDialogue.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.transparent)));
            mLoadingDialogue.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
            ImageView imageView = mLoadingDialogue.findViewById(R.id.loader);
            RelativeLayout parent = mLoadingDialogue.findViewById(R.id.overlayLayout);
            parent.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
            imageView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.rotate_loader));
            mLoadingDialogue.show();
        } else {
            time = 8 * 1000;
            heading.setVisibility(View.VISIBLE);
            heading.setText(Common.getSpannedText(screen.getHeading(selectedLanguage)));
            heading.setTextColor(screen.getAppFontColor(mContext));
        }

        // The Handler uses the looper of the thread calling onResume, which is the main
        // thread. The activity is checked again because the fragment can be detached during the 1
        // or 8 second wait. Then the loader is dismissed and the activity returns to the first
        // page.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (mLoadingDialogue != null)
                                mLoadingDialogue.dismiss();
                            if (getActivity() != null)
                                ((MainActivity) getActivity()).moveToFirst();
                        }
                    });
                }
            }
        }, time);
    }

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
        // The pager builds this page while the one before it is on screen; the countdown back to
        // the first page starts only once this page is shown.
        initView();
    }

}
