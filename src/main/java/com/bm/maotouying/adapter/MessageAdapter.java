/*
 * Shows one message list containing two kinds of row from a single item layout, chosen by the
 * bean's state. State "1" shows the chat section with an unread-count badge, and state "2" shows
 * the notification section with an icon by type and an unread dot. Texts for both sections are
 * filled on every bind before the branch, so only visibility decides which one the user sees. Any
 * other state leaves the visibility of both sections as the reused view last had it.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.MessageBean;
import com.bm.maotouying.view.MyViewHolder;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private Context context;
    private List<MessageBean> ls;

    public MessageAdapter(Context context, List<MessageBean> ls) {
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_message, null);
        }
        RelativeLayout rl_liaotian = MyViewHolder.get(convertView, R.id.rl_liaotian);
        ImageView view = MyViewHolder.get(convertView, R.id.iv_icon_liaotian);
        TextView tv_name_liaotian = MyViewHolder.get(convertView, R.id.tv_name_liaotian);
        TextView tv_message_liaotian = MyViewHolder.get(convertView, R.id.tv_message_liaotian);
        TextView tv_liaotian_time = MyViewHolder.get(convertView, R.id.tv_liaotian_time);
        RelativeLayout rl_msg = MyViewHolder.get(convertView, R.id.rl_msg);
        ImageView iv_msg_bg = MyViewHolder.get(convertView, R.id.iv_msg_bg);
        TextView tv_msg = MyViewHolder.get(convertView, R.id.tv_msg);
        RelativeLayout rl_tongzhi = MyViewHolder.get(convertView, R.id.rl_tongzhi);
        ImageView iv_msg = MyViewHolder.get(convertView, R.id.iv_msg);
        TextView tongzhi_type = MyViewHolder.get(convertView, R.id.tongzhi_type);
        TextView tv_time_tongzhi = MyViewHolder.get(convertView, R.id.tv_time_tongzhi);
        TextView tv_message_tongzhi = MyViewHolder.get(convertView, R.id.tv_message_tongzhi);
        // Every view is fetched on each bind, even those of the section that will be hidden.
        ImageView iv_weidu_dian=MyViewHolder.get(convertView,R.id.iv_weidu_dian);

        MessageBean data = ls.get(position);

        tv_name_liaotian.setText(data.getLiaotainName());
        tv_message_liaotian.setText(data.getLiaotainMessage());
        tv_liaotian_time.setText(data.getLiaotiantime());
        tv_msg.setText(data.getLiaotiannum());

        // The notification type label is filled from getTongzhiImgurl.
        tongzhi_type.setText(data.getTongzhiImgurl());
        tv_time_tongzhi.setText(data.getTongzhiTime());
        tv_message_tongzhi.setText(data.getTongzhiMessage());

        // State "1" shows the chat section and hides the notification section.
        if ("1".equals(data.getState())){
            rl_liaotian.setVisibility(View.VISIBLE);
            rl_tongzhi.setVisibility(View.GONE);
            // getLiaotiannum must hold a whole number, because Integer.parseInt throws
            // NumberFormatException on anything else. For example, "12" gives the oval badge, "0"
            // hides the badge and "3" gives the round one.
            if (Integer.parseInt(data.getLiaotiannum())>=10){
                rl_msg.setVisibility(View.VISIBLE);
                iv_msg_bg.setImageResource(R.drawable.message_num_tuoyuan);
            }else if (Integer.parseInt(data.getLiaotiannum())==0){
                rl_msg.setVisibility(View.GONE);
            }else{
                rl_msg.setVisibility(View.VISIBLE);
                iv_msg_bg.setImageResource(R.drawable.message_num_yuan);
            }
        }else if ("2".equals(data.getState())){
            rl_liaotian.setVisibility(View.GONE);
            rl_tongzhi.setVisibility(View.VISIBLE);
            // Types "1", "2" and "4" share the xitongtongzhi icon, and "3" uses jiaoyitongzhi. The
            // literal "物流通知" uses wuliutongzhi. Any other type leaves iv_msg with whatever image
            // the view already had.
            if ("1".equals(data.getTongzhiMessageType())||"2".equals(data.getTongzhiMessageType())||"4".equals(data.getTongzhiMessageType())){
                iv_msg.setImageResource(R.drawable.xitongtongzhi);
            }else if ("3".equals(data.getTongzhiMessageType())){
                iv_msg.setImageResource(R.drawable.jiaoyitongzhi);
            }else if ("物流通知".equals(data.getTongzhiMessageType())){
                iv_msg.setImageResource(R.drawable.wuliutongzhi);
            }
            // "1" hides the unread dot as INVISIBLE, so it keeps its space; any other value, null
            // included, shows the dot.
            if("1".equals(data.getTongzhiweidu())){
                iv_weidu_dian.setVisibility(View.INVISIBLE);
            }else{
                iv_weidu_dian.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }
}
