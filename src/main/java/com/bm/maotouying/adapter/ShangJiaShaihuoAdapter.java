/*
 * Binds one merchant's ShaihuoBean posts into item_shangjia_shaihuo rows: content, time, like and
 * message counts, and a GoodsImgAdapter image grid. The avatar and name appear only on the first
 * row. Tapping any grid image passes the post position to DeleteCallback.getDetail.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.ShaihuoBean;
import com.bm.maotouying.view.MyGridView;
import com.bm.maotouying.view.MyViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ShangJiaShaihuoAdapter extends BaseAdapter {

	private Context context;
	private List<ShaihuoBean> ls;
	private DeleteCallback callback;

    public ShangJiaShaihuoAdapter(Context context, List<ShaihuoBean> ls, DeleteCallback callback) {
        this.context = context;
        this.ls = ls;
        this.callback = callback;
    }

    /**
     * 修改数据
     * @param ls
     */
    public void setData(List<ShaihuoBean> ls) {
        // Only swaps the list reference; the caller must call notifyDataSetChanged afterwards.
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_shangjia_shaihuo, null);
		}
		ImageView iv_img = MyViewHolder.get(convertView, R.id.iv_img);
		TextView tv_name = MyViewHolder.get(convertView, R.id.tv_name);
		TextView tv_content = MyViewHolder.get(convertView, R.id.tv_content);
		TextView tv_time = MyViewHolder.get(convertView, R.id.tv_time);
		MyGridView gv_img = MyViewHolder.get(convertView, R.id.gv_img);
		TextView tv_zan_num = MyViewHolder.get(convertView, R.id.tv_zan_num);
		TextView tv_msg_num = MyViewHolder.get(convertView, R.id.tv_msg_num);
		final ShaihuoBean data = ls.get(position);
		tv_name.setText(data.getName());
		tv_content.setText(data.getContent());
		tv_time.setText(data.getTime());
		tv_zan_num.setText(data.getZannum());
		tv_msg_num.setText(data.getMsgnum());
		Glide.with(context).load(data.getImgurl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(iv_img);

		GoodsImgAdapter adapter = new GoodsImgAdapter(context, data.getImgls());
		gv_img.setAdapter(adapter);
		// Later rows make the avatar INVISIBLE, so it keeps its space and the text columns stay
		// aligned with the first row, while the name is GONE and takes no space. The else branch
		// restores both, because recycled views may come from later rows.
		if (position != 0){
			iv_img.setVisibility(View.INVISIBLE);
			tv_name.setVisibility(View.GONE);
		}else{
			iv_img.setVisibility(View.VISIBLE);
			tv_name.setVisibility(View.VISIBLE);
		}
		gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int gposition, long id) {
				// The tapped image index is ignored; only the post position is reported.
				callback.getDetail(position);
			}

		});


		return convertView;
	}

	public interface DeleteCallback {
		void getDetail(int position);
	}
}
