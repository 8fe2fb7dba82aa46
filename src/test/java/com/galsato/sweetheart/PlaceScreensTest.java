/*
 * Before each test, a last-known GPS fix near 39.9087, 116.3975 is seeded so the screens find the
 * device there. The first test waits for the nearby-place list, picks one row by name, asks the
 * activity's location client for another fix, and then checks the list and the returned "position"
 * extra. The second test opens the map viewer on a reference point, waits for the mark, and then
 * runs it to destroy.
 */
package com.galsato.sweetheart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import host.Device;
import host.DeviceRunner;

/**
 * The place picker and the map screen on their own, with the device at Tian'anmen (the platform's
 * LocationManager): what a later fix does to the picker's list, and what leaving the map stops.
 */
@RunWith(DeviceRunner.class)
public class PlaceScreensTest {

	@Before
	public void atTiananmen() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9087);
		fix.setLongitude(116.3975);
		fix.setAccuracy(20);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		// The shadow answers getLastKnownLocation for the GPS provider with this fix, without any
		// real provider.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	public void aLaterFixKeepsTheListAndThePickedPlace() {
		Activity places = Robolectric.buildActivity(LocationSelectActivity.class, new Intent().putExtra("type", 3)).setup().get();
		ListView poi = (ListView) places.findViewById(R.id.bmapsPoi);
		// The adapter is set only once nearby results arrive, and the idle lets the remaining rows
		// settle.
		Device.until("the places nearby", () -> poi.getAdapter() != null, 3000);
		Device.idle(300);
		int rows = poi.getAdapter().getCount();
		int picked = -1;
		// If several rows share the name, the last one is kept.
		for (int i = 0; i < rows; i++)
			if ("老北京炸酱面馆(南池子店)".equals(row(poi, i).get("name")))
				picked = i;
		// Position and id are both the row index.
		poi.performItemClick(poi.getAdapter().getView(picked, null, poi), picked, picked);

		// the SDK's next periodic fix (the stand-in has no timer: asked for here)
		((LocationClient) ReflectionHelpers.getField(places, "mLocClient")).requestLocation();
		Device.idle(300);
		// The row count must not change, and "selected" must equal Boolean true only on the picked
		// row and false on every other.
		assertEquals(rows, poi.getAdapter().getCount());
		for (int i = 0; i < rows; i++)
			assertEquals("row " + i, i == picked, row(poi, i).get("selected"));
		places.findViewById(R.id.map_comfirm).performClick();
		assertEquals("老北京炸酱面馆(南池子店)", shadowOf(places).getResultIntent().getStringExtra("position"));
	}

	@Test
	public void leavingTheMapStopsTheLocation() {
		ActivityController<MapViewerActivity> map = Robolectric.buildActivity(MapViewerActivity.class,
				new Intent().putExtra("refer", "39.9112|116.403")).setup();
		MapView mapView = (MapView) map.get().findViewById(R.id.bmapsView);
		Device.until("the place marked", () -> mapView.getText().toString().contains("标记 39.9112,116.403"), 3000);
		LocationClient client = ReflectionHelpers.getField(map.get(), "mLocClient");
		// The lifecycle runs in Android's order, so the client is inspected only after destroy.
		map.pause().stop().destroy();
		assertFalse(client.isStarted());
	}

	/**
	 * This assumes every adapter item is a Map.
	 */
	private static Map<?, ?> row(ListView list, int i) {
		return (Map<?, ?>) list.getAdapter().getItem(i);
	}
}
