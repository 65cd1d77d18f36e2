/*
 * Supplies brand images to an Android list or grid, with one image view per item. getView reuses
 * or inflates the item layout and loads the brand image URL with Glide, using placeholder and
 * error drawables. It then sets the image height to one third of the screen width left after
 * subtracting 82 dp.
 */
package com.bm.maotouying.fenleibrand;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.BrandLcBean;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class BrandAdapter extends BaseAdapter {
    private Context context;
    private List<BrandLcBean> ls;

    public BrandAdapter(Context context, List<BrandLcBean> ls) {
		this.context = context;
		this.ls = ls;
	}

	public int getCount() {
		return ls.size();
	}

	/**
	 * getItem returns null and getItemId returns 0 for every position, so callers get no item or
	 * id through the adapter.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_brand, null);
		}
		ImageView iv_brand = MyViewHolder.get(convertView, R.id.iv_brand);
		BrandLcBean data = ls.get(position);
		Glide.with(context).load(data.getImgUrl())
				.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img)
				.error(R.drawable.loading_fail_img).into(iv_brand);
		// The cast requires the parent of iv_brand in item_brand to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_brand
				.getLayoutParams();
		// If Tools.DPtoPX(82) gives 246 px on a screen 1080 px wide, the height is (1080 - 246) /
		// 3 = 278 px after integer division.
		lp.height = (width - Tools.DPtoPX(82, context)) / 3;
		iv_brand.setLayoutParams(lp);
		return convertView;
	}

}
