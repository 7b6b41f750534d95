package wang.tianxiadatong.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ViewAnimator;

import wang.tianxiadatong.app.R;

/**
 * Shows one of its children at a time, the children coming from a BaseAdapter. While flipping it
 * turns through them upward, one row every three seconds: the shown row leaves at the top and the
 * next comes in from the bottom, the last followed by the first.
 *
 * The timer is its own rather than ViewFlipper's, which also waits for the window to be reported
 * visible by the system; this one runs whenever the view is attached.
 */
public class VerticalScrollLayout extends ViewAnimator {
    private static final int FLIP_INTERVAL = 3000;

    private boolean flipping;
    private final Runnable flipRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
            postDelayed(this, FLIP_INTERVAL);
        }
    };

    public VerticalScrollLayout(Context context) {
        super(context);
        init(context);
    }

    public VerticalScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setInAnimation(context, R.anim.in_from_bottom);
        setOutAnimation(context, R.anim.out_from_top);
    }

    /**
     * Replaces the children with one view per adapter row, in the adapter's order. Called again
     * on every bind of a recycled row, so the old children go first; the first row is shown.
     */
    public void setAdapter(BaseAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
    }

    /**
     * Shows the next row every three seconds from now on, until stopFlipping().
     */
    public void startFlipping() {
        flipping = true;
        removeCallbacks(flipRunnable);
        postDelayed(flipRunnable, FLIP_INTERVAL);
    }

    public void stopFlipping() {
        flipping = false;
        removeCallbacks(flipRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (flipping) {
            removeCallbacks(flipRunnable);
            postDelayed(flipRunnable, FLIP_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(flipRunnable);
    }
}
