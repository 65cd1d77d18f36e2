/*
 * Lists PopupBean options in item_text rows and marks the chosen one. A row turns orange when its
 * popup text equals the bean's own textContent, and black otherwise.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.PopupBean;
import com.bm.maotouying.view.ViewHolder;

import java.util.List;

public class PopupAdapter extends CommonAdapter<PopupBean> {
    public PopupAdapter(Context context, List<PopupBean> ls) {
        super(context, ls, R.layout.item_text);
    }

    @Override
    public void convert(ViewHolder helper, PopupBean item, int position) {
        TextView tv_content = helper.getView(R.id.tv_content);
        tv_content.setText(item.getPopuptext());
        // The comparison is made per item, so each bean must carry the current selection in
        // textContent. For example, popuptext "A" with textContent "A" is orange, and with "B" it
        // is black.
        tv_content.setTextColor(context.getResources().getColor(item.getPopuptext().equals(item.getTextContent()) ? R.color.text_orange : R.color.text_black));
    }
}
