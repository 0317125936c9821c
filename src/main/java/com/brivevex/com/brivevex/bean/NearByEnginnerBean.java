/*
 * Holds one nearby engineer's summary for a listing: ID, name, sex, age, membership, service
 * number, rating, distance, photo and a selection flag. It is Serializable and declares no
 * serialVersionUID, so the runtime derives one from the class's fields.
 */
package com.brivevex.com.brivevex.bean;

import java.io.Serializable;

public class NearByEnginnerBean implements Serializable{
    public String getPhotoImage() {
        return PhotoImage;
    }

    public void setPhotoImage(String photoImage) {
        PhotoImage = photoImage;
    }

    /**
     * id and EID are separate ints; EID here is numeric, unlike the String EID in EngineerMsgBean,
     * so moving an engineer between the two needs a conversion.
     */
    private int id;
    private int EID;
    /**
     * Selection flag, false by default; its getter is isselect(), not getIsselect().
     */
    private boolean isselect;
    /**
     * Age and Star are boxed Integers that stay null when unset, and unboxing that null into an
     * int throws NullPointerException.
     */
    private Integer Age;
    private String MemberShip;
    private String Name;
    private String ServiceNumber;
    private String Sex;
    private Integer Star;
    private String Distance;
    private String PhotoImage;
    public int getEID() {
        return EID;
    }

    public void setEID(int EID) {
        this.EID = EID;
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isselect() {
        return isselect;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }

    public Integer getAge() {
        return Age;
    }

    public void setAge(Integer age) {
        Age = age;
    }

    public String getMemberShip() {
        return MemberShip;
    }

    public void setMemberShip(String memberShip) {
        MemberShip = memberShip;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getServiceNumber() {
        return ServiceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        ServiceNumber = serviceNumber;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public Integer getStar() {
        return Star;
    }

    public void setStar(Integer star) {
        Star = star;
    }

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }
}
