/*
 * Renders the user's shipping addresses and forwards row actions to an AddressCallback: set as
 * default by position, edit by id, and delete by position and id. A row's status decides whether
 * its default box is checked. The set-default tap is forwarded only for rows whose status is "0".
 * Row views are reused through convertView with MyViewHolder lookups.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.AddressBean;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyViewHolder;

import java.util.List;

/**
 * 我的收货地址适配器
 */
public class AddressAdapter extends BaseAdapter {
	private Context context;
	private List<AddressBean> ls;
	private AddressCallback callback;

	public AddressAdapter(Context context, List<AddressBean> ls, AddressCallback callback) {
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
		// Returns null and id 0 for every row, so rows must be read from the list passed to the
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
			convertView = View.inflate(context, R.layout.item_address, null);
		}
		TextView tvName = MyViewHolder.get(convertView, R.id.tv_name);
		TextView tvPhone = MyViewHolder.get(convertView, R.id.tv_phone);
		TextView tvAddress = MyViewHolder.get(convertView, R.id.tv_address);
		TextView tvSetMoren = MyViewHolder.get(convertView, R.id.tv_set_moren);
		TextView tvDelete = MyViewHolder.get(convertView, R.id.tv_delete);
		TextView tvEdit = MyViewHolder.get(convertView, R.id.tv_edit);

		tvName.setText(bean.getName());
		tvPhone.setText(bean.getPhone());
		// The district is left out when empty, giving province + city + street.
		if (Tools.isNull(bean.getDisName())) {
			tvAddress.setText(bean.getProvinceName() + bean.getCityName() + bean.getAddress());
		} else {
			tvAddress.setText(bean.getProvinceName() + bean.getCityName() + bean.getDisName() + bean.getAddress());
		}

		// Status "0" shows the unchecked box; any other value shows the checked one.
		if ("0".equals(bean.getStatus())) {
			tvSetMoren.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xuanzekuangweixuanzhong, 0, 0, 0);
		} else {
			tvSetMoren.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xuanzekuangxuanzhong, 0, 0, 0);
		}

		// Listeners are rebound on every getView call, so a reused view reports its current row
		// and bean.
		tvSetMoren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping an address whose status is not "0" does nothing.
				if ("0".equals(bean.getStatus())) {
					callback.setMoren(position);
				}
			}
		});
		tvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.edit(bean.getId());
			}
		});
		tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.delete(position, bean.getId());
			}
		});

		return convertView;
	}

	public interface AddressCallback {
		void setMoren(int position);

		void edit(String id);

		void delete(int position, String id);
	}
}
