/*
 * Checks ImageFileCache and ImageMemoryCache against a Backend started before and stopped after
 * each test. One test stores a 40x30 PNG in the backend, downloads it through the file cache and
 * reads it back decoded from disk. The other tries a missing file and an unreachable host.
 */
package com.galsato.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import host.DeviceRunner;

/**
 * The rules the screens' image loading rests on (MemorizeFragment.getBitmap and its copies): a
 * failed download answers the literal "" (callers compare with != ""), the memory cache takes the
 * null bitmap of a failed download, a downloaded image decodes from the file cache.
 */
@RunWith(DeviceRunner.class)
public class ImageCacheTest {

	private Backend backend;

	@Before
	public void startBackend() throws Exception {
		// A fresh backend per test, so files stored in one test never serve another.
		backend = new Backend();
		backend.start();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	@Test
	public void downloadedImageIsCachedOnFile() {
		Bitmap src = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.PNG, 100, png);
		String url = backend.store.putFile("cover.png", png.toByteArray());
		ImageFileCache cache = new ImageFileCache();
		// Before any download, the file cache has nothing for this URL.
		assertNull(cache.getImage(url, false));

		String path = cache.downloadBitmap(url);

		// The saved file has the PNG's exact length and sits in the cache's directory.
		assertEquals(png.size(), new File(path).length());
		assertEquals(cache.getDirectory(), new File(path).getParent());
		Bitmap bmp = cache.getImage(url, false);
		assertNotNull(bmp);
		assertEquals(40, bmp.getWidth());
	}

	@Test
	public void failedDownloadAnswersTheEmptyLiteralAndIsNotCached() {
		ImageFileCache fileCache = new ImageFileCache();
		ImageMemoryCache memoryCache = new ImageMemoryCache(RuntimeEnvironment.getApplication());
		String missing = Backend.FILES_URL + "no_such_file.jpg";

		// assertSame, not assertEquals: callers compare with != "", so the result must be the very
		// literal. This holds for a missing file and for an unreachable host alike.
		assertSame("", fileCache.downloadBitmap(missing));
		assertSame("", fileCache.downloadBitmap("http://unreachable.invalid/x.jpg"));
		assertNull(fileCache.getImage(missing, true));

		memoryCache.addBitmapToCache(missing, null);
		// After adding a null bitmap, the lookup still answers null.
		assertNull(memoryCache.getBitmapFromCache(missing));
	}
}
