/*
 * Describes one engineer's profile: photo, name, sex, age, membership, service number, identity
 * card, distance, rating and a list of certifications. Setters assign directly with no checks, and
 * getters hand back the stored values.
 */
package com.brivevex.com.brivevex.bean;

import java.util.ArrayList;

public class EngineerMsgBean {

    private String PhotoImage;
    /**
     * Audit is a primitive int, so an instance never given a value reports 0 rather than null;
     * callers cannot tell an unset audit from a stored 0.
     */
    private int Audit;
    private String EID;
    private String Sex;
    private String Distance;
    private String Name;
    private String Age;
    private String Membership;
    private String ServiceNumber;
    private String IdentityCard;
    /**
     * Star follows the same rule and is 0 when unset, while String fields such as Age and Count
     * are null.
     */
    private int Star;
    private String Count;
    /**
     * The list is kept by reference: setEngList stores the caller's list and getEngList returns
     * that same object, so adding through either side changes both; it is null until set.
     */
    private ArrayList<EngineerCertification> engList;

    public String getPhotoImage() {
        return PhotoImage;
    }

    public void setPhotoImage(String photoImage) {
        PhotoImage = photoImage;
    }

    public int getAudit() {
        return Audit;
    }

    public void setAudit(int audit) {
        Audit = audit;
    }

    public String getEID() {
        return EID;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public void setEID(String EID) {
        this.EID = EID;
    }

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAge() {
        return Age;
    }

    public void setAge(String age) {
        Age = age;
    }

    public String getMembership() {
        return Membership;
    }

    public void setMembership(String membership) {
        Membership = membership;
    }

    public String getServiceNumber() {
        return ServiceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        ServiceNumber = serviceNumber;
    }

    public String getIdentityCard() {
        return IdentityCard;
    }

    public void setIdentityCard(String identityCard) {
        IdentityCard = identityCard;
    }

    public int getStar() {
        return Star;
    }

    public void setStar(int star) {
        Star = star;
    }

    public String getCount() {
        return Count;
    }

    public void setCount(String count) {
        Count = count;
    }

    public ArrayList<EngineerCertification> getEngList() {
        return engList;
    }

    public void setEngList(ArrayList<EngineerCertification> engList) {
        this.engList = engList;
    }

}
