/*
 * Renders the goods of one buyer order. Each row shows image, name, condition, price, quantity and
 * appraisal result, plus buttons whose visibility and action depend on the order's status text.
 * The return, left and right buttons report the row position through OrderCallBack, but each
 * forwards a tap only in the statuses checked here. Every call inflates a fresh row view instead
 * of reusing convertView, so listeners and visibility settings never carry over between rows.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.Gravity;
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

public class BuyerOrderDetailAdapter extends BaseAdapter {
	private List<CartBean> cartList;
	private Context context;
	private OrderCallBack callBack;

	public BuyerOrderDetailAdapter(Context context, List<CartBean> cartList, OrderCallBack callBack) {
		this.context = context;
		this.cartList = cartList;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CartBean bean = cartList.get(position);

		// Because a new view is inflated each time, the visibility changes below start from the
		// layout defaults.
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
		final TextView tv_retun_goods = MyViewHolder.get(view, R.id.tv_retun_goods);

		// Glide loads the image asynchronously with full disk caching, showing a placeholder while
		// loading and a fallback image if the load fails.
		Glide.with(context).load(bean.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(ivGoodsImage);

		tvGoodsName.setText(bean.getName());
		tvChengse.setText(bean.getChengse());
		// Captured as final for the return click handler; values other than "0", "1" and "2" keep
		// the layout's text.
		final String retunStatus = bean.getRetunStatus();
		if ("0".equals(retunStatus)) {
			tv_retun_goods.setText("退货");
		} else if ("1".equals(retunStatus)) {
			tv_retun_goods.setText("退货中");
		} else if ("2".equals(retunStatus)) {
			tv_retun_goods.setText("已退");
		}
		tvNum.setText(bean.getNum());
		String price = bean.getPrice();
		// Pads a single trailing zero, e.g. "12.0" becomes "12.00"; other forms such as "12.5" are
		// shown as sent.
		if (price.endsWith(".0")) {
			price = price + "0";
		}
		tvPrice.setText(price);
		// Status "1" shows a successful appraisal; any other value, null included, shows failure.
		if ("1".equals(bean.getStatus())) {
			tvGoodsStatus.setText("鉴定成功");
		} else {
			tvGoodsStatus.setText("鉴定失败");
		}

		// Order statuses are compared as literal text; a status that matches none of these
		// branches leaves every view as inflated.
		if ("待支付".equals(bean.getOrderStatus())) {// 待支付
			rl_tv.setVisibility(View.GONE);
			v_bottom.setVisibility(View.GONE);
			tvGoodsStatus.setVisibility(View.INVISIBLE);
		} else if ("已取消".equals(bean.getOrderStatus())) {
			// 已取消
			rl_tv.setVisibility(View.GONE);
			v_bottom.setVisibility(View.GONE);
			tvGoodsStatus.setVisibility(View.INVISIBLE);
		} else if ("待发货".equals(bean.getOrderStatus())) {
			// 待发货
			rl_tv.setVisibility(View.GONE);
			tvLeft.setVisibility(View.GONE);
			tvRight.setVisibility(View.GONE);
			v_bottom.setVisibility(View.GONE);
			tvGoodsStatus.setVisibility(View.INVISIBLE);
		} else if ("待鉴定".equals(bean.getOrderStatus())) {
			// 待鉴定
			rl_tv.setVisibility(View.GONE);
			tvLeft.setVisibility(View.GONE);
			tvRight.setVisibility(View.GONE);
			rl_tv.setGravity(Gravity.RIGHT);
			v_bottom.setVisibility(View.GONE);
			tvGoodsStatus.setVisibility(View.INVISIBLE);
		} else if ("待收货".equals(bean.getOrderStatus())) {
			// 待收货
			rl_tv.setVisibility(View.VISIBLE);
			// Awaiting receipt shows the action row with only the right button, labelled for the
			// appraisal result.
			v_bottom.setVisibility(View.VISIBLE);
			tvLeft.setVisibility(View.GONE);
			tvRight.setText("鉴定结果");
			tvGoodsStatus.setVisibility(View.VISIBLE);
		} else if ("已完成".equals(bean.getOrderStatus())) {
			// 已完成
			rl_tv.setVisibility(View.VISIBLE);
			// Completed hides the return button and shows both action buttons.
			tv_retun_goods.setVisibility(View.GONE);
			v_bottom.setVisibility(View.VISIBLE);
			tvLeft.setVisibility(View.VISIBLE);
			tvRight.setText("鉴定结果");
			tvGoodsStatus.setVisibility(View.VISIBLE);
		}

		// The right button acts only in these two statuses, which are the ones where it is shown.
		if ("待收货".equals(bean.getOrderStatus()) || "已完成".equals(bean.getOrderStatus())) {
			tvRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callBack.rightClick(position);// 右
				}
			});
		} else {
			tvRight.setClickable(false);
		}

		tvLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The left button is visible only for completed orders, and the tap checks that
				// status again.
				if ("已完成".equals(bean.getOrderStatus())) {
					callBack.leftClick(position);// 左
				}
			}
		});

		tv_retun_goods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A return is forwarded only while retunStatus is "0"; rows already returning or
				// returned ignore taps.
				if ("0".equals(retunStatus)) {
					callBack.retunGoods(position);
				}
			}
		});

		// Overrides the condition text set earlier: "服务" hides it, an empty value shows "未知", and
		// anything else is shown as is.
		if ("服务".equals(bean.getChengse())) {
			tvChengse.setVisibility(View.INVISIBLE);
		} else if (Tools.isNull(bean.getChengse())) {
			tvChengse.setVisibility(View.VISIBLE);
			tvChengse.setText("未知");
		} else {
			tvChengse.setVisibility(View.VISIBLE);
			tvChengse.setText(bean.getChengse());
		}

		return view;
	}

	public interface OrderCallBack {
		void leftClick(int position);
		void rightClick(int position);
		void retunGoods(int position);
	}
}
