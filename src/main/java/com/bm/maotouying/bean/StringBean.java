/*
 * Generic holder for an id plus up to three text values. PopupWuliuAdapter shows content and
 * highlights the row when content equals content1.
 */
package com.bm.maotouying.bean;

public class StringBean {
    private String id;
    private String content;
    private String content1;
    private String content2;

    public StringBean() {
    }

    /**
     * content1 and content2 stay null with this form.
     */
    public StringBean(String id, String content) {
        this.id = id;
        this.content = content;
    }

    /**
     * Chains to the two-argument form, then sets content1; content2 stays null.
     */
    public StringBean(String id, String content, String content1) {
        this(id, content);
        this.content1 = content1;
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

    public String getContent1() {
        return content1;
    }

    public void setContent1(String content1) {
        this.content1 = content1;
    }

    public String getContent2() {
        return content2;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }
}
