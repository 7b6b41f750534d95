// Stand-in for the SmartRefreshLayout library: a layout around one content view. Pulling the
// content down from its top calls onRefresh, pulling it up at its end calls onLoadMore; a strip
// above or below the content shows that state until finishRefresh() or finishLoadMore().
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private final TextView header;
    private final TextView footer;
    private final int strip;
    private final int touchSlop;
    private View content;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private int state = IDLE;
    /** How far the content is moved: down (header shows) if positive, up (footer shows) if negative. */
    private int offset;
    private float downY;
    /** +1 while the finger pulls down, -1 while it pulls up, 0 when it isn't pulling. */
    private int pull;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = (int) (56 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = makeStrip(context);
        footer = makeStrip(context);
    }

    private TextView makeStrip(Context context) {
        TextView strip = new TextView(context);
        strip.setGravity(Gravity.CENTER);
        strip.setTextSize(14);
        strip.setTextColor(Color.DKGRAY);
        strip.setBackgroundColor(Color.rgb(238, 238, 238));
        return strip;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, strip));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, strip));
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void finishRefresh() {
        if (state == REFRESHING) {
            state = IDLE;
            moveTo(0);
        }
    }

    @Override
    public void finishLoadMore() {
        if (state == LOADING) {
            state = IDLE;
            moveTo(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = content == null ? 0 : content.getMeasuredWidth();
        int height = content == null ? 0 : content.getMeasuredHeight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        header.layout(0, -strip, width, 0);
        footer.layout(0, height, width, height + strip);
    }

    /**
     * Watches every touch before the children do. Once a pull starts, the children get the touch
     * cancelled and the rest of the gesture moves the content.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean wasPulling = pull != 0;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (pull == 0) {
                    pull = pullDirection(dy);
                }
                if (pull > 0) {
                    moveTo((int) Math.min(Math.max(dy / 2, 0), 2 * strip));
                } else if (pull < 0) {
                    moveTo((int) Math.max(Math.min(dy / 2, 0), -2 * strip));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pull != 0) {
                    release();
                }
                pull = 0;
                break;
        }
        if (!wasPulling && pull == 0) {
            super.dispatchTouchEvent(ev);
        } else if (!wasPulling) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        // Keeps receiving the gesture even when no child takes it, so a pull can start anywhere.
        return true;
    }

    private int pullDirection(float dy) {
        if (state != IDLE || content == null) {
            return 0;
        }
        if (dy > touchSlop && refreshListener != null && !content.canScrollVertically(-1)) {
            return 1;
        }
        // Loading more starts only from a pull past the end here; the library by default also
        // starts it by itself when the content is scrolled to its end.
        if (dy < -touchSlop && loadMoreListener != null && !content.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    private void release() {
        if (offset >= strip) {
            state = REFRESHING;
            moveTo(strip);
            refreshListener.onRefresh(this);
        } else if (offset <= -strip) {
            state = LOADING;
            moveTo(-strip);
            loadMoreListener.onLoadMore(this);
        } else {
            moveTo(0);
        }
    }

    /**
     * The content and strips jump to the new offset at once; the library animates these moves.
     */
    private void moveTo(int newOffset) {
        offset = newOffset;
        if (state == REFRESHING) {
            header.setText("正在刷新…");
        } else {
            header.setText(offset >= strip ? "释放立即刷新" : "下拉刷新");
        }
        if (state == LOADING) {
            footer.setText("正在加载…");
        } else {
            footer.setText(offset <= -strip ? "释放立即加载" : "上拉加载更多");
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }
}
