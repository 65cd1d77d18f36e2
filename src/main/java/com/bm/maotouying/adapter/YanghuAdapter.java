/*
 * Binds maintenance-package items to rows of four text fields: name, description, the bean's num
 * value in tv_ymoney, and the money string in tv_xmoney, padded to two decimals when it ends in
 * ".0".
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.YanghuBean;
import com.bm.maotouying.view.MyViewHolder;

import java.util.List;

/**
 * 养护套餐适配器
 * 
 */
public class YanghuAdapter extends BaseAdapter {
	private Context context;
	private List<YanghuBean> ls;

	public YanghuAdapter(Context context, List<YanghuBean> ls) {
		this.context = context;
		this.ls = ls;
	}

	@Override
	public int getCount() {
		// The list must not be null.
		return ls.size();
	}

	@Override
	public Object getItem(int item) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and all four texts are overwritten below, so nothing
		// from the previous item remains.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_yanghu,
					null);
		}
		TextView tv_jingxiu_s = MyViewHolder.get(convertView, R.id.tv_jingxiu_s);
		TextView tv_jingxiu_x = MyViewHolder.get(convertView, R.id.tv_jingxiu_x);
		TextView tv_ymoney = MyViewHolder.get(convertView, R.id.tv_ymoney);
		TextView tv_xmoney = MyViewHolder.get(convertView, R.id.tv_xmoney);
		
		final YanghuBean data=ls.get(position);
		tv_jingxiu_s.setText(data.getName());
		tv_jingxiu_x.setText(data.getMiaoshu());
		tv_ymoney.setText(data.getNum());
		// A value with one decimal ending in "0", such as "99.0", gets one more "0" and shows as "99.00". The money
		// string must not be null.
		String xmony=data.getMoney();
		if (xmony.endsWith(".0")) {
			xmony=xmony+"0";
		}
		tv_xmoney.setText(xmony);
		return convertView;
	}
}
