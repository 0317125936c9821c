/*
 * Carries one order row as plain get and set fields, with no checks or derived values. Every value
 * is stored as text, TotalPrice and CreateDate included, so a caller must parse them before sums,
 * comparisons or date sorting, and a missing value stays null. State and StateName are set
 * independently, and nothing here keeps the two consistent. OrderID and OrderCode are separate
 * strings that the bean neither links nor validates.
 */
package com.brivevex.com.brivevex.bean;

/**
 * One order row of RepairLockOrder/GetUserOrderByState; every value is the server's text.
 */
public class OrderDataBean {
    private String OrderID;
    private String CreateDate;
    private String ChannelName;
    private String TotalPrice;
    private String State;
    private String StateName;
    private String OrderCode;
    private String Address;

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public void setChannelName(String channelName) {
        ChannelName = channelName;
    }

    public String getTotalPrice() {
        return TotalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        TotalPrice = totalPrice;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getStateName() {
        return StateName;
    }

    public void setStateName(String stateName) {
        StateName = stateName;
    }

    public String getOrderCode() {
        return OrderCode;
    }

    public void setOrderCode(String orderCode) {
        OrderCode = orderCode;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }
}
