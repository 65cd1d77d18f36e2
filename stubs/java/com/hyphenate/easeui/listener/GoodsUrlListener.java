// Stand-in for the EaseUI chat kit (not served by any registry): the chat screen's link and peer taps.
package com.hyphenate.easeui.listener;

public interface GoodsUrlListener {
    void toDetail(String message);

    void toBusinessDetail(String id);
}
