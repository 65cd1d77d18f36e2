/*
 * Share SDK callback that reports the outcome of a share as a toast. Each callback wraps its toast
 * in runOnUiThread on the stored Activity, so the toast is shown on the UI thread whatever thread
 * the SDK calls from.
 */
package com.bm.maotouying.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class MyPlatformActionListener implements PlatformActionListener {
    private SharedPreferences sharePre;
    private SharedPreferences sharePreSina;
    private SharedPreferences sharePreTencent;
    private SharedPreferences.Editor sinaEditor;
    private SharedPreferences.Editor tencentEditor;
    private Activity context;
    private Handler handler;
    public MyPlatformActionListener(Activity context){
        this.context = context;
        handler = new Handler();
    }
    /**
     * 分享成功
     */
    @Override
    public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(context,"分享成功");
            }
        });
    }

    @Override
    public void onError(final Platform platform, int action, final Throwable t) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Throwable.toString() returns only the class name when the message is null and
                // appends ": message" otherwise. This test therefore matches only a message-less
                // exception of that class, and any other error gets the generic toast.
                if("cn.sharesdk.tencent.qzone.QQClientNotExistException".equals(t.toString())){
                    ToastUtil.showToast(context,"未检测到客户端");
                }else{
                    ToastUtil.showToast(context,"分享出现错误");
                }
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int action) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(context,"分享取消");
            }
        });
    }
}
