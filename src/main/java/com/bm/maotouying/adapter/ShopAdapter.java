/*
 * Binds shop beans to item_shop rows through a view holder stored in each row's tag. Each row
 * shows the shop image, its name and counts, and a grid of goods images backed by a new
 * ShopImgsAdapter. A tap on any grid cell opens ShangjiaXiangqingActivity with the shop's name and
 * id in a Bundle. A null list yields no rows.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.bm.maotouying.view.MyGridView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ShopAdapter extends BaseAdapter {

	private Context context;
	private List<ShangjiaLiebiaoBean> shopList;
	
	public ShopAdapter(Context context, List<ShangjiaLiebiaoBean> shopList) {
		super();
		this.context = context;
		this.shopList = shopList;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero items.
		return shopList == null ? 0 : shopList.size();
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
		// The bean is read before inflation. The list must therefore hold an entry at every
		// position that getCount reports.
		final ShangjiaLiebiaoBean bean = shopList.get(position);
		ShopViewHolder vh = null;
		// Views are found only once per inflated row and are cached in the tag. A recycled row
		// then gets its holder back from getTag instead of searching again.
		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shop, null);
			vh = new ShopViewHolder();
			vh.ivShop = (ImageView) convertView.findViewById(R.id.iv_shop);
			vh.tvShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
			vh.tvFansNum = (TextView) convertView.findViewById(R.id.tv_fans_num);
			vh.tvGoodsNum = (TextView) convertView.findViewById(R.id.tv_goods_num);
			vh.tvTradedNum = (TextView) convertView
					.findViewById(R.id.tv_traded_num);
			vh.gvImages = (MyGridView) convertView.findViewById(R.id.gv_images);
			convertView.setTag(vh);
		}else{
			vh = (ShopViewHolder) convertView.getTag();
		}
		
		Glide.with(context) //加载图片
	      .load(bean.getImage())
	      .diskCacheStrategy(DiskCacheStrategy.ALL)
	 	  .placeholder(R.drawable.loading_on_img)
		  .error(R.drawable.loading_fail_img)
	      .into(vh.ivShop);
		vh.tvShopName.setText(bean.getName());
		vh.tvFansNum.setText(bean.getFansNum());
		vh.tvGoodsNum.setText(bean.getGoodsNum());
		vh.tvTradedNum.setText(bean.getTradedNum());
		
		// A fresh image adapter is attached on each bind, so the grid always shows the current
		// shop's images.
		ShopImgsAdapter adapter = new ShopImgsAdapter(context,
				bean.getGoodsImages());
		vh.gvImages.setAdapter(adapter);
		vh.gvImages.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int imgPosition, long id) {
				// The tapped cell's URL is read from the same bean the grid was built from.
				String img = bean.getGoodsImages().get(imgPosition);
				// "mty" marks a cell that ShopImgsAdapter hides. Tapping it still opens the shop,
				// and so does tapping any other image. Either way, the Bundle carries the row's
				// name and id.
				if ("mty".equals(img)) {
					//点击进店
					Intent intent = new Intent(context, ShangjiaXiangqingActivity.class);

					Bundle mBundle = new Bundle();
					mBundle.putString("name", shopList.get(position).getName());
					mBundle.putString("id", shopList.get(position).getId());
					intent.putExtras(mBundle);
					context.startActivity(intent);
				}else{
					//点击图片要进详情

					Intent intent = new Intent(context, ShangjiaXiangqingActivity.class);

					Bundle mBundle = new Bundle();
					mBundle.putString("name", shopList.get(position).getName());
					mBundle.putString("id", shopList.get(position).getId());
					intent.putExtras(mBundle);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}
	
	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	class ShopViewHolder{
		ImageView ivShop;
		TextView tvShopName, tvFansNum, tvGoodsNum, tvTradedNum;
		MyGridView gvImages;
	}
	
	

}
