/*
 * Feeds a grid of picked bitmaps in which the last cell acts as the add tile. Tapping that tile
 * asks the callback to show the picture popup. Every other cell shows a delete button that reports
 * its position to the callback. Each cell's height is a quarter of the screen width after
 * subtracting 50dp.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bm.maotouying.R;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyViewHolder;

import java.util.List;

/**
 * 晒收获添加照片适配器
 */
public class AddShowPictrueAdapter extends BaseAdapter {
	private Context context;
	private List<Bitmap> list;
	private int width = 0;
	private PicCallBack picCallBack;

	public AddShowPictrueAdapter(Context context, List<Bitmap> list, PicCallBack picCallBack) {
		this.context = context;
		this.list = list;
		this.picCallBack = picCallBack;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Screen width is read on each call and used only for the cell height below.
		width = context.getResources().getDisplayMetrics().widthPixels;
		Bitmap bm = list.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_img, null);
		}
		ImageView iv_img = MyViewHolder.get(convertView, R.id.iv_img);
		ImageView iv_delete = MyViewHolder.get(convertView, R.id.iv_delete);

		iv_delete.setVisibility(View.VISIBLE);

		iv_img.setImageBitmap(bm);

		// The last bitmap is treated as the add tile, so it gets the popup click and no delete
		// button.
		if (position == getCount() - 1) {
			iv_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					picCallBack.showPicPopup();
				}
			});
			iv_delete.setVisibility(View.GONE);
		} else {
			iv_img.setClickable(false);
			iv_delete.setVisibility(View.VISIBLE);
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_img.getLayoutParams();
		// e.g. a 1080px-wide screen where 50dp converts to 150px gives (1080 - 150) / 4 = 232
		// after integer division.
		params.height = (width - Tools.DPtoPX(50, context)) / 4;
		iv_img.setLayoutParams(params);

		// The delete listener is rebound on every call, so a reused view reports its current
		// position.
		iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picCallBack.deletePic(position);
			}
		});

		return convertView;
	}

	public interface PicCallBack {
		void showPicPopup();

		void deletePic(int position);
	}
}
