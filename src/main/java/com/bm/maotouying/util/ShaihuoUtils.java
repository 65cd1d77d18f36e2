/*
 * Converts a JSON array of posts into ShaihuoBean objects, one per element in order. It splits the
 * comma-separated image field into a list padded for display and trims the timestamp to 19
 * characters.
 */
package com.bm.maotouying.util;

import com.bm.maotouying.bean.ShaihuoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShaihuoUtils {
    public static List<ShaihuoBean> shaihuoData(JSONArray array){
        List<ShaihuoBean> ls = new ArrayList<ShaihuoBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            ShaihuoBean bean = new ShaihuoBean();
            bean.setId(obj.optString("Id"));
            bean.setUserid(obj.optString("userId"));
            bean.setImgurl(obj.optString("avatar"));
            bean.setName(obj.optString("user_name"));
            bean.setContent(obj.optString("content"));
            bean.setType(obj.optString("type"));
            bean.setZannum(obj.optString("showGoodsPraiseCount"));
            bean.setMsgnum(obj.optString("showGoodsCommentCount"));
            List<String> imgs = new ArrayList<String>();
            // optString gives "" for a missing Img, and "".split(",") yields one empty element. A
            // post without images therefore still gets a list of one "" padded to three entries.
            String[] imgArray = obj.optString("Img").split(",");
            for (int j = 0; j < imgArray.length; j++) {
                imgs.add(imgArray[j]);
            }
            // 用"null"补齐到3的倍数
            if (imgs.size() % 3 == 1) {
                imgs.add("null");
                imgs.add("null");
            }
            if (imgs.size() % 3 == 2) {
                imgs.add("null");
            }
            bean.setImgls(imgs);
            // addTime must be at least 19 characters long, or substring throws.
            String time = obj.optString("addTime").replace("T", " ").substring(0, 19);
            bean.setTime(time);
            ls.add(bean);
        }
        return ls;
    }
}
