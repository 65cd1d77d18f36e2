// Stand-in for the app's Alipay order helper (not served by any registry): builds the order string, unsigned.
package com.alipay.sdk.pay;

public class AlipayHelper {
    private static final AlipayHelper instance = new AlipayHelper();

    public static AlipayHelper getInstance() {
        return instance;
    }

    public String getPayInfoAll(String subject, String body, String totalFee, String notifyUrl) {
        return "out_trade_no=\"" + subject + "\"&subject=\"" + subject + "\"&body=\"" + body
                + "\"&total_fee=\"" + totalFee + "\"&notify_url=\"" + notifyUrl + "\"";
    }
}
