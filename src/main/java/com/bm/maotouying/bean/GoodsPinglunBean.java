/*
 * Represents one review: author name, avatar, visibility and level strings, text, time, star
 * count, color and size. Instances come from the static parsers, which read a JSONArray of
 * objects. The class has getters but no setters.
 */
package com.bm.maotouying.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsPinglunBean {
    private String name;
    private String imgurl;
    private String userIsVisible;
    private String dengji;
    private String content;
    private String date;
    private String xingnum;
    private String yanse;
    private String chima;

    /**
     * Builds one bean per array element, in array order. optString yields "" for an absent key, so
     * missing fields become empty strings rather than null.
     */
    public static List<GoodsPinglunBean> getpinglun(JSONArray ls) {
        List<GoodsPinglunBean> list = new ArrayList<>();
        for (int i = 0; i < ls.length(); i++) {
            JSONObject o = ls.optJSONObject(i);
            GoodsPinglunBean b = new GoodsPinglunBean();
            b.name = o.optString("user_name");
            b.imgurl = o.optString("avatar");
            b.userIsVisible = o.optString("userIsVisible");
            b.dengji = o.optString("userLevel");
            b.content = o.optString("content");
            // Replaces every "T" with a space, so a stamp written as date, T, time reads as date,
            // space, time.
            b.date = o.optString("addTime").replace("T", " ");
            // A missing star value falls back to "5".
            b.xingnum = o.optString("star", "5");
            b.yanse = o.optString("color");
            b.chima = o.optString("size");
            list.add(b);
        }
        return list;
    }

    /**
     * Applies exactly the same field mapping as getpinglun.
     */
    public static List<GoodsPinglunBean> getfwpinglun(JSONArray ls) {
        return getpinglun(ls);
    }

    public String getName() {
        return name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getUserIsVisible() {
        return userIsVisible;
    }

    public String getDengji() {
        return dengji;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getXingnum() {
        return xingnum;
    }

    public String getYanse() {
        return yanse;
    }

    public String getChima() {
        return chima;
    }
}
