/*
 * Groups a title with a list of StringBean entries; the list is stored and returned as the same
 * reference, with no copying or checks.
 */
package com.bm.maotouying.bean;

import java.util.List;

public class ShaixuanBean {
	private String title;
	private List<StringBean> contentLs;
	
	public ShaixuanBean(){}
	public ShaixuanBean(String title,List<StringBean> contentLs){
		this.title=title;
		this.contentLs=contentLs;
	}
	

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<StringBean> getContentLs() {
		return contentLs;
	}
	public void setContentLs(List<StringBean> contentLs) {
		this.contentLs = contentLs;
	}
	
}
