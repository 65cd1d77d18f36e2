/*
 * Shows a toast on the given context; the text and resource-id overloads both end in the
 * three-argument form, which defaults to Toast.LENGTH_SHORT, and a resource id is resolved through
 * context.getString first.
 */
package com.bm.maotouying.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }
}
