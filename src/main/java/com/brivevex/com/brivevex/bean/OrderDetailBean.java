/*
 * Gathers everything about one order: identifiers, channel, images, pricing, address, state, dates
 * and three nested lists for cart items, engineers and process steps. It is Serializable, and
 * serializing an instance also serializes the three lists and their elements, which must
 * themselves be serializable; ProcessBean is. Setters store values and list references as given,
 * with no copying or checks.
 */
package com.brivevex.com.brivevex.bean;

import java.io.Serializable;
import java.util.List;

public class OrderDetailBean implements Serializable {

    /**
     * UnPayPrice is a String while PayPrice is an Integer, so combining them means parsing the
     * unpaid amount first: "30" plus 70 gives 100 only after Integer.parseInt.
     */
    private String UnPayPrice;
    /**
     * OrderID is an Integer here but a String in CreateOrder, so an ID taken from there must be
     * converted before setOrderID accepts it.
     */
    private Integer OrderID;
    private String ChannelName;
    private String ChannelCode;
    private String AspectRatio;
    private String Images;
    private String MoreDetail;
    /**
     * IsComment and Type are boxed Integers: null when no value was set, and unboxing that null
     * into an int throws NullPointerException.
     */
    private Integer IsComment;
    private Integer PayPrice;
    private String Address;
    private String BuildNo;
    private String State;
    private String OrderCode;
    private String ConsultDate;
    private Integer Type;
    /**
     * The three lists are held by reference and are null until set, so callers iterating them must
     * check for null first.
     */
    private List<ShoppingCarBean> ShoppingCar;
    private List<EngineerBean> Engineer;
    private List<ProcessBean> Process;

    public String getUnPayPrice() {
        return UnPayPrice;
    }

    public void setUnPayPrice(String unPayPrice) {
        UnPayPrice = unPayPrice;
    }

    public Integer getOrderID() {
        return OrderID;
    }

    public void setOrderID(Integer orderID) {
        OrderID = orderID;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public void setChannelName(String channelName) {
        ChannelName = channelName;
    }

    public String getChannelCode() {
        return ChannelCode;
    }

    public void setChannelCode(String channelCode) {
        ChannelCode = channelCode;
    }

    public String getAspectRatio() {
        return AspectRatio;
    }

    public void setAspectRatio(String aspectRatio) {
        AspectRatio = aspectRatio;
    }

    public String getImages() {
        return Images;
    }

    public void setImages(String images) {
        Images = images;
    }

    public String getMoreDetail() {
        return MoreDetail;
    }

    public void setMoreDetail(String moreDetail) {
        MoreDetail = moreDetail;
    }

    public Integer getIsComment() {
        return IsComment;
    }

    public void setIsComment(Integer isComment) {
        IsComment = isComment;
    }

    public Integer getPayPrice() {
        return PayPrice;
    }

    public void setPayPrice(Integer payPrice) {
        PayPrice = payPrice;
    }

    public List<ShoppingCarBean> getShoppingCar() {
        return ShoppingCar;
    }

    public void setShoppingCar(List<ShoppingCarBean> shoppingCar) {
        ShoppingCar = shoppingCar;
    }

    public List<EngineerBean> getEngineer() {
        return Engineer;
    }

    public void setEngineer(List<EngineerBean> engineer) {
        Engineer = engineer;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getBuildNo() {
        return BuildNo;
    }

    public void setBuildNo(String buildNo) {
        BuildNo = buildNo;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public List<ProcessBean> getProcess() {
        return Process;
    }

    public void setProcess(List<ProcessBean> process) {
        Process = process;
    }

    public String getOrderCode() {
        return OrderCode;
    }

    public void setOrderCode(String orderCode) {
        OrderCode = orderCode;
    }

    public String getConsultDate() {
        return ConsultDate;
    }

    public void setConsultDate(String consultDate) {
        ConsultDate = consultDate;
    }

    public Integer getType() {
        return Type;
    }

    public void setType(Integer type) {
        Type = type;
    }
}
