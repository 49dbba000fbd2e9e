package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quadania.loltd.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game with Robolectric as its Android host, after the stand-in servers: it creates and
 * resumes MainActivity and runs the main looper through the 6-second welcome. What reaches the
 * engine prints as it happens. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		StandIns.start();
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}
}
