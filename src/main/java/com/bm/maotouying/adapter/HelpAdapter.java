/*
 * Shows a list of help entries, each with a title and a collapsible body plus a divider line.
 * Whether the body shows is read from the bean's isShowContent flag on each bind. Tapping a title
 * does not change the bean itself. Instead it asks the HelpCallback to set the opposite state, so
 * the owner of the callback must update the bean and refresh the adapter for the change to appear.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.HelpBean;

import java.util.List;

public class HelpAdapter extends BaseAdapter {
    private Context context;
    private List<HelpBean> ls;
    private HelpCallback callback;


    public HelpAdapter(Context context, List<HelpBean>ls, HelpCallback callback) {
        this.context = context;
        this.ls=ls;
        this.callback=callback;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the adapter can be set before data arrives.
        return ls==null?0:ls.size();
    }

    @Override
    public Object getItem(int i) {
        return ls.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final HelpBean bean=ls.get(position);
        HelpViewHolder holder;
        if(view==null){
            view= LayoutInflater.from(context).inflate(R.layout.item_help,null);
            holder=new HelpViewHolder();
            holder.tvTitle= (TextView) view.findViewById(R.id.tv_title);
            holder.tvContent= (TextView) view.findViewById(R.id.tv_content);
            holder.tv_line_two= (TextView) view.findViewById(R.id.tv_line_two);
            view.setTag(holder);
        }else {
            holder= (HelpViewHolder) view.getTag();
        }
        holder.tvTitle.setText(bean.getTitle());
        holder.tvContent.setText(bean.getCotent());
        // The divider tv_line_two is shown and hidden together with the content, so a collapsed
        // entry shows only its title.
        if (bean.isShowContent()){
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tv_line_two.setVisibility(View.VISIBLE);
        }else {
            holder.tvContent.setVisibility(View.GONE);
            holder.tv_line_two.setVisibility(View.GONE);

        }
        // A fresh listener is set on every bind, so a recycled title view always reports the
        // position and bean it currently shows.
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the inverse of the current flag; for example, an open entry at position 2
                // calls showContent(2, false).
                if (bean.isShowContent()){
                    callback.showContent(position,false);
                }else {
                    callback.showContent(position,true);
                }
            }
        });
        return view;
    }

    /**
     * Gets the row position and the requested visibility. The implementer is expected to update
     * the matching bean and call notifyDataSetChanged.
     */
    public interface HelpCallback{
        void showContent(int position,boolean isShow);
    }


    class HelpViewHolder{
        private TextView tvTitle,tvContent,tv_line_two;
    }

}
