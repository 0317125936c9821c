/*
 * Wraps a single photo string, null until setPhoto assigns it.
 */
package com.brivevex.com.brivevex.bean;

public class ImageBean {
    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    private String Photo;
}
