/*
 * Binds ShaihuoBean posts into item_shaihuo rows: avatar, name, content, time, like and message
 * counts, and a MyGridView of images backed by GoodsImgAdapter. Views are found through
 * MyViewHolder.get on the possibly recycled convertView. Tapping a grid image puts the post's
 * image list in the static Constants.Char.imageshow and opens ImageShowActivity with only the
 * tapped index as an extra. The more text opens ShangjiaShaihuoActivity with the poster's userid
 * and name. The avatar and the name both open ShangjiaXiangqingActivity with the userid passed as
 * "id".
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.activity.ShangjiaShaihuoActivity;
import com.bm.maotouying.activity.ShangjiaXiangqingActivity;
import com.bm.maotouying.bean.ShaihuoBean;
import com.bm.maotouying.imgshow.ImageShowActivity;
import com.bm.maotouying.util.Constants;
import com.bm.maotouying.view.MyGridView;
import com.bm.maotouying.view.MyViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ShaihuoAdapter extends BaseAdapter{
	
	private Context context;
	private List<ShaihuoBean> ls;
	private GetDetailCallBack callBack;
	
	public ShaihuoAdapter(Context context, List<ShaihuoBean> ls, GetDetailCallBack callBack) {
		super();
		this.context = context;
		this.ls = ls;
		this.callBack = callBack;
	}

	/**
	 * 修改数据
	 * @param ls
	 */
	public void setData(List<ShaihuoBean> ls) {
		// Only swaps the list reference. The caller must then call notifyDataSetChanged for the
		// list view to redraw.
		this.ls = ls;
	}
	
	@Override
	public int getCount() {
		// The list must not be null here.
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
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_shaihuo, null);
		}
		ImageView iv_img = MyViewHolder.get(convertView, R.id.iv_img);
		TextView tv_name = MyViewHolder.get(convertView, R.id.tv_name);
		TextView tv_content = MyViewHolder.get(convertView, R.id.tv_content);
		TextView tv_time = MyViewHolder.get(convertView, R.id.tv_time);
		TextView tv_gengduo = MyViewHolder.get(convertView, R.id.tv_gengduo);
		MyGridView gv_img = MyViewHolder.get(convertView, R.id.gv_img);
		TextView tv_zan_num = MyViewHolder.get(convertView, R.id.tv_zan_num);
		TextView tv_msg_num = MyViewHolder.get(convertView, R.id.tv_msg_num);
		// Declared final so the click listeners below capture the post as it was at bind time.
		final ShaihuoBean data = ls.get(position);
		tv_name.setText(data.getName());
		tv_content.setText(data.getContent());
		tv_time.setText(data.getTime());
		tv_zan_num.setText(data.getZannum());
		tv_msg_num.setText(data.getMsgnum());
		Glide.with(context).load(data.getImgurl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(iv_img);
		
		// A new image adapter is made on each bind, since a recycled row may show a different
		// post's images.
		GoodsImgAdapter adapter = new GoodsImgAdapter(context, data.getImgls());
		gv_img.setAdapter(adapter);
		gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int gposition, long id) {
				Intent intent = new Intent(context,ImageShowActivity.class);
				intent.putExtra("position", gposition);
				// The image list travels through shared static state, not the intent. It is
				// written just before startActivity, and a later tap on another post overwrites
				// it.
				Constants.Char.imageshow = data.getImgls();
				context.startActivity(intent);
			}

		});
		
		tv_gengduo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ShangjiaShaihuoActivity.class);
				// Unlike the other listeners, this one reads the list at click time. After setData
				// it uses whatever post is now at that position.
				intent.putExtra("userid", ls.get(position).getUserid());
				intent.putExtra("name", ls.get(position).getName());
				context.startActivity(intent);
			}
		});
		
		iv_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ShangjiaXiangqingActivity.class);
				intent.putExtra("id", data.getUserid());
				context.startActivity(intent);
			}
		});
		tv_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ShangjiaXiangqingActivity.class);
				intent.putExtra("id", data.getUserid());
				context.startActivity(intent);
			}
		});

		try {
			Thread.sleep(1l);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	public interface GetDetailCallBack{
		void getDetail(int position);
	}
}
