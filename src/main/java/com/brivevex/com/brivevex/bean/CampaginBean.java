package com.brivevex.com.brivevex.bean;

/**
 * A campaign: its picture path (relative to the host) and type ("1" opens the product list).
 */
public class CampaginBean {
    private String DescImage;
    private String Type;

    public String getDescImage() {
        return DescImage;
    }

    public String getType() {
        return Type;
    }
}
