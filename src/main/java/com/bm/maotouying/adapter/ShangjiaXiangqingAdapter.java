/*
 * Turns a non-null list of product beans into item_shangpinhuodong rows. Each row gets a name, two
 * copies of the same label, the current price, a struck-through original price and an image loaded
 * with Glide. The last row shows a different divider from the rest. Each image's height is set
 * from the screen width on every bind.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.ShangjiaXiangqingBean;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ShangjiaXiangqingAdapter extends BaseAdapter {
	private Context context;
	private List<ShangjiaXiangqingBean> ls;


	public ShangjiaXiangqingAdapter(Context context,
			List<ShangjiaXiangqingBean> ls) {
		super();
		this.context = context;
		this.ls = ls;
	}

	@Override
	public int getCount() {
		// The list must not be null, because size() is called on it directly.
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
		if (convertView == null) {
			// The inflated row is reused on later calls, so every view below is set again on each
			// bind.
			convertView = View.inflate(context, R.layout.item_shangpinhuodong, null);
		}

		ImageView iv_lin10 = MyViewHolder.get(convertView, R.id.iv_lin10);  //分割线

		ImageView iv_lin20 = MyViewHolder.get(convertView, R.id.iv_lin20);  //分割线
		ImageView iv_img = MyViewHolder.get(convertView, R.id.iv_img);  //图片
		TextView tv_name = MyViewHolder.get(convertView, R.id.tv_name);  //名称
		TextView tv_jichengxin = MyViewHolder.get(convertView, R.id.tv_jichengxin);  //集成心

		TextView tv_jichengxin1 = MyViewHolder.get(convertView, R.id.tv_jichengxin1);  //集成心

		TextView tv_money_fh = MyViewHolder.get(convertView, R.id.tv_money_fh);  //符号
		TextView tv_y_money = MyViewHolder.get(convertView, R.id.tv_y_money);  //原价
		TextView tv_money = MyViewHolder.get(convertView, R.id.tv_money);  //现价


		final ShangjiaXiangqingBean data = ls.get(position);

		tv_name.setText(data.getName());
		tv_jichengxin.setText(data.getJichengxin());

		// Both label views show the same value.
		tv_jichengxin1.setText(data.getJichengxin());

		String money=data.getMoney();
		// Appends one "0" to a price with a single decimal "0", so "12.0" becomes "12.00". getMoney
		// must not return null.
		if (money.endsWith(".0")) {
			money= money+0;
		}
		tv_money.setText(money);
		tv_y_money.getPaint().setAntiAlias(true);//加入抗锯齿
		// The strike-through flag is ORed into the paint's existing flags, so other paint flags
		// stay as they are. Setting it again on a recycled row has no further effect.
		tv_y_money.getPaint().setFlags(tv_y_money.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		String ymoney=data.getYmoney();   //原价
		// The original price follows the same one-zero padding rule as the current price.
		if (ymoney.endsWith(".0")) {
			ymoney= ymoney+0;
		}
		tv_y_money.setText(ymoney);



		Glide.with(context) //加载图片
				.load(ls.get(position).getImgurl())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.loading_on_img)
				.error(R.drawable.loading_fail_img)
				.into(iv_img);

		// Both dividers are set on every call, because a recycled row may have been the last one
		// earlier. For example, with three items only position 2 shows iv_lin20.
		if (position== ls.size()-1)
		{
			iv_lin20.setVisibility(View.VISIBLE);
			iv_lin10.setVisibility(View.GONE);

		}else {

			iv_lin20.setVisibility(View.GONE);
			iv_lin10.setVisibility(View.VISIBLE);
		}


		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;// 屏幕的宽

		ViewGroup.LayoutParams layoutParams = iv_img.getLayoutParams(); //imageView 就是你那个需要改变比例的
		// The height is half of what is left after a fixed margin. Suppose the screen is 1080 px
		// and DPtoPX(20) returns 60 on it: (1080 - 60 - 20) / 2 = 500 px. The trailing /1*1 leaves
		// the value unchanged.
		layoutParams.height = (screenWidth - Tools.DPtoPX(20, context) - 20) / 2 / 1 * 1;   //间距一个是20   //左右间距和中间间距，我的是间距都是20，除以2
		iv_img.setLayoutParams(layoutParams);

		return convertView;
	}

}
