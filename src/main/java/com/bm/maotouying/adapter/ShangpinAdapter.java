/*
 * Fills item_shangpinhuodong rows from a non-null list of goods beans. Each row shows the name, a
 * label in two places, the current price, the original price with a strike-through line, and an
 * image. The divider depends on whether the row is last. The image height is recomputed from the
 * screen width on every bind.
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
import com.bm.maotouying.bean.ShangpinBean;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**良品*/
public class ShangpinAdapter extends BaseAdapter {
	private Context context;
	private List<ShangpinBean> ls;


	public ShangpinAdapter(Context context,
							   List<ShangpinBean> ls) {
		super();
		this.context = context;
		// The adapter keeps the caller's list. getCount and getView both read it directly, so it
		// must stay non-null.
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
		if (convertView == null) {
			// The inflated view is reused for later positions. This is why the visibility and text
			// below are always assigned.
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


		final ShangpinBean data = ls.get(position);

		tv_name.setText(data.getName());
		tv_jichengxin.setText(data.getJichengxin());

		// The second label view repeats the first label's value.
		tv_jichengxin1.setText(data.getJichengxin());

		String money=data.getMoney();
		// A single decimal "0" gets one more "0", so "8.5" stays as it is and "8.0" becomes "8.00". Both
		// prices must be non-null.
		if (money.endsWith(".0")) {
			money= money+0;
		}
		tv_money.setText(money);
		tv_y_money.getPaint().setAntiAlias(true);//加入抗锯齿
		// The flag is added on top of the paint's current flags, so anti-aliasing set just above
		// is kept.
		tv_y_money.getPaint().setFlags(tv_y_money.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		String ymoney=data.getYmoney();   //原价
		if (ymoney.endsWith(".0")) {
			ymoney= ymoney+0;
		}
		tv_y_money.setText(ymoney);



		// The bean captured above is used for the image, so the URL comes from the same row as the
		// text.
		Glide.with(context) //加载图片
				.load(data.getImgurl())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.loading_on_img)
				.error(R.drawable.loading_fail_img)
				.into(iv_img);

		// Only the final position swaps to the iv_lin20 divider. Both views are set each time, so
		// recycled rows do not keep the wrong divider.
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
		// The height comes from the screen width minus margins, halved. With 720 px and DPtoPX(20)
		// at 40, the result is (720 - 40 - 20) / 2 = 330 px.
		layoutParams.height = (screenWidth - Tools.DPtoPX(20, context) - 20) / 2 / 1 * 1;   //间距一个是20   //左右间距和中间间距，我的是间距都是20，除以2
		iv_img.setLayoutParams(layoutParams);

		return convertView;
	}

}
