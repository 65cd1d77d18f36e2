/*
 * Binds a list of GoodsBean items to collection rows. For each position getView reuses or inflates
 * item_collect, keeps its child views in a CollectViewHolder stored as the view's tag, fills in
 * name, price and the chengse text, then loads the image with Glide. The image height is
 * recomputed from the screen width on every bind, so rows scale with the device. getCount and
 * getView read the constructor's list directly, so it must not be null.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.GoodsBean;
import com.bm.maotouying.util.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * ================================================
 * 功能：我的收藏适配器
 * ================================================
 */
public class CollectAdapter extends BaseAdapter{

    private Context context;
    private List<GoodsBean> ls;

    public CollectAdapter(Context context, List<GoodsBean> ls) {
        this.context=context;
        this.ls=ls;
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
        CollectViewHolder holder;
        GoodsBean data=ls.get(position);
        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_collect,null);
            holder=new CollectViewHolder();
            holder.ivImg=(ImageView)convertView.findViewById(R.id.iv_img);
            holder.tvName=(TextView)convertView.findViewById(R.id.tv_name);
            holder.tvJichengxin=(TextView)convertView.findViewById(R.id.tv_jichengxin);
            holder.tvMoney=(TextView)convertView.findViewById(R.id.tv_money);
            holder.tvYMoney=(TextView)convertView.findViewById(R.id.tv_y_money);
            // The holder is stored as the tag so the else branch can get it back from a recycled
            // row without calling findViewById again.
            convertView.setTag(holder);
        }
        else{
            holder=(CollectViewHolder)convertView.getTag();
        }
        holder.tvName.setText(data.getName());
        holder.tvMoney.setText(data.getPrice());
        // Both branches set the text, because a recycled row would otherwise keep the previous
        // item's value. A value that Tools.isNull rejects shows "未知".
        if(Tools.isNull(data.getChengse())){
            holder.tvJichengxin.setText("未知");
        }
        else{
            holder.tvJichengxin.setText(data.getChengse());
        }
        Glide.with(context).load(data.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(holder.ivImg);

        int screenWidth=context.getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) holder.ivImg.getLayoutParams();
        // Integer arithmetic runs left to right. With a 1080 px screen and 90 px for 30 dp:
        // 1080-90=990, /2=495, /19=26 (truncated), *20=520, so the image is slightly taller than
        // half the usable width. The cast above requires the image's parent to be a LinearLayout.
        params.height=(screenWidth- Tools.DPtoPX(30,context))/2/19*20;
        holder.ivImg.setLayoutParams(params);
        return convertView;
    }

    class CollectViewHolder{

        ImageView ivImg;
        TextView tvName,tvJichengxin,tvMoney,tvYMoney;

    }
}
