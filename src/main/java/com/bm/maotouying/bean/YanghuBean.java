/*
 * One service offering with id, name, description, count and price. It is filled only by getYanghu
 * from JSON and read through getters.
 */
package com.bm.maotouying.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YanghuBean {
    private String id;
    private String name;
    private String miaoshu;
    private String num;
    private String money;

    /**
     * The JSON keys differ from the field names: "Id" (capital I) goes to id, serviceName to name,
     * serviceDescription to miaoshu, serviceNum to num and servicePrice to money. Absent keys give
     * "".
     */
    public static List<YanghuBean> getYanghu(JSONArray ls) {
        List<YanghuBean> list = new ArrayList<>();
        for (int i = 0; i < ls.length(); i++) {
            JSONObject o = ls.optJSONObject(i);
            YanghuBean b = new YanghuBean();
            b.id = o.optString("Id");
            b.name = o.optString("serviceName");
            b.miaoshu = o.optString("serviceDescription");
            b.num = o.optString("serviceNum");
            b.money = o.optString("servicePrice");
            list.add(b);
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMiaoshu() {
        return miaoshu;
    }

    public String getNum() {
        return num;
    }

    public String getMoney() {
        return money;
    }
}
