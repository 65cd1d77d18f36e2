/*
 * Lists the goods of one order, binding each CartBean's image, name, condition, price and quantity
 * into a newly inflated row. convertView is not reused, so every call inflates a fresh row and
 * looks up its views again through MyViewHolder.get. Images load through Glide with a loading
 * placeholder and a failure image.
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
import com.bm.maotouying.bean.CartBean;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class OrderGoodsAdapter extends BaseAdapter {

	private Context context;
	private List<CartBean> cartList;

	public OrderGoodsAdapter(Context context, List<CartBean> cartList) {
		this.context = context;
		this.cartList = cartList;
	}

	@Override
	public int getCount() {
		// A null list is treated as zero rows.
		return cartList == null ? 0 : cartList.size();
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
		CartBean bean = cartList.get(position);
		// A new view is inflated on every call, so no text from an earlier item can remain on it.
		View view = LayoutInflater.from(context).inflate(R.layout.item_order_goods, null);
		ImageView ivGoodsImage = MyViewHolder.get(view, R.id.iv_goods_image);
		TextView tvGoodsName = MyViewHolder.get(view, R.id.tv_goods_name);
		TextView tvChengse = MyViewHolder.get(view, R.id.tv_chengse);
		TextView tvPrice = MyViewHolder.get(view, R.id.tv_price);
		TextView tvNum = MyViewHolder.get(view, R.id.tv_num);

		Glide.with(context)
				.load(bean.getImageUrl())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.loading_on_img)
				.error(R.drawable.loading_fail_img)
				.into(ivGoodsImage);
		tvGoodsName.setText(bean.getName());
		// A price with one decimal ending in "0" gets one more "0", so "8.0" is shown as "8.00".
		String price = bean.getPrice();
		if (price.endsWith(".0")) {
			price += "0";
		}
		tvPrice.setText(price);
		tvNum.setText(bean.getNum());
		// A condition that Tools.isNull accepts is shown as the fallback text "未知"; otherwise the
		// value is shown as given.
		if (Tools.isNull(bean.getChengse())) {
			tvChengse.setText("未知");
		} else {
			tvChengse.setText(bean.getChengse());
		}
		return view;
	}
}
