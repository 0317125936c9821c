/*
 * Runs Baidu location: StartBaiDuMapLocation configures and starts a LocationClient with the
 * caller's listener, and stopLocation stops it and drops it. The inner listener stops location on
 * its first callback and, for a non-null fix, stores it in the static mBDLocation and its city in
 * MyApplication.city.
 */
package com.brivevex.com.brivevex.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brivevex.com.brivevex.config.MyApplication;

public class BaiduLocation {
	private LocationClient mLocClient;
	public static BDLocation mBDLocation;
	public MyLocationListenner myListener = new MyLocationListenner();
	
	public void StartBaiDuMapLocation(BDLocationListener loclitener,Context context){
		// The client lives until stopLocation sets it to null; each start on a live client
		// registers one more listener.
		if(mLocClient==null){
		// 创建LocationClient
		mLocClient = new LocationClient(context);
		}
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);// 设置定位间隔
		option.setAddrType("all");// 返回的定位结果包含地址信息
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(loclitener); // 注册监听函数
		mLocClient.requestLocation();
		mLocClient.start();
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation bDLocation) {
			// Stopping comes before the null check, so even a null result ends locating.
			stopLocation(myListener);
			if(null!=bDLocation){
				mBDLocation=bDLocation;
				MyApplication.city=mBDLocation.getCity();
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	public void stopLocation(BDLocationListener loclitener){
		if(mLocClient!=null){
			    mLocClient.stop();
			    mLocClient.unRegisterLocationListener(loclitener);
			    mLocClient=null;
			}
	}
}
