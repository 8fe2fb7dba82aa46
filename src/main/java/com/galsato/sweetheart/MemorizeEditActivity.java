/*
 * Screen for composing a record from text, up to ten pictures and an optional location, which it
 * hands to IndexActivity as a serialized MemorizeHolder. The paths list is the shared state: the
 * grid adapter, the send logic and every picture-adding path read it, and each treats its last
 * entry, "add_photo", as the add tile rather than a picture. Pictures come from the camera through
 * onActivityResult, or from the album and filter screens through onNewIntent. Each is compressed
 * to a numbered file. With pictures, sending first runs UploadMultiImages and finishes in
 * onUploadFinished; without any, it builds the holder at once.
 */
package com.galsato.sweetheart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.galsato.thirdParty.actionsheet.ActionSheet;
import com.galsato.thirdParty.albumViewer.AlbumViewerActivity;
import com.galsato.tools.AppConfig;
import com.galsato.tools.AsyncImageLoader;
import com.galsato.tools.CompressImage;
import com.galsato.tools.MemorizeHolder;
import com.galsato.tools.MyImageView;
import com.galsato.tools.SelectPicPopupWindow;
import com.galsato.tools.UploadMultiImages;

import java.io.File;
import java.util.ArrayList;

public class MemorizeEditActivity extends BaseActivity implements
		UploadMultiImages.onUploadFinishedCallBack,
		UploadMultiImages.onUploadErrorCallback {

	/**
	 * Record type passed to the holder and to the location screen; stays 1 unless the launching
	 * intent supplies "type".
	 */
	private int type = 1;

	private EditText et;
	private GridView gridView;
	private TextView pos;
	private LinearLayout location;
	private ImageView locIv;
	private Button send;

	/**
	 * Picture file paths followed by the "add_photo" sentinel, so the picture count is always
	 * size() - 1. For example, two pictures give size 3.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Filled from the launching intent's "ids" extra when present.
	 */
	private ArrayList<String> ids;
	private Context context;

	/**
	 * Location name and text; an empty position means no location was picked, and several enable
	 * checks compare against "".
	 */
	private String poi = "";
	private String position = "";
	/**
	 * Image references filled from the upload thread in onUploadFinished; they stay empty when
	 * sending without pictures.
	 */
	private String littlepic = "";
	private String pic = "";

	private TextView noticeTv;

	private ImageAdapter adapter;

	private SelectPicPopupWindow spop;

	private String sessionid;
	private int userid;
	private int method;
	private ProgressDialog pdialog;

	/**
	 * Upload worker for the current send; onUploadFinished reads its results back, so it must be
	 * the same instance that was started.
	 */
	UploadMultiImages thread;

	/**
	 * Saved by the long-click handler so the delete dialog's later callback knows which entry to
	 * remove.
	 */
	private int onSelectPosition = 0;

	/**
	 * The ImageView currently showing the add tile; async bitmap callbacks skip it so a late
	 * picture load cannot paint over the add tile.
	 */
	public static ImageView PoImageView;

	/**
	 * Holds the session id, the user id and the "picNum" counter used to give each compressed
	 * image a unique file name.
	 */
	private SharedPreferences sp;

	private AsyncImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.memorize_edit_pic);

		et = (EditText) findViewById(R.id.mep_content);
		gridView = (GridView) findViewById(R.id.mep_selected_gv);
		pos = (TextView) findViewById(R.id.mep_location_tv);
		location = (LinearLayout) findViewById(R.id.mep_location_layout);
		locIv = (ImageView) findViewById(R.id.mep_location_iv);
		send = (Button) findViewById(R.id.mep_confirm);
		imageLoader = new AsyncImageLoader(this);
		noticeTv = (TextView) findViewById(R.id.mep_notice_tv);

		context = this;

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

	/**
	 * Reads the session and user from preferences, wires all listeners, and then sets the send
	 * button's enabled state from the intent extras. Send starts disabled and is enabled by
	 * pictures, a location or typed text.
	 */
	private void init() {
		sp = getSharedPreferences("qinglv", Context.MODE_PRIVATE);
		sessionid = sp.getString("SESSIONID", null);
		userid = sp.getInt("QLUSERID", -1);

		Log.e("MemorizeEditActivity", "userid=" + userid);

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				hideSoftInput(v.getWindowToken());

				// A size of 1 means only the sentinel is present, so there is nothing to upload.
				if (paths.size() == 1) {
					// No picture selected, directly upload content of memorize
					MemorizeHolder holder = new MemorizeHolder();

					holder.setLittlePic(littlepic);
					holder.setPic(pic);
					holder.setType(type);
					// Evaluates to 0 here, since only the sentinel remains.
					holder.setPicnum(paths.size() - 1);
					holder.setPosition(position);
					holder.setPoi(poi);
					holder.setMethod("AddLoveRec");
					holder.setSessionid(sessionid);
					Log.i("MemorizeEditActivity", "userid before send " + userid);
					holder.setUserid(userid);

					String content = et.getText().toString();
					holder.setContent(content);

					// Seconds since the epoch, truncated to int and sent as a string.
					int cTime = (int) (System.currentTimeMillis() / 1000);
					holder.setTime(String.valueOf(cTime));

					Intent intent = new Intent();
					intent.setClass(MemorizeEditActivity.this,
							IndexActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("holder", holder);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
					// Finishing keeps this editor off the back stack once the record is handed
					// over.
					finish();
				} else {
					// The upload runs on its own thread; the result arrives through
					// onUploadFinished or onUploadError, which both dismiss the dialog shown
					// below.
					thread = new UploadMultiImages(MemorizeEditActivity.this,
							paths);

					thread.setOnUploadFinishedCallBack(MemorizeEditActivity.this);
					thread.setOnUploadErrorCallback(MemorizeEditActivity.this);
					thread.start();

					pdialog = ProgressDialog.show(MemorizeEditActivity.this,
							"", "正在上传图片...", true);
				}
			}

		});

		send.setClickable(false);
		Intent intent = getIntent();
		if (intent.hasExtra("type")) {
			type = intent.getIntExtra("type", 1);
		}
		if (intent.hasExtra("method")) {
			method = intent.getIntExtra("method", -1);
		}
		if (intent.hasExtra("paths")) {
			// Incoming pictures get the sentinel appended so the list keeps its last-entry rule.
			paths = intent.getStringArrayListExtra("paths");
			paths.add("add_photo");

			// Send is enabled only if at least one real picture arrived. For example, two paths
			// plus the sentinel give 3 - 1 = 2.
			if (paths.size() - 1 <= 0) {
				send.setBackgroundResource(R.drawable.status_bf_send_button);
				send.setClickable(false);
			} else {
				send.setBackgroundResource(R.drawable.status_send_button);
				send.setClickable(true);
			}

			noticeTv.setVisibility(View.VISIBLE);
		} else {
			paths = new ArrayList<String>();
			paths.add("add_photo");
		}

		if (intent.hasExtra("ids")) {
			ids = intent.getStringArrayListExtra("ids");
		}
		if (intent.hasExtra("poi")) {
			poi = intent.getStringExtra("poi");
		}

		// A preselected location alone is enough to enable sending.
		if (intent.hasExtra("position")) {
			position = intent.getStringExtra("position");

			locIv.setImageResource(R.drawable.location_on);
			pos.setText(position);
			send.setBackgroundResource(R.drawable.status_send_button);
			send.setClickable(true);
		}

		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the text disables send only when there are also no pictures and no
				// location. Any text enables it.
				if (s.length() == 0) {
					if (paths.size() == 1 && position.equals("")) {
						send.setBackgroundResource(R.drawable.status_bf_send_button);
						send.setClickable(false);
					}
				} else if (s.length() > 0) {
					send.setBackgroundResource(R.drawable.x_status_send_button);
					send.setClickable(true);
				}
			}
		});

		// 图片网格显示

		adapter = new ImageAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Long-pressing the add tile (the last position) does nothing. Only real pictures
				// offer deletion.
				onSelectPosition = position;
				if (onSelectPosition != (paths.size() - 1)) {

					AlertDialog dialog = new AlertDialog.Builder(context)
							.setTitle("删除照片")
							.setMessage("删除这张照片?")
							.setPositiveButton("删除",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											paths.remove(onSelectPosition);
											adapter.notifyDataSetChanged();
											// Send stays on while text or a location remains.
											if ((paths.size() - 1) <= 0 && et.length() == 0
													&& MemorizeEditActivity.this.position.equals("")) {
												send.setBackgroundResource(R.drawable.status_bf_send_button);
												send.setClickable(false);
											}
											dialog.dismiss();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create();
					dialog.show();

				}
				return true;
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				hideSoftInput(view.getWindowToken());

				// The last cell is the add tile; every other cell opens that picture in the filter
				// screen along with the whole list.
				if (position == (paths.size() - 1)) {
					// select pics

					if (paths.size() >= 11) {
						Toast.makeText(MemorizeEditActivity.this, "选择的照片已经达到上限",
								Toast.LENGTH_SHORT).show();
					} else {
						// The action sheet styling comes from the activity theme, so the theme is
						// switched before the sheet is built.
						setTheme(R.style.ActionSheetStyleIOS7);
						ActionSheet
								.createBuilder(
										getApplicationContext(),
										getSupportFragmentManager())
								.setCancelButtonTitle("取消")
								.setHasTitle("1")
								.setTitleButtonTitle("添加图片方式")
								.setOtherButtonTitles("拍照", "从相册中获取")
								.setCancelableOnTouchOutside(true)
								.setListener(selectPicListener).show();
					}
					
				} else {
					// filter pic
					Intent intent = new Intent();
					intent.setClass(MemorizeEditActivity.this,
							ImageFilterActivity.class);
					intent.putExtra("path", paths.get(position));
					intent.putExtra("position", position);
					intent.putExtra("paths", paths);
					startActivity(intent);
				}
			}
		});

		// Opens the location picker; the chosen location comes back through onNewIntent as "poi"
		// and "position".
		location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MemorizeEditActivity.this,
						LocationSelectActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("locType", type);
				startActivity(intent);
			}

		});

		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.mep_back_layout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput(v.getWindowToken());

				// Nothing entered means leaving needs no confirmation. Otherwise the user must
				// confirm discarding the edit.
				if (position.equals("")
						&& paths.size() == 1
						&& et.getText().toString().equals("")) {
					finish();
				} else {
					AlertDialog dialog = new AlertDialog.Builder(
							MemorizeEditActivity.this)
							.setTitle("是否放弃当前编辑")
							.setMessage("是否放弃当前编辑内容，并返回上一页？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											finish();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create();
					dialog.show();
				}

			}

		});

		// Coming back from filtering replaces the whole list with filter_paths. The adapter relies
		// on that list's last entry being the add tile.
		if (intent.hasExtra("filter")) {
			noticeTv.setVisibility(View.VISIBLE);

			paths = intent.getStringArrayListExtra("filter_paths");
			adapter.notifyDataSetChanged();
			send.setBackgroundResource(R.drawable.status_send_button);
			send.setClickable(true);
		}
	}
	
	/**
	 * Back mirrors the back-layout click: it finishes at once when nothing is entered, and asks
	 * first otherwise. It returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (position.equals("")
					&& paths.size() == 1
					&& et.getText().toString().equals("")) {
				finish();
			} else {
				AlertDialog dialog = new AlertDialog.Builder(
						MemorizeEditActivity.this)
						.setTitle("是否放弃当前编辑")
						.setMessage("是否放弃当前编辑内容，并返回上一页？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										finish();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
				dialog.show();
			}
			return false;
		}     
		return false;   
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 10 is the camera capture started from the action sheet.
			case 10:
				// The camera launch computed the same picNum + 1 without saving it, so recomputing
				// here yields the file the camera wrote. It is committed only after compression.
				int picNum = sp.getInt("picNum", 0);
				picNum++;

				String path = AppConfig.getImgDirectory() + "/ql_image_" + picNum + "_l.jpg";
				
				CompressImage comp = new CompressImage();
				Bitmap bmp=comp.getImage(path);
				String filename = "ql_image_" + picNum + "_c.jpg";
				String destPath=comp.WriteToFile(filename, bmp);
				
				// the new picture takes the slot right before "add_photo"
				int pos = paths.size() - 1;
				path = destPath;
				paths.add(paths.size() - 1, path);
				adapter.notifyDataSetChanged();

				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("picNum", picNum);
				editor.commit();

				send.setBackgroundResource(R.drawable.status_send_button);
				send.setClickable(true);

				// Each new photo is sent straight to the filter screen.
				Intent intent = new Intent();
				intent.setClass(this, ImageFilterActivity.class);
				intent.putExtra("path", paths.get(pos));
				intent.putExtra("position", pos);
				intent.putExtra("paths", paths);

				startActivity(intent);

				break;
			}
			// Only reached for successful results; other results are not passed on to the
			// superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.d("memorizeEdit", "onNewIntent");

		// Album selections come back as a new intent. The sentinel is removed, each picture is
		// compressed and appended, and then the sentinel is put back last.
		if (intent.hasExtra("paths")) {
			noticeTv.setVisibility(View.VISIBLE);
			paths.remove(paths.size() - 1);
			ArrayList<String> nPaths = intent.getStringArrayListExtra("paths");

			for (int i = 0; i < nPaths.size(); i++) {
				// picNum is read and committed on every iteration so each picture gets a distinct
				// name. For example, a stored 5 and two pictures produce _6_c and _7_c.
				int picNum = sp.getInt("picNum", 0);
				picNum++;

				CompressImage comp = new CompressImage();
				Bitmap bmp = comp.getImage(nPaths.get(i));
				String filename = "ql_image_" + picNum + "_c.jpg";
				String destPath=comp.WriteToFile(filename, bmp);

				paths.add(paths.size(), destPath);

				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("picNum", picNum);
				editor.commit();

				send.setBackgroundResource(R.drawable.status_send_button);
			}

			send.setClickable(true);

			paths.add("add_photo");

			adapter.notifyDataSetChanged();

		}

		// Same wholesale replacement as in init; the filter result carries the full list.
		if (intent.hasExtra("filter")) {
			noticeTv.setVisibility(View.VISIBLE);

			paths = intent.getStringArrayListExtra("filter_paths");
			adapter.notifyDataSetChanged();

		}

		// Location results from the picker; a position turns the location icon on and enables
		// send.
		if (intent.hasExtra("poi")) {
			poi = intent.getStringExtra("poi");
		}

		if (intent.hasExtra("position")) {
			position = intent.getStringExtra("position");

			locIv.setImageResource(R.drawable.location_on);
			pos.setText(position);

			send.setBackgroundResource(R.drawable.status_send_button);
			send.setClickable(true);

		}

	}

	/**
	 * Builds the same holder as the no-picture send, but with the image references the upload
	 * thread produced, then hands it to IndexActivity and closes.
	 */
	@Override
	public void onUploadFinished() {
		Log.d("onUploadFinished", "--------------------");
		pdialog.dismiss();

		littlepic = thread.getLittlePic();
		pic = thread.getPic();

		MemorizeHolder holder = new MemorizeHolder();
		holder.setLittlePic(littlepic);
		holder.setPic(pic);
		holder.setType(type);
		// Counts pictures only. For example, 3 pictures make size 4, so picnum is 3.
		holder.setPicnum(paths.size() - 1);
		holder.setPosition(position);
		holder.setPoi(poi);
		holder.setSessionid(sessionid);
		holder.setUserid(userid);
		holder.setMethod("AddLoveRec");

		String content = et.getText().toString();
		holder.setContent(content);

		int cTime = (int) (System.currentTimeMillis() / 1000);
		holder.setTime(String.valueOf(cTime));

		Intent intent = new Intent();
		intent.setClass(MemorizeEditActivity.this, IndexActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("holder", holder);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * Hides the keyboard for the given window; a null token is skipped.
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// -------------- OnClickListener for new popUpWindow ---------------
	View.OnClickListener picListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.spp_photo: // 摄像头拍照
				try {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

					String root = AppConfig.getImgDirectory();
					File folder = new File(root);
					if (!folder.exists()) {
						folder.mkdirs();
					}

					int picNum = sp.getInt("picNum", 0);
					picNum++;

					Uri uri = Uri.fromFile(new File(AppConfig.getImgDirectory(), "/ql_image_" + picNum
							+ "_l.jpg"));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, 10);// 采用ForResult打开

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case R.id.spp_gallery:
				Intent gIntent = new Intent();
				gIntent.setClass(MemorizeEditActivity.this,
						AlbumViewerActivity.class);
				gIntent.putExtra("selectedNum", paths.size());
				startActivity(gIntent);
				// 打开图库

				break;
			default:
			}

		}
	};
	/**
	 * Handles the action sheet shown from the add tile: index 0 takes a photo, index 1 opens the
	 * album.
	 */
	private ActionSheet.ActionSheetListener selectPicListener = new ActionSheet.ActionSheetListener() {

		@Override
		public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		}

		@Override
		public void onOtherButtonClick(ActionSheet actionSheet, int index) {
			switch (index) {
			case 0: // 摄像头拍照
				try {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

					// Makes sure the image directory exists before the camera is told to write
					// there.
					String root = AppConfig.getImgDirectory();
					File folder = new File(root);
					if (!folder.exists()) {
						folder.mkdirs();
					}

					// Picks the next file number but does not save it; onActivityResult repeats
					// the computation and saves it.
					int picNum = sp.getInt("picNum", 0);
					picNum++;

					Uri uri = Uri.fromFile(new File(AppConfig.getImgDirectory(), "/ql_image_" + picNum
							+ "_l.jpg"));
					// EXTRA_OUTPUT makes the camera write the full image to this file, which
					// onActivityResult then reads back by the same name.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, 10);// 采用ForResult打开

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 1:
				Intent gIntent = new Intent();
				gIntent.setClass(MemorizeEditActivity.this,
						AlbumViewerActivity.class);
				// Passes the list size including the sentinel.
				gIntent.putExtra("selectedNum", paths.size());
				startActivity(gIntent);
				// 打开图库

				break;
			default:
			}
		}

	};

	/**
	 * Grid adapter over paths; the last position renders as the add tile and all others load their
	 * picture asynchronously.
	 */
	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			// Recycled cells reuse the ViewHolder stored in their tag, which avoids a view lookup
			// on each call.
			View view = convertview;
			ViewHolder holder = null;

			if (view == null) {

				view = LayoutInflater.from(MemorizeEditActivity.this).inflate(
						R.layout.memorize_edit_item, null);

				ImageView iv = (ImageView) view.findViewById(R.id.mei_iv);

				holder = new ViewHolder();
				holder.iv = iv;
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// The add tile's view is remembered in PoImageView so async callbacks meant for a
			// recycled cell are ignored.
			if (position == (paths.size() - 1)) {
				// set default image
				PoImageView = holder.iv;
				holder.iv.setImageResource(R.drawable.photo_add);
				holder.iv.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				try {
					String path = paths.get(position);

					// If the loader already has the bitmap it is returned and shown now; otherwise
					// the callback sets it later.
					Bitmap bmp = imageLoader.loadLocalBitmap(holder.iv, path,
							new AsyncImageLoader.ImageDownloadCallBack() {

								@Override
								public void onImageDownloaded(
										ImageView imageView, Bitmap bitmap) {
									if (PoImageView != imageView) {
										if (imageView != null) {
											if (bitmap != null) {
												imageView
														.setImageBitmap(bitmap);
												imageView
														.setScaleType(ImageView.ScaleType.CENTER_CROP);
											}
										}
									}
								}

								@Override
								public void onImageDownloaded(
										MyImageView imageView, Bitmap bitmap) {

								}

							});

				
					if (bmp != null) {

						holder.iv.setImageBitmap(bmp);
					}

				

					holder.iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

				catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			return view;
		}

	}

	/**
	 * Cached child view of a grid cell, kept in the cell's tag.
	 */
	public class ViewHolder {
		public ImageView iv;
	}

	/**
	 * Posts to the UI thread, since dismissing the dialog and showing a toast must run there. The
	 * editor stays open so the user can retry.
	 */
	@Override
	public void onUploadError() {
		runOnUiThread(new Runnable() {
			public void run() {
				pdialog.dismiss();
				Toast.makeText(MemorizeEditActivity.this, "图片上传失败",
						Toast.LENGTH_LONG).show();
			}
		});
	}
}
