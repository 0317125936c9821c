/*
 * Describes one priced item within a channel: price and its unit, time duration, description,
 * channel code, ID and name. Every value is a string stored as given, and the class is
 * Serializable so instances can be passed or saved whole.
 */
package com.brivevex.com.brivevex.bean;

import java.io.Serializable;

public class PartsnfoBean implements Serializable{
    public String getPriceUnit() {
        return PriceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        PriceUnit = priceUnit;
    }

    private String TimeDuration;
    private String PriceUnit;
    private String Description;
    /**
     * The property is ChanneCode, not the ChannelCode used by CommodityBean and OrderDetailBean,
     * so copying between these types must map that name by hand.
     */
    private String ChanneCode;
    private String ChannelID;
    private String ChannelName;
    private String Price;

    public String getTimeDuration() {
        return TimeDuration;
    }

    public void setTimeDuration(String timeDuration) {
        TimeDuration = timeDuration;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getChanneCode() {
        return ChanneCode;
    }

    public void setChanneCode(String channeCode) {
        ChanneCode = channeCode;
    }

    public String getChannelID() {
        return ChannelID;
    }

    public void setChannelID(String channelID) {
        ChannelID = channelID;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public void setChannelName(String channelName) {
        ChannelName = channelName;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }
}
