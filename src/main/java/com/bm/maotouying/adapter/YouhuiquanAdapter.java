/*
 * Binds YouhuiquanBean coupons to rows of the item_youhuiquan layout, reusing inflated rows
 * through a view holder kept in each row's tag. Each bind fills three texts, picks one of two
 * drawable sets from the bean's status and, in select mode, shows a choice area whose clicks go to
 * the YhqCallBack with the row position. The adapter only reads each bean's selected flag, so the
 * callback owner must change the beans and refresh the list before the check marks move.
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
import com.bm.maotouying.bean.YouhuiquanBean;

import java.util.List;

public class YouhuiquanAdapter extends BaseAdapter {

	private Context context;
	private List<YouhuiquanBean> list;
	private boolean isSelect=false;
	private YhqCallBack callBack;
	public YouhuiquanAdapter(Context context, List<YouhuiquanBean> list,boolean isSelect,YhqCallBack callBack) {
		this.context=context;
		this.list=list;
		this.isSelect=isSelect;
		this.callBack=callBack;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; getView reads the list without this check.
		return list==null?0:list.size();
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
		final YouhuiquanBean bean = list.get(position);
		YouHuiQuanViewHolder holder=null;
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.item_youhuiquan, null);
			holder=new YouHuiQuanViewHolder();
			holder.vLeft=convertView.findViewById(R.id.v_left);
			holder.rlChoose=(RelativeLayout) convertView.findViewById(R.id.rl_choose);
			holder.rl_center=(RelativeLayout)convertView.findViewById(R.id.rl_center);
			holder.rl_right=(RelativeLayout)convertView.findViewById(R.id.rl_right);
			holder.ivChooseOff=(ImageView) convertView.findViewById(R.id.iv_choose_off);
			holder.iv_left=(ImageView)convertView.findViewById(R.id.iv_left);
			holder.ivChooseOn=(ImageView) convertView.findViewById(R.id.iv_choose_on);
			holder.tvUseMoney=(TextView) convertView.findViewById(R.id.tv_use_money);
			holder.tvFullMoney=(TextView) convertView.findViewById(R.id.tv_full_money);
			holder.tvTimeLimit=(TextView) convertView.findViewById(R.id.tv_time_limit);
			// Storing the holder as the tag lets a recycled row skip the findViewById lookups on
			// later binds.
			convertView.setTag(holder);
		}else {
			holder=(YouHuiQuanViewHolder) convertView.getTag();
		}
		holder.tvUseMoney.setText(bean.getUseMoney());
		// Keeps the text before the first 减 and appends 元可用, so 满100减20 shows 满100元可用; a value
		// without 减 makes indexOf return -1 and substring throw StringIndexOutOfBoundsException.
		holder.tvFullMoney.setText(bean.getFullMoney().substring(0, bean.getFullMoney().indexOf("减"))+"元可用");
		holder.tvTimeLimit.setText("有效期至"+bean.getTimeLimit());
		// Comparing from the literal side sends a null status to the alternate drawables instead
		// of throwing.
		if ("0".equals(bean.getStatus())) {
			holder.iv_left.setImageResource(R.drawable.youhuiquan_left);
			holder.rl_center.setBackgroundResource(R.drawable.youhuiquan_center);
			holder.rl_right.setBackgroundResource(R.drawable.youhuiquan_right);
		}else {
			holder.iv_left.setImageResource(R.drawable.youhuiquanhui_left);
			holder.rl_center.setBackgroundResource(R.drawable.youhuiquanhui_center);
			holder.rl_right.setBackgroundResource(R.drawable.youhuiquanhui_right);
		}
		// Each branch sets every visibility it touches because a recycled row still carries the
		// previous bean's state.
		if (isSelect) {
			holder.rlChoose.setVisibility(View.VISIBLE);
			holder.vLeft.setVisibility(View.GONE);
			// Set again on each bind so a recycled row reports its current position; it always
			// passes true, leaving any toggling to the callback.
			holder.rlChoose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callBack.setChooseYhq(position, true);
				}
			});
			if (bean.isSelect()) {
				holder.ivChooseOn.setVisibility(View.VISIBLE);
				holder.ivChooseOff.setVisibility(View.GONE);
			}else {
				holder.ivChooseOn.setVisibility(View.GONE);
				holder.ivChooseOff.setVisibility(View.VISIBLE);
			}
		}else {
			holder.rlChoose.setVisibility(View.GONE);
			holder.vLeft.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class YouHuiQuanViewHolder{
		View vLeft;
		RelativeLayout rlChoose,rl_center,rl_right;
		ImageView iv_left,ivChooseOff,ivChooseOn;
		TextView tvUseMoney,tvFullMoney,tvTimeLimit;
	}
	
	public interface YhqCallBack{
		void setChooseYhq(int position,boolean isChoose);
	}
}
