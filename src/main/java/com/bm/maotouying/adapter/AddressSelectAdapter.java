/*
 * Renders addresses for picking one, with each row's check icon driven by the bean's isSelect
 * flag. Tapping the icon reports that row to the callback with true. The adapter never changes
 * isSelect, so updating the flags and refreshing falls to the callback. Tapping edit passes the
 * address id, and row views are reused through convertView and MyViewHolder.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.AddressBean;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyViewHolder;

import java.util.List;

/**
 * 选择收货地址适配器
 */
public class AddressSelectAdapter extends BaseAdapter {
	private Context context;
	private List<AddressBean> ls;
	private AddressCallback callback;

	public AddressSelectAdapter(Context context, List<AddressBean> ls, AddressCallback callback) {
		this.context = context;
		this.ls = ls;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return ls == null ? 0 : ls.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data; rows are read from the list passed to the
		// constructor.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AddressBean bean = ls.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_address_select, null);
		}
		ImageView ivSelect = MyViewHolder.get(convertView, R.id.iv_select);
		TextView tvEdit = MyViewHolder.get(convertView, R.id.tv_edit);
		TextView tvName = MyViewHolder.get(convertView, R.id.tv_name);
		TextView tvPhone = MyViewHolder.get(convertView, R.id.tv_phone);
		TextView tvAddress = MyViewHolder.get(convertView, R.id.tv_address);

		// The icon only mirrors isSelect, and the adapter never changes that flag itself.
		if (bean.isSelect()) {
			ivSelect.setImageResource(R.drawable.xuanzekuangxuanzhong);
		} else {
			ivSelect.setImageResource(R.drawable.xuanzekuangweixuanzhong);
		}
		// Same address format as the address list: the district is skipped when empty.
		if (Tools.isNull(bean.getDisName())) {
			tvAddress.setText(bean.getProvinceName() + bean.getCityName() + bean.getAddress());
		} else {
			tvAddress.setText(bean.getProvinceName() + bean.getCityName() + bean.getDisName() + bean.getAddress());
		}
		tvName.setText(bean.getName());
		tvPhone.setText(bean.getPhone());

		ivSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Always passes true, so tapping a checked row reports it again rather than
				// unchecking it.
				callback.select(position, true);
			}
		});
		tvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.edit(bean.getId());
			}
		});

		return convertView;
	}

	public interface AddressCallback {
		void select(int position, boolean isSelect);

		void edit(String id);
	}
}
