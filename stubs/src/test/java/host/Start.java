package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.Backend;

/**
 * The start: the stand-in backend, then the app as a device launches it; follows the app to the
 * screen it routes to, prints that screen's name and writes a picture of it to target/start.png.
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Backend backend = new Backend();
		backend.start();
		try {
			Activity screen = Screens.follow(Screens.launch(), 3000);
			File png = Screens.screenshot(screen, "target/start.png");
			System.out.println("Start: the app shows " + screen.getClass().getSimpleName() + "; screenshot " + png);
		} finally {
			backend.stop();
		}
	}
}
