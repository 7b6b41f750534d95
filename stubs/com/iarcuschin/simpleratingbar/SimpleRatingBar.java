// Stand-in for the SimpleRatingBar library: a row of five stars filled up to the rating. A tap or
// drag on a clickable bar sets the rating to the star under the finger; setClickable(false) makes
// it display only.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRatingBar extends View {

    private static final int STARS = 5;

    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final float density;
    private float rating;
    private OnRatingBarChangeListener listener;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        // Only View's own attributes are used here; the library also reads its srb_ XML
        // attributes, such as star count, size and colours.
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        empty.setColor(Color.rgb(221, 221, 221));
        filled.setColor(Color.rgb(255, 180, 0));
        setClickable(true);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    private void setRating(float newRating, boolean fromUser) {
        newRating = Math.max(0, Math.min(STARS, newRating));
        if (newRating == rating) {
            return;
        }
        rating = newRating;
        invalidate();
        if (listener != null) {
            listener.onRatingChanged(this, rating, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (20 * density);
        int gap = (int) (4 * density);
        setMeasuredDimension(resolveSize(STARS * size + (STARS - 1) * gap, widthMeasureSpec),
                resolveSize(size, heightMeasureSpec));
    }

    private float starSize() {
        float gap = 4 * density;
        return Math.min(getHeight(), (getWidth() - (STARS - 1) * gap) / STARS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        float step = size + 4 * density;
        for (int i = 0; i < STARS; i++) {
            makeStar(i * step, size);
            canvas.drawPath(star, empty);
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(i * step, 0, i * step + size * fill, size);
                canvas.drawPath(star, filled);
                canvas.restore();
            }
        }
    }

    /** A five-pointed star in the size-by-size square starting at left. */
    private void makeStar(float left, float size) {
        star.reset();
        float cx = left + size / 2;
        float cy = size / 2;
        for (int p = 0; p < 10; p++) {
            double angle = Math.PI / 5 * p - Math.PI / 2;
            float radius = p % 2 == 0 ? size / 2 : size / 5;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (p == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !isClickable()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float step = starSize() + 4 * density;
            // Ratings come only in whole stars here; the library rounds to its step size, which
            // can give fractions of a star.
            setRating((float) Math.ceil(event.getX() / step), true);
        }
        return true;
    }

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }
}
