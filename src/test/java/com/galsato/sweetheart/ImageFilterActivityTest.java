package com.galsato.sweetheart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsato.thirdParty.myGallery.MyGallery;
import com.galsato.tools.AppConfig;
import com.galsato.tools.CompressImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import host.Device;
import host.DeviceRunner;

/**
 * The filter screen as the editor opens it for its first photo: each offered filter changes the
 * photo's pixels (libimagefilter), the filters that lay art over the photo get it, 原图 gives the
 * photo back, the strip scrolls to the chosen tile, and confirming hands the filtered file back;
 * the strip laid out again at another width shows the chosen tile.
 */
@RunWith(DeviceRunner.class)
public class ImageFilterActivityTest {

	@Test
	public void eachOfferedFilterChangesThePhotoAndConfirmHandsItBack() throws Exception {
		String path = firstPhoto();
		Activity filter = open(path);
		MyGallery tiles = (MyGallery) filter.findViewById(R.id.galleryFilter);
		ImageView photo = (ImageView) filter.findViewById(R.id.image_surface);
		// the strip adds its tiles while it is laid out, and they are measured only when it is laid
		// out again (no pass of Robolectric's window does that by itself)
		tiles.requestLayout();
		Device.idle(100);
		int[] original = pixels(new CompressImage().getImage(path));

		for (int tile = 1; tile < 9; tile++) {
			tiles.getItemView(tile).performClick();
			Device.idle(300);
			int[] filtered = pixels(shown(photo));
			int changed = 0;
			for (int i = 0; i < original.length; i++)
				if (filtered[i] != original[i])
					changed++;
			assertTrue("tile " + tile + " changed " + changed, changed > original.length / 2);
			if (tile == 4) { // 胶片 lays the film frame over the photo
				String drawn = shadowOf(shown(photo)).getDescription();
				assertTrue(drawn, drawn.contains("filter_jiaopian_bg") && drawn.contains("filter_jiaopian_black"));
			}
		}
		assertTrue(tiles.getScrollX() > 0);

		tiles.getItemView(0).performClick();
		Device.idle(300);
		assertTrue(Arrays.equals(original, pixels(shown(photo))));

		tiles.getItemView(7).performClick();
		Device.idle(300);
		filter.findViewById(R.id.filter_confirm).performClick();
		Intent edit = shadowOf(filter).getNextStartedActivity();
		assertEquals(MemorizeEditActivity.class.getName(), edit.getComponent().getClassName());
		File saved = new File(AppConfig.getImgDirectory(), "filter_0.jpg");
		assertEquals(Arrays.asList(saved.getPath(), "add_photo"), edit.getStringArrayListExtra("filter_paths"));
		Bitmap bw = new CompressImage().getImage(saved.getPath());
		int p = bw.getPixel(10, 10);
		assertTrue(Math.abs(Color.red(p) - Color.blue(p)) < 8);
	}

	@Test
	public void theStripShowsThePickedTileAgainWhenItsWidthChanges() throws Exception {
		MyGallery tiles = (MyGallery) open(firstPhoto()).findViewById(R.id.galleryFilter);
		tiles.getItemView(3).performClick();
		Device.idle(300);

		tiles.getLayoutParams().width = tiles.getWidth() / 2;
		tiles.requestLayout();
		Device.idle(100);
		ViewGroup strip = (ViewGroup) tiles.getChildAt(0);
		assertEquals(View.VISIBLE, strip.getChildAt(3).findViewById(R.id.filterselected).getVisibility());
		assertEquals(4, tiles.selectNext());
		assertEquals(View.INVISIBLE, strip.getChildAt(3).findViewById(R.id.filterselected).getVisibility());
		assertEquals(View.VISIBLE, strip.getChildAt(4).findViewById(R.id.filterselected).getVisibility());
	}

	/** The editor's first photo, on the SD card; its path. */
	private static String firstPhoto() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return MemorizeFragmentTest.picture(new File(AppConfig.getImgDirectory(), "ql_image_1_c.jpg"), Color.rgb(200, 120, 90));
	}

	/** The filter screen as the editor opens it for that photo, once its strip has its tiles. */
	private static Activity open(String path) {
		Intent intent = new Intent().putExtra("path", path).putExtra("position", 0)
				.putExtra("paths", new ArrayList<String>(Arrays.asList(path, "add_photo")));
		Activity filter = Robolectric.buildActivity(ImageFilterActivity.class, intent).setup().get();
		MyGallery tiles = (MyGallery) filter.findViewById(R.id.galleryFilter);
		Device.until("the filter tiles", () -> tiles.getChildCount() > 0, 3000);
		return filter;
	}

	private static Bitmap shown(ImageView photo) {
		return ((BitmapDrawable) photo.getDrawable()).getBitmap();
	}

	private static int[] pixels(Bitmap bmp) {
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		return px;
	}
}
