/*
 * Configures and shows a OnekeyShare dialog for one share. Optional values are applied only when
 * non-null, and the given listener receives the SDK callbacks.
 */
package com.bm.maotouying.util;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class ShareUtil {
    public static void showShare(Context context, String platformName, String title, String titleUrl, String text,
                                 String imageUrl, String url, PlatformActionListener listener) {
        final OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);

        if (titleUrl != null){
            oks.setTitleUrl(titleUrl);
        }
        // 新浪微博把链接拼在文本后面
        if(SinaWeibo.NAME.equals(platformName)){
            oks.setText(text+url);
        }else{
            oks.setText(text);
        }

        if (imageUrl != null){
            oks.setImageUrl(imageUrl);
        }
        oks.setUrl(url);

        oks.setSite("小鹰鉴定");
        // The site URL reuses titleUrl, so it is set even when titleUrl is null.
        oks.setSiteUrl(titleUrl);
        // When platformName is null, no platform is set on the share.
        if(platformName != null){
            oks.setPlatform(platformName);
        }
        if(listener != null){
            oks.setCallback(listener);
        }
        // 启动分享GUI
        oks.setDialogMode();
        oks.show(context);
    }
}
