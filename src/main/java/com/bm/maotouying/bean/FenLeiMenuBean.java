/*
 * Immutable menu entry that keeps only a type and a name.
 */
package com.bm.maotouying.bean;

public class FenLeiMenuBean {
    private String type;
    private String name;

    /**
     * The id argument is accepted but not stored.
     */
    public FenLeiMenuBean(String id, String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
