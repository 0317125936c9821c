package com.brivevex.com.brivevex.bean;

/**
 * A certificate of an engineer: its description and date.
 */
public class EngineerCertification {
    private String certiName;
    private String date;

    public String getCertiName() {
        return certiName;
    }

    public void setCertiName(String certiName) {
        this.certiName = certiName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
