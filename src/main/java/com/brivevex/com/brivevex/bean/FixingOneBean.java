package com.brivevex.com.brivevex.bean;

/**
 * A module tile: name, description and an image path relative to the server host.
 */
public class FixingOneBean {
    private String imagepath;
    private String name;
    private String content;

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
