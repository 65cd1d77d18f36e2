/*
 * Binds a list of shop entries to rows that show a round-cropped shop image, the shop's name,
 * fans, goods and traded counts, and a grid of goods images. Each row builds a fresh
 * ShangjiaImgsAdapter for its grid. A click on any image in that grid opens
 * ShangjiaXiangqingActivity for the row's shop. A null list gives zero rows.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.activity.ShangjiaXiangqingActivity;
import com.bm.maotouying.bean.ShangjiaLiebiaoBean;
import com.bm.maotouying.util.CircleTransform;
import com.bm.maotouying.view.MyGridView;
import com.bm.maotouying.view.MyViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.List;

/**商家*/
public class ShangjiaLiebiaoAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference rather than copied. Any change the owner makes shows up on the next redraw
	 * once the adapter is notified.
	 */
	private List<ShangjiaLiebiaoBean> ls;
	
	public ShangjiaLiebiaoAdapter(Context context,
			List<ShangjiaLiebiaoBean> shopList) {
		super();
		this.context = context;
		this.ls = shopList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never called for it.
		return ls == null ? 0 : ls.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed here, so callers always get null and must look up the bean in the
		// list themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			// The row is inflated without a parent, and then reused whenever the list hands back a
			// recycled view.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shangjia, null);
		}
		ImageView ivShop = MyViewHolder.get(convertView, R.id.iv_shop);
		TextView tvShopName = MyViewHolder.get(convertView, R.id.tv_shop_name);
		TextView tvFansNum = MyViewHolder.get(convertView, R.id.tv_fans_num);
		TextView tvGoodsNum = MyViewHolder.get(convertView, R.id.tv_goods_num);
		TextView tvTradedNum = MyViewHolder.get(convertView, R.id.tv_traded_num);
		MyGridView gvImages = MyViewHolder.get(convertView, R.id.gv_images);
		
		// Every field is written again on each call, so a recycled row never keeps text from the
		// shop it showed before.
		final ShangjiaLiebiaoBean bean = ls.get(position);
		
		tvShopName.setText(bean.getName());
		tvFansNum.setText(bean.getFansNum());
		tvGoodsNum.setText(bean.getGoodsNum());
		tvTradedNum.setText(bean.getTradedNum());
		
		Glide.with(context) //加载图片
	    .load(ls.get(position).getImage())
		.diskCacheStrategy(DiskCacheStrategy.ALL)
	    .placeholder(R.drawable.loading_on_img_r)
	    .error(R.drawable.loading_fail_img_r)
	    .transform(new BitmapTransformation[]{new CircleTransform(context)})
	    .into(ivShop);
		
		// A new grid adapter is made on each bind, because the recycled grid may still hold images
		// from a different shop.
		ShangjiaImgsAdapter adapter = new ShangjiaImgsAdapter(context, bean.getGoodsImages());
		gvImages.setAdapter(adapter);
		// The listener captures the row's position, not the image's position. Any image in the
		// grid therefore opens the same shop.
		gvImages.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int imgPosition,
					long id) {
				//点击图片要进详情

				Intent intent=new Intent(context, ShangjiaXiangqingActivity.class);
				// The detail screen receives the shop's "id" and "name" as plain extras.
				intent.putExtra("id",ls.get(position).getId());
				intent.putExtra("name",ls.get(position).getName());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

}
