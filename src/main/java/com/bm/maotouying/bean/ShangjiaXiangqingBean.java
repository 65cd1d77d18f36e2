/*
 * Holds one goods item with its id, first image URL, name, chengse value and two prices.
 * getShangjiaLiebiao turns a JSON array into these beans one element at a time, in array order.
 */
package com.bm.maotouying.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShangjiaXiangqingBean {
	private String id;
	private String imgurl;
	private String name;
	private String jichengxin;
	private String money;
	private String ymoney;
	public ShangjiaXiangqingBean(){}
	/**
	 * Takes ymoney fifth and money sixth, the reverse of their declaration order, so callers must
	 * pass them in that order.
	 */
	public ShangjiaXiangqingBean(String id,String imgurl,String name,String jichengxin,String ymoney,String money){
		this.id=id;
		this.imgurl=imgurl;
		this.name=name;
		this.jichengxin=jichengxin;
		this.ymoney=ymoney;
		this.money=money;
	}
	
	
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
	
	
	
	public static List<ShangjiaXiangqingBean> getShangjiaLiebiao(JSONArray ls) {
		List<ShangjiaXiangqingBean> banners=new ArrayList<ShangjiaXiangqingBean>();
		int size = ls.length();
		for (int i = 0; i < size; i++) {
			ShangjiaXiangqingBean bean=new ShangjiaXiangqingBean();
			JSONObject object = ls.optJSONObject(i);
			bean.setId(object.optString("Id"));
			// Only the part before the first comma is kept, so a.jpg,b.jpg is stored as a.jpg; a
			// value without a comma, including the empty string for a missing key, is stored
			// unchanged.
			String imgurl = object.optString("goodsImg");
			if (imgurl.contains(",")) {
				String substring = imgurl.substring(0, imgurl.indexOf(","));
				bean.setImgurl(substring);
			}else {
				bean.setImgurl(imgurl);
			}
			bean.setName(object.optString("goodsName"));
			// chengse feeds jichengxin, sellingPrice feeds money and originalPrice feeds ymoney.
			bean.setJichengxin(object.optString("chengse"));
			bean.setMoney(object.optString("sellingPrice"));
			bean.setYmoney(object.optString("originalPrice"));
			banners.add(bean);
		}
		return banners;
	}
}
