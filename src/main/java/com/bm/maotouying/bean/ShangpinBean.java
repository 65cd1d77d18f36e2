/*
 * Holds one goods item with id, first image URL, name, description in miaoshu, chengse value and
 * two prices. getShangpin builds one bean per JSON array element, in order. The six-argument
 * constructor does not set miaoshu, so it stays null unless setMiaoshu is called.
 */
package com.bm.maotouying.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShangpinBean {
	private String id;
	private String imgurl;
	private String name;
	private String miaoshu;
	private String jichengxin;
	private String money;
	private String ymoney;
	public ShangpinBean(){}
	/**
	 * Takes ymoney fifth and money sixth, the reverse of their declaration order, so callers must
	 * pass them in that order.
	 */
	public ShangpinBean(String id,String imgurl,String name,String jichengxin,String ymoney,String money){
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
	public String getMiaoshu() {
		return miaoshu;
	}
	public void setMiaoshu(String miaoshu) {
		this.miaoshu = miaoshu;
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
	
	
	
	public static List<ShangpinBean> getShangpin(JSONArray ls) {
		List<ShangpinBean> banners=new ArrayList<ShangpinBean>();
		int size = ls.length();
		for (int i = 0; i < size; i++) {
			ShangpinBean bean=new ShangpinBean();
			JSONObject object = ls.optJSONObject(i);
			bean.setId(object.optString("Id"));
			String imgurl = object.optString("goodsImg");
			// A comma-separated goodsImg keeps only its first URL, so x.png,y.png becomes x.png;
			// the empty string from a missing key passes through unchanged.
			if (imgurl.contains(",")) {
				String substring = imgurl.substring(0, imgurl.indexOf(","));
				bean.setImgurl(substring);
			}else {
				bean.setImgurl(imgurl);
			}
			bean.setName(object.optString("goodsName"));
			// description feeds miaoshu, chengse feeds jichengxin, originalPrice feeds ymoney and
			// sellingPrice feeds money.
			bean.setMiaoshu(object.optString("description"));
			bean.setJichengxin(object.optString("chengse"));
			bean.setYmoney(object.optString("originalPrice"));
			bean.setMoney(object.optString("sellingPrice"));
			
			banners.add(bean);
		}
		return banners;
	}
}
