// Stand-in for the Baidu SDK class PoiSearch: searchNearby looks the keyword up in the bundled
// places.tsv (name, address, city, latitude, longitude, category) and posts the places within the
// radius whose name or category contains it (case-insensitive), nearest first, to the listener
// on the main thread; destroy() drops the listener.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PoiSearch {
	private static List<String[]> places;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** Releases the search: results still on their way reach no listener. */
	public void destroy() {
		listener = null;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		final PoiResult result = new PoiResult(find(option));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGetPoiResult(result);
			}
		});
		return true;
	}

	/** The place nearest to the point within radius metres, or null: the stand-in's reverse geocoding. */
	public static PoiInfo nearest(LatLng point, int radius) {
		List<PoiInfo> found = find(new PoiNearbySearchOption().location(point).radius(radius).pageCapacity(1));
		return found.isEmpty() ? null : found.get(0);
	}

	private static List<PoiInfo> find(PoiNearbySearchOption option) {
		final LatLng centre = option.location;
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		if (centre == null)
			return found;
		String key = option.keyword == null ? "" : option.keyword.toLowerCase(Locale.ROOT);
		for (String[] p : places()) {
			if (!p[0].toLowerCase(Locale.ROOT).contains(key) && !p[5].toLowerCase(Locale.ROOT).contains(key))
				continue;
			PoiInfo info = new PoiInfo();
			info.name = p[0];
			info.address = p[1];
			info.city = p[2];
			info.location = new LatLng(Double.parseDouble(p[3]), Double.parseDouble(p[4]));
			if (distance(centre, info.location) <= option.radius)
				found.add(info);
		}
		Collections.sort(found, (a, b) -> Double.compare(distance(centre, a.location), distance(centre, b.location)));
		int max = Math.max(0, option.pageCapacity);
		return found.size() > max ? new ArrayList<PoiInfo>(found.subList(0, max)) : found;
	}

	/** Haversine distance in metres. */
	private static double distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static synchronized List<String[]> places() {
		if (places != null)
			return places;
		List<String[]> rows = new ArrayList<String[]>();
		InputStream in = PoiSearch.class.getResourceAsStream("places.tsv");
		if (in == null)
			throw new IllegalStateException("places.tsv is missing from the classpath");
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			r.readLine(); // header
			for (String line; (line = r.readLine()) != null;) {
				String[] cols = line.split("\t", -1);
				if (cols.length >= 6)
					rows.add(cols);
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read places.tsv", e);
		}
		places = Collections.unmodifiableList(rows);
		return places;
	}
}
