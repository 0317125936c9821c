/*
 * Holds one voucher's data: order type, price, creation and end dates, name, and two descriptions.
 * All fields are strings stored without checks, and the class is Serializable.
 */
package com.brivevex.com.brivevex.bean;

import java.io.Serializable;

public class VouchersBean implements Serializable{

    private String OUTOrderType;
    private String Price;
    private String EndDate;
    /**
     * Dates are strings; judging expiry means parsing EndDate in whatever format the data uses,
     * because plain string comparison orders correctly only for fixed-width, year-first formats.
     */
    private String CreateDate;
    private String Voucherp;
    /**
     * Descrption and VouDescrption are separate fields with their own accessors; setting one
     * leaves the other unchanged.
     */
    private String Descrption;
    private String VoucherpName;

    public String getVouDescrption() {
        return VouDescrption;
    }

    public void setVouDescrption(String vouDescrption) {
        VouDescrption = vouDescrption;
    }

    public String getVoucherpName() {
        return VoucherpName;
    }

    public void setVoucherpName(String voucherpName) {
        VoucherpName = voucherpName;
    }

    private String VouDescrption;

    public String getDescrption() {
        return Descrption;
    }

    public void setDescrption(String descrption) {
        Descrption = descrption;
    }

    public String getOUTOrderType() {
        return OUTOrderType;
    }

    public void setOUTOrderType(String OUTOrderType) {
        this.OUTOrderType = OUTOrderType;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getVoucherp() {
        return Voucherp;
    }

    public void setVoucherp(String voucherp) {
        Voucherp = voucherp;
    }
}
