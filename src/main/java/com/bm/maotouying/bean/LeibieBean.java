/*
 * Category group with an id, a title and the list of StringBean entries under it.
 */
package com.bm.maotouying.bean;

import java.util.List;

public class LeibieBean {
    private String id;
    private String title;
    /**
     * Stored by reference, so changes the caller makes to the list after setContentLs are visible
     * here.
     */
    private List<StringBean> contentLs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
