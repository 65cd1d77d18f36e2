// Stand-in for the EaseUI chat kit (not served by any registry): a chat with one peer, views built in code.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.listener.GoodsUrlListener;

public class EaseChatFragment extends Fragment {
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = getActivity();
        final String userId = getArguments().getString("userId");
        final GoodsUrlListener listener = (GoodsUrlListener) getActivity();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(c);
        title.setText(EaseUI.getInstance().getNick(userId));
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 20, 0, 20);
        title.setOnClickListener(v -> listener.toBusinessDetail(userId));
        root.addView(title);
        ListView list = new ListView(c);
        adapter = new ArrayAdapter<>(c, android.R.layout.simple_list_item_1, EMClient.getInstance().getConversation(userId).getMessages());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            String text = adapter.getItem(position);
            if (text.startsWith("点击查看")) {
                listener.toDetail("txt:\"" + text + "\"");
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(c);
        final EditText input = new EditText(c);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(c);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (!text.isEmpty()) {
                sendTextMessage(text);
                input.setText("");
            }
        });
        bar.addView(send);
        root.addView(bar);
        return root;
    }

    /**
     * In EaseUI this sends the text through the chat server; here it only appends to the adapter,
     * whose backing list is the conversation's message list, so the text stays in memory.
     */
    public void sendTextMessage(String content) {
        adapter.add(content);
    }
}
