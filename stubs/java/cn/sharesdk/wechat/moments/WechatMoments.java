// Stand-in for the ShareSDK library (not served by any registry): the WechatMoments platform name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
