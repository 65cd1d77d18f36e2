/*
 * Builds and shows an alert as soon as a subclass is constructed; the "确定" button calls the
 * subclass's setQrClick, and a "取消" button that only closes the dialog is added only when
 * showCancel is true.
 */
package com.bm.maotouying.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class DialogView {
    public DialogView(Context context, String title, String message, boolean showCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setQrClick();
                    }
                });
        if (showCancel) {
            builder.setNegativeButton("取消", null);
        }
        builder.show();
    }

    protected abstract void setQrClick();
}
