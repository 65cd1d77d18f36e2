// Stand-in for the EaseUI chat kit (not served by any registry): told the unread count by the conversation list.
package com.hyphenate.easeui.adapter;

public interface RefreshListener {
    void refreshList(int count);
}
