/*
 * Shows a fixed-text alert about payment as soon as it is constructed; its single button closes
 * the dialog with no callback.
 */
package com.bm.maotouying.view;

import android.app.AlertDialog;
import android.content.Context;

public class MyDialogView {
    public MyDialogView(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("支付方式")
                .setMessage("可先用账户余额抵扣（需输入支付密码），余下金额通过支付宝或微信支付。")
                .setPositiveButton("确定", null)
                .show();
    }
}
