/*
 * Renders the options of one filter group as text cells in item_pinpai. The group index p picks
 * both the text form and the saved selection to compare. With p 0 the text gets a "￥" prefix and
 * is compared with Constants.Char.jiageposition. With p 1 it is compared with renposition, and
 * with p 2 with chengseposition. The matching cell gets a text_orange background and the others
 * text_white. For example, with p 1 and renposition 2, only the third cell is orange.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.StringBean;
import com.bm.maotouying.util.Constants;
import com.bm.maotouying.view.MyViewHolder;

import java.util.List;

public class ShaixuanLcAdapter extends BaseAdapter{
	private Context context;
	private List<StringBean> ls;
	/**
	 * The group index given by ShaixuanAdapter, fixed for this adapter's lifetime.
	 */
	private int p;
	
	public ShaixuanLcAdapter(Context context, List<StringBean> ls, int p) {
		super();
		this.p = p;
		this.context = context;
		this.ls = ls;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_pinpai, null);
		}
		TextView tv_content = MyViewHolder.get(convertView, R.id.tv_content);
		if(p==0){
			tv_content.setText("￥"+ls.get(position).getContent2());
		}else{
			tv_content.setText(ls.get(position).getContent2());
		}
		// Any p other than 0, 1 or 2 never matches, so such groups show no highlight. Both
		// branches set a color because cells are recycled.
		if((Constants.Char.jiageposition == position && p == 0) || (Constants.Char.renposition == position && p == 1) || (Constants.Char.chengseposition == position && p == 2)){
			tv_content.setBackgroundColor(context.getResources().getColor(R.color.text_orange));
		}else{
			tv_content.setBackgroundColor(context.getResources().getColor(R.color.text_white));
		}
		return convertView;
	}

}
