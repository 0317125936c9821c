/*
 * Receives order-data requests by flag and changed lists of order data.
 */
package com.brivevex.com.brivevex.util;

import com.brivevex.com.brivevex.bean.OrderDataBean;

import java.util.ArrayList;

public interface DataListener {
	void getData(int flag);
	void rechangeData(ArrayList<OrderDataBean> mOrderData);
}
