package com.galtarex.pos2.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The 0 to 10 scale of an NPS question; a heading, when set, shows the current value.
 */
public class POSSeekBar extends AppCompatSeekBar {
    private TextView heading;

    public POSSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(10);
        // The caller sets the starting value each time the page is built; a restored state
        // would put the earlier customer's value over it.
        setSaveEnabled(false);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (heading != null) {
                    heading.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setHeading(TextView heading) {
        this.heading = heading;
    }

    public void setCurrentProgress(int progress) {
        setProgress(progress);
    }

    public int getCurrentProgress() {
        return getProgress();
    }
}
