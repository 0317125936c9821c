/*
 * Singleton that broadcasts order-data calls to every registered DataListener in registration
 * order; adding an already registered listener (by equals) does nothing.
 */
package com.brivevex.com.brivevex.util;

import com.brivevex.com.brivevex.bean.OrderDataBean;

import java.util.ArrayList;
import java.util.List;

public class Subject {
	private static Subject instance;
	private List<DataListener> listeners = new ArrayList<DataListener>();
	
	public static Subject getInstance() {
		if (instance == null) {
			instance = new Subject();
		}
		return instance;
	}

	public void addDataListener(DataListener dataListener) {
		if (!listeners.contains(dataListener)) {
			listeners.add(dataListener);
		}
	}

	public void removeDataListener(DataListener dataListener) {
		if (listeners.contains(dataListener)) {
			listeners.remove(dataListener);
		}
	}
	
	public void getData(int flag){
		// Listeners must not register or unregister during a broadcast, as the ArrayList iterator
		// then throws ConcurrentModificationException.
		for(DataListener listener : listeners){
			listener.getData(flag);
		}
	}
	
	public void rechangeData(ArrayList<OrderDataBean> mOrderData){
		for(DataListener listener : listeners){
			listener.rechangeData(mOrderData);
		}
	}
}
