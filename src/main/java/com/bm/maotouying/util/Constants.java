/*
 * Global mutable static state shared between screens: four ShaihuoBean lists and, in Char, single
 * values. Among these, MainFragment sets cls before login and ImageShowActivity reads imageshow.
 */
package com.bm.maotouying.util;

import com.bm.maotouying.bean.CartBean;
import com.bm.maotouying.bean.ShaihuoBean;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    public static List<ShaihuoBean> GUANZHU_LIST = new ArrayList<ShaihuoBean>();
    public static List<ShaihuoBean> MAIJIAXIU_LIST = new ArrayList<ShaihuoBean>();
    public static List<ShaihuoBean> QIUGOU_LIST = new ArrayList<ShaihuoBean>();
    public static List<ShaihuoBean> TUIJIAN_LIST = new ArrayList<ShaihuoBean>();

    public static class Char {
        public static Class<?> cls;
        public static int top;
        /**
         * The three position fields start at -1, outside any list index.
         */
        public static int jiageposition = -1;
        public static int renposition = -1;
        public static int chengseposition = -1;
        public static List<String> imageshow;
        public static List<CartBean> wuliuGoodsLiebiao;
    }
}
