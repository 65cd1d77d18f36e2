/*
 * Holds one entry with id, content, description text and type, all as strings.
 */
package com.bm.maotouying.bean;

public class FabuListBean {
    private String id;
    private String content;
    private String miaoshu;
    private String type;

    public FabuListBean() {
    }

    /**
     * Copies id into type as well. For example, new FabuListBean("text", "3") gives id "3" and
     * type "3", while miaoshu stays null.
     */
    public FabuListBean(String content, String id) {
        this.content = content;
        this.id = id;
        this.type = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMiaoshu() {
        return miaoshu;
    }

    public void setMiaoshu(String miaoshu) {
        this.miaoshu = miaoshu;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
