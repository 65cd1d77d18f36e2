/*
 * Lists the goods of one seller-side order detail, inflating a new row for each item and filling
 * in its image, name, quantity, price, condition and check result. The orderStatus given at
 * construction sets the footer of every row. For "待收货" and "已完成" the footer shows, the right
 * button reads "鉴定结果", the result text is visible, and a tap reports the row position to
 * SalerOrderCallBack. The four other named statuses hide the footer and leave the result text's
 * space empty.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.CartBean;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class SalerOrderDetailAdapter extends BaseAdapter {

	private Context context;
	private List<CartBean> cartList;
	/**
	 * Order status fixed at construction. It is compared by exact text against the status names in
	 * getView.
	 */
	private String orderStatus = "";
	private SalerOrderCallBack callBack;

	public SalerOrderDetailAdapter(Context context, List<CartBean> cartList, String orderStatus, SalerOrderCallBack callBack) {
		this.context = context;
		this.cartList = cartList;
		this.orderStatus = orderStatus;
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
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
		// A new view is built per call and convertView is not reused, so every visibility below
		// starts from the layout default.
		View view = LayoutInflater.from(context).inflate(R.layout.item_order_detail, null);
		ImageView ivGoodsImage = MyViewHolder.get(view, R.id.iv_goods_image);
		TextView tvGoodsName = MyViewHolder.get(view, R.id.tv_goods_name);
		TextView tvGoodsStatus = MyViewHolder.get(view, R.id.tv_goods_status);
		TextView tvChengse = MyViewHolder.get(view, R.id.tv_chengse);
		TextView tvPrice = MyViewHolder.get(view, R.id.tv_price);
		TextView tvNum = MyViewHolder.get(view, R.id.tv_num);
		TextView tvRight = MyViewHolder.get(view, R.id.tv_right);
		TextView tvLeft = MyViewHolder.get(view, R.id.tv_left);
		RelativeLayout rl_tv = MyViewHolder.get(view, R.id.rl_tv);
		View v_bottom = MyViewHolder.get(view, R.id.v_bottom);

		Glide.with(context)
				.load(bean.getImageUrl())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.loading_on_img)
				.error(R.drawable.loading_fail_img)
				.into(ivGoodsImage);
		tvGoodsName.setText(bean.getName());
		tvNum.setText(bean.getNum());
		// A price ending in ".0" gets one more zero, so "15.0" shows as "15.00". Other prices,
		// such as "15.5", are shown as they are.
		String price = bean.getPrice();
		if (price.endsWith(".0")) {
			price += "0";
		}
		tvPrice.setText(price);
		// Only a status of exactly "1" shows "鉴定成功"; any other value, null included, shows "鉴定失败".
		if ("1".equals(bean.getStatus())) {
			tvGoodsStatus.setText("鉴定成功");
		} else {
			tvGoodsStatus.setText("鉴定失败");
		}

		if (Tools.isNull(bean.getChengse())) {
			tvChengse.setText("未知");
		} else {
			tvChengse.setText(bean.getChengse());
		}

		// A status that matches none of these names leaves the footer and labels as the layout
		// inflates them.
		if ("待支付".equals(orderStatus)) {
			rl_tv.setVisibility(View.GONE);
			v_bottom.setVisibility(View.GONE);
			tvGoodsStatus.setVisibility(View.INVISIBLE);
		} else if ("已取消".equals(orderStatus)) {
			rl_tv.setVisibility(View.GONE);
			v_bottom.setVisibility(View.GONE);
			tvGoodsStatus.setVisibility(View.INVISIBLE);
		} else if ("待发货".equals(orderStatus)) {
			rl_tv.setVisibility(View.GONE);
			v_bottom.setVisibility(View.GONE);
			tvGoodsStatus.setVisibility(View.INVISIBLE);
		} else if ("待鉴定".equals(orderStatus)) {
			rl_tv.setVisibility(View.GONE);
			v_bottom.setVisibility(View.GONE);
			tvGoodsStatus.setVisibility(View.INVISIBLE);
		} else if ("待收货".equals(orderStatus)) {
			rl_tv.setVisibility(View.VISIBLE);
			v_bottom.setVisibility(View.VISIBLE);
			tvLeft.setVisibility(View.GONE);
			tvRight.setText("鉴定结果");
			tvGoodsStatus.setVisibility(View.VISIBLE);
		} else if ("已完成".equals(orderStatus)) {
			rl_tv.setVisibility(View.VISIBLE);
			v_bottom.setVisibility(View.VISIBLE);
			tvLeft.setVisibility(View.GONE);
			tvRight.setText("鉴定结果");
			tvGoodsStatus.setVisibility(View.VISIBLE);
		}
		
		// The listener is attached only for the two statuses whose footer is shown; the position
		// passed on is the item's index in cartList.
		if("待收货".equals(orderStatus) || "已完成".equals(orderStatus)){
			tvRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callBack.click(position);
				}
			});
		}else{
			tvRight.setClickable(false);
		}

		return view;
	}

	/**
	 * Implemented by the host to handle a tap on an item's result button; it receives that item's
	 * index in cartList.
	 */
	public interface SalerOrderCallBack {
		public void click(int position);
	}
}
