/*
 * Vertical picker that draws each adapter item as centered text in 36 dp rows, with the current
 * item centered between two gray lines. A drag shifts all rows by offset, clamped so the list
 * cannot go past its first or last item. On release the wheel jumps straight to the nearest item
 * with no fling or animation, clears offset and notifies the scroll listeners.
 */
package com.bm.maotouying.wheel.wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bm.maotouying.util.Tools;
import com.bm.maotouying.wheel.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    private ArrayWheelAdapter<?> adapter;
    /**
     * Height in rows; onMeasure asks for itemHeight times this.
     */
    private int visibleItems = 5;
    private int currentItem;
    private int itemHeight;
    /**
     * Pixels the rows are dragged from rest; positive moves rows down, toward earlier items.
     */
    private float offset;
    private float lastY;
    private boolean scrolling;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<OnWheelScrollListener> listeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = Tools.DPtoPX(36, context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Tools.DPtoPX(15, context));
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        setCurrentItem(0);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * The index is not range-checked and no listener is told; clearing offset lets the item sit
     * centered.
     */
    public void setCurrentItem(int index) {
        currentItem = index;
        offset = 0;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, paint);
        canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, paint);
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            // Row i is drawn (i - currentItem) rows from center; rows more than one row beyond
            // either edge are skipped.
            float y = center + (i - currentItem) * itemHeight + offset;
            if (y > -itemHeight && y < getHeight() + itemHeight) {
                paint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
                // ascent is negative, so subtracting half of descent plus ascent centers the
                // glyphs vertically on y.
                canvas.drawText(adapter.getItemText(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (adapter == null) {
            return false;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getY();
                // Keeps the parent from intercepting the rest of this gesture once it starts on
                // the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener l : listeners) {
                        l.onScrollingStarted(this);
                    }
                }
                offset += e.getY() - lastY;
                lastY = e.getY();
                // The clamp keeps the index chosen on release between 0 and count - 1. With 5
                // items, current 1 and 36 px rows, offset stays between -108 and 36; a release at
                // -50 rounds -1.39 to -1 and selects item 2.
                offset = Math.max((currentItem - adapter.getItemsCount() + 1) * itemHeight,
                        Math.min(currentItem * itemHeight, offset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rounding picks the nearest row, so a drag of more than half a row up advances
                // one item.
                setCurrentItem(currentItem - Math.round(offset / itemHeight));
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener l : listeners) {
                        l.onScrollingFinished(this);
                    }
                }
                break;
        }
        return true;
    }
}
