import android.app.Activity;

import com.teldanex.mysymptoms.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (mvn -B test -Dtest=Start): launches the app from SplashActivity, follows the
 * activities it starts, prints the texts on the screen and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Activity screen = AppDriver.launch();
		AppDriver.idleUntil(() -> false, 1000);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : AppDriver.texts(screen.getWindow().getDecorView())) {
			System.out.println(text);
		}
		AppDriver.screenshot(screen, new File("target/start.png"));
	}
}
