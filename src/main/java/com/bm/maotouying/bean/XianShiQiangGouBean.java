/*
 * Holds one flash-sale goods item and builds a list of them from a server JSON array. getMiaosha
 * copies each element's fields into a new bean and keeps only the first comma-separated image URL.
 * It also stamps every bean with the caller's IsSeckill flag, and that flag decides whether the
 * heat count is read from the JSON or set to zero.
 */
package com.bm.maotouying.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XianShiQiangGouBean {
	private String id;
	private String imgurl;
	private String name;
	private String jichengxin;
	private String money;
	private String guanzhuredu;//关注热度
	private String state;
	/**
	 * Neither constructor nor getMiaosha sets this field, so it stays null until setTime is
	 * called.
	 */
	private String time;
	public XianShiQiangGouBean() {
	}
	
	public XianShiQiangGouBean(String id, String state, String imgurl, String name, String jichengxin, String money,
							   String guanzhuredu) {
		this.id = id;
		this.state = state;
		this.imgurl = imgurl;
		this.name = name;
		this.jichengxin = jichengxin;
		this.money = money;
		this.guanzhuredu = guanzhuredu;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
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
	public String getGuanzhuredu() {
		return guanzhuredu;
	}
	public void setGuanzhuredu(String guanzhuredu) {
		this.guanzhuredu = guanzhuredu;
	}
	/**
	 * Returns one bean per array element, in array order. Keys that are missing from the JSON
	 * leave empty strings, because optString falls back to an empty string.
	 */
	public static List<XianShiQiangGouBean> getMiaosha(JSONArray array,String IsSeckill){
		List<XianShiQiangGouBean> list = new ArrayList<>();
		int count = array.length();
		for (int i = 0; i < count; i++) {
			XianShiQiangGouBean bean = new XianShiQiangGouBean();
			JSONObject obj  = array.optJSONObject(i);
			bean.setId(obj.optString("Id"));
			String imgurl = obj.optString("goodsImg");
			// For example, "a.jpg,b.jpg" is stored as "a.jpg". A value without a comma, including
			// an empty one, is stored as it is.
			if(imgurl.contains(",")){
				String goodsImg = imgurl.substring(0,imgurl.indexOf(","));
				bean.setImgurl(goodsImg);
			}else{
				bean.setImgurl(imgurl);
			}
			bean.setName(obj.optString("goodsName"));
			bean.setJichengxin(obj.optString("chengse"));
			bean.setMoney(obj.optString("sellingPrice"));
			// Every bean in the returned list carries the same state, which is the IsSeckill
			// argument.
			bean.setState(IsSeckill);
			// focusStarCount is read only when IsSeckill is exactly "1". Any other value,
			// including null, sets the heat to "0".
			if("1".equals(IsSeckill)){
				bean.setGuanzhuredu(obj.optString("focusStarCount"));
			}else{
				bean.setGuanzhuredu("0");
			}
			list.add(bean);
		}
		return list;
	}
}
