/*
 * Holds one discounted goods item for display and builds a list of them from a server JSON array.
 * getHuodong reads each array element, copies its fields into a new bean through the setters, and
 * keeps only the first of any comma-separated image URLs.
 */
package com.bm.maotouying.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShangpinHuodongBean {
	private String id;
	private String imgurl;
	private String name;
	private String jichengxin;
	private String money;
	private String ymoney;//原来的钱
    private String chengce;
	
	
	
	
	public String getYmoney() {
		return ymoney;
	}
	public void setYmoney(String ymoney) {
		this.ymoney = ymoney;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getJichengxin() {
		return jichengxin;
	}
	public void setJichengxin(String jichengxin) {
		this.jichengxin = jichengxin;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public ShangpinHuodongBean(String id, String imgurl, String name, String jichengxin, String ymoney, String money) {
		this.id = id;
		this.imgurl = imgurl;
		this.name = name;
		this.jichengxin = jichengxin;
		this.ymoney = ymoney;
		this.money = money;
	}
	public ShangpinHuodongBean() {
	}
	/**
	 * Returns a new list with one bean per array element, in array order; an empty array gives an
	 * empty list. Missing keys leave empty strings in the bean, since optString falls back to an
	 * empty string.
	 */
	public static List<ShangpinHuodongBean> getHuodong(JSONArray array){
		List<ShangpinHuodongBean> list = new ArrayList<>();
		int count = array.length();
		for (int i = 0; i < count; i++) {
			ShangpinHuodongBean bean = new ShangpinHuodongBean();
			JSONObject obj  = array.optJSONObject(i);
			bean.setId(obj.optString("Id"));
			bean.setName(obj.optString("goodsName"));
			// The same chengse value fills both jichengxin and chengce, so the two getters return
			// the same text for beans built here.
			bean.setJichengxin(obj.optString("chengse"));
			bean.setYmoney(obj.optString("originalPrice"));
			bean.setMoney(obj.optString("sellingPrice"));
			bean.setChengce(obj.optString("chengse"));
			String imgurl = obj.optString("goodsImg");
			// goodsImg may list several URLs separated by commas, and only the first is kept:
			// "a.jpg,b.jpg" is stored as "a.jpg". A single URL or an empty value is stored
			// unchanged.
			if(imgurl.contains(",")){
				String goodsImg = imgurl.substring(0,imgurl.indexOf(","));
				bean.setImgurl(goodsImg);
			}else{
				bean.setImgurl(imgurl);
			}
			list.add(bean);
		}
		return list;
	}
	public String getChengce() {
		return chengce;
	}
	public void setChengce(String chengce) {
		this.chengce = chengce;
	}
	
	
	
}
