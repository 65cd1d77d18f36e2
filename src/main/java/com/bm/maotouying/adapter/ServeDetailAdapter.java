/*
 * Binds a list of ServeBean entries into item_serve_detail rows that show the service name, count,
 * price, order time and a Glide-loaded image. Each row can also show a use-status label and an
 * evaluate area. The isShow flag given at construction gates both of these. ServeOrderAdapter
 * nests this adapter with false, so both stay hidden there. Rows are recycled through a
 * ServeViewHolder kept as the view tag, so every bind must set the visibility of both conditional
 * views again. Taps on the evaluate text report the row position to OrderCallBack.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.ServeBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ServeDetailAdapter extends BaseAdapter {
    /**
     * The initial true is always replaced by the constructor argument.
     */
    private boolean isShow=true;
    private Context context;
    private List<ServeBean> orderList;

    private OrderCallBack callBack;

    public ServeDetailAdapter(Context context, List<ServeBean> orderList, OrderCallBack callBack,boolean isShow) {
        this.context = context;
        this.orderList = orderList;
        this.callBack = callBack;
        this.isShow = isShow;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a row of it.
        return orderList == null ? 0 : orderList.size();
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
        ServeViewHolder holder;
        ServeBean bean = orderList.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_serve_detail, null);
            holder = new ServeViewHolder();
            holder.ivServeImage = (ImageView) convertView.findViewById(R.id.iv_serve_image);
            holder.tvServeName = (TextView) convertView.findViewById(R.id.tv_serve_name);
            holder.tvServeStatus = (TextView) convertView.findViewById(R.id.tv_serve_status);
            holder.tvOrderTime = (TextView) convertView.findViewById(R.id.tv_order_time);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);

            holder.rlTv = (RelativeLayout) convertView.findViewById(R.id.rl_tv);
            holder.tvEvaluate = (TextView) convertView.findViewById(R.id.tv_evaluate);

            // Storing the holder as the tag lets a recycled view skip the findViewById calls on
            // later binds.
            convertView.setTag(holder);
        } else {
            holder = (ServeViewHolder) convertView.getTag();
        }

        holder.tvServeName.setText(bean.getName());
        holder.tv_num.setText(bean.getCount());
        String price = bean.getPrice();
        // A price ending in ".0" gets one more "0" appended, for example "12.0" becomes "12.00".
        if (price.endsWith(".0")) {
            price += "0";

        }
        holder.tvPrice.setText(price);
        // Turns an ISO-like timestamp into display form by swapping "T" for a space and keeping
        // the first 19 characters, so "yyyy-MM-ddTHH:mm:ss.SSS" becomes "yyyy-MM-dd HH:mm:ss". The
        // time string must have at least 19 characters.
        holder.tvOrderTime.setText("下单时间："+bean.getTime().replace("T", " ").substring(0, 19));
        // Glide caches both the source and the resized image on disk. It shows loading_on_img
        // while loading and loading_fail_img if the load fails.
        Glide.with(context).load(bean.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.loading_on_img)
                .error(R.drawable.loading_fail_img)
                .into(holder.ivServeImage);
        // Status "0" shows the unused label and "1" the used label. Any other status, or isShow
        // false, hides the label. The GONE branch must stay, because a recycled view may still
        // show the previous row's label.
        if (isShow&&"0".equals(bean.getStatus())){
            holder.tvServeStatus.setText("未使用");
            holder.tvServeStatus.setVisibility(View.VISIBLE);
        }else if (isShow&&"1".equals(bean.getStatus())){
            holder.tvServeStatus.setText("已使用");
            holder.tvServeStatus.setVisibility(View.VISIBLE);
        }else {
            holder.tvServeStatus.setVisibility(View.GONE);
        }

        // The evaluate area appears only for items whose type is the completed marker, and only
        // when isShow is true.
        if (isShow && "已完成".equals(bean.getType())) {

            holder.rlTv.setVisibility(View.VISIBLE);
        }else {
            holder.rlTv.setVisibility(View.GONE);
        }

        // The listener is set again on every bind so that a recycled view reports its current
        // position, not the one it was first built for.
        holder.tvEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.btnClick(position);
            }
        });


        return convertView;
    }

    class ServeViewHolder {
        private ImageView ivServeImage;
        private TextView tvServeName, tvServeStatus, tvOrderTime, tvPrice,tv_num;

        private RelativeLayout rlTv;
        private TextView  tvEvaluate;
    }
    /**
     * 点击事件回调，跳转到评论界面
     */
    public interface OrderCallBack{
        void btnClick(int position);
    }
}
