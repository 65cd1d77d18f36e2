/*
 * Lists each message as one text row built from its name and content in the item_text layout.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.LeaveMsgBean;
import com.bm.maotouying.view.ViewHolder;

import java.util.List;

public class LeaveWordAdapter extends CommonAdapter<LeaveMsgBean> {
    public LeaveWordAdapter(Context context, List<LeaveMsgBean> ls) {
        super(context, ls, R.layout.item_text);
    }

    @Override
    public void convert(ViewHolder helper, LeaveMsgBean item, int position) {
        TextView tv_content = helper.getView(R.id.tv_content);
        // For example, name "A" with content "hi" shows "A:hi".
        tv_content.setText(item.getName() + ":" + item.getContent());
    }
}
