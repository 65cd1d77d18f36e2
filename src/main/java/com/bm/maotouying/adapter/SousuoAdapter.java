/*
 * Lists search-history entries by name, each with a delete icon. A tap on the icon passes the
 * entry's id and row position to a ClearCallBack, and the adapter does not remove the entry
 * itself, so the caller has to change the list and refresh.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.SousuoBean;
import com.bm.maotouying.view.MyViewHolder;

import java.util.List;

/**
 * 搜索适配器
 * 
 */
public class SousuoAdapter extends BaseAdapter {
	private Context context;
	private List<SousuoBean> ls;
	private ClearCallBack clearCallBack;

	public SousuoAdapter(Context context, List<SousuoBean> ls,
			ClearCallBack clearCallBack) {
		this.context = context;
		this.ls = ls;
		this.clearCallBack=clearCallBack;
	}

	@Override
	public int getCount() {
		
		// The list given to the constructor must not be null.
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
		// Recycled rows are reused, and the delete listener is replaced on each bind, so a reused
		// row reports its current entry.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_sousuo_lishi, null);
		}
		TextView tv_name=MyViewHolder.get(convertView, R.id.tv_name);
		ImageView iv_delete=MyViewHolder.get(convertView, R.id.iv_delete);
		final SousuoBean data = ls.get(position);
		tv_name.setText(data.getName());
		
		iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				clearCallBack.Clear(data.getId(), position);
			}
		});

		return convertView;
	}
	public interface ClearCallBack {
		void Clear(String id,int pos);
	}
}
