package com.brivevex.com.brivevex.bean;

/**
 * A picture on the device (absolute file path) and whether it is the chosen one.
 */
public class LocalPhotoBean {
    private String imagePath;
    private boolean select;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
