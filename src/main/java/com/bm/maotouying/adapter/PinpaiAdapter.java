/*
 * Fills item_pinpai rows from BrandLcBean items, showing only each item's name. The id and image
 * URL are not displayed here.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.BrandLcBean;
import com.bm.maotouying.view.ViewHolder;

import java.util.List;

public class PinpaiAdapter extends CommonAdapter<BrandLcBean> {
    public PinpaiAdapter(Context context, List<BrandLcBean> ls) {
        super(context, ls, R.layout.item_pinpai);
    }

    /**
     * The row text comes from getName alone, so two brands with the same name look identical in
     * this list.
     */
    @Override
    public void convert(ViewHolder helper, BrandLcBean item, int position) {
        TextView tv_content = helper.getView(R.id.tv_content);
        tv_content.setText(item.getName());
    }
}
