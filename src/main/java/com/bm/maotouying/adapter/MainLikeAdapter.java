/*
 * Shows recommended goods, each with an image, a description, a condition text, a current price
 * and an old price drawn struck through. Both prices are built from the bean values with a yuan
 * sign and padded to two decimals when they end in ".0". The image loads through Glide with
 * placeholder and error drawables and a full disk cache.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.MainLikeBean;
import com.bm.maotouying.view.MyViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class MainLikeAdapter extends BaseAdapter {
	private Context context;
	private List<MainLikeBean> ls;

	public MainLikeAdapter(Context context, List<MainLikeBean> ls) {
		this.context = context;
		this.ls = ls;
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
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_like, null);
        }
        ImageView iv_img = MyViewHolder.get(convertView, R.id.iv_img);
        TextView tv_miaoshu = MyViewHolder.get(convertView, R.id.tv_miaoshu);
        TextView tv_jiage = MyViewHolder.get(convertView, R.id.tv_jiage);
        TextView tv_old_jiage = MyViewHolder.get(convertView, R.id.tv_old_jiage);
        TextView tv_jichengxin1 = MyViewHolder.get(convertView, R.id.tv_jichengxin1);
        tv_old_jiage.getPaint().setAntiAlias(true);
		// ORing in STRIKE_THRU_TEXT_FLAG keeps the paint's other flags, and setting it again on a
		// reused view changes nothing.
		tv_old_jiage.getPaint().setFlags(tv_old_jiage.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        MainLikeBean data = ls.get(position);
        tv_miaoshu.setText(data.getMiaoshu());
        
        // The price is prefixed with the yuan sign. A string ending in ".0" gets one more "0", so
        // "￥12.0" shows as "￥12.00".
        String jaige=("￥"+data.getJiage());
        if (jaige.endsWith(".0")){
        	jaige+="0";
        }
        
        tv_jiage.setText(jaige);
        
        // The old price follows the same padding rule and is drawn with the strike-through set
        // above.
        String oldJiage=("￥"+data.getOldJiage());
        if (oldJiage.endsWith(".0")){
        	oldJiage+="0";
        }
        tv_old_jiage.setText(oldJiage);
        tv_jichengxin1.setText(data.getChengse());
		Glide.with(context).load(data.getImgurl()).diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(iv_img);
        return convertView;
	}
}
