// Stand-in for the app's Alipay result helper (not served by any registry): reads resultStatus from a pay result.
package com.alipay.sdk.pay;

public class PayResult {
    private String resultStatus;

    public PayResult(String raw) {
        for (String part : raw.split(";")) {
            if (part.startsWith("resultStatus={")) {
                resultStatus = part.substring(14, part.length() - 1);
            }
        }
    }

    public String getCodeInfo() {
        if ("9000".equals(resultStatus)) {
            return "订单支付成功";
        }
        return "6001".equals(resultStatus) ? "取消支付" : "支付失败";
    }
}
