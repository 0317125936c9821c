package com.brivevex.com.brivevex.bean;

import java.io.Serializable;

/**
 * A product of an order. The field names are the server's keys, so Gson fills the subclass
 * ShoppingCarBean too. Serializable because a list of these is passed in an Intent.
 */
public class ProductinfoBean implements Serializable {
    private String ChannelID;
    private String Price;
    private String Count;
    private String Image;
    private String ProductName;
    private String ProductID;

    public void setChannelID(String channelID) {
        ChannelID = channelID;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getCount() {
        return Count;
    }

    public void setCount(String count) {
        Count = count;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getProductID() {
        return ProductID;
    }

    public void setProductID(String productID) {
        ProductID = productID;
    }
}
