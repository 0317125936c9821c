/*
 * Holds one saved address with plain get and set access. Every value is a string, the coordinates
 * included, so a caller must parse X and Y before using them as numbers. AddressID, MemberID and
 * ContactTel have setters only and cannot be read back through this class.
 */
package com.brivevex.com.brivevex.bean;

/**
 * A saved address of the member. X (longitude) and Y (latitude) are text.
 */
public class DefaultAddressBean {
    private String Y;
    private String X;
    private String Address;
    private String AddressID;
    private String MemberID;
    private String ContactTel;
    private String BuildNo;

    public String getY() {
        return Y;
    }

    public void setY(String y) {
        Y = y;
    }

    public String getX() {
        return X;
    }

    public void setX(String x) {
        X = x;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public void setAddressID(String addressID) {
        AddressID = addressID;
    }

    public void setMemberID(String memberID) {
        MemberID = memberID;
    }

    public void setContactTel(String contactTel) {
        ContactTel = contactTel;
    }

    public String getBuildNo() {
        return BuildNo;
    }

    public void setBuildNo(String buildNo) {
        BuildNo = buildNo;
    }
}
