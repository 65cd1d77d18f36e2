// Stand-in for the app's WeChat Pay helper (not served by any registry): billing can't be reached, so it reports cancelled.
package net.sourceforge.simcpux.wxapi;

import android.content.Context;
import android.content.Intent;

public class WaChatPayResult {
    public void weChatPay(Context context, String prepayId) {
        context.sendBroadcast(new Intent("OnlinePaymentActivity").putExtra("intent_key", -2));
    }
}
