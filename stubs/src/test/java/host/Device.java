package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What a device's main thread does while a run waits: Robolectric's main looper is paused, so the
 * app's handlers run only when the run lets them. These let them run, for a time or until a
 * condition holds (the app's worker threads and the stand-in backend answer meanwhile).
 */
public class Device {

	/** Runs the main looper, clock included, for the given time. */
	public static void idle(long millis) {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - t)));
			sleep(5);
		}
	}

	/** Runs the main looper until the condition holds; fails after timeoutMillis of real time. */
	public static void until(String what, BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for: " + what);
			sleep(20);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
