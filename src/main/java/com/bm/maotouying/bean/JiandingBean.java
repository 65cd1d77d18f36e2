/*
 * Plain holder for a service item, filled either by the five-value constructor or by getJianding
 * from a JSON array; the constructor leaves imgurl unset. getJianding maps each array element to
 * one bean in array order, with JSON keys that differ from the field names.
 */
package com.bm.maotouying.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JiandingBean {
	private String imgurl;
	private String id;
	private String fuwu;
	private String ymoney;
	private String shiyong;
	private String xmony;
	
	public JiandingBean(){}
	public JiandingBean(String id,String fuwu,String ymoney,String shiyong,String xmony){
		this.id=id;
		this.fuwu=fuwu;
		this.ymoney=ymoney;
		this.shiyong=shiyong;
		this.xmony=xmony;
	}
	
	
	
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFuwu() {
		return fuwu;
	}
	public void setFuwu(String fuwu) {
		this.fuwu = fuwu;
	}
	public String getYmoney() {
		return ymoney;
	}
	public void setYmoney(String ymoney) {
		this.ymoney = ymoney;
	}
	public String getShiyong() {
		return shiyong;
	}
	public void setShiyong(String shiyong) {
		this.shiyong = shiyong;
	}
	public String getXmony() {
		return xmony;
	}
	public void setXmony(String xmony) {
		this.xmony = xmony;
	}
	

	
	/**
	 * Maps serviceNum to ymoney, servicePrice to xmony and serviceDescription to shiyong;
	 * optString gives an empty string for a missing key, but an element that is not a JSON object
	 * comes back null from optJSONObject and the next call throws NullPointerException.
	 */
	public static List<JiandingBean> getJianding(JSONArray ls) {
		List<JiandingBean> banners=new ArrayList<JiandingBean>();
		int size = ls.length();
		for (int i = 0; i < size; i++) {
			JiandingBean bean=new JiandingBean();
			JSONObject object = ls.optJSONObject(i);
			bean.setId(object.optString("Id"));
			bean.setFuwu(object.optString("serviceName"));
			bean.setShiyong(object.optString("serviceDescription"));
			bean.setYmoney(object.optString("serviceNum"));
			bean.setXmony(object.optString("servicePrice"));
			bean.setImgurl(object.optString("serviceImg"));
			banners.add(bean);
		}
		return banners;
	}
	
}
