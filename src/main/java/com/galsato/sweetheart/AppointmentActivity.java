/*
 * Shows the six date kinds as an icon grid and turns a tap into a new record of the matching type
 * in MemorizeEditActivity, closing this chooser. The back bar only finishes the screen, and
 * StatService is told about each resume and pause.
 */
package com.galsato.sweetheart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The kinds of date a record can be about. A kind opens MemorizeEditActivity with its record type:
 * 2 约会, 3 美食, 4 购物, 5 电影, 6 K歌, 7 旅行.
 */
public class AppointmentActivity extends BaseActivity {

	/**
	 * ICONS and NAMES are read by the same index, so they must keep the same order and length. The
	 * position in them also fixes the record type sent.
	 */
	private static final int[] ICONS = { R.drawable.launch_date_icon, R.drawable.launch_dinner_icon,
			R.drawable.launch_shopping_icon, R.drawable.launch_movie_icon, R.drawable.launch_karaoke_bg,
			R.drawable.launch_travel_icon };
	private static final String[] NAMES = { "约会", "美食", "购物", "电影", "K歌", "旅行" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window features before content is set, so this call has to stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appointment_type);

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ICONS.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", ICONS[i]);
			map.put("name", NAMES[i]);
			list.add(map);
		}
		GridView gv = (GridView) findViewById(R.id.appo_gv);
		// SimpleAdapter pairs keys and view ids by order: "icon" goes to the image and "name" to
		// the label.
		gv.setAdapter(new SimpleAdapter(this, list, R.layout.appointment_grid_item,
				new String[] { "icon", "name" }, new int[] { R.id.appo_item_iv, R.id.appo_item_tv }));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(AppointmentActivity.this, MemorizeEditActivity.class);
				// the kinds are record types 2..7, in the grid's order
				intent.putExtra("type", position + 2);
				startActivity(intent);
				// Finishing removes the chooser from the back stack, so leaving the editor returns
				// to the screen before it.
				finish();
			}
		});

		RelativeLayout back = (RelativeLayout) findViewById(R.id.appo_back_layout);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each StatService.onResume is matched by onPause below, so keep the two calls paired.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
