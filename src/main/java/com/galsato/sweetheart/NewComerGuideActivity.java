/*
 * Runs a swipe-through guide: a ViewPager shows one inflated page per drawable in guides, and a
 * row of dot images below it, one per page, marks the current page. The adapter and the dots both
 * size themselves from guides, so adding a picture there adds both a page and a dot. Only the last
 * page keeps its button, which opens MainActivity and closes the guide.
 */
package com.galsato.sweetheart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The guide of a first launch: one page for each picture, a dot for each page; the last page's
 * button leads to the landing screen.
 */
public class NewComerGuideActivity extends BaseActivity{
	private final int[] guides = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4};
	/**
	 * Sized from guides when the activity is constructed and filled in onCreate; index i is the
	 * dot for page i.
	 */
	private ImageView[] points = new ImageView[guides.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.newcomer);
		LinearLayout ll = (LinearLayout)this.findViewById(R.id.ll);
		for(int i = 0; i < guides.length; i++){
			points[i] = new ImageView(this);
			points[i].setPadding(8, 0, 8, 0);
			ll.addView(points[i]);
		}
		ViewPager container = (ViewPager)this.findViewById(R.id.container);
		container.setAdapter(new GuideAdapter());
		container.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				selectPoint(position);
			}
		});
		// The pager reports only later page changes, so the first dot is lit here by hand.
		selectPoint(0);
	}

	private void selectPoint(int position){
		for(int i = 0; i < points.length; i++){
			points[i].setImageResource(i == position ? R.drawable.page_focused : R.drawable.page_unfocused);
		}
	}

	private class GuideAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return guides.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity is the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated with attachToRoot false and added below, so the pager makes the add here
			// and destroyItem makes the matching remove.
			View page = getLayoutInflater().inflate(R.layout.newcomerimage, container, false);
			((ImageView)page.findViewById(R.id.nci_iv)).setImageResource(guides[position]);
			View start = page.findViewById(R.id.nci_btn);
			if(position == guides.length - 1){
				start.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(NewComerGuideActivity.this, MainActivity.class);
						startActivity(intent);
						// Finishing takes the guide off the back stack, so Back from the landing
						// screen does not return to it.
						finish();
					}
				});
			}else{
				start.setVisibility(View.GONE);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
	}
}
