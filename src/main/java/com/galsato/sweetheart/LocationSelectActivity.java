/*
 * Lets the user pick a place on a Baidu map and return it as a "latitude|longitude" string plus a
 * place name. init starts the location client. The first fix records the device address as the
 * selected row and the chosen point, drops a marker, and starts a nearby search whose keyword
 * depends on locType. onGetPoiResult appends the hits to the shared list and attaches the adapter
 * and the row-tap handler, which move the selection, position and mLatLng. The confirm button then
 * acts on type, either returning a result to the caller or opening MemorizeEditActivity.
 */
package com.galsato.sweetheart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationSelectActivity extends BaseActivity implements
		OnGetPoiSearchResultListener {

	MapView mMapView = null;
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	BaiduMap mBaiduMap;
	private MyLocationConfigeration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	MyLocationData mData;
	/**
	 * Gates the first-fix work; it is cleared inside that work, so every later fix only updates
	 * the location layer.
	 */
	boolean isFirstLoc = true;
	SweetHeartApplication app;
	PoiSearch mPoiSearch;
	ListView mListView;
	/**
	 * Row model shared by the adapter and the tap handler. Each map holds "selected" (Boolean),
	 * "name" (String) and "LatLng".
	 */
	List<Map<String, Object>> list;
	PoiAdapter adapter;
	/**
	 * Point that confirm sends back. It is null until the first fix and is set together with
	 * position, both on that fix and on each row tap.
	 */
	LatLng mLatLng;
	private ProgressDialog pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.location_select);
		// 地图初始化
		mCurrentMode = MyLocationConfigeration.LocationMode.NORMAL;
		init();
	}

	/**
	 * type picks the confirm action and locType picks the search keyword; both default to 0. For a
	 * type other than 1 to 4, confirm does nothing.
	 */
	private int type, locType = 0;;

	private void init() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		
		if(intent.hasExtra("locType")){
			locType = intent.getIntExtra("locType", 0);
		}
		list = new ArrayList<Map<String, Object>>();
		// Stays up until the first fix arrives; the listener and onDestroy both dismiss it.
		pDialog  = ProgressDialog.show(this, "","正在定位。。。",true);
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mListView = (ListView) findViewById(R.id.bmapsPoi);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		// Zoom is locked between levels 17 and 19, so the map always stays close to street scale.
		mBaiduMap.setMaxAndMinZoomLevel(19.0f, 17.0f);
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(LocationSelectActivity.this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll gives coordinates in the map's own system, so fixes can be plotted without
		// conversion.
		option.setCoorType("bd09ll");
		// 5000 * 18 = 90000, the repeat interval between fixes. requestLocation asks for one fix
		// straight away instead of waiting.
		option.setScanSpan(5000 * 18);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		option.setLocationNotify(false);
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
		Button comfirm = (Button) findViewById(R.id.map_comfirm);
		comfirm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// position comes from the first fix's address or from the tapped row. Until one
				// exists, confirming only shows a toast.
				if(position!=null&&!position.equals("")){
					// Types 1, 3 and 4 all hand the choice back through setResult. Type 2 instead
					// opens MemorizeEditActivity with type 8.
					switch (type) {
					case 4:
					case 1:
						Intent sintent = new Intent();
						double seLatitude = mLatLng.latitude;//纬度
						double seLongitude = mLatLng.longitude;
						// For example, latitude 31.2 and longitude 121.5 give "31.2|121.5".
						String spoi = String.valueOf(seLatitude)+"|"+seLongitude;
						sintent.putExtra("poi", spoi);
						sintent.putExtra("position", position);
						LocationSelectActivity.this.setResult(RESULT_OK, sintent);
						LocationSelectActivity.this.finish();			
						break;
					case 2:
						Intent intent = new Intent();
						intent.setClass(LocationSelectActivity.this, MemorizeEditActivity.class);
						double eLatitude = mLatLng.latitude;//纬度
						double eLongitude = mLatLng.longitude;
						String poi = String.valueOf(eLatitude)+"|"+eLongitude;
						intent.putExtra("poi", poi);
						intent.putExtra("position", position);
						intent.putExtra("type", 8);
						startActivity(intent);
						LocationSelectActivity.this.finish();
						break;
					case 3:
						
						Intent pintent = new Intent();
						double peLatitude = mLatLng.latitude;//纬度
						double peLongitude = mLatLng.longitude;
						String ppoi = String.valueOf(peLatitude)+"|"+peLongitude;
						pintent.putExtra("poi", ppoi);
						pintent.putExtra("position", position);
						LocationSelectActivity.this.setResult(RESULT_OK, pintent);
						LocationSelectActivity.this.finish();
						break;
					default:
						break;
					}
					
				}else{
					LocationSelectActivity.this.runOnUiThread(new Runnable(){
						public void run(){
							Toast.makeText(LocationSelectActivity.this, "定位失败,请检查网络连接", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			
		});
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// mMapView is set to null in onDestroy, so a fix arriving afterwards is ignored.
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(0).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Later fixes only move the location layer: the list, its selection and the chosen
			// point stay as the first fix and the user's taps left them.
			if (!isFirstLoc) {
				mBaiduMap.setMyLocationData(locData);
				return;
			}
			// If the SDK gives no address here, position stays null or empty and confirm only
			// shows the toast.
			position = location.getAddrStr();
			mCurrentMarker = BitmapDescriptorFactory
					.fromResource(R.drawable.map__marker);
			mBaiduMap.setMyLocationData(locData);
			mLatLng = new LatLng(location.getLatitude(),
					location.getLongitude());
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("selected", true);
			map.put("name", position);
			map.put("LatLng", mLatLng);
			// The first fix adds the device's own address as the selected row, ahead of the search
			// results. List indices are the adapter positions used by the click handler.
			list.add(map);
			// Used for locType 0 to 3 and any unlisted value; only 4 to 7 change it.
			String keyword = "美食";
			switch (locType) {
			case 4:
				keyword = "购物";
				break;
			case 5:
				keyword = "电影";
				break;
			case 6:
				keyword = "ktv";
				break;
			case 7:
				keyword = "景点";
				break;
			}
			// Searches within 1000 m for at most 50 hits; the answer comes back through
			// onGetPoiResult.
			mPoiSearch.searchNearby((new PoiNearbySearchOption()).keyword(
					keyword).location(
					new LatLng(location.getLatitude(), location.getLongitude()))
					.radius(1000).pageCapacity(50));
			// The first fix places a marker and moves the camera.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				OverlayOptions options = new MarkerOptions().position(ll).icon(
						mCurrentMarker);
				mBaiduMap.addOverlay(options);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			
			// Not reached on later fixes because of the early return above, so the dialog is only
			// dismissed once here.
			pDialog.dismiss();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onDestroy() {
		// The location listener is unregistered before the client stops, and the location layer is
		// turned off before the map view is destroyed.
		pDialog.dismiss();
		mPoiSearch.destroy();
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		// 关闭定位图层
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

	@Override
	public void onGetPoiResult(PoiResult result) {
		// On a failed search no adapter is attached, so the own-address row already in list is
		// never shown.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		} else {
			List<PoiInfo> results = result.getAllPoi();
			// Hits are appended after the own-address row. For example, 3 hits make list size 4,
			// with the hits at indices 1 to 3.
			for (int i = 0; i < results.size(); i++) {
				PoiInfo info = results.get(i);
				java.lang.String address = info.address;// 地址
				String name = info.name;// 地点名
				String city = info.city;
				LatLng ll = info.location;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("selected", false);
				map.put("name", name);
				map.put("LatLng", ll);
				list.add(map);
			}
			// A fresh adapter is built over the same list on each successful search.
			adapter = new PoiAdapter();
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Leaves exactly one row selected. The tapped row's name and point become the
					// confirm values, and the field is qualified because the int parameter shadows
					// it.
					for (int j = 0; j < list.size(); j++) {
						Map<String, Object> map = list.get(j);
						if (j == position) {
							map.put("selected", true);
							LocationSelectActivity.this.position = (String) map.get("name");
							mLatLng = (LatLng) map.get("LatLng");
							OverlayOptions options = new MarkerOptions()
							.position(mLatLng).icon(mCurrentMarker);
							// clear removes the previous marker, so only the tapped point stays
							// marked.
							mBaiduMap.clear();
							mBaiduMap.addOverlay(options);
							MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLatLng);
							mBaiduMap.animateMapStatus(u);
						} else {
							map.put("selected", false);
						}
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}
	/**
	 * Chosen place name, checked by confirm; it is null or empty until a fix or a tap supplies it.
	 */
	private String position;
	/**
	 * Reads list directly by index, so notifyDataSetChanged is enough after list entries change.
	 */
	class PoiAdapter extends BaseAdapter {

		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view is inflated only when convertView is null, and its
			// child views are cached in the ViewHolder tag.
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.map_select_item, null);
				holder.iv1 = (ImageView) convertView
						.findViewById(R.id.msi_selected);
				holder.tv2 = (TextView) convertView
						.findViewById(R.id.msi_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> map = list.get(position);
			boolean isSelected = (Boolean) map.get("selected");
			String name = (String) map.get("name");
			// INVISIBLE rather than GONE keeps the icon's space, so the names stay aligned whether
			// or not a row is selected.
			if (isSelected)
				holder.iv1.setVisibility(View.VISIBLE);
			else
				holder.iv1.setVisibility(View.INVISIBLE);
			holder.tv2.setText(name);
			return convertView;
		}

	}

	/**
	 * Holds one row's icon and name views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView iv1;
		TextView tv2;
	}
}
