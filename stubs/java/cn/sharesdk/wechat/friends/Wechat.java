// Stand-in for the ShareSDK library (not served by any registry): the Wechat platform name.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
