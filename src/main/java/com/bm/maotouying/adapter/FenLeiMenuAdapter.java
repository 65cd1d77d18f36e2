/*
 * Renders the category menu column from FenLeiMenuBean names and highlights one row. The index p
 * is fixed at construction, so this instance always highlights the same position. Each bind also
 * sizes the text row so that five rows fill the screen height left after a fixed margin.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.FenLeiMenuBean;
import com.bm.maotouying.util.Constants;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyViewHolder;

import java.util.List;

/**
 * ================================================
 * 功能：分类页面列表栏目适配器
 * ================================================
 */
public class FenLeiMenuAdapter extends BaseAdapter {

    private Context context;
    private List<FenLeiMenuBean> ls;
    /**
     * Position of the highlighted row. When it matches no position, no row is highlighted.
     */
    private int p;

    public FenLeiMenuAdapter(Context context, List<FenLeiMenuBean> ls, int p) {
        this.context = context;
        this.ls = ls;
        this.p = p;
    }

    @Override
    public int getCount() {
        return ls.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_fenlei_menu, null);
        }

        RelativeLayout rl_menu_bg = MyViewHolder.get(convertView, R.id.rl_menu_bg);
        TextView tv_menu = MyViewHolder.get(convertView, R.id.tv_menu);

        int screenHeight=context.getResources().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)tv_menu.getLayoutParams();
        // Five rows share the height left after 100 dp and Constants.Char.top. With a 1920 px
        // screen, 300 px for 100 dp and a top of 75 px: (1920-300-75)/5 = 309 px per row. The cast
        // requires tv_menu's parent to be a RelativeLayout.
        params.height=(screenHeight-Tools.DPtoPX(100,context)- Constants.Char.top)/5;
        tv_menu.setLayoutParams(params);

        FenLeiMenuBean data = ls.get(position);

        // Both branches set the background and the text color, so a recycled row never keeps
        // another position's highlight.
        if (p == position) {
            rl_menu_bg.setBackgroundColor(context.getResources().getColor(R.color.text_orange));
            tv_menu.setTextColor(context.getResources().getColor(R.color.text_white));
        } else {
            rl_menu_bg.setBackgroundColor(context.getResources().getColor(R.color.text_white));
            tv_menu.setTextColor(context.getResources().getColor(R.color.text_black));
        }
        tv_menu.setText(data.getName());
        return convertView;
    }
}
