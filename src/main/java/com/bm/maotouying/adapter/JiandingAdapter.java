/*
 * Shows a list of JiandingBean rows. Each row shows the same service text in two places, two money
 * values as given, one usage text, and a second money value padded to two decimals.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.JiandingBean;
import com.bm.maotouying.view.MyViewHolder;

import java.util.List;

public class JiandingAdapter extends BaseAdapter {
    private Context context;
    private List<JiandingBean> ls;

    public JiandingAdapter(Context context, List<JiandingBean> ls) {
        this.context = context;
        this.ls = ls;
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
    	if (convertView==null) {
    		convertView = View.inflate(context, R.layout.item_jianding, null);
            
        }
        // The five views are looked up through MyViewHolder.get on every bind, whether or not the
        // row view was reused.
        TextView tv_fuwu_s=MyViewHolder.get(convertView, R.id.tv_fuwu_s);
        TextView tv_ymoney=MyViewHolder.get(convertView, R.id.tv_ymoney);
        TextView tv_shiyong=MyViewHolder.get(convertView, R.id.tv_shiyong);
        TextView fuwu_x=MyViewHolder.get(convertView, R.id.fuwu_x);
        TextView tv_xmoney=MyViewHolder.get(convertView, R.id.tv_xmoney);
        JiandingBean data = ls.get(i);
        // getFuwu goes into both tv_fuwu_s and fuwu_x.
        tv_fuwu_s.setText(data.getFuwu());
        fuwu_x.setText(data.getFuwu());
        // getYmoney is shown unchanged; only the value from getXmony gets the ".0" padding below.
        tv_ymoney.setText(data.getYmoney());
        tv_shiyong.setText(data.getShiyong());
        String xmony=data.getXmony();
        // Any value ending in ".0" gets one more "0" appended. For example, "12.0" is shown as
        // "12.00".
        if (xmony.endsWith(".0")){
        	xmony+="0";
        }
        
        tv_xmoney.setText(xmony);
        return convertView;
    }
}
