/*
 * Holds one commodity's display and ordering data as nine strings: name, price, norms, image,
 * property, channel code and ID, product ID and count. Nothing here validates or converts, so
 * every field is null until its setter runs and keeps whatever text it was given.
 */
package com.brivevex.com.brivevex.bean;

public class CommodityBean  {
    private String productProperty;
    private String commodityname;
    /**
     * Price is text rather than a number, so totals need parsing by the caller: "12.50" with a
     * Count of "2" gives 25.00 once both are parsed.
     */
    private String commodityprice;
    private String commoditynorms;
    private String commodityimage;
    private String ChannelCode;
    /**
     * Count is a string as well; non-numeric text is accepted here and only fails when a caller
     * parses it.
     */
    private  String Count;
    private String ProductID;
    private String ChannelID;

    public String getProductProperty() {
        return productProperty;
    }

    public void setProductProperty(String productProperty) {
        this.productProperty = productProperty;
    }

    public String getCommodityname() {
        return commodityname;
    }

    public void setCommodityname(String commodityname) {
        this.commodityname = commodityname;
    }

    public String getCommodityprice() {
        return commodityprice;
    }

    public void setCommodityprice(String commodityprice) {
        this.commodityprice = commodityprice;
    }

    public String getCommoditynorms() {
        return commoditynorms;
    }

    public void setCommoditynorms(String commoditynorms) {
        this.commoditynorms = commoditynorms;
    }

    public String getCommodityimage() {
        return commodityimage;
    }

    public void setCommodityimage(String commodityimage) {
        this.commodityimage = commodityimage;
    }

    public String getChannelCode() {
        return ChannelCode;
    }

    public void setChannelCode(String channelCode) {
        ChannelCode = channelCode;
    }

    public String getCount() {
        return Count;
    }

    public void setCount(String count) {
        Count = count;
    }

    public String getProductID() {
        return ProductID;
    }

    public void setProductID(String productID) {
        ProductID = productID;
    }

    public String getChannelID() {
        return ChannelID;
    }

    public void setChannelID(String channelID) {
        ChannelID = channelID;
    }
}
