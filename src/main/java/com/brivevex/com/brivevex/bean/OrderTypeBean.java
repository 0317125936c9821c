/*
 * Pairs a numeric ChannelID with its display name. The int reads 0 until it is set, which a caller
 * cannot tell apart from a real id of 0.
 */
package com.brivevex.com.brivevex.bean;

/**
 * An order type (module) for filtering the order lists.
 */
public class OrderTypeBean {
    private int ChannelID;
    private String ChannelName;

    public int getChannelID() {
        return ChannelID;
    }

    public void setChannelID(int channelID) {
        ChannelID = channelID;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public void setChannelName(String channelName) {
        ChannelName = channelName;
    }
}
