/*
 * Shows a list of image URLs, one per cell, loaded with Glide. Padding alternates by even or odd
 * position. Each image's height is derived from the screen width, and entries equal to "mty" keep
 * their cell but are drawn invisible.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bm.maotouying.R;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ShangjiaImgsAdapter extends BaseAdapter {

	private Context context;
	private List<String> ls;
	private int screenWidth = 0;

	public ShangjiaImgsAdapter(Context context, List<String> ls) {
		this.context = context;
		this.ls = ls;
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells.
		return ls == null ? 0 : ls.size();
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
		// Read again on every bind, so the size follows the current display metrics.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;// 屏幕的宽度
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_img, null);
		}
		ImageView iv_img = MyViewHolder.get(convertView, R.id.iv_img);
		String imgUrl = ls.get(position);
		Glide.with(context).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(iv_img);
		// Even positions get 10px on the right and odd positions 10px on the left, with 30px on
		// top in both cases.
		if (position % 2 == 0)
			iv_img.setPadding(0, 30, 10, 0);// 设置上下左右内填充
		else
			iv_img.setPadding(10, 30, 0, 0);
		// Using INVISIBLE rather than GONE keeps the cell's space, so the positions after it keep
		// their even or odd padding.
		if("mty".equals(imgUrl)){
			iv_img.setVisibility(View.INVISIBLE);
		}else{
			iv_img.setVisibility(View.VISIBLE);
		}

		// This cast requires the image's parent in item_shop_img to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_img.getLayoutParams();
		// The height is four fifths of half the width left after the 20dp and 20px margins, with
		// integer division. For example, with width 1080 and DPtoPX(20) giving 60: (1080 - 60 -
		// 20) / 2 = 500, / 5 = 100, * 4 = 400.
		params.height = ((screenWidth - Tools.DPtoPX(20, context) - 20) / 2 / 5) * 4;
		iv_img.setLayoutParams(params);
		return convertView;
	}

}
