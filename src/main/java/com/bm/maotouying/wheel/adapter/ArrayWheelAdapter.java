/*
 * Gives a WheelView the item count and each item's toString text from the array it was built with;
 * every item must be non-null.
 */
package com.bm.maotouying.wheel.adapter;

import android.content.Context;

public class ArrayWheelAdapter<T> {
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItemText(int index) {
        return items[index].toString();
    }
}
