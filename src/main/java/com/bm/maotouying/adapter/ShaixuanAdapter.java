/*
 * Renders filter groups into item_leibie rows, each with the group's title and a MyGridView of its
 * options. Each grid is backed by a ShaixuanLcAdapter that receives the group index, which decides
 * which saved selection it highlights. A tap in a grid reports both the group index (wposition)
 * and the option index (lposition) to ShaixuanCallBack.setShaixuan.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.ShaixuanBean;
import com.bm.maotouying.view.MyGridView;
import com.bm.maotouying.view.MyViewHolder;

import java.util.List;

public class ShaixuanAdapter extends BaseAdapter{
	private Context context;
	private List<ShaixuanBean> ls;
	private ShaixuanCallBack scallBack;
	
	public ShaixuanAdapter(Context context, List<ShaixuanBean> ls, ShaixuanCallBack scallBack) {
		super();
		this.context = context;
		this.ls = ls;
		this.scallBack = scallBack;
	}

	@Override
	public int getCount() {
		return ls.size();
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
	public View getView(final int wposition, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_leibie, null);
		}
		TextView tv_title = MyViewHolder.get(convertView, R.id.tv_title);
		MyGridView gv_leibie = MyViewHolder.get(convertView, R.id.gv_leibie);
		// Rebuilt on every bind so that a recycled row shows the options of its current group. The
		// row index is passed on as the nested adapter's p.
		ShaixuanLcAdapter adapter = new ShaixuanLcAdapter(context, ls.get(wposition).getContentLs(),wposition);
		gv_leibie.setAdapter(adapter);
		gv_leibie.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int lposition,
					long id) {
				// For example, tapping the third option of the second group calls setShaixuan(1,
				// 2).
				scallBack.setShaixuan(wposition, lposition);
			}
		});
		ShaixuanBean data = ls.get(wposition);
		tv_title.setText(data.getTitle());
		return convertView;
	}
	public interface ShaixuanCallBack{
		void setShaixuan(int wposition,int lposition);
	}
}
