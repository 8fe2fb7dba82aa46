package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media provider: MediaStore lists the image files of {@link #pictures}, and the
 * scan that an app of target SDK 19 gets for a file:// camera output
 * (Intent.migrateExtraStreamToClipData) answers the file's own URI.
 */
public class DeviceMedia extends ContentProvider {
	/** The pictures on the device, as MediaStore lists them. */
	public static final List<String> pictures = new ArrayList<String>();

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
		for (int i = 0; i < pictures.size(); i++)
			cursor.addRow(new Object[] { i + 1, pictures.get(i) });
		return cursor;
	}

	public boolean onCreate() {
		return true;
	}

	public String getType(Uri uri) {
		return "image/jpeg";
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
