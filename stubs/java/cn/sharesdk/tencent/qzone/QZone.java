// Stand-in for the ShareSDK library (not served by any registry): the QZone platform name.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
