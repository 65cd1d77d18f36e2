/*
 * Shows activity goods from a non-null list in item_shangpinhuodong rows. Each row has the name, a
 * label, the current price, an original price with a "￥" prefix and a strike-through, a second
 * value from getChengce, and a Glide image. The last row gets its own divider. The image height is
 * set from the screen width before the image is loaded.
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
import com.bm.maotouying.bean.ShangpinHuodongBean;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**商品活动*/
public class ShangpinHuodongAdapter extends BaseAdapter {

	private Context context;
	private List<ShangpinHuodongBean> ls;
	
	public ShangpinHuodongAdapter(Context context,
			List<ShangpinHuodongBean> ls) {
		super();
		this.context = context;
		this.ls = ls;
	}

	@Override
	public int getCount() {
		// The list must be non-null here, because no null check is made before size().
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
		if (convertView == null){
			// Views are looked up again on every call, so the recycled row is fully rewritten.
			convertView = View.inflate(context, R.layout.item_shangpinhuodong, null);
		}

		ImageView iv_lin10 = MyViewHolder.get(convertView, R.id.iv_lin10);  //分割线

		ImageView iv_lin20 = MyViewHolder.get(convertView, R.id.iv_lin20);  //分割线
		ImageView iv_img = MyViewHolder.get(convertView, R.id.iv_img);  //图片
		TextView tv_name = MyViewHolder.get(convertView, R.id.tv_name);  //名称
		TextView tv_jichengxin = MyViewHolder.get(convertView, R.id.tv_jichengxin);  //集成心
		TextView tv_y_money = MyViewHolder.get(convertView, R.id.tv_y_money);  //原价
		TextView tv_money = MyViewHolder.get(convertView, R.id.tv_money);  //现价
		TextView tv_jichengxin1 = MyViewHolder.get(convertView, R.id.tv_jichengxin1);  //集成心

		ShangpinHuodongBean data = ls.get(position);

		tv_name.setText(data.getName());

		tv_jichengxin.setText(data.getJichengxin());


		String money=data.getMoney();   //现价
		// Adds one "0" after a decimal value that ends in "0", so "9.0" becomes "9.00". A null price
		// throws.
		if (money.endsWith("0") && money.contains(".")) {
			money=money+0;
		}
		tv_money.setText(money);

		String ymoney=data.getYmoney();   //原价
		if (ymoney.endsWith("0") && ymoney.contains(".")) {
			ymoney=ymoney+0;
		}
		// Only the original price gets the currency symbol prepended. The current price is set
		// without it.
		tv_y_money.setText("￥"+ymoney);


		// This second label shows the chengce value, not the jichengxin value shown above.
		tv_jichengxin1.setText(data.getChengce());

		// No anti-alias flag is set here, unlike the other goods adapters. Only the strike-through
		// flag is ORed in.
		tv_y_money.getPaint().setFlags(tv_y_money.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);  //加中划线

		// For a list of five, only position 4 shows iv_lin20 and hides iv_lin10.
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
		// With 1080 px and DPtoPX(20) returning 60, the height is (1080 - 60 - 20) / 2 = 500 px.
		// This is set before Glide loads into the view.
		layoutParams.height = (screenWidth - Tools.DPtoPX(20, context) - 20) / 2 / 1 * 1;   //间距一个是20   //左右间距和中间间距，我的是间距都是20，除以2
		iv_img.setLayoutParams(layoutParams);
		Glide.with(context) //加载图片
				.load(data.getImgurl())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.loading_on_img)
				.error(R.drawable.loading_fail_img)
				.into(iv_img);   //显示图片

		return convertView;
	}

}
