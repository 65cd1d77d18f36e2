/*
 * One order: order id, group id, order number, a status label with statusNum, total price and
 * amount strings, and its CartBean lines. Values pass through unchanged; nothing here checks that
 * the totals match the goods list.
 */
package com.bm.maotouying.bean;

import java.util.List;

public class OrderBean {
    private String orderid;
    private String groupid;
    private String orderNo;
    private String status;
    private String statusNum;
    private String totalPrice;
    /**
     * This class declares a getter but no setter for this field.
     */
    private String totalAmount;
    /**
     * Stored by reference, so the caller's list is shared rather than copied.
     */
    private List<CartBean> goodsList;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getGroupid() {
        return groupid;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusNum() {
        return statusNum;
    }

    public void setStatusNum(String statusNum) {
        this.statusNum = statusNum;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public List<CartBean> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<CartBean> goodsList) {
        this.goodsList = goodsList;
    }
}
