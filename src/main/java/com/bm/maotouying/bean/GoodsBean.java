/*
 * Describes one goods item entirely as strings: id, name, image, price, chengse, status, type and
 * wantBuyNums. Values pass through setters and getters unchanged, so callers must parse price and
 * counts before doing any arithmetic.
 */
package com.bm.maotouying.bean;

public class GoodsBean {
    private String id;
    private String name;
    private String image;
    private String price;
    private String chengse;
    private String status;
    private String type;
    /**
     * Stored as text; an unset value is null, not "0".
     */
    private String wantBuyNums;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getChengse() {
        return chengse;
    }

    public void setChengse(String chengse) {
        this.chengse = chengse;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWantBuyNums() {
        return wantBuyNums;
    }

    public void setWantBuyNums(String wantBuyNums) {
        this.wantBuyNums = wantBuyNums;
    }
}
