package com.brivevex.com.brivevex.bean;

import java.io.Serializable;

/**
 * An element of "Engineer" in Order/GetOrderByID, filled by Gson: the field names are the server's
 * keys. Serializable because OrderDetailBean travels in an Intent with its lists.
 */
public class EngineerBean implements Serializable {
    private String EID;
    private String Name;
    private String ServiceNumber;
    private String Star;
    private String PhotoImage;

    public String getEID() {
        return EID;
    }

    public String getName() {
        return Name;
    }

    public String getServiceNumber() {
        return ServiceNumber;
    }

    public String getStar() {
        return Star;
    }

    public String getPhotoImage() {
        return PhotoImage;
    }
}
