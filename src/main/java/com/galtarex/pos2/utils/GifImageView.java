/*
 * Animates a GIF resource by decoding it as a Movie and drawing the frame that matches the elapsed
 * time on each pass. When decoding gives nothing usable, it falls back to normal image drawing of
 * the same resource.
 */
package com.galtarex.pos2.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Plays a GIF resource. Where the GIF cannot be decoded as a movie, it shows it as a still image.
 */
public class GifImageView extends AppCompatImageView {
    private Movie movie;
    private long movieStart;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImageResource(int resId) {
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        movieStart = 0;
        // && binds tighter than ||, so the movie is dropped when it is null, or when it reports
        // both zero duration and zero width.
        if (movie == null || movie.duration() == 0 && movie.width() == 0) {
            movie = null;
            setImageResource(resId);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        // The first drawn frame marks the start, which was reset to 0 when the resource was set.
        if (movieStart == 0) {
            movieStart = now;
        }
        // A zero duration is treated as 1000 ms to avoid taking a modulo by zero. For example,
        // 2500 ms elapsed on a 1000 ms GIF shows the frame at 500 ms.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        canvas.save();
        // Stretches the movie to fill the view in both directions, without keeping its aspect
        // ratio.
        canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Invalidating inside onDraw schedules the next frame, so the animation keeps running
        // while the view is drawn.
        invalidate();
    }
}
