/*
 * Holds a record with id, useMoney, fullMoney, timeLimit, leftNum and status strings, plus a
 * selection flag.
 */
package com.bm.maotouying.bean;

public class YouhuiquanBean {
    /**
     * Starts as "" rather than null, so getId().equals(...) on a fresh bean does not throw. A
     * later setId(null) removes that guarantee.
     */
    private String id = "";
    private String useMoney;
    private String fullMoney;
    private String timeLimit;
    private String leftNum;
    private String status;
    /**
     * Defaults to false. The getter is isSelect, while the setter is setIsSelect.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUseMoney() {
        return useMoney;
    }

    public void setUseMoney(String useMoney) {
        this.useMoney = useMoney;
    }

    public String getFullMoney() {
        return fullMoney;
    }

    public void setFullMoney(String fullMoney) {
        this.fullMoney = fullMoney;
    }

    public String getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(String timeLimit) {
        this.timeLimit = timeLimit;
    }

    public String getLeftNum() {
        return leftNum;
    }

    public void setLeftNum(String leftNum) {
        this.leftNum = leftNum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSelect() {
        return select;
    }

    public void setIsSelect(boolean select) {
        this.select = select;
    }
}
