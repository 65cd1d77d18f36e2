/*
 * Search entry holding an id, a name and a type.
 */
package com.bm.maotouying.bean;

public class SousuoBean {
    private String id;
    private String name;
    private String type;

    public SousuoBean() {
    }

    /**
     * time and userId are accepted but not kept; only id, name and type are stored.
     */
    public SousuoBean(String id, String name, String type, String time, String userId) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
