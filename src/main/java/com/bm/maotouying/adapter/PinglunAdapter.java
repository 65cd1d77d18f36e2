/*
 * Shows comment lines and marks only the first row with an icon. A comment of the form "name:text"
 * is rendered as HTML, with the name part colored and inline image tokens turned into img tags.
 * Those images come from the ImageGetter passed to the constructor.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.StringBean;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyViewHolder;

import java.util.List;

public class PinglunAdapter extends BaseAdapter {

	private Context context;
	private List<StringBean> ls;
	private Html.ImageGetter mImageGetter;

	public PinglunAdapter(Context context, List<StringBean> ls, Html.ImageGetter mImageGetter) {
		this.context = context;
		this.ls = ls;
		this.mImageGetter = mImageGetter;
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
		// A recycled row is reused as it is; its two views are fetched through MyViewHolder.get on
		// every bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_pinglun, null);
		}

		ImageView iv_pinglun = MyViewHolder.get(convertView, R.id.iv_pinglun);
		TextView tv_pinglun = MyViewHolder.get(convertView, R.id.tv_pinglun);

		// Both branches are needed because a recycled row may previously have been the first one.
		if (position != 0) {
			iv_pinglun.setVisibility(View.INVISIBLE);
		} else {
			iv_pinglun.setVisibility(View.VISIBLE);
		}
		
		StringBean data = ls.get(position);
		// Text that Tools.isNull accepts, or text with no colon, is shown as plain text without
		// HTML.
		if (Tools.isNull(data.getContent()) || !data.getContent().contains(":")) {
			tv_pinglun.setText(data.getContent());
		} else {
			// The text is split at the first colon only, so "user:a:b" gives the name "user" and
			// the content "a:b".
			String str = data.getContent().substring(0, data.getContent().indexOf(":"));
			String content = data.getContent().substring(str.length() + 1);
			// 把{[#%xyz%#]}替换为<img src='xyz'/>
			content = content.replaceAll("\\{\\[#%", "<img src='").replaceAll("%#\\]\\}", "'/>");
			// Html.fromHtml asks mImageGetter for a drawable for each img src produced by the
			// token replacement above.
			tv_pinglun.setText(Html.fromHtml("<font color = #C99038>" + str + ":</font>" + content, mImageGetter, null));
		}
		return convertView;
	}
}
