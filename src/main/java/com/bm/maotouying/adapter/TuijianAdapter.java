/*
 * Binds a merchant's recommended show-off posts. Each row shows a cover image, name, text, time,
 * like and message counts, a "more" link, and a nested grid of the post's pictures through its own
 * GoodsImgAdapter. Tapping any picture in the grid opens ShangjiaShaihuoXiangqingActivity. Tapping
 * "more" opens ShangjiaShaihuoActivity for the post's userid and name.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.activity.ShangjiaShaihuoActivity;
import com.bm.maotouying.activity.ShangjiaShaihuoXiangqingActivity;
import com.bm.maotouying.bean.ShaihuoBean;
import com.bm.maotouying.view.MyGridView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * 商家详情的推荐晒货适配器
 * 
 */
public class TuijianAdapter extends BaseAdapter {
	private Context context;
	private List<ShaihuoBean> ls;

	public TuijianAdapter(Context context, List<ShaihuoBean> ls) {
		this.context = context;
		this.ls = ls;
	}
	
	/**
	 * Only swaps the list reference. The ListView redraws only after notifyDataSetChanged is
	 * called.
	 */
	public void setData(List<ShaihuoBean> ls){
		this.ls=ls;
	}

	@Override
	public int getCount() {
		// The list must not be null.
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
		final ShaihuoBean data = ls.get(position);
		ImageViewHoslder vh;
		// New rows look up their child views once and keep them in the tag. Recycled rows read
		// them back, so the tag always holds an ImageViewHoslder for this layout.
		if (convertView == null) {
			vh = new ImageViewHoslder();
			convertView = View.inflate(context, R.layout.item_shaihuo,
					null);
			vh.ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvGengduo = (TextView) convertView.findViewById(R.id.tv_gengduo);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			vh.gvImg = (MyGridView) convertView.findViewById(R.id.gv_img);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			vh.linMsg = (LinearLayout) convertView.findViewById(R.id.lin_msg);
			vh.tvMsgNum = (TextView) convertView.findViewById(R.id.tv_msg_num);
			vh.tvZanNum = (TextView) convertView.findViewById(R.id.tv_zan_num);
			convertView.setTag(vh);
		}else {
			vh=(ImageViewHoslder) convertView.getTag();
		}
		
		Glide.with(context)
				.load(data.getImgurl())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.loading_on_img)
				.error(R.drawable.loading_fail_img)
				.into(vh.ivImg);
		
		vh.tvName.setText(data.getName());
		vh.tvContent.setText(data.getContent());
		vh.tvTime.setText(data.getTime());
		vh.tvZanNum.setText(data.getZannum());
		vh.tvMsgNum.setText(data.getMsgnum());

		// A new inner adapter is built on each bind, because a recycled grid may still hold the
		// previous post's pictures.
		GoodsImgAdapter adapter = new GoodsImgAdapter(context,
				data.getImgls());
		vh.gvImg.setAdapter(adapter);

		// The tapped picture's index gposition is not used. Every picture in a post opens the same
		// detail screen, built from the post at this row's position.
		vh.gvImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int gposition, long arg3) {
				Intent intent=new Intent(context, ShangjiaShaihuoXiangqingActivity.class);
				intent.putExtra("time", ls.get(position).getName());
				intent.putExtra("type", ls.get(position).getType());
				intent.putExtra("id", ls.get(position).getId());
				context.startActivity(intent);
			}
		});
		
		vh.tvGengduo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Extras are read from ls at click time, so they reflect the list that is set
				// then.
				Intent intent=new Intent(context,ShangjiaShaihuoActivity.class);
				intent.putExtra("userid", ls.get(position).getUserid());
				intent.putExtra("name", ls.get(position).getName());
				context.startActivity(intent);
			}
		});


		return convertView;
	}

	class ImageViewHoslder {
		private ImageView ivImg;
		private TextView tvName;
		private TextView tvGengduo;
		private TextView tvContent;
		private MyGridView gvImg;
		private TextView tvTime;
		private LinearLayout linMsg;
		private TextView tvMsgNum;
		private TextView tvZanNum;
	}
}
