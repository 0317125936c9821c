package com.brivevex.com.brivevex.bean;

/**
 * A cost line of "ShoppingCar" in Order/GetOrderByID, filled by Gson with the product keys
 * (ProductName, Price, Count, ...) of ProductinfoBean.
 */
public class ShoppingCarBean extends ProductinfoBean {
}
