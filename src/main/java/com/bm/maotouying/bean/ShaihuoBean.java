/*
 * Holds one posted entry: an id, type, author image and name, text, a list of image URLs, a time
 * and two counters. The three filling constructors set different subsets, and userid, zannum and
 * msgnum are set only through setters, so they stay null until a caller sets them.
 */
package com.bm.maotouying.bean;

import java.util.List;

public class ShaihuoBean {
	private String id;
	private String type;
	private String imgurl;
	private String name;
	private String content;
	private List<String> imgls;
	private String time;
	private String userid;
	private String zannum;
	private String msgnum;
	
	
	public ShaihuoBean(){}
	public ShaihuoBean(String id,String imgurl,String name,String content,List<String> imgls,String time){
		this.id=id;
		this.imgurl=imgurl;
		this.name=name;
		this.content=content;
		// The caller's list is kept as the same reference, so later changes to that list show
		// through getImgls.
		this.imgls=imgls;
		this.time=time;
	}
	public ShaihuoBean(String id,String imgurl,String name,String content,List<String> imgls,String time,String type){
		this.id=id;
		this.imgurl=imgurl;
		this.name=name;
		this.content=content;
		this.imgls=imgls;
		this.time=time;
		this.type=type;
	}
	/**
	 * Leaves imgurl and name null, unlike the other two filling constructors.
	 */
	public ShaihuoBean(String id,String content,List<String> imgls,String time,String type){
		this.id=id;
		this.content=content;
		this.imgls=imgls;
		this.time=time;
		this.type=type;
	}
	public String getZannum() {
		return zannum;
	}
	public void setZannum(String zannum) {
		this.zannum = zannum;
	}
	public String getMsgnum() {
		return msgnum;
	}
	public void setMsgnum(String msgnum) {
		this.msgnum = msgnum;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public List<String> getImgls() {
		return imgls;
	}
	public void setImgls(List<String> imgls) {
		this.imgls = imgls;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
}
