/*
 * Vertical LinearLayout that wraps one content view between a header, hidden by a negative top
 * margin, and a footer after the content. Vertical drags it takes from the content move the
 * header's top margin by half the finger travel, which slides the whole column; a release past one
 * header height down or up starts a header or footer refresh, calls that listener, and locks the
 * view until onHeaderRefreshComplete or onFooterRefreshComplete runs reset.
 */
package com.bm.maotouying.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.maotouying.util.Tools;

public class PullToRefreshView extends LinearLayout {
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    private TextView header;
    private TextView footer;
    private View content;
    /**
     * Header and footer height, 50 dp in pixels; it is also the pull distance at which a release
     * triggers a refresh.
     */
    private int height;
    private int touchSlop;
    private int downY;
    /**
     * While true, touches are neither intercepted nor handled; only reset clears it.
     */
    private boolean refreshing;
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        height = Tools.DPtoPX(50, context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the header is inserted, so the content has to be the first child declared in
        // the layout.
        content = getChildAt(0);
        header = newTip();
        footer = newTip();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        // The header starts pulled up by its own height, out of view above the content.
        lp.topMargin = -height;
        addView(header, 0, lp);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        reset();
    }

    private TextView newTip() {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private void setHeaderTopMargin(int top) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        if (lp.topMargin != top) {
            lp.topMargin = top;
            header.setLayoutParams(lp);
        }
    }

    private void reset() {
        refreshing = false;
        header.setText("下拉刷新");
        footer.setText("上拉加载更多");
        setHeaderTopMargin(-height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downY = y;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
            int dy = y - downY;
            // Takes over the gesture only past the touch slop and only when the content is already
            // at its top (pulling down) or bottom (pulling up), so ordinary scrolling stays with
            // the content.
            if (dy > touchSlop && !content.canScrollVertically(-1)
                    || dy < -touchSlop && !content.canScrollVertically(1)) {
                // Resetting downY at takeover makes the pull start from zero at this point.
                downY = y;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (refreshing) {
            return false;
        }
        // Halving finger travel makes the pull lag the finger; with height 100 px, moving 240 px
        // down gives offset 120, a header top margin of 20, and the release-to-refresh text.
        int offset = ((int) e.getRawY() - downY) / 2;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // If the content can still scroll in the drag direction, the pull goes back to
                // rest.
                if (offset > 0 && content.canScrollVertically(-1) || offset < 0 && content.canScrollVertically(1)) {
                    offset = 0;
                }
                setHeaderTopMargin(-height + offset);
                header.setText(offset >= height ? "松开刷新" : "下拉刷新");
                footer.setText(-offset >= height ? "松开加载" : "上拉加载更多");
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int top = ((LayoutParams) header.getLayoutParams()).topMargin;
                // A margin of 0 or more means the header is fully shown: header refresh, pinned at
                // 0. A margin of -2 * height or less means the column rose a full height and the
                // footer is in view: footer refresh, pinned there. Anything in between snaps back.
                // Each listener must be set before a pull can cross its threshold.
                if (top >= 0) {
                    refreshing = true;
                    header.setText("正在刷新...");
                    setHeaderTopMargin(0);
                    headerListener.onHeaderRefresh(this);
                } else if (top <= -2 * height) {
                    refreshing = true;
                    footer.setText("正在加载...");
                    setHeaderTopMargin(-2 * height);
                    footerListener.onFooterRefresh(this);
                } else {
                    reset();
                }
                break;
        }
        return true;
    }

    public void onHeaderRefreshComplete() {
        reset();
    }

    public void onFooterRefreshComplete() {
        reset();
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }
}
