/*
 * Immutable card data for one item: description, current price, previous price, chengse and image
 * URL. All are strings fixed at construction.
 */
package com.bm.maotouying.bean;

public class MainLikeBean {
    private String miaoshu;
    private String jiage;
    private String oldJiage;
    private String chengse;
    private String imgurl;

    /**
     * All five parameters are Strings, so swapping jiage and oldJiage compiles but stores the
     * prices reversed.
     */
    public MainLikeBean(String miaoshu, String jiage, String oldJiage, String chengse, String imgurl) {
        this.miaoshu = miaoshu;
        this.jiage = jiage;
        this.oldJiage = oldJiage;
        this.chengse = chengse;
        this.imgurl = imgurl;
    }

    public String getMiaoshu() {
        return miaoshu;
    }

    public String getJiage() {
        return jiage;
    }

    public String getOldJiage() {
        return oldJiage;
    }

    public String getChengse() {
        return chengse;
    }

    public String getImgurl() {
        return imgurl;
    }
}
