/*
 * Wraps the Baidu LocationClient to fetch a location fix with its address. getLocation stores the
 * callback, registers a listener, configures the client and starts a request. The listener caches
 * city, address and coordinates in the outer object, then passes them to the callback.
 * stopLocation stops the client; until a fix arrives the getters return null or 0.
 */
package com.galsato.tools;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class Location { 
	public BDLocationListener myListener;
	private String city = null;
	private String addr = null;
	private double latitude;
	private double longitude;
	LocationClient mLocationClient = null;
	private onGetLocation mOnGetLocation;
	private Context context;
	
	/**
	 * Receives the city, street address and bd09ll latitude and longitude of a fix.
	 */
	public interface onGetLocation{
		public void onGet(String city,String addr,double latitude,double longitude);
	}
	
	public Location(Context context){
		this.context = context;
		mLocationClient = new LocationClient(context);     //声明LocationClient类
	}
	
	public String getCity(){
		return city;
	}
	
	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public double getLatitude(){
		return this.latitude;
	}
	
	public double getLongitude(){
		return this.longitude;
	}
	
	
	
	//获取用户所在地址
	public void getLocation(onGetLocation f){
		this.mOnGetLocation = f;
		
		// Each call registers a new listener instance on the same client.
		mLocationClient.registerLocationListener(new MyLocationListener());    //注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		// bd09ll is Baidu's own latitude/longitude system, not raw WGS84 GPS coordinates.
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
		option.setIsNeedAddress(true); //返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true);//返回的定位结果包含手机机头的方向
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mLocationClient.requestLocation();
	}
	

	
	public void stopLocation(){
		mLocationClient.stop();
	}
	
	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			//Receive Location   
			if(location == null)
	      	{
				Log.d("devy", "location is null");
				// A null fix triggers another request only while the client is still started, so
				// stopping the client ends the retries.
				if (mLocationClient != null && mLocationClient.isStarted())
					mLocationClient.requestLocation();
				else
					Log.d("LocSDK4", "locClient is null or not started");
	      		return;
	      	}

	        if (location != null) {
	        	String city = location.getCity();
	        	String addr = location.getAddrStr();
	        	
	        	Location.this.city = city;
	        	Location.this.setAddr(addr);
	        	
	        	Location.this.latitude = location.getLatitude();
	        	Location.this.longitude = location.getLongitude();
	        	Log.d("devy", 
	        			"onReceiveLocation latitude: "
	        				+location.getLatitude()
	        				+" longitude:"+location.getLongitude()
	        			);
	        	Log.d("devy", "onReceiveLocation city: "
	        				+Location.this.city+" addrs:"+addr);
	        	
	        	// mOnGetLocation is set by then, because this listener is registered only inside
	        	// getLocation.
	        	mOnGetLocation.onGet(Location.this.city, addr,latitude,longitude);
	        }
		}
		
	}
}
