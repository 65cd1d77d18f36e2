/*
 * Binds flash-sale items to rows showing image, name, a jichengxin text, price and a star rating.
 * The row's button is styled by the item's state string: "1" gives a white-text "马上抢" button on
 * xianshi_bg1, and "0" gives a black-text "即将开抢" button on xianshi_bg2. Any other state leaves the
 * button as the recycled view last had it.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.XianShiQiangGouBean;
import com.bm.maotouying.view.MyViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * 限时抢购适配器
 * 
 */
public class XianShiQiangGouAdapter extends BaseAdapter {
	private Context context;
	private List<XianShiQiangGouBean> ls;

	public XianShiQiangGouAdapter(Context context, List<XianShiQiangGouBean> ls) {
		this.context = context;
		this.ls = ls;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must not be null.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused when convertView is given, so every field below is set again on each
		// bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_xianshiqianggou,
					null);
		}
		ImageView iv_img = MyViewHolder.get(convertView, R.id.iv_img);
		TextView tv_name = MyViewHolder.get(convertView, R.id.tv_name);
		TextView tv_jichengxin = MyViewHolder.get(convertView, R.id.tv_jichengxin);
		TextView tv_money = MyViewHolder.get(convertView, R.id.tv_money);
		RatingBar rb_guanzhuredu = MyViewHolder.get(convertView, R.id.rb_guanzhuredu);
		TextView tv_qianggou_bt = MyViewHolder.get(convertView, R.id.tv_qianggou_bt);
		
		final XianShiQiangGouBean data=ls.get(position);
		tv_name.setText(data.getName());
		tv_jichengxin.setText(data.getJichengxin());
		tv_money.setText(data.getMoney());
		// The rating string must parse as a float. For example, "3.5" gives a rating of 3.5, while
		// null or non-numeric text makes parseFloat throw.
		rb_guanzhuredu.setRating(Float.parseFloat(data.getGuanzhuredu()));
		Glide.with(context)
				.load(data.getImgurl())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.loading_on_img)
				.error(R.drawable.loading_on_img)
				.into(iv_img);

		// The comparison is on string literals, so a null state matches neither branch instead of
		// throwing.
		if ("1".equals(data.getState())) {
			tv_qianggou_bt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.xianshi_bg1));
			tv_qianggou_bt.setTextColor(context.getResources().getColor(R.color.text_white));
			tv_qianggou_bt.setText("马上抢");
		}else if ("0".equals(data.getState())) {
			tv_qianggou_bt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.xianshi_bg2));
			tv_qianggou_bt.setTextColor(context.getResources().getColor(R.color.text_black));
			tv_qianggou_bt.setText("即将开抢");
		}
		return convertView;
	}
}
