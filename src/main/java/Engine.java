import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The front end; its one worker thread ages the effects, repaints the canvas and acts on keys for
 * the front end and the boards alike.
 */
public final class Engine implements Runnable {
	/** One frame in milliseconds, the length of an effect step. */
	private final static int FRAME = 20;

	public static boolean soundOff = false;
	public static boolean over = false;
	public static boolean paused = false;
	public static boolean running = false;
	public static long startTime;

	/** Milliseconds since the last transition started. */
	public static long elapsed = 0;

	public static Thread worker = null;

	/** Tile sheet: cellSize squares side by side. */
	private static Image tiles = null;

	/** The screen shown, and the one a transition switches to at its middle. */
	public byte screen = 0;
	public byte pendingScreen = 0;

	/**
	 * A new engine ends loading with the star cascade; a resumed one reuses the running worker.
	 */
	public Engine(Mid mid, boolean resumed) {
		running = true;
		over = false;
		// A resumed engine keeps the existing worker thread; this constructor never starts it.
		if (null == worker) {
			worker = new Thread(this);
		}
		if (!resumed) {
			BoardEffects.finishLoading(true);
		}
	}

	public final void run() {
		// The loop ends when running is cleared or a board sets stopped.
		while (running && !Board.stopped) {
			// While paused the thread still sleeps a frame each pass, without ageing effects or
			// repainting.
			if (!paused) {
				BoardEffects.tickEffects();
				BoardEffects.decrementEffects();
				elapsed += FRAME;
				Mid.canvas.refresh();
				// A key on the front end resets the board; with no engine, so while a board is
				// shown, it asks to exit.
				if (0 != GameCanvas.key) {
					GameCanvas.reset();
					if (null != Mid.engine) {
						Mid.instance.resetBoard();
					} else {
						Board.exitRequested = true;
					}
				}
				// Mid.destroyed keeps a board from going back to the front end once the MIDlet is
				// being destroyed.
				if (Board.exitRequested && null != Mid.board && !Mid.destroyed) {
					Mid.instance.resumeGame();
				}
			}
			try {
				// Interrupts are ignored; only the loop condition ends the thread.
				Thread.sleep(FRAME);
			} catch (InterruptedException e) {
			}
		}
	}

	public final static void preload() {
		tiles = Mid.loadImage("/tiles.png");
	}

	public final static void drawTile(Graphics g, int x, int y, int i) {
		g.setClip(x, y, Board.cellSize, Board.cellSize);
		// The sheet shifts left by i cells under a one-cell clip, so only tile i shows; with i = 2
		// the sheet is drawn at x - 30.
		g.drawImage(tiles, x - i * Board.cellSize, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Opens the front end again behind the bar transition.
	 */
	public final void resume() {
		BoardEffects.resetTransition();
	}

	public final void setScreen(byte s) {
		// The screen itself changes later, when the transition reaches its middle.
		pendingScreen = s;
		BoardEffects.resetTransition();
	}

	public final void dispose() {
		BoardEffects.releaseImages();
		BoardEffects.releaseFrame();
	}

	public final static int currentBackground() {
		return 0;
	}
}
