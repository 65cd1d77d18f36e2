/*
 * Shows FabuListBean entries in item_xuanze rows, each with its content text and, for type "1"
 * entries, an optional description line. The list can be swapped through setLs. getView always
 * indexes the current list, so that list must not be null.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.FabuListBean;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyViewHolder;

import java.util.List;

/**
 * ================================================
 * 功能：发布列表适配器
 * ================================================
 */
public class FabuListViewAdapter extends BaseAdapter {

    private Context context;
    private List<FabuListBean> ls;

    public FabuListViewAdapter(Context context, List<FabuListBean> ls) {
        this.context = context;
        this.ls = ls;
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

    /**
     * Only replaces the reference. The ListView redraws with the new list once
     * notifyDataSetChanged is called on this adapter.
     */
    public void setLs(List<FabuListBean> ls) {
        this.ls = ls;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_xuanze, null);
        }
        TextView tv_content = MyViewHolder.get(convertView, R.id.tv_content);
        TextView tv_miaoshu = MyViewHolder.get(convertView, R.id.tv_miaoshu);

        tv_content.setText(ls.get(position).getContent());

        // Type "1" shows the description unless Tools.isNull rejects it, and type "0" hides it.
        // Any other type leaves the visibility and text that the reused view last had.
        if ("1".equals(ls.get(position).getType())) {
            tv_miaoshu.setVisibility(View.VISIBLE);
            if (Tools.isNull(ls.get(position).getMiaoshu())) {
                tv_miaoshu.setVisibility(View.GONE);
            } else {
                tv_miaoshu.setText(ls.get(position).getMiaoshu());
            }
        } else if ("0".equals(ls.get(position).getType())) {
            tv_miaoshu.setVisibility(View.GONE);
        }

        return convertView;
    }
}
