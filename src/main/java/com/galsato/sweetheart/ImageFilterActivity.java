/*
 * Shows one picked photo, lets the user try preset filters on it from a strip of tiles, and hands
 * the result on to the memory editor. init reads the photo path, the full path list and the
 * photo's index from the launching intent, then loads a reduced copy into the preview. Each tile
 * tap reloads that copy and applies one filter, keeping the result in bmp. The confirm button
 * writes bmp, or the unfiltered copy, as a JPEG and replaces the picked entry in the list with the
 * new file. It then starts the editor with the updated list.
 */
package com.galsato.sweetheart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsato.thirdParty.myGallery.FilterInfo;
import com.galsato.thirdParty.myGallery.MyGallery;
import com.galsato.tools.CompressImage;
import com.galsato.tools.ImageFileCache;
import com.galsato.tools.imagefilter.FilterFunctionV35;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageFilterActivity extends BaseActivity
{

	private ImageView    imageView; 
	private TextView     textView;
	private GridView     gridView;
	private Bitmap       bitmap;
	private String       path;
	/**
	 * Replaced in init by the intent's "paths" list, which the confirm handler edits in place at
	 * position.
	 */
	private ArrayList<String>  paths = new ArrayList<String>();
	private int          position;
	private List<Map<String, Object>>  filterList;
	private FilterFunctionV35   mFilterFunc;
	private TextView     filterTips;
	/**
	 * Latest filtered result; null until a tile is tapped, and both the tile handler and the
	 * confirm button test for that.
	 */
	private Bitmap       bmp;
	private ImageFileCache fileCache;
	private SoftReference<Bitmap> softReference;
	CompressImage compressImage;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_filter);
		init();
	}

	private void init()
	{
		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		// The list must have more than position entries, because confirm calls paths.set(position,
		// ...).
		paths = intent.getStringArrayListExtra("paths");
		position = intent.getIntExtra("position", 0);
		
		imageView = (ImageView) findViewById(R.id.image_surface);
		
		
		filterTips = (TextView) findViewById(R.id.filter_tips);
		
		
		compressImage = new CompressImage();
		
		// bitmap keeps the unfiltered image; filters are applied to it and written into bmp.
		bitmap = compressImage.getImage(path);
	
		imageView.setImageBitmap(bitmap);
		
		mFilterFunc =  new FilterFunctionV35();
		mFilterFunc.setContext(this);
		LoadImageFilter();
		
		RelativeLayout back = (RelativeLayout) findViewById(R.id.filter_back_layout);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		
		TextView confirm = (TextView) findViewById(R.id.filter_confirm);
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(ImageFilterActivity.this, MemorizeEditActivity.class);
				
				// Without a chosen filter, save the original image
				if (bmp == null) {
					bmp = bitmap;
				}
				fileCache  = new ImageFileCache();
				// Each index gets its own fixed name, e.g. position 2 gives "<cache
				// dir>/filter_2.jpg", so confirming the same photo again overwrites its earlier
				// file.
				String path = fileCache.getDirectory() + "/filter_" + position + ".jpg";
				paths.set(position, path);
				
				
				// A file that was not written keeps the user here.
				if (!saveFile(path, bmp)) {
					Toast.makeText(ImageFilterActivity.this, "保存图片失败", Toast.LENGTH_SHORT).show();
					return;
				}
				
				intent.putStringArrayListExtra("filter_paths", paths);
				intent.putExtra("filter", 1);
				startActivity(intent);
	            finish();
			}
			
		});
		
	}
	
	/**
	 * Writes bm as JPEG at quality 90. If the file already exists, FileOutputStream truncates it.
	 * Returns whether the file was written.
	 */
	private boolean saveFile(String path, Bitmap bm) {
		
		
		File myCaptureFile = new File(path);
		try 
		{
			// Returns false without failing when the file already exists; the stream below still
			// truncates it.
			myCaptureFile.createNewFile();
			OutputStream outStream = new FileOutputStream(myCaptureFile);
			try {
				boolean saved = bm.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
				outStream.flush();
				return saved;
			} finally {
				// Closing in finally releases the file even when compress or flush throws.
				outStream.close();
			}
		}
		catch (FileNotFoundException e) 
		{
			Log.w("ImageFileCache", "FileNotFoundException");
		}
		catch (IOException e)
		{
			Log.w("ImageFileCache", "IOException");
		}
		// Reached only after an exception; the caller then shows a toast and stays on this screen.
		return false;
	}

	private void LoadImageFilter()
	{
		List<FilterInfo> filterArray = new ArrayList<FilterInfo>();
		// Tile order sets the index each tile reports as its tag, so filterArray.get(pos) picks
		// the matching filter.
		filterArray.add(new FilterInfo(R.drawable.tilenormal, FilterFunctionV35.FILTER_NONE));
		filterArray.add(new FilterInfo(R.drawable.tilelomo, FilterFunctionV35.FILTER_LOMO));
		filterArray.add(new FilterInfo(R.drawable.tileamaro, FilterFunctionV35.FILTER_BEAUTY));
		filterArray.add(new FilterInfo(R.drawable.tilebrannan, FilterFunctionV35.FILTER_TILT_SHIFT));
		filterArray.add(new FilterInfo(R.drawable.tilekelvin, FilterFunctionV35.FILTER_FILM));
		filterArray.add(new FilterInfo(R.drawable.tilewalden, FilterFunctionV35.FILTER_FALL));
		filterArray.add(new FilterInfo(R.drawable.tilerise, FilterFunctionV35.FILTER_CURVE2));
		filterArray.add(new FilterInfo(R.drawable.tileinkwell, FilterFunctionV35.FILTER_BW));
		filterArray.add(new FilterInfo(R.drawable.tilexpro2, FilterFunctionV35.FILTER_NEWSUNSHINE));

		
		final 
		MyGallery gallery=(MyGallery)findViewById(R.id.galleryFilter);
		OnClickListener itemClickListener = new OnClickListener(){
			@Override
			public void onClick(final View v) {
				 
				filterTips.setVisibility(View.VISIBLE);
				// Both runnables join the same UI-thread queue, so the filter runnable runs first
				// and the hide runnable runs after it returns.
				filterTips.post(new Runnable(){
					public void run() {
						Integer pos=(Integer)v.getTag();
						gallery.selectItem(pos);
						// Reload the original so filters are not stacked
						if (bmp != null) {
							bitmap = compressImage.getImage(path);
						}
						bmp = mFilterFunc.doFilter(bitmap, filterArray.get(pos).type);
						imageView.setImageBitmap(bmp);
					} 	
			     });
				 
				 imageView.post(new Runnable()
					 {
					   public void run() 
					   {
						   filterTips.setVisibility(View.INVISIBLE);
	
					   } 	
				 });
			}
		};
		// The last argument 0 is passed to the gallery unchanged; its meaning rests in MyGallery.
		gallery.init(this, filterArray , itemClickListener ,0);
	}

	
}
