/*
 * Holds one seller row and parses a JSON array into such rows with getShangjia. Every string field
 * starts as an empty string and goodsImages as an empty list, so a bean never returns null unless
 * a setter is given null.
 */
package com.bm.maotouying.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShangjiaLiebiaoBean {
	private String id="";
	private String image="";
	private String name="";
	private String fansNum="";
	private String goodsNum="";
	private String tradedNum="";//成交
	private List<String> goodsImages=new ArrayList<>();
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFansNum() {
		return fansNum;
	}
	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}
	public String getGoodsNum() {
		return goodsNum;
	}
	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}
	public String getTradedNum() {
		return tradedNum;
	}
	public void setTradedNum(String tradedNum) {
		this.tradedNum = tradedNum;
	}
	public List<String> getGoodsImages() {
		return goodsImages;
	}
	public void setGoodsImages(List<String> goodsImages) {
		this.goodsImages = goodsImages;
	}
	
	
	public static List<ShangjiaLiebiaoBean> getShangjia(JSONArray ls){
		List<ShangjiaLiebiaoBean> banners=new ArrayList<ShangjiaLiebiaoBean>();
		
		int size = ls.length();
		for (int i = 0; i < size; i++) {
			ShangjiaLiebiaoBean bean=new ShangjiaLiebiaoBean();
			JSONObject object = ls.optJSONObject(i);
			bean.setId(object.optString("Id"));
			JSONArray js = object.optJSONArray("userGoodsList");
			List<String> imageLs=new ArrayList<>();
			// Each element must carry a userGoodsList array; optJSONArray returns null when it is
			// missing, and length() then throws NullPointerException.
			int length = js.length();
			for (int j = 0; j < length; j++) {
				String imgurl = js.optJSONObject(j).optString("goodsImg");
				// goodsImg may hold several comma-separated URLs; only the first is kept, so a,b,c
				// becomes a.
				if (imgurl.contains(",")) {
					String substring = imgurl.substring(0, imgurl.indexOf(","));
					imageLs.add(substring);
				}else {
					imageLs.add(imgurl);
				}
			}
			//长度转为偶数
			int goodsSize = imageLs.size();
			// An odd count gets the placeholder string mty appended, so three images become four
			// entries; an empty list stays empty.
			if (goodsSize%2!=0) {
				imageLs.add("mty");
			}
			bean.setGoodsImages(imageLs);
			bean.setImage(object.optString("avatar"));
			bean.setName(object.optString("user_name"));
			bean.setFansNum(object.optString("fansCount"));
			bean.setGoodsNum(object.optString("goodsCount"));
			bean.setTradedNum(object.optString("sellCount"));
			banners.add(bean);
		}
		return banners;
	}
	
}
