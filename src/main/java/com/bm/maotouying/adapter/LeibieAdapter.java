/*
 * Shows two-level category lists, where each row holds a title and a nested MyGridView of entries
 * from getContentLs. A tap on any inner cell is reported to LeibieCallBack with both the outer row
 * position and the inner cell position. The caller can then find the chosen entry as list item
 * wposition, content item lposition.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.LeibieBean;
import com.bm.maotouying.view.MyGridView;
import com.bm.maotouying.view.MyViewHolder;

import java.util.List;

public class LeibieAdapter extends BaseAdapter {
    private Context context;
    private List<LeibieBean> ls;
    private LeibieCallBack lcallBack;

    /**
     * The first argument is the outer row index and the second is the index inside that row's
     * grid.
     */
    public interface LeibieCallBack
    {
    	void setLeibieCallBack(int wposition,int lposition);
    }
    public LeibieAdapter(Context context, List<LeibieBean> ls,LeibieCallBack lcallBack) {
        this.context = context;
        this.ls = ls;
        this.lcallBack=lcallBack;
    }

    @Override
    public int getCount() {
        return ls.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int wposition, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_leibie, null);
        }
        TextView tv_title = MyViewHolder.get(convertView, R.id.tv_title);
        MyGridView gv_leibie=MyViewHolder.get(convertView,R.id.gv_leibie);
        // A new LeibieLcAdapter is built on every bind, so a recycled row's grid always shows the
        // content of the row now bound.
        LeibieLcAdapter adapter=new LeibieLcAdapter(context,ls.get(wposition).getContentLs());
        gv_leibie.setAdapter(adapter);
        // wposition is final, so the listener keeps the row index of this bind; setting a new
        // listener each time replaces the one left from a previous row.
        gv_leibie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int lposition, long id) {
				lcallBack.setLeibieCallBack(wposition,lposition);
			}
		});

        LeibieBean data = ls.get(wposition);
        tv_title.setText(data.getTitle());

        return convertView;
    }
}
