/*
 * Fills a list of show posts, one row per ShaihuoBean, reusing recycled rows through a
 * ShowViewHolder kept in the view's tag. Each bind builds a new GoodsImgAdapter for the row's
 * nested image grid and loads the header image with Glide. Only the first row shows the header
 * image and name. Tapping any image in a row's grid starts ShangjiaShaihuoXiangqingActivity with
 * that row's post id and type.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.activity.ShangjiaShaihuoXiangqingActivity;
import com.bm.maotouying.bean.ShaihuoBean;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyGridView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class MyShowGoodsAdapter extends BaseAdapter {

	private Context context;

	private List<ShaihuoBean> ls;

	public MyShowGoodsAdapter(Context context, List<ShaihuoBean> ls) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ShowViewHolder vh;
			// A recycled row already carries its holder in the tag, so the findViewById lookups
			// run only when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_shangjia_shaihuo, null);
				vh = new ShowViewHolder();
				vh.ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				vh.gvImg = (MyGridView) convertView.findViewById(R.id.gv_img);
				vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_zan_num = (TextView) convertView.findViewById(R.id.tv_zan_num);
				vh.tv_msg_num = (TextView) convertView.findViewById(R.id.tv_msg_num);
				convertView.setTag(vh);
			} else {
				vh = (ShowViewHolder) convertView.getTag();
			}
			ShaihuoBean data = ls.get(position);
			
			vh.tvName.setText(data.getName());
			vh.tvContent.setText(data.getContent());
			vh.tvTime.setText(Tools.getShowTime(data.getTime()));
			vh.tv_zan_num.setText(data.getZannum());
			vh.tv_msg_num.setText(data.getMsgnum());
			// The grid adapter is rebuilt on every bind because a recycled grid may still hold the
			// images of the post it showed before.
			GoodsImgAdapter adapter = new GoodsImgAdapter(context, data.getImgls());
			vh.gvImg.setAdapter(adapter);
			// Both branches set visibility because a recycled row may come from the other case.
			// Position 0 shows the header; later rows keep the image's space (INVISIBLE) but drop
			// the name entirely (GONE).
			if (position != 0) {
				vh.ivImg.setVisibility(View.INVISIBLE);
				vh.tvName.setVisibility(View.GONE);
			} else {
				vh.ivImg.setVisibility(View.VISIBLE);
				vh.tvName.setVisibility(View.VISIBLE);
			}
			
			Glide.with(context)
					.load(data.getImgurl())
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.loading_on_img)
					.error(R.drawable.loading_fail_img)
					.into(vh.ivImg);
			
			// The listener is replaced on each bind and reads ls at the captured outer position.
			// The grid cell index gposition does not change which post opens.
			vh.gvImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int gposition, long id) {
					Intent intent = new Intent(context, ShangjiaShaihuoXiangqingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", ls.get(position).getId());
					bundle.putString("time", ls.get(position).getName());
					intent.putExtra("type", ls.get(position).getType());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			return convertView;
		}

	/**
	 * Row holder whose fields are found once at inflation and reused on every later bind of the
	 * same view.
	 */
	class ShowViewHolder {
		ImageView ivImg;
		TextView tvName, tvTime, tvContent, tv_zan_num, tv_msg_num;
		MyGridView gvImg;
	}
}
