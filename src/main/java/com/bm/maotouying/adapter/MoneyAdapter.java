/*
 * Draws each MoneyBean as a row with its title, time and amount, passing the amount through
 * Tools.setMoney before display.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.MoneyBean;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.ViewHolder;

import java.util.List;

public class MoneyAdapter extends CommonAdapter<MoneyBean> {
    public MoneyAdapter(Context context, List<MoneyBean> ls) {
        super(context, ls, R.layout.item_money);
    }

    @Override
    public void convert(ViewHolder helper, MoneyBean item, int position) {
        // All three views are set on every call, so a recycled row never keeps an earlier record's
        // values.
        TextView tv_title = helper.getView(R.id.tv_title);
        TextView tv_time = helper.getView(R.id.tv_time);
        TextView tv_money = helper.getView(R.id.tv_money);
        tv_title.setText(item.getTitle());
        tv_time.setText(item.getTime());
        tv_money.setText(Tools.setMoney(item.getMoney()));
    }
}
