/*
 * One money record with title, amount and time, created only by getmoney from a JSONArray.
 */
package com.bm.maotouying.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyBean {
    private String title;
    private String money;
    private String time;

    /**
     * Maps each array object to a bean, in order. Absent keys become "" through optString, and
     * each "T" in addTime becomes a space.
     */
    public static List<MoneyBean> getmoney(JSONArray ls) {
        List<MoneyBean> list = new ArrayList<>();
        for (int i = 0; i < ls.length(); i++) {
            JSONObject o = ls.optJSONObject(i);
            MoneyBean b = new MoneyBean();
            b.title = o.optString("title");
            b.money = o.optString("money");
            b.time = o.optString("addTime").replace("T", " ");
            list.add(b);
        }
        return list;
    }

    public String getTitle() {
        return title;
    }

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }
}
