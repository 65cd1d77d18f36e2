/*
 * Displays FenLeiQitaBean entries as cells with a name and a Glide-loaded image, sized from the
 * screen width. Each bind sets the cell height to a third of the width left after 66 dp, and the
 * image to a square one sixth of it. Cell and icon therefore stay in a 2:1 ratio on any screen.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.FenLeiQitaBean;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * ================================================
 * 功能：分类其他栏目的适配器
 * ================================================
 */
public class FenLeiQitaAdapter extends BaseAdapter {

    private Context context;
    private List<FenLeiQitaBean> ls;

    public FenLeiQitaAdapter(Context context, List<FenLeiQitaBean> ls) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int screenWidth=context.getResources().getDisplayMetrics().widthPixels;
        if (convertView==null){
            convertView=View.inflate(context, R.layout.item_fenlei_qita,null);
        }
        ImageView iv_img=MyViewHolder.get(convertView,R.id.iv_img);
        TextView tv_name=MyViewHolder.get(convertView,R.id.tv_name);
        RelativeLayout rl_layout=MyViewHolder.get(convertView,R.id.rl_layout);

        FenLeiQitaBean data=ls.get(position);
        tv_name.setText(data.getName());
        // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk.
        // loading_on_img shows while loading, and loading_fail_img shows if the load fails.
        Glide.with(context).load(data.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(iv_img);

        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) rl_layout.getLayoutParams();
        // With a 1080 px width and 198 px for 66 dp, 882/3 = 294 px tall, with integer division
        // dropping any remainder. rl_layout's parent must be a LinearLayout, or the cast throws.
        params.height=(screenWidth-Tools.DPtoPX(66,context))/3;
        rl_layout.setLayoutParams(params);

        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)iv_img.getLayoutParams();
        // The same base divided by 6 gives 882/6 = 147 px for both width and height, half the cell
        // height.
        layoutParams.height=(screenWidth-Tools.DPtoPX(66,context))/6;
        layoutParams.width=(screenWidth-Tools.DPtoPX(66,context))/6;
        iv_img.setLayoutParams(layoutParams);
        return convertView;
    }
}
