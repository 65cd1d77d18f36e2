// Stand-in for the ShareSDK library (not served by any registry): the ShortMessage platform name.
package cn.sharesdk.system.text;

public class ShortMessage {
    public static final String NAME = "ShortMessage";
}
