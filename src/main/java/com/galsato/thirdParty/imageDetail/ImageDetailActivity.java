/*
 * Shows a '|'-separated list of picture URLs as swipeable full-screen pages, starting at the
 * "page" extra. ImagePagerAdapter builds each page as a new ImageView with a placeholder. The view
 * is filled at once from AsyncImageLoader's memory, or later through its callback. Tapping any
 * page finishes the activity.
 */
package com.galsato.thirdParty.imageDetail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.galsato.sweetheart.BaseActivity;
import com.galsato.sweetheart.R;
import com.galsato.tools.AsyncImageLoader;
import com.galsato.tools.MyImageView;

/**
 * A record's pictures full screen, one a page, swiped: "pic" is the '|'-joined list of their URLs,
 * "page" the one shown first. A tap closes the screen.
 */
public class ImageDetailActivity extends BaseActivity {

	private String[] urls;
	private AsyncImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_detail_pager);
		// The bar is escaped because split takes a regex. For example, "a|b" gives two pages, and
		// trailing empty parts are dropped. The "pic" extra must be present.
		urls = getIntent().getStringExtra("pic").split("\\|");
		imageLoader = new AsyncImageLoader(this);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setCurrentItem(getIntent().getIntExtra("page", 0));
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(ImageDetailActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setImageResource(R.drawable.img_default);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			Bitmap bmp = imageLoader.loadImage(iv, urls[position], new AsyncImageLoader.ImageDownloadCallBack() {
				@Override
				public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
					// The loader hands back the view it was given, this page's iv, so the bitmap
					// reaches the right page.
					imageView.setImageBitmap(bitmap);
				}

				// Not reached here, since the loader passes an argument typed as ImageView.
				@Override
				public void onImageDownloaded(MyImageView imageView, Bitmap bitmap) {
				}
			});
			if (bmp != null) {
				iv.setImageBitmap(bmp);
			}
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself, so the match is by identity.
			return view == object;
		}
	}
}
