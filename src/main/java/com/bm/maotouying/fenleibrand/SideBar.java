/*
 * Vertical index bar over the 27 characters in LETTERS, each given an equal slice of the view's
 * height. A touch maps the finger's y to a slice. When the slice changes, the letter goes to the
 * listener and into the optional textView, and choose marks it red on the next draw. Lifting or
 * cancelling clears choose and hides textView.
 */
package com.bm.maotouying.fenleibrand;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SideBar extends View {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 12 scaled pixels to pixels, so the letters follow the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = (float) getHeight() / LETTERS.length();
        for (int i = 0; i < LETTERS.length(); i++) {
            String s = LETTERS.substring(i, i + 1);
            paint.setColor(i == choose ? Color.RED : Color.GRAY);
            // The baseline sits half a slice plus half the text size below the slice top: with
            // height 540, h is 20, and a 24 px text size puts "A" at y 22.
            canvas.drawText(s, (getWidth() - paint.measureText(s)) / 2, h * i + (h + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: height 540 and y 100 give 100/540*27 = 5, which is "F"; a y at or past the
        // bottom gives 27 or more, which the range check below rejects.
        int c = (int) (event.getY() / getHeight() * LETTERS.length());
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textView != null) {
                textView.setVisibility(INVISIBLE);
            }
        } else if (c != choose && c >= 0 && c < LETTERS.length()) {
            choose = c;
            String s = LETTERS.substring(c, c + 1);
            if (listener != null) {
                listener.onTouchingLetterChanged(s);
            }
            if (textView != null) {
                textView.setText(s);
                textView.setVisibility(VISIBLE);
            }
        }
        invalidate();
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
