/*
 * Shows a popup list of five publish actions, each an icon and a label, and reports the chosen row
 * to a listener. The constructor inflates the layout, fills the list through initList, binds it
 * with a SimpleAdapter, sizes the window from the screen width and makes it focusable and closable
 * by touches outside.
 */
package com.galsato.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.galsato.sweetheart.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishPopupWindow  extends PopupWindow {
	private View view;
	private ListView mListView;
	private List<Map<String, Object>> mList;
	private onSelectChangedListener mOnSelectChangedListener;
	
		
	public PublishPopupWindow(Activity context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.publis_popup, null);
		mListView = (ListView) view.findViewById(R.id.publis_list);
		mList = new ArrayList<Map<String,Object>>();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		//获取设备宽度
	    int width = wm.getDefaultDisplay().getWidth();
		// Fills mList before the adapter is bound to it.
		initList();
		SimpleAdapter mAdapter = new SimpleAdapter(context,mList, R.layout.publist_list_item,
				new String[]{"icon","name"},
				new int[]{R.id.pli_icon,R.id.pli_name});
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Dismisses first, then passes the row position, 0 to 4 in initList's order;
				// setOnSelectChangedListener must have been called, or this call throws
				// NullPointerException.
				dismiss();
				mOnSelectChangedListener.onSelectChanged(position);
			}
			
		});
		
		this.setContentView(view);
		// Narrow screens get half the width, wider ones two fifths: 480 px gives 240, 1080 px
		// gives 432.
		if(width<640)
		{
			this.setWidth(width/2);
		}
		else
		{
			this.setWidth(width*2/5);	
		}
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		
		view.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// A touch released below the list's bottom edge, inside the popup's view, closes
				// the window; returning false lets the event go on to other handlers.
				int height = view.findViewById(R.id.publis_list).getBottom();
				int y=(int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						dismiss();
					}
				}
				return false;
			}
		});
	}
	
	/*初始化发布按钮事件*/
	private void initList(){
		
		// Row order sets the position passed to the listener: photo 0, choose picture 1, date 2,
		// location 3, text 4.
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("icon", R.drawable.launch_camera);
		map.put("name", "拍照");
		mList.add(map);
		
		HashMap<String,Object> map1 = new HashMap<String, Object>();
		map1.put("icon", R.drawable.launch_album);
		map1.put("name", "选择图片");
		mList.add(map1);
		
		HashMap<String,Object> map2 = new HashMap<String, Object>();
		map2.put("icon", R.drawable.launch_date);
		map2.put("name", "约会");
		mList.add(map2);
		
		HashMap<String,Object> map3 = new HashMap<String, Object>();
		map3.put("icon", R.drawable.launch_location);
		map3.put("name", "位置");
		mList.add(map3);
		
		HashMap<String,Object> map4 = new HashMap<String, Object>();
		map4.put("icon", R.drawable.launch_status);
		map4.put("name", "文字");
		mList.add(map4);
	}
	
	public void setOnSelectChangedListener(onSelectChangedListener onSelectChangedListener){
		this.mOnSelectChangedListener = onSelectChangedListener;
	}
	
	/**
	 * Callback for the chosen row; type is the list position.
	 */
	public interface onSelectChangedListener {  
        public void onSelectChanged(int type);  
    } 
	
}
