/*
 * Holds two strings, textContent and popuptext, set together by the two-argument constructor or
 * one at a time through the setters.
 */
package com.bm.maotouying.bean;

public class PopupBean {
	private String textContent;
	private String popuptext;
	
	public PopupBean(){}
	public PopupBean(String textContent,String popuptext){
		this.textContent=textContent;
		this.popuptext=popuptext;
	}
	public String getTextContent() {
		return textContent;
	}
	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}
	public String getPopuptext() {
		return popuptext;
	}
	public void setPopuptext(String popuptext) {
		this.popuptext = popuptext;
	}
	
	
}
