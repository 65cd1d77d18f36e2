/*
 * Callbacks WheelView sends when a drag first moves and when the finger lifts.
 */
package com.bm.maotouying.wheel.wight;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
