package iit.core.controller.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Runs a config through ToyRunner under Robolectric, as other apps start one. */
public class Toys {

	/** app.root is the folder given; a config not found there is read from the assets (app/). */
	public static ToyRunner run(String config, String appRoot, ToyRunner.Callback callback) {
		System.setProperty("app.root", appRoot);
		ToyRunner runner = new ToyRunner(config, RuntimeEnvironment.getApplication(),
			callback != null ? callback : r -> { });
		runner.run();
		return runner;
	}

	/** Runs the main looper's due tasks until the condition holds. */
	public static void await(String what, BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
	}
}
