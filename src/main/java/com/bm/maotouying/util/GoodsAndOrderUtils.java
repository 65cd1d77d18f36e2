/*
 * Fetches paged goods and order lists for the logged-in user from the user web service and turns
 * the JSON results into beans. Each list kind has a pair of methods: a request method that posts
 * to a web-service method with pageSize 6, the given page index and the user id stored under
 * "userid", and a parser that maps each JSON object onto GoodsBean, OrderBean or ServeBean.
 * Callers pass the parser the array taken from the response delivered to the object they handed
 * the request method. Numeric status codes are turned into display labels by private mappers.
 * Image fields may hold several comma-separated URLs, and only the first is kept.
 */
package com.bm.maotouying.util;

import android.content.Context;

import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.bm.maotouying.bean.CartBean;
import com.bm.maotouying.bean.GoodsBean;
import com.bm.maotouying.bean.OrderBean;
import com.bm.maotouying.bean.ServeBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsAndOrderUtils {
    /**
     * Posts a GetCenterSellGoodsList query. userId comes from SpUtils under "userid" and is the
     * empty string when nothing is stored. pageIndex is currentPage as a decimal string, and
     * object is passed unchanged to ajaxWebServer. Every request in this class uses config key 0.
     */
    public static void getJiShouGoods(Context context,String type,int currentPage,Object object){
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("type",type);
        params.put("userId",(String)SpUtils.get(context,"userid",""));
        params.put("pageSize","6");
        params.put("pageIndex",""+currentPage);
        InternetConfig config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "GetCenterSellGoodsList", params, config,object);
    }

    /**
     * Parses a GetCenterSellGoodsList array, one GoodsBean per element, in array order. optString
     * yields "" for absent keys, so a missing field becomes an empty string rather than null. Each
     * element must be a JSON object, because a non-object makes optJSONObject return null and the
     * next access throws.
     */
    public static List<GoodsBean> getJishouGoods(JSONArray array){
        List<GoodsBean> goodsList = new ArrayList<GoodsBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj=array.optJSONObject(i);
            GoodsBean goods = new GoodsBean();
            goods.setId(obj.optString("Id"));
            goods.setName(obj.optString("goodsName"));
            goods.setStatus(getJishouStatus(obj.optString("goodsStatus")));
            goods.setWantBuyNums(obj.optString("collectCount"));
            goods.setPrice(obj.optString("sellingPrice"));
            String imgurl = obj.optString("goodsImg");
            // Keeps only the text before the first comma. For example, "a.jpg,b.jpg" becomes
            // "a.jpg", and a value without a comma, including "", is used whole.
            if(imgurl.contains(",")){
                String goodsImg = imgurl.substring(0, imgurl.indexOf(","));
                goods.setImage(goodsImg);
            }else{
                goods.setImage(imgurl);
            }
            goods.setChengse(obj.optString("chengse"));
            goodsList.add(goods);
        }
        return goodsList;
    }

    /**
     * Maps codes "0" to "6" onto seven distinct labels. Any other value, including "" for a
     * missing field, yields the empty string.
     */
    private static String getJishouStatus(String type){
        String status = "";
        if ("0".equals(type)) {
            status = "待审核";
        }else if("1".equals(type)){
            status = "待发货";
        }else if("2".equals(type)){
            status = "待收货";
        }else if("3".equals(type)){
            status = "待鉴定";
        }else if("4".equals(type)){
            status = "出售中";
        }else if("5".equals(type)){
            status = "已卖光";
        }else if("6".equals(type)){
            status = "已取消";
        }
        return status;
    }

    /**
     * Same request shape as getJiShouGoods, but it calls GetMySellGoodsList.
     */
    public static void getSaleGoods(Context context,String type,int currentPage,Object object){
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("type",type);
        params.put("userId",(String)SpUtils.get(context,"userid",""));
        params.put("pageSize","6");
        params.put("pageIndex",""+currentPage);
        InternetConfig config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "GetMySellGoodsList", params, config,object);
    }

    /**
     * Same field mapping as getJishouGoods, except that status labels come from getSaleStatus,
     * whose code table differs.
     */
    public static List<GoodsBean> getSaleGoods(JSONArray array){
        List<GoodsBean> goodsList = new ArrayList<GoodsBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj=array.optJSONObject(i);
            GoodsBean goods = new GoodsBean();
            goods.setId(obj.optString("Id"));
            goods.setName(obj.optString("goodsName"));
            goods.setStatus(getSaleStatus(obj.optString("goodsStatus")));
            goods.setWantBuyNums(obj.optString("collectCount"));
            goods.setPrice(obj.optString("sellingPrice"));
            String imgurl = obj.optString("goodsImg");
            if(imgurl.contains(",")){
                String goodsImg = imgurl.substring(0, imgurl.indexOf(","));
                goods.setImage(goodsImg);
            }else{
                goods.setImage(imgurl);
            }
            goods.setChengse(obj.optString("chengse"));
            goodsList.add(goods);
        }
        return goodsList;
    }

    /**
     * Only "0" to "3" are known here; for example "4" gives the empty string, unlike the
     * getJishouStatus table.
     */
    private static String getSaleStatus(String type){
        String status = "";
        if ("0".equals(type)) {
            status = "待审核";
        }else if("1".equals(type)){
            status = "售卖中";
        }else if("2".equals(type)){
            status = "已卖光";
        }else if("3".equals(type)){
            status = "已下架";
        }
        return status;
    }

    /**
     * Buyer order query; the user id goes under "loginUserId" instead of "userId".
     */
    public static void getBuyerOrder(Context context,String type,int currentPage,Object object){
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("type",type);
        params.put("loginUserId",(String) SpUtils.get(context,"userid",""));
        params.put("pageSize","6");
        params.put("pageIndex",""+currentPage);
        InternetConfig config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "GetBuyUserOrderList", params, config,object);
    }

    /**
     * Builds one OrderBean per order. Its goods list holds the plain items from
     * CommonOrderGoodsList first, then the items from ServiceOrderGoodsList, so a mixed order
     * shows both kinds in that order. The raw status is kept in statusNum beside its label.
     */
    public static List<OrderBean> getBuyOrder(JSONArray array){
        List<OrderBean> ls = new ArrayList<OrderBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj=array.optJSONObject(i);
            List<CartBean> gList = new ArrayList<CartBean>();
            JSONArray goodsArray = obj.optJSONArray("CommonOrderGoodsList");
            JSONArray serveArray = obj.optJSONArray("ServiceOrderGoodsList");
            // optJSONArray returns null when the key is missing or not an array, so such orders
            // simply get no items of that kind.
            if(goodsArray!=null && goodsArray.length()>0){
                for (int j = 0; j < goodsArray.length(); j++) {
                    JSONObject jobj = goodsArray.optJSONObject(j);
                    CartBean goods = new CartBean();
                    goods.setId(jobj.optString("goodsId"));
                    goods.setNum(jobj.optString("goodsCount"));
                    String imgurl = jobj.optString("goodsImg");
                    if(imgurl.contains(",")){
                        String goodsImg = imgurl.substring(0, imgurl.indexOf(","));
                        goods.setImageUrl(goodsImg);
                    }else{
                        goods.setImageUrl(imgurl);
                    }
                    goods.setPrice(jobj.optString("sellingPrice"));
                    goods.setName(jobj.optString("goodsName"));
                    goods.setChengse(jobj.optString("chengse"));
                    gList.add(goods);
                }
            }
            // Service items read serviceImg and serviceName instead of goodsImg and goodsName.
            if(serveArray!=null && serveArray.length()>0){
                for (int j = 0; j < serveArray.length(); j++) {
                    JSONObject jobj = serveArray.optJSONObject(j);
                    CartBean goods = new CartBean();
                    goods.setId(jobj.optString("goodsId"));
                    goods.setNum(jobj.optString("goodsCount"));
                    String imgurl = jobj.optString("serviceImg");
                    if(imgurl.contains(",")){
                        String goodsImg = imgurl.substring(0, imgurl.indexOf(","));
                        goods.setImageUrl(goodsImg);
                    }else{
                        goods.setImageUrl(imgurl);
                    }
                    goods.setPrice(jobj.optString("sellingPrice"));
                    goods.setName(jobj.optString("serviceName"));
                    // Service items have no condition field of their own, so they carry the fixed
                    // service label there.
                    goods.setChengse("服务");
                    gList.add(goods);
                }
            }

            OrderBean bean = new OrderBean();
            bean.setGroupid(obj.optString("groupId"));
            bean.setOrderid(obj.optString("orderId"));
            bean.setStatus(getBuyerOrderStatus(obj.optString("status")));
            bean.setStatusNum(obj.optString("status"));
            bean.setGoodsList(gList);
            bean.setTotalPrice(obj.optString("orderTotalPrice"));
            ls.add(bean);
            // 待支付及其他状态显示组号，其余显示订单号
            if("0".equals(obj.optString("status"))){
                bean.setOrderNo(obj.optString("groupId"));
            }else if("2".equals(obj.optString("status"))){
                bean.setOrderNo(obj.optString("orderId"));
            }else if("3".equals(obj.optString("status"))){
                bean.setOrderNo(obj.optString("orderId"));
            }else if("4".equals(obj.optString("status"))){
                bean.setOrderNo(obj.optString("orderId"));
            }else if("5".equals(obj.optString("status"))){
                bean.setOrderNo(obj.optString("orderId"));
            }else{
                bean.setOrderNo(obj.optString("groupId"));
            }
        }
        return ls;
    }

    /**
     * Public so both order parsers can use it. Codes "0", "2", "3", "4" and "5" have their own
     * labels, and everything else, including "1" and "", falls through to the cancelled label.
     */
    public static String getBuyerOrderStatus(String type){
        String status = "";
        if ("0".equals(type)) {
            status = "待支付";
        }else if("2".equals(type)){
            status = "待发货";
        }else if("3".equals(type)){
            status = "待鉴定";
        }else if("4".equals(type)){
            status = "待收货";
        }else if("5".equals(type)){
            status = "已完成";
        }else{
            status = "已取消";
        }
        return status;
    }

    public static void getSalerOrder(Context context,String type,int currentPage,Object object){
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("type",type);
        params.put("loginUserId",(String) SpUtils.get(context,"userid",""));
        params.put("pageSize","6");
        params.put("pageIndex",""+currentPage);
        InternetConfig config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "GetSellUserOrderList", params, config,object);
    }

    /**
     * Seller orders are built like getBuyOrder, but no group id is stored and orderNo is always
     * orderId, whatever the status.
     */
    public static List<OrderBean> getSalerOrder(JSONArray array){
        List<OrderBean> ls = new ArrayList<OrderBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj=array.optJSONObject(i);
            List<CartBean> gList = new ArrayList<CartBean>();
            JSONArray goodsArray = obj.optJSONArray("CommonOrderGoodsList");
            JSONArray serveArray = obj.optJSONArray("ServiceOrderGoodsList");
            if(goodsArray!=null && goodsArray.length()>0){
                for (int j = 0; j < goodsArray.length(); j++) {
                    JSONObject jobj = goodsArray.optJSONObject(j);
                    CartBean goods = new CartBean();
                    goods.setId(jobj.optString("goodsId"));
                    goods.setNum(jobj.optString("goodsCount"));
                    String imgurl = jobj.optString("goodsImg");
                    if(imgurl.contains(",")){
                        String goodsImg = imgurl.substring(0, imgurl.indexOf(","));
                        goods.setImageUrl(goodsImg);
                    }else{
                        goods.setImageUrl(imgurl);
                    }
                    goods.setPrice(jobj.optString("sellingPrice"));
                    goods.setName(jobj.optString("goodsName"));
                    goods.setChengse(jobj.optString("chengse"));
                    gList.add(goods);
                }
            }
            if(serveArray!=null && serveArray.length()>0){
                for (int j = 0; j < serveArray.length(); j++) {
                    JSONObject jobj = serveArray.optJSONObject(j);
                    CartBean goods = new CartBean();
                    goods.setId(jobj.optString("goodsId"));
                    goods.setNum(jobj.optString("goodsCount"));
                    String imgurl = jobj.optString("serviceImg");
                    if(imgurl.contains(",")){
                        String goodsImg = imgurl.substring(0, imgurl.indexOf(","));
                        goods.setImageUrl(goodsImg);
                    }else{
                        goods.setImageUrl(imgurl);
                    }
                    goods.setPrice(jobj.optString("sellingPrice"));
                    goods.setName(jobj.optString("serviceName"));
                    goods.setChengse("服务");
                    gList.add(goods);
                }
            }

            OrderBean bean = new OrderBean();
            bean.setOrderid(obj.optString("orderId"));
            bean.setStatus(getBuyerOrderStatus(obj.optString("status")));
            bean.setStatusNum(obj.optString("status"));
            bean.setGoodsList(gList);
            bean.setTotalPrice(obj.optString("orderTotalPrice"));
            bean.setOrderNo(obj.optString("orderId"));
            ls.add(bean);
        }
        return ls;
    }

    /**
     * Holds the same code-to-label table as getBuyerOrderStatus.
     */
    private static String getSalerOrderStatus(String type){
        String status = "";
        if ("0".equals(type)) {
            status = "待支付";
        }else if("2".equals(type)){
            status = "待发货";
        }else if("3".equals(type)){
            status = "待鉴定";
        }else if("4".equals(type)){
            status = "待收货";
        }else if("5".equals(type)){
            status = "已完成";
        }else{
            status = "已取消";
        }
        return status;
    }

    /**
     * Service order query against GetServiceOrderList, with the user id under "loginUserId".
     */
    public static void getServeOrder(Context context,String type,int currentPage,Object object){
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("type",type);
        params.put("loginUserId",(String) SpUtils.get(context,"userid",""));
        params.put("pageSize","6");
        params.put("pageIndex",""+currentPage);
        InternetConfig config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "GetServiceOrderList", params, config,object);
    }

    /**
     * Returns one ServeBean per kept order, each with a nested list of ServeBean items taken from
     * ServiceOrderGoodsList. An item's status is the raw useStatus string, while the order's
     * status is mapped to a label. Items are parsed for every order, even those later dropped by
     * the status filter.
     */
    public static List<ServeBean> getServeOrder(JSONArray array){
        List<ServeBean> serveList = new ArrayList<ServeBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj=array.optJSONObject(i);
            JSONArray serveArray = obj.optJSONArray("ServiceOrderGoodsList");
            List<ServeBean> ls = new ArrayList<ServeBean>();
            if(serveArray!=null && serveArray.length()>0){
                for(int j=0;j<serveArray.length();j++){
                    JSONObject jobj = serveArray.optJSONObject(j);
                    ServeBean serve = new ServeBean();
                    serve.setId(jobj.optString("goodsId"));
                    serve.setPrice(jobj.optString("sellingPrice"));
                    serve.setTime(jobj.optString("addTime"));
                    serve.setName(jobj.optString("serviceName"));
                    String imgurl = jobj.optString("serviceImg");
                    if(imgurl.contains(",")){
                        String goodsImg = imgurl.substring(0, imgurl.indexOf(","));
                        serve.setImage(goodsImg);
                    }else{
                        serve.setImage(imgurl);
                    }
                    serve.setStatus(jobj.optString("useStatus"));
                    serve.setCount(jobj.optString("goodsCount"));
                    ls.add(serve);
                }
            }
            ServeBean bean = new ServeBean();
            bean.setGroupid(obj.optString("groupId"));
            bean.setOrderid(obj.optString("orderId"));
            bean.setStatus(getServeStatus(obj.optString("status")));
            bean.setStatusNum(obj.optString("status"));
            // The order price comes from originalOrderTotalPrice, while the item prices use
            // sellingPrice.
            bean.setPrice(obj.optString("originalOrderTotalPrice"));
            // Turns the "T" separator into a space and keeps the first 19 characters. addTime must
            // be at least 19 characters long, or substring throws StringIndexOutOfBoundsException.
            bean.setTime(obj.optString("addTime").replace("T"," ").substring(0,19));
            bean.setOrderNo(obj.optString("orderId"));
            // 只保留使用中和已完成的服务订单
            if("2".equals(obj.optString("status")) || "3".equals(obj.optString("status"))){
                bean.setLs(ls);
                serveList.add(bean);
            }
        }
        return serveList;
    }

    /**
     * Known codes are "0" to "3"; anything else gives an empty label.
     */
    private static String getServeStatus(String type){
        String status = "";
        if ("0".equals(type)) {
            status = "待支付";
        }else if("1".equals(type)){
            status = "已取消";
        }else if("2".equals(type)){
            status = "使用中";
        }else if("3".equals(type)){
            status = "已完成";
        }
        return status;
    }
}
