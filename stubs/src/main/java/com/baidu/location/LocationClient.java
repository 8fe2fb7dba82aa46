// Stand-in for the Baidu SDK class LocationClient: start() and requestLocation() post the
// platform's last known location (GPS, else network), with the address of the place of the
// stand-in's places.tsv within 1000 m (PoiSearch.nearest), else the province and city of the
// nearest one, to every registered listener on the main thread; a request made while a fix is on
// its way adds none. Nothing is posted when there is no fix, and
// nothing is delivered once stopped. There is no repeating timer.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;
	private boolean posted;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		deliver();
	}

	public void stop() {
		started = false;
	}

	/** Posts the current fix if started: returns 0 then, 1 when not started. */
	public int requestLocation() {
		if (!started)
			return 1;
		deliver();
		return 0;
	}

	public boolean isStarted() {
		return started;
	}

	private void deliver() {
		if (posted)
			return;
		posted = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				posted = false;
				if (!started)
					return;
				BDLocation fix = currentFix();
				if (fix == null)
					return;
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
					l.onReceiveLocation(fix);
			}
		});
	}

	private BDLocation currentFix() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return null;
		Location loc;
		try {
			loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null)
				loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException | IllegalArgumentException e) {
			return null;
		}
		if (loc == null)
			return null;
		LatLng point = new LatLng(loc.getLatitude(), loc.getLongitude());
		PoiInfo place = PoiSearch.nearest(point, 1000);
		if (place == null) {
			place = PoiSearch.nearest(point, Integer.MAX_VALUE);
			place.address = place.address.substring(0, place.address.indexOf(place.city) + place.city.length());
		}
		return new BDLocation(loc.getLatitude(), loc.getLongitude(), loc.getAccuracy(), place.address, place.city);
	}
}
