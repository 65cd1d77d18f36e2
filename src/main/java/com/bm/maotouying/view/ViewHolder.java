/*
 * Wraps a list row: get inflates the layout only when no recycled view is passed, and child
 * lookups go through MyViewHolder. That cache lives in the row's tag, so it outlasts the fresh
 * ViewHolder object created on every get call.
 */
package com.bm.maotouying.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
    private View convertView;

    private ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    /**
     * Inflating against parent without attaching gives the row the parent's layout params and
     * leaves adding it to the caller.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        return new ViewHolder(convertView);
    }

    public static <T extends View> T get(View view, int id) {
        return MyViewHolder.get(view, id);
    }

    public <T extends View> T getView(int viewId) {
        return MyViewHolder.get(convertView, viewId);
    }

    public View getConvertView() {
        return convertView;
    }
}
