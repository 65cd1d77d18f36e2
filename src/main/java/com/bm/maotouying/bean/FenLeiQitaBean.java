/*
 * Plain holder for an item with id, name and image URL. The values are read and written through
 * paired getters and setters, with no validation or conversion.
 */
package com.bm.maotouying.bean;

public class FenLeiQitaBean {
    private String id;
    private String name;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
