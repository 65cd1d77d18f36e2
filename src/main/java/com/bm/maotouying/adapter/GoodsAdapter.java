/*
 * Binds GoodsBean items to item_goods rows, with two display switches, showStatus and
 * showWantNums, set through setters. getView reuses rows through a GoodsViewHolder kept in the
 * view tag, loads the image with Glide, pads prices ending in ".0", and shows a top spacer only on
 * the first row. The switches are read on each bind, so a change applies to rows bound afterwards.
 * Call notifyDataSetChanged to redraw rows already on screen.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.GoodsBean;
import com.bm.maotouying.util.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * ================================================
 * 功能：商品列表Adapter
 * ================================================
 */
public class GoodsAdapter extends BaseAdapter {

    private Context context;
    private List<GoodsBean> goodsList;
    private boolean showStatus = false;
    private boolean showWantNums = false;

    public GoodsAdapter(Context context, List<GoodsBean> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is requested. getView itself indexes goodsList
        // without a null check.
        return goodsList == null ? 0 : goodsList.size();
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
     * Defaults to false, which hides the status text while keeping its space (INVISIBLE).
     */
    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }

    /**
     * Defaults to false, which removes the want count from the layout (GONE).
     */
    public void setShowWantNums(boolean showWantNums) {
        this.showWantNums = showWantNums;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsViewHolder holder;
        GoodsBean bean = goodsList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods, null);
            holder = new GoodsViewHolder();
            holder.view_top = convertView.findViewById(R.id.view_top);
            holder.ivGoodsImage = (ImageView) convertView.findViewById(R.id.iv_goods_image);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tvChengse = (TextView) convertView.findViewById(R.id.tv_chengse);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tvWantNum = (TextView) convertView.findViewById(R.id.tv_want_num);
            convertView.setTag(holder);
        } else {
            holder = (GoodsViewHolder) convertView.getTag();
        }

        // 加载图片
        Glide.with(context).load(bean.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img).error(R.drawable.loading_on_img).into(holder.ivGoodsImage);

        holder.tvGoodsName.setText(bean.getName());

        // Prices with other endings pass through unchanged: "12.5" stays "12.5" and "12" stays
        // "12".
        String price = bean.getPrice();
        // Pads prices ending in ".0" with another zero, e.g. "12.0" becomes "12.00". The price must
        // be non-null.
        if (price.endsWith(".0")) {
            price = price + "0";
        }
        holder.tvPrice.setText(price);
        // The count is joined with the suffix "人想要", so 3 becomes "3人想要".
        holder.tvWantNum.setText(bean.getWantBuyNums() + "人想要");

        holder.tvStatus.setText(bean.getStatus());

        if(Tools.isNull(bean.getChengse())){
            holder.tvChengse.setText("未知");
        }
        else{
            holder.tvChengse.setText(bean.getChengse());
        }

        // Only the first row shows view_top. The else branch resets it on rows recycled from
        // position 0.
        if(position==0){
            holder.view_top.setVisibility(View.VISIBLE);
        }
        else{
            holder.view_top.setVisibility(View.GONE);
        }

        if (showStatus) {
            holder.tvStatus.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row layout the same whether or not the status
            // is shown.
            holder.tvStatus.setVisibility(View.INVISIBLE);
        }

        if (showWantNums) {
            holder.tvWantNum.setVisibility(View.VISIBLE);
        } else {
            holder.tvWantNum.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds each row's child views, found once at inflation and then reused through the tag.
     * view_top is a plain View because only its visibility changes.
     */
    class GoodsViewHolder {
        View view_top;
        ImageView ivGoodsImage;
        TextView tvStatus, tvGoodsName, tvChengse,tvPrice, tvWantNum;
    }

}
