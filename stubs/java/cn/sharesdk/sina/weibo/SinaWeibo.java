// Stand-in for the ShareSDK library (not served by any registry): the SinaWeibo platform name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
