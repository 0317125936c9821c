/*
 * Carries a city's name, ID, IP and domain as four strings; each setter stores its argument
 * unchecked, so fields stay null until set and may hold any text, including empty.
 */
package com.brivevex.com.brivevex.bean;

public class  CityBean  {

    private String City;
    private String IP;
    private String CityID;
    private String Domain;

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getCityID() {
        return CityID;
    }

    public void setCityID(String cityID) {
        CityID = cityID;
    }

    public String getDomain() {
        return Domain;
    }

    public void setDomain(String domain) {
        Domain = domain;
    }
}
