/*
 * Binds a list of MemorizeHolder entries to list rows, choosing one of four row layouts by picture
 * count (none, one, two, three or more) and recycling each row through a holder object stored as
 * the view's tag. For each row getView reads the entry's text, position, type, time, failure flag
 * and '|'-separated picture strings, then fills the holder and starts asynchronous thumbnail
 * loads. It wires clicks to the map and image-detail screens, and long-clicks and the error button
 * to callbacks set by the owner. Binding the last row also drives paging through the
 * GetFirstTwenty and GetMoreList callbacks, gated by the isFirstLoad and isLoadMore flags that the
 * owner switches off. A helper turns a seconds-based timestamp string into a relative age label.
 */
package com.galsato.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsato.sweetheart.MapViewerActivity;
import com.galsato.sweetheart.R;
import com.galsato.thirdParty.imageDetail.ImageDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Extends BaseAdapter, so a ListView asks it for counts, items, view types and row views; the
 * owner replaces the data with setList and then calls notifyData to redraw.
 */
public class ParalaxAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Called when the tenth row (position 9) is bound as the last row while isFirstLoad is true;
	 * it must be set before that row can appear, because getView calls it directly.
	 */
	private GetFirstTwenty mGetFirstTwenty;
	/**
	 * Asked for the next page whenever the bound last row is at position 19 or beyond; it is set
	 * through setGetMoreListCallback.
	 */
	private GetMoreList mGetMoreList;
	private onLongClickCallback mOnLongClickCallback;
	private onErrorButtonClickListener mOnErrorButtonClickListener;
	/**
	 * Gates the getMore calls; it starts true and only noMoreToLoad changes it, turning it off.
	 */
	private boolean isLoadMore = true;
	/**
	 * Gates the get call made at position 9; only setIsFirstLoad changes it.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Display width in pixels, read once in the constructor; row image sizes are computed from it
	 * only when a holder is first inflated.
	 */
	private int screenWidth;
	/**
	 * Display density scale factor; only the three-image layout sizes use it, while the one- and
	 * two-image sizes subtract raw pixel amounts.
	 */
	private float density;
	
	public ParalaxAdapter(Context c,List<MemorizeHolder> l)
	{
		list = l;
		imageLoader = new AsyncImageLoader(c);
		context = c;
		// Private preferences file whose QLUSERID entry holds the id compared against each entry's
		// userid to choose the self or other icon variants.
		sp = c.getSharedPreferences("qinglv",Context.MODE_PRIVATE);
		WindowManager wm = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
		// Read only here, so the width is not refreshed if the display size changes later.
		screenWidth = wm.getDefaultDisplay().getWidth();
		density = c.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * The long-click and error-button callbacks are invoked directly from row listeners, so set
	 * them before rows can be pressed.
	 */
	public void setOnLongClickCallback(onLongClickCallback on)
	{
		mOnLongClickCallback = on;
	}

	public void setOnErrorButtonClickListener(onErrorButtonClickListener on)
	{
		mOnErrorButtonClickListener = on;
	}

	
	public void setOnGetFirstTwenty(GetFirstTwenty mOnGet){
		mGetFirstTwenty = mOnGet;
	}
	
	/**
	 * Receives the row position when a row's location area or image area is long-pressed.
	 */
	public static interface onLongClickCallback
	{
		public void onLongClick(int position);
	}
	
	/**
	 * Receives the row position when the visible error button of a failed entry is tapped.
	 */
	public static interface onErrorButtonClickListener
	{
		public void onErrorButtonClicked(int position);
	}
	
	/**
	 * setList does not notify on its own, so call this after replacing the list to redraw the
	 * rows.
	 */
	public void notifyData()
	{
		notifyDataSetChanged();
	}
	
	/**
	 * Stores the given list reference itself, so changes the owner makes to it show up at the next
	 * notify.
	 */
	public void setList(List<MemorizeHolder> l)
	{
		list = l;
	}
	
	/**
	 * Backing data; indexes into it are the positions passed to every callback.
	 */
	private List<MemorizeHolder> list;
	/**
	 * One loader shared by all rows; thumbnails are requested through it by URL string.
	 */
	private AsyncImageLoader imageLoader;
	private SharedPreferences sp;
	
	/**
	 * Holder for the no-picture layout, created when a view is first inflated and stored as the
	 * view's tag so a recycled view skips findViewById; unlike the others it has locIv and no
	 * container or image layout.
	 */
	public class ZeroHolder{
		public TextView contentTv;
		public TextView locTv;
		public ImageView typeIv;
		public TextView timeTv;	
		public LinearLayout locLayout;
		public ImageView locIv;
		public ImageButton errBtn;
	}
	
	/**
	 * Holder for the one-picture layout; container wraps the text and location parts and is hidden
	 * when both are empty.
	 */
	public class OneHolder{
		public LinearLayout imgLayout,locLayout,container;
		public ImageView iv1;
		public TextView contentTv;
		public TextView locTv;
		public ImageView typeIv;
		public TextView timeTv;
		public ImageButton errBtn;
	}
	
	/**
	 * Holder for the two-picture layout; iv1 and iv2 show the first two thumbnails side by side
	 * inside imgLayout.
	 */
	public class TwoHolder{
		public LinearLayout imgLayout,locLayout,container;
		public ImageView iv1;
		public ImageView iv2;
		public TextView contentTv;
		public TextView locTv;
		public ImageView typeIv;
		public TextView timeTv;
		public ImageButton errBtn;
	}
	
	/**
	 * Holder for the three-picture layout; microImgLayout is given the same height as imgLayout
	 * when the view is inflated.
	 */
	public class ThreeHolder{
		public LinearLayout imgLayout,microImgLayout,locLayout,container;
		public ImageView iv1;
		public ImageView iv2;
		public ImageView iv3;
		public TextView contentTv;
		public TextView locTv;
		public ImageView typeIv;
		public TextView timeTv;
		public ImageButton errBtn;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow positions rather than entries when the
		// list changes.
		return position;
	}

	/**
	 * Binds the entry at position which; the value is copied into the final n_which so the
	 * anonymous listeners report the position this binding was made for.
	 */
	@Override
	public View getView(final int which, View convertView, ViewGroup parent) {
		
		// Worked case: with ten entries loaded, binding position 9 (the last) while isFirstLoad is
		// true calls get(); the check repeats each time that row is bound until the owner calls
		// setIsFirstLoad(false).
		if(which == list.size()-1&&which == 9&&isFirstLoad)
		{
			mGetFirstTwenty.get();
		}
		// With twenty entries, binding position 19 calls getMore(20, 20), asking for 20 items from
		// index 20; with forty loaded it becomes getMore(40, 20). It repeats on every bind of the
		// last row while isLoadMore stays true.
		if(which == list.size()-1&&which >= 19&&isLoadMore)
		{
			mGetMoreList.getMore(which+1,20);
		}
		
		Log.e("paralaxAdapter","isFirstLoad="+isFirstLoad+"isLoadMore="+isLoadMore);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every field is read before a layout is chosen, so all four branches work from the same
		// values.
		MemorizeHolder memorizeHolder = list.get(which);
		int picnum = memorizeHolder.getPicnum();
		Log.d("paralaxAdapter","picnum= "+picnum);
		String content = memorizeHolder.getContent();
		memorizeHolder.getId();
		int userid = memorizeHolder.getUserid();
		// Returns the default 0 when no user id was saved, so an entry whose userid is 0 then
		// counts as self-sent.
		int storedUserid = sp.getInt("QLUSERID", 0);
		Log.e("paralaxAdapter","userid:"+userid+", storedUserid:"+storedUserid);
		// Selects the self or other variant of the type 1 and type 8 icons.
		boolean isSelfSend;
		if(userid == storedUserid)
		{
			isSelfSend = true;
		}
		else
		{
			isSelfSend = false;
		}
		final String littlepic = memorizeHolder.getLittlePic();
		final String pic = memorizeHolder.getPic();
		final int type = memorizeHolder.getType();
		final String poi = memorizeHolder.getPoi();
		final String pos = memorizeHolder.getPosition();
		String time = memorizeHolder.getTime();
		String[] lpArr = null;
		String[] pArr = null;
		HashMap<String,String> pics = null;
		// For two or more pictures, both strings are split on a literal '|' (escaped because split
		// takes a regex), and each thumbnail is paired with the full picture at the same index.
		// Example: 'a|b' and 'A|B' give lpArr {a, b}. pArr must have at least as many parts as
		// lpArr, or the loop throws ArrayIndexOutOfBoundsException.
		if(picnum>1)
		{
			lpArr = littlepic.split("\\|");
			pArr = pic.split("\\|");
			pics = new HashMap<String, String>();
			for(int i=0;i<lpArr.length;i++)
			{
				pics.put(lpArr[i], pArr[i]);
			}
		}
		// Decides, in every layout, whether the error button is shown and wired.
		final boolean isFailed = memorizeHolder.getIsFailed();
		
		final int n_which = which;
		
		// The view type is the picture-count bucket from getItemViewType, so each branch below
		// inflates and recycles only its own layout.
		int viewType = this.getItemViewType(which);
		if (viewType == 0) {
			ZeroHolder zeroHolder = null;
			// The instanceof check covers being handed a view from another layout; on a mismatch a
			// new view and holder are inflated and tagged.
			if (convertView!=null&&convertView.getTag() instanceof ZeroHolder) {
				zeroHolder = (ZeroHolder)convertView.getTag();
			}
			else {
				zeroHolder = new ZeroHolder();
				// Inflated with a null parent, so the root layout params from the XML are not
				// applied.
				convertView = inflater.inflate(R.layout.memorize_list_item_zero, null);
				zeroHolder.contentTv = (TextView)convertView.findViewById(R.id.memorize_tv);
				zeroHolder.locTv = (TextView)convertView.findViewById(R.id.memorize_location_tv);
				zeroHolder.typeIv = (ImageView)convertView.findViewById(R.id.memorize_type_iv);
				zeroHolder.timeTv = (TextView)convertView.findViewById(R.id.memorize_time_tv);
				zeroHolder.locLayout = (LinearLayout)convertView.findViewById(R.id.memorize_location_layout);
				zeroHolder.locIv = (ImageView)convertView.findViewById(R.id.memorize_loc_iv);
				zeroHolder.errBtn = (ImageButton)convertView.findViewById(R.id.memorize_failed);
				convertView.setTag(zeroHolder);
			}
			
			// Reset first because a recycled view last used for a type 8 entry was left clickable.
			zeroHolder.contentTv.setClickable(false);
		
			// With no text, the location icon is hidden as well; the pos check below shows it
			// again when a position exists.
			if (content==null||content.equals("")) {
				zeroHolder.contentTv.setVisibility(View.GONE);
				zeroHolder.locIv.setVisibility(View.GONE);
			}
			else {
				zeroHolder.contentTv.setVisibility(View.VISIBLE);
				zeroHolder.contentTv.setText(content);
			}
		
			if (pos==null||pos.equals("")) {
				zeroHolder.locLayout.setVisibility(View.GONE);
			}else {
				zeroHolder.locLayout.setVisibility(View.VISIBLE);
				zeroHolder.locIv.setVisibility(View.VISIBLE);
				zeroHolder.locTv.setText(pos);
			}
		
			// The map screen receives poi as its 'refer' extra, not the displayed pos text.
			zeroHolder.locLayout.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(context, MapViewerActivity.class);
					i.putExtra("refer", poi);
					context.startActivity(i);
				}
			});
		
			// Returning true consumes the long press, so it does not also fire the click.
			zeroHolder.locLayout.setLongClickable(true);
			zeroHolder.locLayout.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					mOnLongClickCallback.onLongClick(n_which);
					return true;
				}
			});
		
			// Type codes 1 to 8 and 10 choose the category icon; codes 1 and 8 also depend on
			// isSelfSend.
			if (type==1) {
				if (isSelfSend) {
					zeroHolder.typeIv.setImageResource(R.drawable.self_reg);
				}else {
					zeroHolder.typeIv.setImageResource(R.drawable.ano_reg);
				}
			}else if (type==2) {
				zeroHolder.typeIv.setImageResource(R.drawable.date_icon);
			}else if (type==3) {
				zeroHolder.typeIv.setImageResource(R.drawable.dinner_icon);
			}else if (type==4) {
				zeroHolder.typeIv.setImageResource(R.drawable.shopping_icon);
			}else if (type==5) {
				zeroHolder.typeIv.setImageResource(R.drawable.movie_icon);
			}else if (type==6) {
				zeroHolder.typeIv.setImageResource(R.drawable.karaoke_icon);
			}else if (type==7) {
				zeroHolder.typeIv.setImageResource(R.drawable.travel_icon);
			}else if (type==8) {
				// location-only post: the position text itself opens the map
				zeroHolder.contentTv.setClickable(true);
				// This runs after the pos check above, so for type 8 it overrides that result: the
				// position text moves into contentTv and the location row is hidden even when pos
				// is set.
				zeroHolder.contentTv.setVisibility(View.VISIBLE);
				zeroHolder.contentTv.setText(pos);
				zeroHolder.locLayout.setVisibility(View.GONE);
				zeroHolder.contentTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent();
						i.setClass(context, MapViewerActivity.class);
						i.putExtra("refer", poi);
						context.startActivity(i);
					}
				});
				if (isSelfSend) {
					zeroHolder.typeIv.setImageResource(R.drawable.sel_location_icon);
				}else {
					zeroHolder.typeIv.setImageResource(R.drawable.ano_location_icon);
				}
			}
			//one more line icon
			else if(type==10){
				zeroHolder.typeIv.setImageResource(R.drawable.line_icon_10);
			}
		
			// time is a string of seconds since the epoch; getDeltaTimeStr turns it into a
			// relative label.
			if (time==null||time.equals("")) {
				zeroHolder.timeTv.setVisibility(View.GONE);
			}else {
				zeroHolder.timeTv.setVisibility(View.VISIBLE);
				zeroHolder.timeTv.setText(getDeltaTimeStr(time));
			}
			// The listener is set again on every bind, so a recycled button reports the current
			// position.
			if(isFailed)
			{
				zeroHolder.errBtn.setVisibility(View.VISIBLE);
				zeroHolder.errBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mOnErrorButtonClickListener.onErrorButtonClicked(n_which);
					}
				});
			}
			else
			{
				zeroHolder.errBtn.setVisibility(View.GONE);
			}
		}
		///////////////////////////////
		else if(viewType==1)
		{
			OneHolder oneHolder = null;
			if (convertView!=null&&convertView.getTag() instanceof OneHolder) {
				oneHolder = (OneHolder)convertView.getTag();
			}
			else {
				oneHolder = new OneHolder();
				convertView = inflater.inflate(R.layout.memorize_list_item_one, null);
				oneHolder.iv1 = (ImageView)convertView.findViewById(R.id.memorize_iv_one);
				oneHolder.contentTv = (TextView)convertView.findViewById(R.id.memorize_tv);
				oneHolder.locTv = (TextView)convertView.findViewById(R.id.memorize_location_tv);
				oneHolder.typeIv = (ImageView)convertView.findViewById(R.id.memorize_type_iv);
				oneHolder.timeTv = (TextView)convertView.findViewById(R.id.memorize_time_tv);
				oneHolder.imgLayout = (LinearLayout)convertView.findViewById(R.id.memorize_image_layout);
				// Integer math: on a 720 px screen, (720 - 12) / 3 = 236, times 2 gives 472 px, so
				// the image area is two thirds of the width minus 12 px; it is set once per
				// inflated view, not per bind.
				int oneHeight = (screenWidth-12)/3*2;
				Log.e("paralaxAdapter","oneHeight="+oneHeight);
				LinearLayout.LayoutParams oneParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,oneHeight));
				oneHolder.imgLayout.setLayoutParams(oneParams);
				oneHolder.locLayout = (LinearLayout)convertView.findViewById(R.id.memorize_location_layout);
				oneHolder.container = (LinearLayout)convertView.findViewById(R.id.memorize_container);
				oneHolder.errBtn = (ImageButton)convertView.findViewById(R.id.memorize_failed);
				convertView.setTag(oneHolder);
			}
		
			if(picnum == 1)
			{
				oneHolder.imgLayout.setVisibility(View.VISIBLE);
				// The placeholder is set first so a recycled view does not show the previous row's
				// image while the new one loads.
				oneHolder.iv1.setImageResource(R.drawable.img_default);

				final String url = pic;
				// Tagging the view with its URL lets the download callback tell when a recycled
				// view now belongs to another row.
				oneHolder.iv1.setTag(url);
				// A null or empty URL leaves the placeholder in place and sets no click listener.
				if(!(url==null||url.equals("")))
				{
					// A non-null return is shown at once below; otherwise the callback sets the
					// bitmap later, but only if the view's tag still equals this URL. Only the
					// ImageView overload acts.
					Bitmap bitmap = imageLoader.loadImage(oneHolder.iv1, url, new AsyncImageLoader.ImageDownloadCallBack() {
							
						@Override
						public void onImageDownloaded(MyImageView imageView, Bitmap bitmap) {
								
						}
							
						@Override
						public void onImageDownloaded(ImageView imageView,
								Bitmap bitmap) {
							// only set the bitmap if the view still shows this url
							if(imageView!=null&&imageView.getTag().equals(url))
							{
								imageView.setImageBitmap(bitmap);
							}
						
						}
					});
					if(bitmap != null)
					{
						Log.e("paralaxAdapter", bitmap.toString());
						oneHolder.iv1.setImageBitmap(bitmap);
					}
					final String iPic = pic;
					oneHolder.iv1.setOnClickListener(new OnClickListener() {
							
						@Override
						public void onClick(View arg0) {
							Intent i = new Intent();
							i.setClass(context,ImageDetailActivity.class);
							// The whole pic string and page 0 go to the detail screen; the two-
							// and three-picture layouts pass the same whole string, with pages 1
							// and 2 for their later images.
							i.putExtra("pic", iPic);
							i.putExtra("page",0);
							context.startActivity(i);
						}
					});
				}
			}
			else
			{
				Log.e("paralaxAdapter","picnum= "+picnum);
				oneHolder.imgLayout.setVisibility(View.GONE);
			}
			// The text container is hidden only when both content and pos are empty; each part is
			// then toggled separately below.
			if ((content==null||content.equals("")) && (pos==null||pos.equals(""))) {
				oneHolder.container.setVisibility(View.GONE);
			}
			else {
				oneHolder.container.setVisibility(View.VISIBLE);
			}
			if (content==null||content.equals("")) {
				oneHolder.contentTv.setVisibility(View.GONE);
			}
			else {
				oneHolder.contentTv.setVisibility(View.VISIBLE);
				oneHolder.contentTv.setText(content);
			}
		
			if (pos==null||pos.equals("")) {
				oneHolder.locLayout.setVisibility(View.GONE);
			}else {
				oneHolder.locLayout.setVisibility(View.VISIBLE);
				oneHolder.locTv.setText(pos);
			}
		
			oneHolder.locLayout.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(context, MapViewerActivity.class);
					i.putExtra("refer", poi);
					context.startActivity(i);
				}
			});
		
			oneHolder.locLayout.setLongClickable(true);
			oneHolder.locLayout.setOnLongClickListener(new OnLongClickListener() {
			
				@Override
				public boolean onLongClick(View arg0) {
				mOnLongClickCallback.onLongClick(n_which);
					return true;
				}
			});
		
			// Long-pressing the image area reports the same row position as the location row does.
			oneHolder.imgLayout.setLongClickable(true);
			oneHolder.imgLayout.setOnLongClickListener(new OnLongClickListener() {
			
				@Override
				public boolean onLongClick(View arg0) {
				mOnLongClickCallback.onLongClick(n_which);
					return true;
				}
			});
		
			if (type==1) {
				if (isSelfSend) {
					oneHolder.typeIv.setImageResource(R.drawable.self_reg);
				}else {
					oneHolder.typeIv.setImageResource(R.drawable.ano_reg);
				}
			}else if (type==2) {
				oneHolder.typeIv.setImageResource(R.drawable.date_icon);
			}else if (type==3) {
				oneHolder.typeIv.setImageResource(R.drawable.dinner_icon);
			}else if (type==4) {
				oneHolder.typeIv.setImageResource(R.drawable.shopping_icon);
			}else if (type==5) {
				oneHolder.typeIv.setImageResource(R.drawable.movie_icon);
			}else if (type==6) {
				oneHolder.typeIv.setImageResource(R.drawable.karaoke_icon);
			}else if (type==7) {
				oneHolder.typeIv.setImageResource(R.drawable.travel_icon);
			}else if (type==8) {
			// Unlike in the no-picture layout, type 8 here only changes the icon and keeps the
			// text and location as bound above.
			if (isSelfSend) {
				oneHolder.typeIv.setImageResource(R.drawable.sel_location_icon);
			}else {
				oneHolder.typeIv.setImageResource(R.drawable.ano_location_icon);
			}
			}
			//one more line icon
			else if(type==10){
				oneHolder.typeIv.setImageResource(R.drawable.line_icon_10);
			}
		
			if (time==null||time.equals("")) {
				oneHolder.timeTv.setVisibility(View.GONE);
			}else {
				oneHolder.timeTv.setVisibility(View.VISIBLE);
				oneHolder.timeTv.setText(getDeltaTimeStr(time));
			}
			
			if(isFailed)
			{
				oneHolder.errBtn.setVisibility(View.VISIBLE);
				oneHolder.errBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mOnErrorButtonClickListener.onErrorButtonClicked(n_which);
					}
				});
			}
			else
			{
				oneHolder.errBtn.setVisibility(View.GONE);
			}
		}
		
		///////////////////////////////
		else if(viewType==2)
		{
			TwoHolder twoHolder = null;
			if (convertView!=null&&convertView.getTag() instanceof TwoHolder) {
			
				twoHolder = (TwoHolder)convertView.getTag();
			}
			else {
				convertView = inflater.inflate(R.layout.memorize_list_item_two, null);
				twoHolder = new TwoHolder();
				twoHolder.iv1 = (ImageView)convertView.findViewById(R.id.memorize_iv_one);
				twoHolder.iv2 = (ImageView)convertView.findViewById(R.id.memorize_iv_two);
				twoHolder.contentTv = (TextView)convertView.findViewById(R.id.memorize_tv);
				twoHolder.locTv = (TextView)convertView.findViewById(R.id.memorize_location_tv);
				twoHolder.typeIv = (ImageView)convertView.findViewById(R.id.memorize_type_iv);
				twoHolder.timeTv = (TextView)convertView.findViewById(R.id.memorize_time_tv);
				twoHolder.imgLayout = (LinearLayout)convertView.findViewById(R.id.memorize_image_layout);
				// On a 720 px screen this is (720 - 16) / 2 = 352 px tall, about half the width,
				// for two images side by side.
				int twoHeight = (screenWidth-16)/2;
				LinearLayout.LayoutParams twoParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,twoHeight));
				twoHolder.imgLayout.setLayoutParams(twoParams);
				twoHolder.locLayout = (LinearLayout)convertView.findViewById(R.id.memorize_location_layout);
				twoHolder.container = (LinearLayout)convertView.findViewById(R.id.memorize_container);
				twoHolder.errBtn = (ImageButton)convertView.findViewById(R.id.memorize_failed);
				convertView.setTag(twoHolder);
			}
		
			// Both images open the detail screen with the whole '|'-joined pic string; the page
			// extra selects which image is shown.
			final String iPic = pic;
			
			twoHolder.iv1.setImageResource(R.drawable.img_default);

			// lpArr is set here because this layout needs a picnum of 2, which runs the split
			// above; it must hold at least two parts.
			twoHolder.iv1.setTag(lpArr[0]);
			final String url = lpArr[0];
			if(!(url==null||url.equals("")))
			{
				Bitmap bitmap = imageLoader.loadImage(twoHolder.iv1, url, new AsyncImageLoader.ImageDownloadCallBack() {
								
					@Override
					public void onImageDownloaded(MyImageView imageView, Bitmap bitmap) {
									
					}				
					@Override
					public void onImageDownloaded(ImageView imageView,
							Bitmap bitmap) {
						if(imageView!=null&&imageView.getTag().equals(url))
						{
							imageView.setImageBitmap(bitmap);
						}						
					}
				});
				if(bitmap != null)
				{
					twoHolder.iv1.setImageBitmap(bitmap);
				}
				twoHolder.iv1.setOnClickListener(new OnClickListener() {								
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent();
						i.setClass(context,ImageDetailActivity.class);
						i.putExtra("pic", iPic);
						i.putExtra("page",0);
						context.startActivity(i);
					}
				});
			}
		
			twoHolder.iv2.setImageResource(R.drawable.img_default);
			
			twoHolder.iv2.setTag(lpArr[1]);
			final String url2 = lpArr[1];
			if(!(url2==null||url2.equals("")))
			{
				Bitmap bitmap2 = imageLoader.loadImage(twoHolder.iv2, url2, new AsyncImageLoader.ImageDownloadCallBack() {
					@Override
					public void onImageDownloaded(MyImageView imageView, Bitmap bitmap) {
									
					}				
					@Override
						public void onImageDownloaded(ImageView imageView,
							Bitmap bitmap) {
						if(imageView!=null&&imageView.getTag().equals(url2))
						{
							imageView.setImageBitmap(bitmap);
						}						
					}
				});
				if(bitmap2 != null)		
				{
					twoHolder.iv2.setImageBitmap(bitmap2);
				}
				twoHolder.iv2.setOnClickListener(new OnClickListener() {							
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent();
						i.setClass(context,ImageDetailActivity.class);
						i.putExtra("pic", iPic);
						i.putExtra("page",1);
						context.startActivity(i);
					}
				});
			}
	
			if ((content==null||content.equals("")) && (pos==null||pos.equals(""))) {
				twoHolder.container.setVisibility(View.GONE);			
			}
			else {
				twoHolder.container.setVisibility(View.VISIBLE);
			}
				
			if (content==null||content.equals("")) {
				twoHolder.contentTv.setVisibility(View.GONE);
			}
			else {
				twoHolder.contentTv.setVisibility(View.VISIBLE);
				twoHolder.contentTv.setText(content);
			}
		
			if (pos == null||pos.equals("")) {
				twoHolder.locLayout.setVisibility(View.GONE);
			}else {
				twoHolder.locLayout.setVisibility(View.VISIBLE);
				twoHolder.locTv.setText(pos);
			}
		
			twoHolder.locLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(context, MapViewerActivity.class);
					i.putExtra("refer", poi);
					context.startActivity(i);
				}
			});

			twoHolder.locLayout.setLongClickable(true);
			twoHolder.locLayout.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
				mOnLongClickCallback.onLongClick(n_which);
					return true;
				}
			});

			twoHolder.imgLayout.setLongClickable(true);
			twoHolder.imgLayout.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
				mOnLongClickCallback.onLongClick(n_which);
					return true;
				}
			});

			if (type==1) {
				if (isSelfSend) {
					twoHolder.typeIv.setImageResource(R.drawable.self_reg);
				}else {
					twoHolder.typeIv.setImageResource(R.drawable.ano_reg);
				}
			}else if (type==2) {
				twoHolder.typeIv.setImageResource(R.drawable.date_icon);
			}else if (type==3) {
				twoHolder.typeIv.setImageResource(R.drawable.dinner_icon);
			}else if (type==4) {
				twoHolder.typeIv.setImageResource(R.drawable.shopping_icon);
			}else if (type==5) {
				twoHolder.typeIv.setImageResource(R.drawable.movie_icon);
			}else if (type==6) {
				twoHolder.typeIv.setImageResource(R.drawable.karaoke_icon);
			}else if (type==7) {
				twoHolder.typeIv.setImageResource(R.drawable.travel_icon);
			}else if (type==8) {
				if (isSelfSend) {
					twoHolder.typeIv.setImageResource(R.drawable.sel_location_icon);
				}else {
					twoHolder.typeIv.setImageResource(R.drawable.ano_location_icon);
				}
			}
			//one more line icon
			else if(type==10){
				twoHolder.typeIv.setImageResource(R.drawable.line_icon_10);
			}
					
			if (time==null||time.equals("")) {
				twoHolder.timeTv.setVisibility(View.GONE);
			}else {
				twoHolder.timeTv.setVisibility(View.VISIBLE);
				twoHolder.timeTv.setText(getDeltaTimeStr(time));
			}
			if(isFailed)
			{
				twoHolder.errBtn.setVisibility(View.VISIBLE);
				twoHolder.errBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mOnErrorButtonClickListener.onErrorButtonClicked(n_which);
					}
				});
			}
			else
			{
				twoHolder.errBtn.setVisibility(View.GONE);
			}
		}
	
		///////////////////////////////
		else if(viewType==3)
		{
			ThreeHolder threeHolder = null;
			if (convertView!=null&&convertView.getTag() instanceof ThreeHolder) {
				threeHolder = (ThreeHolder)convertView.getTag();
			}
			else {
				threeHolder = new ThreeHolder();
				convertView = inflater.inflate(R.layout.memorize_list_item_three, null);
				threeHolder.iv1 = (ImageView)convertView.findViewById(R.id.memorize_iv_one);
				threeHolder.iv2 = (ImageView)convertView.findViewById(R.id.memorize_iv_two);
				threeHolder.iv3 = (ImageView)convertView.findViewById(R.id.memorize_iv_three);
				threeHolder.contentTv = (TextView)convertView.findViewById(R.id.memorize_tv);
				threeHolder.locTv = (TextView)convertView.findViewById(R.id.memorize_location_tv);
				threeHolder.typeIv = (ImageView)convertView.findViewById(R.id.memorize_type_iv);
				threeHolder.timeTv = (TextView)convertView.findViewById(R.id.memorize_time_tv);
				threeHolder.imgLayout = (LinearLayout)convertView.findViewById(R.id.memorize_image_layout);
				threeHolder.microImgLayout = (LinearLayout)convertView.findViewById(R.id.memorize_micro_image_layout);
				// Worked case at 720 px and density 2: (720 - 40) / 3 * 2 + 8 is about 461.3,
				// truncated to 461 px tall, and the width is 720 - 24 = 696 px; the micro-image
				// column gets the same height so it lines up with the image block.
				int threeLHeight = (int)((screenWidth-20*density)/3*2+4*density);
				int threeRwidth = (int)(screenWidth-12*density);
				Log.e("height", "height="+threeLHeight);
				LinearLayout.LayoutParams threeParams = new LinearLayout.LayoutParams(threeRwidth,threeLHeight);
				LinearLayout.LayoutParams microImgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,threeLHeight);
				threeHolder.imgLayout.setLayoutParams(threeParams);
				threeHolder.microImgLayout.setLayoutParams(microImgParams);
				threeHolder.locLayout = (LinearLayout)convertView.findViewById(R.id.memorize_location_layout);
				threeHolder.container = (LinearLayout)convertView.findViewById(R.id.memorize_container);
				threeHolder.errBtn = (ImageButton)convertView.findViewById(R.id.memorize_failed);
				convertView.setTag(threeHolder);
			}
		
			final String iPic = pic;
			threeHolder.iv1.setImageResource(R.drawable.img_default);
			// lpArr must have at least three parts here; an entry with more than three pictures
			// still shows only the first three.
			threeHolder.iv1.setTag(lpArr[0]);
			final String url = lpArr[0];
			if(!(url==null||url.equals("")))
			{
				Log.d("imageurl 1", url);
				Bitmap bitmap = imageLoader.loadImage(threeHolder.iv1, url, new AsyncImageLoader.ImageDownloadCallBack() {
							
					@Override
					public void onImageDownloaded(MyImageView imageView, Bitmap bitmap) {
								
					}
						
					@Override
					public void onImageDownloaded(ImageView imageView,
						Bitmap bitmap) {
						if(imageView!=null&&imageView.getTag().equals(url))
						{
							imageView.setImageBitmap(bitmap);
							Log.i("Bitmap1",bitmap.toString());
						}			
					}
				});
				if(bitmap != null)
				{
					Log.i("Bitmap1",bitmap.toString());
					threeHolder.iv1.setImageBitmap(bitmap);
				}
				threeHolder.iv1.setOnClickListener(new OnClickListener() {
								
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent();
						i.setClass(context,ImageDetailActivity.class);
						i.putExtra("pic", iPic);
						i.putExtra("page",0);
						context.startActivity(i);
					}
				});
			}
			threeHolder.iv2.setImageResource(R.drawable.img_default);
		
			threeHolder.iv2.setTag(lpArr[1]);
			final String url2 = lpArr[1];
			if(!(url2==null||url2.equals("")))
			{
				Log.d("imageurl 2", url2);
				Bitmap bitmap2 = imageLoader.loadImage(threeHolder.iv2, url2, new AsyncImageLoader.ImageDownloadCallBack() {
						@Override
						public void onImageDownloaded(MyImageView imageView, Bitmap bitmap) {
						}				
						@Override
						public void onImageDownloaded(ImageView imageView,
								Bitmap bitmap) {
							if(imageView!=null&&imageView.getTag().equals(url2))
							{
								imageView.setImageBitmap(bitmap);
								Log.i("Bitmap2",bitmap.toString());
							}				
						}
				});
				if(bitmap2 != null)
				{
					Log.i("Bitmap2",bitmap2.toString());
					threeHolder.iv2.setImageBitmap(bitmap2);
				}
				threeHolder.iv2.setOnClickListener(new OnClickListener() {
							
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent();
						i.setClass(context,ImageDetailActivity.class);
						i.putExtra("pic", iPic);
						i.putExtra("page",1);
						context.startActivity(i);
					}
				});
			}
			
			threeHolder.iv3.setImageResource(R.drawable.img_default);
			threeHolder.iv3.setTag(lpArr[2]);
			final String url3 = lpArr[2];
			if(!(url3==null||url3.equals("")))
			{
				Log.d("imageurl 3", url3);
				Bitmap bitmap3 = imageLoader.loadImage(threeHolder.iv3,url3, new AsyncImageLoader.ImageDownloadCallBack() {
						@Override
						public void onImageDownloaded(MyImageView imageView, Bitmap bitmap) {
						}
						@Override
						public void onImageDownloaded(ImageView imageView,
								Bitmap bitmap) {
							if(imageView!=null&&imageView.getTag().equals(url3))
							{
								imageView.setImageBitmap(bitmap);
							}				
						}
				});
				if(bitmap3 != null)
				{
					Log.i("Bitmap3",bitmap3.toString());
					threeHolder.iv3.setImageBitmap(bitmap3);
				}
				threeHolder.iv3.setOnClickListener(new OnClickListener() {
							
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent();
						i.setClass(context,ImageDetailActivity.class);
						i.putExtra("pic", iPic);
						// Page 2 opens the detail screen on the third image of the same pic
						// string.
						i.putExtra("page",2);
						context.startActivity(i);
					}
				});
			}
		
			if ((content==null||content.equals("")) && (pos==null||pos.equals(""))) {
				threeHolder.container.setVisibility(View.GONE);
			}else {
				threeHolder.container.setVisibility(View.VISIBLE);
			}
			if (content==null||content.equals("")) {
				threeHolder.contentTv.setVisibility(View.GONE);
			}else {
				threeHolder.contentTv.setVisibility(View.VISIBLE);
				threeHolder.contentTv.setText(content);
			}
			if (pos==null||pos.equals("")) {
				threeHolder.locLayout.setVisibility(View.GONE);
			}else {
				threeHolder.locLayout.setVisibility(View.VISIBLE);
				threeHolder.locTv.setText(pos);
			}
			threeHolder.locLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(context, MapViewerActivity.class);
					i.putExtra("refer", poi);
					context.startActivity(i);
				}
			});
			threeHolder.locLayout.setLongClickable(true);
			threeHolder.locLayout.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
				mOnLongClickCallback.onLongClick(n_which);
					return true;
				}
			});
			threeHolder.imgLayout.setLongClickable(true);
			threeHolder.imgLayout.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
				mOnLongClickCallback.onLongClick(n_which);
					return true;
				}
			});
			
			if (type==1) {
				if (isSelfSend) {
					threeHolder.typeIv.setImageResource(R.drawable.self_reg);
				}else {
					threeHolder.typeIv.setImageResource(R.drawable.ano_reg);
				}
			}else if (type==2) {
				threeHolder.typeIv.setImageResource(R.drawable.date_icon);
			}else if (type==3) {
				threeHolder.typeIv.setImageResource(R.drawable.dinner_icon);
			}else if (type==4) {
				threeHolder.typeIv.setImageResource(R.drawable.shopping_icon);
			}else if (type==5) {
				threeHolder.typeIv.setImageResource(R.drawable.movie_icon);
			}else if (type==6) {
				threeHolder.typeIv.setImageResource(R.drawable.karaoke_icon);
			}else if (type==7) {
				threeHolder.typeIv.setImageResource(R.drawable.travel_icon);
			}else if (type==8) {
				if (isSelfSend) {
					threeHolder.typeIv.setImageResource(R.drawable.sel_location_icon);
				}else {
					threeHolder.typeIv.setImageResource(R.drawable.ano_location_icon);
				}
										
			}
			//one more line icon
			else if(type==10){
				threeHolder.typeIv.setImageResource(R.drawable.line_icon_10);
			}
		
		
			if (time==null||time.equals("")) {
				threeHolder.timeTv.setVisibility(View.GONE);
			}else {
				threeHolder.timeTv.setVisibility(View.VISIBLE);
				threeHolder.timeTv.setText(getDeltaTimeStr(time));
			}
			if(isFailed)
			{
				threeHolder.errBtn.setVisibility(View.VISIBLE);
				threeHolder.errBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mOnErrorButtonClickListener.onErrorButtonClicked(n_which);
					}
				});
			}
			else
			{
				threeHolder.errBtn.setVisibility(View.GONE);
			}

		}

		// Returns either the recycled view or the newly inflated one; getItemViewType yields only
		// 0 to 3, so one of the branches above always runs.
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// Buckets by picture count: 0 gives 0, 1 gives 1, 2 gives 2, and 3 or more gives 3; a
		// negative count matches no branch and stays 0.
		MemorizeHolder memorizeHolder = list.get(position);
		int picnum = memorizeHolder.getPicnum();
		
		int type = 0;
		
		if(picnum == 0)
		{
			type = 0;
		}
		else if(picnum == 1)
		{
			type = 1;
		}
		else if(picnum == 2)
		{
			type = 2;
		}
		else if(picnum>=3)
		{
			type = 3;
		}
		
		return type;
	}

	@Override
	public int getViewTypeCount()
	{
		// Must cover every value getItemViewType returns (0 to 3), so the ListView recycler keeps
		// a separate pool for each layout.
		return 4;
	}
	
	/**
	 * Parses time as whole seconds since the epoch and subtracts it from the current time in
	 * seconds; a non-numeric string makes Integer.parseInt throw NumberFormatException.
	 */
	public String getDeltaTimeStr(String time)
	{
		String s_dTime = null;
		
		int i_mTime = Integer.parseInt(time);
		
		int i_nowTime = (int)(System.currentTimeMillis()/1000);
		
		int i_dTime = i_nowTime-i_mTime;
	
		// A timestamp later than the current time gets the fixed just-now label instead of a
		// negative count.
		if (i_dTime<0) {
			s_dTime = "刚刚";
		}
		else if (i_dTime<60) {
			s_dTime = i_dTime+"秒前";
		}else if(i_dTime<3600){
			i_dTime = i_dTime/60;
			s_dTime = i_dTime+"分钟前";
		}else if (i_dTime < 86400) {
			i_dTime = i_dTime/3600;
			s_dTime = i_dTime+"小时前";
		}else if (i_dTime < 604800) {
			i_dTime = i_dTime/86400;
			s_dTime = i_dTime+"天前";
		}else {
			// Anything older than a week shows the absolute time in the default time zone and
			// locale; the seconds are widened to long before being multiplied by 1000 so the
			// milliseconds cannot overflow an int.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			long l_mTime = i_mTime*1000L;
			Date mDate = new Date(l_mTime);
		
			s_dTime = sdf.format(mDate);
		}
		
		return s_dTime;
	}
	
	public int px2dp(float px)
	{
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest whole number: 301 px
		// at density 2 is 150.5 + 0.5 = 151 dp.
		return (int)(px/density+0.5f);
	}
	
	public int dp2px(int dp)
	{
		float density = context.getResources().getDisplayMetrics().density;
		// Reads the density fresh rather than using the field: 10 dp at density 1.5 is 15 + 0.5 =
		// 15.5, truncated to 15 px.
		return (int)(dp*density+0.5f);
	}
	
	/**
	 * Owner-supplied trigger for the load after the first ten rows; it takes no arguments, so the
	 * owner decides the range.
	 */
	public static interface GetFirstTwenty{
		public void get();
	}
	
	public static interface GetMoreList
	{
		/**
		 * From getView, start is the index after the last bound row and count is always 20.
		 */
		public void getMore(int start,int count);
	}
	
	public void setGetMoreListCallback(GetMoreList getMoreList)
	{
		mGetMoreList = getMoreList;
	}
	
	public void noMoreToLoad()
	{
		// Once this is called, getView no longer calls getMore for this adapter.
		isLoadMore = false;
	}
	
	public void setIsFirstLoad(boolean isFirst)
	{
		// Passing false stops position 9 from calling get; passing true allows that call again.
		isFirstLoad = isFirst;
	}
}
