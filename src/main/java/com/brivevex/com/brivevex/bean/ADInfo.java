package com.brivevex.com.brivevex.bean;

/**
 * A banner slide: image is the full picture URL; url, type and key are the server's values.
 */
public class ADInfo {
    public String image;
    public String url;
    public String type;
    public String key;
}
