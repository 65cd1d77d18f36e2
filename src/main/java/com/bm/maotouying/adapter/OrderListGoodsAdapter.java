/*
 * Binds the goods lines nested inside one order row, giving each CartBean a newly inflated view
 * with its image, name, condition, price and quantity. Goods whose condition is "服务" have the
 * condition label hidden while its space is kept. Because each view is new, every visibility set
 * here starts from the layout default.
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

public class OrderListGoodsAdapter extends BaseAdapter {

	private Context context;
	private List<CartBean> cartList;

	public OrderListGoodsAdapter(Context context, List<CartBean> cartList) {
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
		// convertView is ignored and a new view is inflated on every call, so no state carries
		// over from an earlier item.
		View view = LayoutInflater.from(context).inflate(R.layout.item_order_list_goods, null);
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
		// There are three cases. A missing condition shows "未知". The value "服务" makes the label
		// INVISIBLE, so the row layout keeps its width. Any other value is shown as it is.
		if (Tools.isNull(bean.getChengse())) {
			tvChengse.setText("未知");
			tvChengse.setVisibility(View.VISIBLE);
		} else if ("服务".equals(bean.getChengse())) {
			tvChengse.setVisibility(View.INVISIBLE);
		} else {
			tvChengse.setVisibility(View.VISIBLE);
			tvChengse.setText(bean.getChengse());
		}
		// A price ending in ".0" gets one more "0", so "8.0" is shown as "8.00".
		String price = bean.getPrice();
		if (price.endsWith(".0")) {
			price += "0";
		}
		tvPrice.setText(price);
		tvNum.setText(bean.getNum());
		return view;
	}
}
