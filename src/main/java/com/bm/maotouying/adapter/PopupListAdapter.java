/*
 * Shows a list of strings in item_text rows. The row equal to the current value given at
 * construction is orange, and the rest are black.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.view.ViewHolder;

import java.util.List;

public class PopupListAdapter extends CommonAdapter<String> {
    /**
     * Set once in the constructor, so a different highlight needs a new adapter.
     */
    private String current;

    public PopupListAdapter(Context context, List<String> ls, String current) {
        super(context, ls, R.layout.item_text);
        this.current = current;
    }

    @Override
    public void convert(ViewHolder helper, String item, int position) {
        TextView tv_content = helper.getView(R.id.tv_content);
        tv_content.setText(item);
        // A null current equals no item, so every row stays black.
        tv_content.setTextColor(context.getResources().getColor(item.equals(current) ? R.color.text_orange : R.color.text_black));
    }
}
