/*
 * Help entry holding an id, a title, content text and a show-content flag.
 */
package com.bm.maotouying.bean;

public class HelpBean {
    private String id;
    private String title;
    /**
     * Only getters exist for this field and for showContent, and nothing in this class assigns
     * them; showContent keeps its default of false.
     */
    private String cotent;
    private boolean showContent;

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

    public String getCotent() {
        return cotent;
    }

    public boolean isShowContent() {
        return showContent;
    }
}
