package wang.tianxiadatong.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ViewFlipper;

import wang.tianxiadatong.app.R;

/**
 * A ViewFlipper whose children come from a BaseAdapter. While flipping it turns through them
 * upward, one row every three seconds: the shown row leaves at the top and the next comes in
 * from the bottom.
 */
public class VerticalScrollLayout extends ViewFlipper {

    public VerticalScrollLayout(Context context) {
        super(context);
        init(context);
    }

    public VerticalScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setFlipInterval(3000);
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
}
