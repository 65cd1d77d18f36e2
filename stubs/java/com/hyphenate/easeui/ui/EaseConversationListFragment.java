// Stand-in for the EaseUI chat kit (not served by any registry): the list of chats, views built in code.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.adapter.RefreshListener;
import com.hyphenate.easeui.controller.EaseUI;

import java.util.ArrayList;
import java.util.List;

public class EaseConversationListFragment extends Fragment {
    private final List<EMConversation> conversations = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EaseConversationListItemClickListener listener;

    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);
    }

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> listener.onListItemClicked(conversations.get(position)));
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        conversations.clear();
        adapter.clear();
        for (EMConversation c : EMClient.getInstance().getAllConversations()) {
            List<String> messages = c.getMessages();
            if (!messages.isEmpty()) {
                conversations.add(c);
                adapter.add(EaseUI.getInstance().getNick(c.getUserName()) + "\n" + messages.get(messages.size() - 1));
            }
        }
        ((RefreshListener) getActivity()).refreshList(0);
    }
}
