/*
 * Keeps one progress dialog per instance. A show while it is showing only swaps the message;
 * otherwise a new dialog, not cancelable by an outside touch, is made. dismiss swallows errors and
 * always drops the reference.
 */
package com.bm.maotouying.util;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingUtil {
    private ProgressDialog dialog;

    public void showProgressDialog(Context context) {
        showProgressDialog(context, "加载中...");
    }

    public void showProgressDialog(Context context, String msg) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(context);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setMessage(msg);
        dialog.show();
    }

    public void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
        dialog = null;
    }
}
