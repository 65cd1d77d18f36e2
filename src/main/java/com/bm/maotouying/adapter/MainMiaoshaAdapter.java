/*
 * Shows flash-sale goods, each with a time, a name, a price and an image. The price is prefixed
 * with the yuan sign, but unlike the other goods lists it is not padded to two decimals. The image
 * is loaded through Glide with a full disk cache and placeholder and error drawables.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.XianShiQiangGouBean;
import com.bm.maotouying.view.MyViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class MainMiaoshaAdapter extends BaseAdapter{
	private Context context;
	private List<XianShiQiangGouBean> ls;

	public MainMiaoshaAdapter(Context context, List<XianShiQiangGouBean> ls) {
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
			convertView = View.inflate(context, R.layout.item_miaosha, null);
		}
		ImageView iv_img = (ImageView) MyViewHolder.get(convertView, R.id.iv_img);
		TextView tv_time = (TextView) MyViewHolder.get(convertView, R.id.tv_time);
		TextView tv_name = (TextView) MyViewHolder.get(convertView, R.id.tv_name);
		TextView tv_jiage = (TextView) MyViewHolder.get(convertView, R.id.tv_jiage);

		XianShiQiangGouBean data = ls.get(position);
		tv_time.setText(data.getTime());
		tv_name.setText(data.getName());

		// The money value is appended to the yuan sign as is; for example, "12.0" shows as
		// "￥12.0".
		tv_jiage.setText("￥" + data.getMoney());
		Glide.with(context).load(data.getImgurl()).diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(iv_img);

		return convertView;
	}
}
