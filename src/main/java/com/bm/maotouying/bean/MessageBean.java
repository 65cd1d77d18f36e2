/*
 * Holds one entry of a message list in one of two shapes: the liaotain and liaotian fields filled
 * by the seven-argument constructor, or the tongzhi fields filled by the eight-argument
 * constructor and by getTonzhi. Both shapes share the state field, which getTonzhi sets to "2" for
 * every parsed entry. isweidu scans the same kind of JSON array without building beans and reports
 * whether any entry has IsRead equal to "0".
 */
package com.bm.maotouying.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageBean {
	private String state;
	private String liaotainId;
	private String liaotainImgurl;
	private String liaotainName;
	private String liaotainMessage;
	private String liaotiantime;
	private String liaotiannum;
	
	private String tongzhiId;
	private String tongzhiTitle;
	private String tongzhiMessageType;
	private String tongzhiTime;
	private String tongzhiMessage;
	private String tongzhiurl;
	private String tongzhiweidu;
	
	public MessageBean(){}
	
	public MessageBean(String state, String liaotainId,
			String liaotainImgurl, String liaotainName,
			String liaotainMessage, String liaotiantime,
			String liaotiannum) {
		super();
		this.state = state;
		this.liaotainId = liaotainId;
		this.liaotainImgurl = liaotainImgurl;
		this.liaotainName = liaotainName;
		this.liaotainMessage = liaotainMessage;
		this.liaotiantime = liaotiantime;
		this.liaotiannum = liaotiannum;
	}

	public MessageBean(String state, String tongzhiId, String tongzhiTitle,
			String tongzhiMessageType, String tongzhiTime,
			String tongzhiMessage, String tongzhiurl,
			String tongzhiweidu) {
		super();
		this.state = state;
		this.tongzhiId = tongzhiId;
		this.tongzhiTitle = tongzhiTitle;
		this.tongzhiMessageType = tongzhiMessageType;
		this.tongzhiTime = tongzhiTime;
		this.tongzhiMessage = tongzhiMessage;
		this.tongzhiurl = tongzhiurl;
		this.tongzhiweidu = tongzhiweidu;
	}

	public String getTongzhiweidu() {
		return tongzhiweidu;
	}

	public void setTongzhiweidu(String tongzhiweidu) {
		this.tongzhiweidu = tongzhiweidu;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getLiaotainId() {
		return liaotainId;
	}

	public void setLiaotainId(String liaotainId) {
		this.liaotainId = liaotainId;
	}

	public String getLiaotainImgurl() {
		return liaotainImgurl;
	}

	public void setLiaotainImgurl(String liaotainImgurl) {
		this.liaotainImgurl = liaotainImgurl;
	}

	public String getLiaotainName() {
		return liaotainName;
	}

	public void setLiaotainName(String liaotainName) {
		this.liaotainName = liaotainName;
	}

	public String getLiaotainMessage() {
		return liaotainMessage;
	}

	public void setLiaotainMessage(String liaotainMessage) {
		this.liaotainMessage = liaotainMessage;
	}

	public String getLiaotiantime() {
		return liaotiantime;
	}

	public void setLiaotiantime(String liaotiantime) {
		this.liaotiantime = liaotiantime;
	}

	public String getLiaotiannum() {
		return liaotiannum;
	}

	public void setLiaotiannum(String liaotiannum) {
		this.liaotiannum = liaotiannum;
	}

	public String getTongzhiId() {
		return tongzhiId;
	}

	public void setTongzhiId(String tongzhiId) {
		this.tongzhiId = tongzhiId;
	}

	/**
	 * This getter and its setter read and write tongzhiTitle; the tongzhi shape has no separate
	 * image field, and getTonzhi stores the JSON title through this setter.
	 */
	public String getTongzhiImgurl() {
		return tongzhiTitle;
	}

	public void setTongzhiImgurl(String tongzhiTitle) {
		this.tongzhiTitle = tongzhiTitle;
	}

	public String getTongzhiMessageType() {
		return tongzhiMessageType;
	}

	public void setTongzhiMessageType(String tongzhiMessageType) {
		this.tongzhiMessageType = tongzhiMessageType;
	}

	public String getTongzhiTime() {
		return tongzhiTime;
	}

	public void setTongzhiTime(String tongzhiTime) {
		this.tongzhiTime = tongzhiTime;
	}

	public String getTongzhiMessage() {
		return tongzhiMessage;
	}

	public void setTongzhiMessage(String tongzhiMessage) {
		this.tongzhiMessage = tongzhiMessage;
	}

	public String getTongzhiurl() {
		return tongzhiurl;
	}

	public void setTongzhiurl(String tongzhiurl) {
		this.tongzhiurl = tongzhiurl;
	}
	/**
	 * Builds one bean per array element in order; title, type, content, linkUrl and IsRead are
	 * copied as strings, with an empty string for any missing key.
	 */
	public static List<MessageBean> getTonzhi(JSONArray ls) {
		List<MessageBean> banners=new ArrayList<MessageBean>();
		int size = ls.length();
		for (int i = 0; i < size; i++) {
			MessageBean bean=new MessageBean();
			JSONObject object = ls.optJSONObject(i);
			bean.setState("2");
			bean.setTongzhiId(object.optString("Id"));
			bean.setTongzhiImgurl(object.optString("title"));
			bean.setTongzhiMessageType(object.optString("type"));
			// Replacing T with a space and keeping the first 19 characters turns an ISO-style
			// timestamp into date and time separated by a space, dropping fractional seconds or a
			// zone suffix; an add_time shorter than 19 characters, including a missing one, makes
			// substring throw StringIndexOutOfBoundsException.
			String time=object.optString("add_time").replace("T", " ").substring(0, 19);
			bean.setTongzhiTime(time);
			bean.setTongzhiMessage(object.optString("content"));
			bean.setTongzhiurl(object.optString("linkUrl"));
			bean.setTongzhiweidu(object.optString("IsRead"));
			banners.add(bean);
		}
		return banners;
	}
	/**
	 * Returns true at the first element whose IsRead is "0"; an empty array gives false, and a
	 * missing IsRead reads as an empty string, so it does not match.
	 */
	public static boolean isweidu(JSONArray ls) {
		int size = ls.length();
		for (int i = 0; i < size; i++) {
			JSONObject object = ls.optJSONObject(i);
			if("0".equals(object.optString("IsRead"))){
				return true;
			}
		}
		return false;
	}
}
