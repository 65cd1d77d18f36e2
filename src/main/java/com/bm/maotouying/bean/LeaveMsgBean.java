/*
 * Immutable pair of author name and message content, set once in the constructor and read through
 * getters.
 */
package com.bm.maotouying.bean;

public class LeaveMsgBean {
    private String name;
    private String content;

    public LeaveMsgBean(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
