/*
 * Shows the image paths passed in the "data" extra as a grid, reversed so the list's last entry
 * comes first, and lets the user pick images through ChildAdapter. The confirm button checks the
 * pick against a limit derived from the "usefor" and "selectedNum" extras. Single-image uses
 * return the first path to the caller with result code 10, while other uses open
 * MemorizeEditActivity with all picked paths. onStop clears NativeImageLoader's memory cache.
 */
package com.galsato.thirdParty.albumViewer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.galsato.sweetheart.BaseActivity;
import com.galsato.sweetheart.MemorizeEditActivity;
import com.galsato.sweetheart.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowImageActivity extends BaseActivity
{
	private GridView mGridView;
	private List<String> list;
	private ChildAdapter adapter;
	private Button confirm;
	private RelativeLayout back;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.album_viewer_show_image_activity);
		mGridView = (GridView) findViewById(R.id.child_grid);
		list = getIntent().getStringArrayListExtra("data");
		// Reverses in place the list received from the intent before the adapter sees it.
		Collections.reverse(list);
		adapter = new ChildAdapter(this, list,mGridView);
		mGridView.setAdapter(adapter);

		init();

	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	private void init(){
		confirm=(Button) findViewById(R.id.photo_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {		
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				List<String> paths=adapter.getSelectItems();
				int selectedNum=getIntent().getIntExtra("selectedNum", 0);
				String msg="";
				String usefor=getIntent().getStringExtra("usefor");
				int maxImage = 10;
				if(paths.size()==0){
					Toast.makeText(ShowImageActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
				}else{
					if (usefor != null && (
							usefor.equals("headerImage") || usefor.equals("chatImage") ||
							usefor.equals("coverImage"))){
						// Header, chat and cover images allow exactly one pick, so the earlier
						// count is replaced by the current pick size.
						maxImage = 1;
						selectedNum = paths.size();
					}

					// num is how many picks are allowed: maxImage - selectedNum + 1. With
					// selectedNum 3 in general use, 10 - 3 + 1 = 8 paths pass. In single-image use
					// one pick gives 1 - 1 + 1 = 1 and passes, while two give 0 and show the limit
					// message.
					int num=maxImage-selectedNum+1;
					if(num<=0){
						msg="选择的照片已经达到上限";
					}else{
						msg="最多只能选择"+num+"张照片";
					}
					if(num>0&&num>=paths.size()){
						if (usefor != null && (
								usefor.equals("headerImage") || usefor.equals("chatImage") ||
								usefor.equals("coverImage"))){
							Intent intent=new Intent();
							intent.setClass(ShowImageActivity.this, AlbumViewerActivity.class);
							intent.putExtra("paths", paths.get(0));
							// Hands back only the first path under "paths" with result code 10
							// instead of starting an activity.
							setResult(10,intent);
						}
						else {
							ProgressDialog dialog = ProgressDialog.show(ShowImageActivity.this, "", "处理中...",true);	
							Intent intent=new Intent();
							intent.setClass(ShowImageActivity.this, MemorizeEditActivity.class);
							// The cast requires getSelectItems to return an ArrayList, hence the
							// unchecked suppression.
							intent.putStringArrayListExtra("paths", (ArrayList<String>) paths);
							startActivity(intent);
							dialog.dismiss();
						}
						finish();
					}else{
						Toast.makeText(ShowImageActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		back=(RelativeLayout) findViewById(R.id.photo_back_layout);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Frees the shared loader's cached bitmaps whenever this screen stops.
		NativeImageLoader.getInstance().clearMemoryCache();
	}
}
