package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's part in moving between the app's screens: the launcher opens the launch activity,
 * and each startActivity the app makes opens the activity it names (Robolectric only records it).
 */
public class Screens {

	/** Opens the activity of the app's launcher intent, as the launcher does. */
	public static Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Creates, starts and resumes the activity that the intent names. */
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the device until the app starts another activity (at most waitMillis), and opens it; null if it starts none. */
	public static Activity next(Activity from, long waitMillis) {
		Intent started = nextIntent(from, waitMillis);
		return started == null ? null : open(started);
	}

	/** Runs the device until the activity starts another (at most waitMillis); its intent, or null. */
	public static Intent nextIntent(Activity from, long waitMillis) {
		Intent[] started = new Intent[1];
		try {
			Device.until("a started activity", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, waitMillis);
		} catch (AssertionError none) {
			return null;
		}
		return started[0];
	}

	/** Follows the app from screen to screen until one stays for waitMillis; answers that one. */
	public static Activity follow(Activity from, long waitMillis) {
		for (Activity next = next(from, waitMillis); next != null; next = next(from, waitMillis))
			from = next;
		return from;
	}

	/** Draws the activity's window into a PNG file. */
	public static File screenshot(Activity activity, String path) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(path);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
