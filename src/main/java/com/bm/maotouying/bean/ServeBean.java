/*
 * One service order row with ids, order number, name, image, price, count, status, time and type.
 * It also holds a list of nested ServeBean children, so one bean can hold child rows of the same
 * shape.
 */
package com.bm.maotouying.bean;

import java.util.List;

public class ServeBean {
    private String id;
    private String orderid;
    /**
     * groupid and statusNum have setters, but no getters are declared in this class.
     */
    private String groupid;
    private String orderNo;
    private String name;
    private String image;
    private String price;
    /**
     * count and price are strings, so they must be parsed before any arithmetic.
     */
    private String count;
    private String status;
    private String statusNum;
    private String time;
    private String type;
    /**
     * Null until setLs is called. The type allows nesting to any depth.
     */
    private List<ServeBean> ls;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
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

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusNum(String statusNum) {
        this.statusNum = statusNum;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<ServeBean> getLs() {
        return ls;
    }

    public void setLs(List<ServeBean> ls) {
        this.ls = ls;
    }
}
