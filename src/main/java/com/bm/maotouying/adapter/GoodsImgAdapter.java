/*
 * Shows a list of image URLs as cells whose height follows the screen width, loading each URL
 * through Glide with a placeholder and an error drawable. The list passed to the constructor or to
 * setData is read directly on every getCount and getView call. The literal string "null" marks an
 * empty slot.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bm.maotouying.R;
import com.bm.maotouying.util.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class GoodsImgAdapter extends BaseAdapter {
    private Context context;
    private List<String> ls;
    private int screenWidth=0;
    /**
     * Only swaps the list reference; the views refresh only after the caller calls
     * notifyDataSetChanged.
     */
    public void setData(List<String>ls){
        this.ls=ls;
    }
    public GoodsImgAdapter(Context context,List<String>ls){
        this.context=context;
        this.ls=ls;
    }
    @Override
    public int getCount() {
        return ls.size();
    }
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        //获取屏幕宽度
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width is read again on every bind and stored in the field, so the computed height
        // follows the current display metrics.
        screenWidth = dm.widthPixels;

        String imgUrl=ls.get(i);
        ImgViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // in the tag is reused, which avoids repeated findViewById calls.
        if (view==null){
            view = LayoutInflater.from(context).inflate(R.layout.item_img, null);
            holder=new ImgViewHolder();
            holder.iv_img = (ImageView) view.findViewById(R.id.iv_img);

            view.setTag(holder);
        }else {

            holder= (ImgViewHolder) view.getTag();
        }
        RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) holder.iv_img.getLayoutParams();
        // Height is a third of the screen width after subtracting Tools.DPtoPX(130, context); for
        // example, a 1080 px screen where that call returns 390 gives (1080 - 390) / 3 = 230 px.
        lp.height=(screenWidth-Tools.DPtoPX(130,context))/3;
        holder.iv_img.setLayoutParams(lp);

        // INVISIBLE rather than GONE keeps the cell's space, so an empty slot still holds its
        // place in the row.
        if ("null".equals(imgUrl)){
            holder.iv_img.setVisibility(View.INVISIBLE);
        }else {
            holder.iv_img.setVisibility(View.VISIBLE);
        }
        Glide.with(context).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(holder.iv_img);

        return view;
    }
    class ImgViewHolder {
        ImageView iv_img;
    }
}
