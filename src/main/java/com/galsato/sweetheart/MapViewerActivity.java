/*
 * Shows a map that marks and centres on a latitude/longitude passed in the launching intent, while
 * the device's own position is drawn on the map's location layer. init parses the 'refer' extra,
 * sets up the map view and starts a location client that reports to MyLocationListenner about once
 * a second. The first report adds the marker and animates the map to the passed point, guarded by
 * isFirstLoc. The lifecycle overrides forward pause, resume and destroy to the MapView, and
 * onDestroy stops the client before the view is released.
 */
package com.galsato.sweetheart;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mobstat.StatService;

public class MapViewerActivity extends BaseActivity {
	MapView mMapView;
	BaiduMap mBaiduMap;
	/**
	 * The point to mark, parsed from the intent in init; it is not the device's position.
	 */
	double latitude;
	double longitude;
	//定位相关
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	
	private MyLocationConfigeration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	
	//是否首次定位
	boolean isFirstLoc = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		setContentView(R.layout.mapview);
		init();
	}

	private void init(){
		//获取地理位置
		String refer = getIntent().getStringExtra("refer");
		Log.e("", "refer : "+refer);
		// The extra is read as 'latitude|longitude', e.g. '39.9|116.4' splits into temp[0]='39.9'
		// and temp[1]='116.4'; the pipe is escaped because split takes a regular expression.
		String temp[] = refer.split("\\|");
		Log.e("", "latitude: "+temp[0] + ",longitude: "+temp[1]);
		latitude = Double.parseDouble(temp[0]);
		longitude = Double.parseDouble(temp[1]);
		
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		
		//显示定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// Zoom is held between levels 17 and 19, so the view stays close in.
		mBaiduMap.setMaxAndMinZoomLevel(19, 17);
		//定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll asks for coordinates in the system the map draws in, so the device position and
		// the passed point line up.
		option.setCoorType("bd09ll");
		// A 1000 ms scan span makes the client report repeatedly rather than once.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLocClient.requestLocation();
		
		RelativeLayout back = (RelativeLayout) findViewById(R.id.map_back_layout);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// The listener is removed and the client stopped before the map view is destroyed and
		// nulled; the mMapView null check in onReceiveLocation drops a report that still arrives
		// after that.
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		mMapView.onPause();
		
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		mMapView.onResume();
		
		super.onResume();
		StatService.onResume(this);
	}
	
	/**
	 * 
	 *	定义定位监听器
	 */
	public class MyLocationListenner implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location == null || mMapView == null)
				return;
			
			MyLocationData locData = new MyLocationData.Builder()
									.accuracy(location.getRadius())
									.direction(0)
									.latitude(location.getLatitude())
									.longitude(location.getLongitude())
									.build();
			
			mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.map__marker);
			mBaiduMap.setMyLocationData(locData);
			
			if(isFirstLoc){
				isFirstLoc = false;
				// 标记并居中显示传入的位置
				 LatLng ll = new LatLng(latitude,
				 longitude);
				
				// The marker goes at the passed point, not at the received device location, which
				// is shown only through setMyLocationData above.
				OverlayOptions options = new MarkerOptions().position(ll).icon(mCurrentMarker);
				 mBaiduMap.addOverlay(options);
				
				 MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				 mBaiduMap.animateMapStatus(u);
			}
			
			
		}
		
	}

}
