/*
 * Multi-select photo grid for the PhotoAibum passed in the "aibum" extra. Items already marked
 * selected seed the paths and ids lists. A tap toggles an item, with at most 10 selected at once.
 * Confirm sends both lists to MemorizeEditActivity and closes this screen. chooseNum must always
 * equal the size of the lists.
 */
package com.galsato.sweetheart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galsato.tools.PhotoAdapter;
import com.galsato.tools.photoalbum.PhotoAibum;
import com.galsato.tools.photoalbum.PhotoItem;

import java.util.ArrayList;

public class PhotoActivity extends BaseActivity {
	GridView gv;
	private PhotoAibum album;
	private RelativeLayout back;
	private Button confirm;
	private PhotoAdapter adapter;
	private int chooseNum=0;
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<String> ids = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.photo_select);
		init();
	}
	private void init(){
		album = (PhotoAibum) getIntent().getExtras().get("aibum");
		// Seeding from items that are already selected keeps chooseNum in step with paths and ids
		// from the start.
		for(int i=0;i<album.getBitList().size();i++){
			if(album.getBitList().get(i).isSelect()){
				ids.add(""+album.getBitList().get(i).getPhotoID());
				paths.add(album.getBitList().get(i).getPath());
				chooseNum++;
			}
		}
		gv = (GridView)findViewById(R.id.photo_gridview);
		adapter = new PhotoAdapter(this, album, null);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// gridItem is the same list element as get(position), so each select flag is set
				// twice to the same value.
				PhotoItem gridItem=album.getBitList().get(position);
				if(album.getBitList().get(position).isSelect()){
					album.getBitList().get(position).setSelect(false);
					// remove(Object) drops the first equal string, so with duplicate paths only
					// one copy goes.
					paths.remove(album.getBitList().get(position).getPath());
					ids.remove(""+album.getBitList().get(position).getPhotoID());
					gridItem.setSelect(false);	
					chooseNum--;
				}else if(chooseNum<10){
					album.getBitList().get(position).setSelect(true);
					ids.add(""+album.getBitList().get(position).getPhotoID());
					paths.add(album.getBitList().get(position).getPath());
					gridItem.setSelect(true);
					chooseNum++;
				}else{
					Toast.makeText(PhotoActivity.this, "一次最多选择10张照片", Toast.LENGTH_SHORT).show();
				}
				// Redraws the grid so the changed select flags appear.
				adapter.notifyDataSetChanged();
			}
		});
		confirm = (Button)findViewById(R.id.photo_confirm);
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(PhotoActivity.this, MemorizeEditActivity.class);
				intent.putStringArrayListExtra("paths", paths);
				intent.putStringArrayListExtra("ids", ids);
				startActivity(intent);
				finish();
			}
		});
		back = (RelativeLayout)findViewById(R.id.photo_back_layout);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
