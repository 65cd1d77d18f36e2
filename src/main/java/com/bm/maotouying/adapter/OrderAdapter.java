/*
 * Shows a list of orders, each row holding the order number, status, total price, a nested list of
 * the order's goods and a goods count summed from those goods. Rows are reused through an
 * OrderViewHolder in the view tag, and the nested list gets a new OrderListGoodsAdapter on each
 * bind. A tap on any goods line is passed to the OrderCallBack with the order's position, leaving
 * the caller to decide what to open.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.CartBean;
import com.bm.maotouying.bean.OrderBean;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyListView;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private Context context;
	private List<OrderBean> orderList;
	private OrderCallBack callBack;

	public OrderAdapter(Context context, List<OrderBean> orderList, OrderCallBack callBack) {
		this.context = context;
		this.orderList = orderList;
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before any orders are set.
		return orderList == null ? 0 : orderList.size();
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
		OrderViewHolder vh;
		OrderBean bean = orderList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order, null);
			vh = new OrderViewHolder();
			vh.tvOrderNo = (TextView) convertView.findViewById(R.id.tv_order_no);
			vh.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			vh.lvOrderGoods = (MyListView) convertView.findViewById(R.id.lv_order_goods);
			vh.tvTotalNum = (TextView) convertView.findViewById(R.id.tv_total_num);
			vh.tvTotalPrice = (TextView) convertView.findViewById(R.id.tv_total_price);
			vh.view_bottom = convertView.findViewById(R.id.view_bottom);
			convertView.setTag(vh);
		} else {
			vh = (OrderViewHolder) convertView.getTag();
		}
		vh.tvOrderNo.setText(bean.getOrderNo());
		vh.tvStatus.setText(bean.getStatus());
		vh.tvTotalNum.setText(bean.getTotalAmount());

		// A price ending in ".0" gets one more "0", so "12.0" is shown as "12.00 元"; a two-decimal
		// total, as the order details hand back, is shown as it is.
		String totalPrice = bean.getTotalPrice();
		if (totalPrice.endsWith(".0")) {
			totalPrice += "0";
		}
		vh.tvTotalPrice.setText(totalPrice + " 元");

		// goodsList feeds both the nested adapter and the count loop below, so it must be non-null
		// here.
		final List<CartBean> goodsList = bean.getGoodsList();
		OrderListGoodsAdapter adapter = new OrderListGoodsAdapter(context, goodsList);
		vh.lvOrderGoods.setAdapter(adapter);
		// Any goods line in the nested list reports the outer order position; the inner index
		// lvposition is ignored.
		vh.lvOrderGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int lvposition, long id) {
				callBack.forwardToDetail(position);
			}
		});

		// Sums the per-item quantities, and an item whose num Tools.isNull accepts adds nothing;
		// for example, nums "2", "" and "3" give 5. This sum replaces the text set from
		// getTotalAmount above.
		int total_num = 0;
		for (int i = 0; i < goodsList.size(); i++) {
			String num = goodsList.get(i).getNum();
			if (Tools.isNull(num)) {
				total_num += 0;
			} else {
				total_num += Integer.parseInt(num);
			}
		}
		vh.tvTotalNum.setText(total_num + "");

		// The divider under a row is hidden only for the last order. Both branches are needed
		// because rows are recycled.
		if (position == getCount() - 1) {
			vh.view_bottom.setVisibility(View.GONE);
		} else {
			vh.view_bottom.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class OrderViewHolder {
		View view_bottom;
		TextView tvOrderNo, tvStatus, tvTotalNum, tvTotalPrice;
		MyListView lvOrderGoods;
	}

	/**
	 * Implemented by the host to react to a tap inside an order; it receives the order's index in
	 * orderList.
	 */
	public interface OrderCallBack {
		public void forwardToDetail(int position);
	}
}
