/*
 * Shows the title of each HelpBean as one text row in the item_text layout.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.HelpBean;
import com.bm.maotouying.view.ViewHolder;

import java.util.List;

public class HelpAdapter1 extends CommonAdapter<HelpBean> {
    public HelpAdapter1(Context context, List<HelpBean> ls) {
        // The row layout has to contain tv_content, which convert looks up.
        super(context, ls, R.layout.item_text);
    }

    @Override
    public void convert(ViewHolder helper, HelpBean item, int position) {
        TextView tv_content = helper.getView(R.id.tv_content);
        tv_content.setText(item.getTitle());
    }
}
