import java.util.concurrent.Callable;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's Headless host (once a JVM: surefire forks one a test
 * class) and waits on what its worker thread brings about.
 */
final class Game {
	/** Starts the game, after any MicroEmulator options such as a device. */
	static void start(String... options) {
		String[] args = new String[options.length + 2];
		System.arraycopy(options, 0, args, 0, options.length);
		// The MIDlet loads with the test's class loader, so the statics the tests read are the
		// ones it sets.
		args[options.length] = "--usesystemclassloader";
		args[options.length + 1] = "Mid";
		Headless.main(args);
	}

	/** Starts the game, pauses its worker and waits out the frame it may be in. */
	static void startPaused(String... options) throws Exception {
		start(options);
		Mid.instance.pauseApp();
		// 100 ms spans five 20 ms frames, so a frame begun before the pause has ended.
		Thread.sleep(100);
	}

	/** Answers whether the condition came true within five seconds. */
	static boolean await(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			if (condition.call()) {
				return true;
			}
		}
		// One last check after the deadline, so a condition that came true during the final sleep
		// still counts.
		return condition.call();
	}
}
