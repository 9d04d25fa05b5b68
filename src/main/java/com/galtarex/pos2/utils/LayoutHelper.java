package com.galtarex.pos2.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps a form's rows at the heights of their first layout, so that the soft keyboard does not
 * squeeze them when it resizes the window.
 */
public class LayoutHelper {

    public static void scheduleConsolidateHeights(final ViewGroup group) {
        group.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (group.getHeight() == 0) {
                    return;
                }
                group.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    if (child.getHeight() > 0) {
                        child.getLayoutParams().height = child.getHeight();
                    }
                }
            }
        });
    }
}
