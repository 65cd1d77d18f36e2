/*
 * Binds GoodsPinglunBean reviews to item_pinglun_genduo rows in the same way as the service review
 * list, plus two extra lines for color and size, each with a fixed label. Each bind writes every
 * child view, so recycled rows keep nothing from earlier items. getView indexes the constructor's
 * list directly, so that list must be non-null.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.GoodsPinglunBean;
import com.bm.maotouying.util.CircleTransform;
import com.bm.maotouying.view.MyViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * ================================================
 * 功能：更多评论适配器
 * ================================================
 */
public class GengduoPinglunAdapter extends BaseAdapter{

    private Context context;
    private List<GoodsPinglunBean> ls;

    public GengduoPinglunAdapter(Context context, List<GoodsPinglunBean> ls) {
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_pinglun_genduo, null);
        }

        ImageView iv_img = MyViewHolder.get(convertView, R.id.iv_img);
        TextView tv_name = MyViewHolder.get(convertView, R.id.tv_name);
        TextView tv_dengji = MyViewHolder.get(convertView, R.id.tv_dengji);
        TextView tv_content = MyViewHolder.get(convertView, R.id.tv_content);
        TextView tv_date = MyViewHolder.get(convertView, R.id.tv_date);
        TextView tv_yanse = MyViewHolder.get(convertView, R.id.tv_yanse);
        TextView tv_chima = MyViewHolder.get(convertView, R.id.tv_chima);
        RatingBar rb_pinlun_xing = MyViewHolder.get(convertView, R.id.rb_pinlun_xing);

        GoodsPinglunBean data = ls.get(position);

        // Only "1" reveals the name. Any other value, or null, gives "匿名".
        if("1".equals(data.getUserIsVisible())){
            tv_name.setText(data.getName());
        }
        else{
            tv_name.setText("匿名");
        }
        tv_dengji.setText(data.getDengji());
        tv_content.setText(data.getContent());
        tv_date.setText(data.getDate());
        // A null or non-numeric star value makes Float.parseFloat throw, which stops the bind.
        rb_pinlun_xing.setRating(Float.parseFloat(data.getXingnum()));
        // String concatenation turns a null color or size into the text "null" after the label
        // instead of failing.
        tv_yanse.setText("颜色："+data.getYanse());
        tv_chima.setText("尺码："+data.getChima());
        String url = ls.get(position).getImgurl();
        // Without dontAnimate, Glide's default animation runs when the image arrives.
        // CircleTransform is applied to the avatar, with round placeholder and error images, and
        // ALL caches both the source and the transformed result on disk.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img_r).error(R.drawable.loading_fail_img_r).transform(new CircleTransform(context)).into(iv_img);

        return convertView;
    }
}
