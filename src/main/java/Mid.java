/*
 * Runs the MIDlet lifecycle and keeps the shared game objects in static fields that other classes
 * read. The first startApp creates the full-screen canvas, and then initGame loads settings,
 * restores any saved state, builds the engine and starts its worker thread. Later startApp calls
 * only clear the destroyed and paused flags. destroyApp stops the board and engine only when the
 * request is unconditional and refuses it otherwise. Static helpers read text resources and load
 * images.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Mid extends MIDlet {
	public static Settings settings = null;
	public static Mid instance;
	public static Display display;
	public static Engine engine = null;
	public static Board board = null;
	
	public static boolean started = false;
	public static String appVersion;

	public static boolean active = true;
	public static boolean paused = false;
	public static boolean destroyed = false;
	public static boolean visible = true;

	public static GameCanvas canvas = null;		
	
	public Mid() {
		try {
			instance = this;
			
			loadAppVersion();
		} catch (Throwable e) {
			
		}
	}

	private void initGame() {
		BoardEffects.initialize();
		settings = new Settings();
		settings.load();
		Engine.preload();
		// The saved state is checked and restored before settings are applied and the engine is
		// built.
		settings.hasSavedState = settings.checkSavedState();
		if (settings.hasSavedState) {
			settings.restoreSavedState();
		}
		settings.apply(true);
		engine = new Engine(this, false);
		Engine.startTime = System.currentTimeMillis();
		GameCanvas.reset();
		canvas.refresh();
		// The worker thread starts last, after the canvas has been reset and refreshed.
		Engine.worker.start();
	}

	public final void loadAppVersion() {
		try {
			appVersion = getAppProperty("MIDlet-Version");
			// A missing MIDlet-Version attribute becomes an empty string, so readers of appVersion
			// need no null check.
			if (appVersion == null) {
				appVersion = "";
			}
		} catch (Throwable e) {
		}
	}

	public final void resumeGame() {
		try {
			board.release();
			board = null;
			Settings.collectGarbage();
			GameCanvas.reset();
			engine = new Engine(this, true);
			engine.resume();
			// A pending screen request is applied once to the resumed engine and then cleared.
			if (Settings.screenPending) {
				engine.setScreen((byte) 7);
				Settings.screenPending = false;
			}
		} catch (Throwable e) {
			
		}
	}

	public final void resetBoard() {
		if (engine != null) {
			engine.dispose();
			engine = null;
		}
		Settings.collectGarbage();
		try {
			board = new Board(null);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public final void startApp() {
		// display also marks the first launch, so a restart after pauseApp skips initialization.
		if (display == null) {
			display = Display.getDisplay(this);
			canvas = new GameCanvas();
			canvas.setFullScreenMode(true);
			Mid.display.setCurrent(canvas);
			canvas.refresh();
			initGame();
		}
		destroyed = false;
		Engine.paused = false;
	}

	public final void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {

		if (unconditional) {
			try {
				destroyed = true;
				if (board != null) {
					Board.exitRequested = true;
					Board.stopped = true;
					Board.active = false;
				}
				if (engine != null) {
					Engine.running = false;
					engine = null;
				}
				Settings.collectGarbage();

			} catch (Throwable t) {
				t.printStackTrace();
			}
			notifyDestroyed();
		} else {
			// Refusing a conditional destroy keeps the MIDlet running, which MIDP allows.
			throw new MIDletStateChangeException();
		}
	}

	public final void pauseApp() {
		if (canvas != null) {
			canvas.hideNotify();
		}
	}

	public static final String readResource(String name) throws IOException {
		// display's class is used only to reach getResourceAsStream, and available() only sizes
		// the buffer.
		InputStream in = display.getClass().getResourceAsStream(name);
		StringBuffer contents = new StringBuffer(in.available());
		int ch;
		try {
			while ((ch = in.read()) != -1) {
				// Each byte becomes one char as it is read.
				contents.append(((char) ch));
			}
		} finally {
			in.close();
		}

		return contents.toString();
	}

	public static final Image loadImage(String name) {
		Image image = null;
		try {
			image = Image.createImage(name);
		} catch (Exception e) {
			
		}
		// The result is null if the image could not be created.
		return image;
	}

}
