/*
 * Binds order summaries into item_serve_order rows showing the order number, raw status text and
 * total price with a " 元" suffix. Each row also holds a nested MyListView of the order's ServeBean
 * items, rendered by a ServeDetailAdapter built with isShow false. Tapping any nested item
 * forwards the outer order position to OrderCallBack.forwardToDetail; the nested index is ignored.
 * The bottom divider is hidden on the last row only.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.ServeBean;
import com.bm.maotouying.view.MyListView;

import java.util.List;

public class ServeOrderAdapter extends BaseAdapter {

    private Context context;
    private List<ServeBean> orderList;

    private OrderCallBack callBack;

    public ServeOrderAdapter(Context context, List<ServeBean> orderList, OrderCallBack callBack) {
        this.context = context;
        this.orderList = orderList;
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_serve_order, null);
            holder = new ServeViewHolder();
            holder.tvOrderNo = (TextView) convertView.findViewById(R.id.tv_order_no);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tvTotalPrice = (TextView) convertView.findViewById(R.id.tv_total_price);
            holder.viewBottom = convertView.findViewById(R.id.view_bottom);
            holder.lv_serve = (MyListView) convertView.findViewById(R.id.lv_serve);

            convertView.setTag(holder);
        } else {
            holder = (ServeViewHolder) convertView.getTag();
        }

        holder.tvOrderNo.setText(bean.getOrderNo());
        // Unlike the detail rows, the status is shown exactly as received, with no mapping of
        // codes to labels.
        holder.tvStatus.setText(bean.getStatus());
        String price =  bean.getPrice();
        // Uses the same trailing-".0" rule as the service rows, then appends " 元".
        if (price.endsWith(".0")){
            price +="0";
        }
        holder.tvTotalPrice.setText(price + " 元");
        // A fresh nested adapter is built on every bind because a recycled row may belong to a
        // different order. Its callback does nothing, so evaluate taps inside nested rows have no
        // effect here.
        ServeDetailAdapter adapter = new ServeDetailAdapter(context, bean.getLs(), new ServeDetailAdapter.OrderCallBack() {
            @Override
            public void btnClick(int position) {

            }
        },false);
        holder.lv_serve.setAdapter(adapter);
        // Only the last row hides the divider. The else branch restores it, because a recycled
        // view may have been the last row before.
        if (position == getCount() - 1)
            holder.viewBottom.setVisibility(View.GONE);
        else
            holder.viewBottom.setVisibility(View.VISIBLE);
        holder.lv_serve.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int lposition, long id) {
                // Uses the outer position captured at bind, so a tap on any service line of an
                // order opens that same order.
                callBack.forwardToDetail(position);
            }
        });

        return convertView;
    }

    class ServeViewHolder {
        TextView tvOrderNo, tvStatus, tvTotalPrice;
        MyListView lv_serve;
        View viewBottom;

    }

    /**
     * 点击事件回调，跳转到详情界面
     */
    public interface OrderCallBack {
        void forwardToDetail(int position);
    }
}
