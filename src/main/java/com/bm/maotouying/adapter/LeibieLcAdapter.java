/*
 * Lists the content text of each StringBean, one per row, in the item_pinpai layout.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.StringBean;
import com.bm.maotouying.view.ViewHolder;

import java.util.List;

public class LeibieLcAdapter extends CommonAdapter<StringBean> {
    public LeibieLcAdapter(Context context, List<StringBean> ls) {
        super(context, ls, R.layout.item_pinpai);
    }

    @Override
    public void convert(ViewHolder helper, StringBean item, int position) {
        TextView tv_content = helper.getView(R.id.tv_content);
        // Set on every call, because the row may be recycled from another item.
        tv_content.setText(item.getContent());
    }
}
