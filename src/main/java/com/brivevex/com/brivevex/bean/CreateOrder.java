/*
 * Holds a single order ID string, which stays null until setOrderID is called.
 */
package com.brivevex.com.brivevex.bean;

public class CreateOrder {
    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    private String OrderID;
}
