/*
 * Binds claimable coupons to rows showing the discount amount, the minimum-spend text, the expiry
 * date, the remaining count and a claim status. Status "1" shows "已领取" and makes the status view
 * not clickable. Any other status shows "立即领取" and sends taps, with the row position, to a
 * YhqHuodongCallBack, which is expected to do the actual claim.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.YouhuiquanBean;

import java.util.List;

/**
 * 领取优惠券ListView的适配器
 * 
 */
public class YouhuiHuodongAdapter extends BaseAdapter {
	
	private Context context;
	private List<YouhuiquanBean> list;
	private YhqHuodongCallBack callBack;
	
	public YouhuiHuodongAdapter(Context context, List<YouhuiquanBean> list,
			YhqHuodongCallBack callBack) {
		super();
		this.context = context;
		this.list = list;
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return list==null ? 0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		YouhuiquanBean bean=list.get(position);
		YouHuiQuanViewHolder vh;
		// New rows cache their text views in the tag, and recycled rows reuse them.
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.item_youhui_huodong, null);
			vh=new YouHuiQuanViewHolder();
			vh.tvUseMoney=(TextView) convertView.findViewById(R.id.tv_use_money);
			vh.tvFullMoney=(TextView) convertView.findViewById(R.id.tv_full_money);
			vh.tvLeftNum=(TextView) convertView.findViewById(R.id.tv_left_num);
			vh.tvTimeLimit=(TextView) convertView.findViewById(R.id.tv_time_limit);
			vh.tvStatus=(TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(vh);
		}else {
			vh=(YouHuiQuanViewHolder) convertView.getTag();
		}
		vh.tvUseMoney.setText(bean.getUseMoney());
		// Keeps the text before the first "减" and appends "元可用". For example, "满100减20" becomes
		// "满100元可用". If there is no "减", indexOf returns -1 and substring throws.
		vh.tvFullMoney.setText(bean.getFullMoney().substring(0,bean.getFullMoney().indexOf("减"))+"元可用");
		vh.tvTimeLimit.setText("有效期至"+bean.getTimeLimit());
		vh.tvLeftNum.setText("剩余 "+bean.getLeftNum()+"张");
		if ("1".equals(bean.getStatus())) {
			vh.tvStatus.setText("已领取");
		}else {
			vh.tvStatus.setText("立即领取");
		}
		//判断用户是否领取
		if ("1".equals(bean.getStatus())) {
			// A recycled view may still hold a listener from an earlier row. With clickable set to
			// false, taps do not reach it.
			vh.tvStatus.setClickable(false);
		}else {
			vh.tvStatus.setClickable(true);
			vh.tvStatus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					callBack.getYhq(position);
				}
			});
		}
		
		return convertView;
	}
	
	class YouHuiQuanViewHolder{
		private TextView tvUseMoney;
		private TextView tvFullMoney; 
		private TextView tvLeftNum;
		private TextView tvTimeLimit;
		private TextView tvStatus;
	}
	
	public interface YhqHuodongCallBack{
		public void getYhq(int position);
	}

}
