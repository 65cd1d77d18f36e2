/*
 * Shows a list of image URLs as grid cells for one shop's row. Each cell is reused through a
 * holder kept in its tag. Cells at even and odd positions get mirrored padding. An entry equal to
 * "mty" is laid out but kept invisible, so it still takes up space and receives taps. Cell height
 * is derived from the screen width on every bind.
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ShopImgsAdapter extends BaseAdapter {

	private Context context;
	private List<String> ls;
	/**
	 * This is refreshed at the start of every getView, so a change in screen width is picked up on
	 * the next bind.
	 */
	private int screenWidth = 0;
	
	public ShopImgsAdapter(Context context, List<String> ls) {
		super();
		this.context = context;
		this.ls = ls;
	}

	@Override
	public int getCount() {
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
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		String imgUrl = ls.get(position);
		ImgViewHolder vh = null;
		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_img, null);
			vh = new ImgViewHolder();
			vh.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(vh);
		}else{
			vh = (ImgViewHolder) convertView.getTag();
		}

		Glide.with(context) //加载图片
				.load(imgUrl)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.loading_on_img)
				.error(R.drawable.loading_fail_img)
				.into(vh.iv_img);
		// Even positions get right padding and odd positions get left padding, with 40 px on top
		// in both cases. Positions 0 and 1 therefore lean away from each other.
		if (position%2==0) vh.iv_img.setPadding(0, 40, 30, 0);
		else vh.iv_img.setPadding(30, 40, 0, 0);
		// "mty" is loaded like any URL but hidden with INVISIBLE, not GONE, so the cell keeps its
		// size.
		if("mty".equals(imgUrl)) vh.iv_img.setVisibility(View.INVISIBLE);
		else vh.iv_img.setVisibility(View.VISIBLE);
		
		// The cast requires the image's parent in item_shop_img to be a LinearLayout. Otherwise it
		// throws ClassCastException.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vh.iv_img.getLayoutParams();
		// Integer steps run left to right. With 1080 px and DPtoPX(60) returning 180: 1080 - 180 -
		// 60 = 840, then /2 = 420, /6 = 70, and *5 = 350 px.
		layoutParams.height = (screenWidth - Tools.DPtoPX(60, context) -60) / 2 / 6 * 5;
		vh.iv_img.setLayoutParams(layoutParams);
		return convertView;
	}
	
	class ImgViewHolder {
		ImageView iv_img;
	}
	
	

}
