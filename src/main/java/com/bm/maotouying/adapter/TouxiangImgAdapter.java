/*
 * Shows a grid of avatar images loaded from each StringBean's content and cropped to a circle by
 * CircleTransform. Tapping an avatar opens ShangjiaXiangqingActivity and passes the bean's id as
 * the "id" extra.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bm.maotouying.R;
import com.bm.maotouying.activity.ShangjiaXiangqingActivity;
import com.bm.maotouying.bean.StringBean;
import com.bm.maotouying.util.CircleTransform;
import com.bm.maotouying.view.MyViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * 头像九宫格适配器
 * 
 */
public class TouxiangImgAdapter extends BaseAdapter {
	private Context context;
	private List<StringBean> ls;

	public TouxiangImgAdapter(Context context, List<StringBean> ls) {
		this.context = context;
		this.ls = ls;
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		StringBean bean=ls.get(position);
		// The id is captured before the view is reused, so the click listener set below opens the
		// item bound at this call, not an item a recycled view showed earlier.
		final String id=bean.getId();
		
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_img_touxiang,
					null);
		}

		final ImageView iv_img = MyViewHolder.get(convertView, R.id.iv_img);

		// The listener is set again on every bind, replacing the one left from the row's previous
		// item.
		iv_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context, ShangjiaXiangqingActivity.class);
				intent.putExtra("id", id);
				context.startActivity(intent);
			}
		});

		// Glide loads into the same ImageView, which replaces any earlier request on a recycled
		// view.
		Glide.with(context)
				.load(bean.getContent())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.loading_on_img)
				.error(R.drawable.loading_fail_img)
				.transform(new CircleTransform(context))
				.into(iv_img);

		return convertView;
	}
}
