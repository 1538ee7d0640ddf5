import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: paints the current board or the front end; the worker thread repaints
 * it every frame and acts on the key it remembers.
 */
public final class GameCanvas extends Canvas {
	/** The last key pressed, 0 when none waits for the worker. */
	public static int key = 0;

	public final void refresh() {
		// The size is read again every frame, so Screen follows the canvas.
		Screen.screenWidth = getWidth();
		Screen.screenHeight = getHeight();
		repaint();
	}

	public final void hideNotify() {
		// Hiding the canvas pauses the worker's effects and repaints.
		Engine.paused = true;
	}

	protected final void paint(Graphics g) {
		Engine engine = Mid.engine;
		// When a board exists it is drawn, even if an engine exists too.
		if (null != Mid.board) {
			BoardEffects.renderBoard(g, false);
			BoardEffects.renderEffects(g);
		} else if (null != engine) {
			BoardEffects.renderBoard(g, true);
			// drawTitle answers the bottom of the header bar that sits beneath the title.
			int y = BoardEffects.drawTitle(g) - BoardEffects.headerImage.getHeight();
			g.drawImage(BoardEffects.headerImage, Screen.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
			BoardEffects.renderEffects(g);
		} else {
			// With neither, nothing is drawn and the transition does not advance.
			return;
		}
		// The screen changes behind the bars, at the one call that reports their middle.
		if (BoardEffects.updateTransition(g) && null != engine) {
			engine.screen = engine.pendingScreen;
		}
	}

	protected final void keyPressed(int keyCode) {
		// Only the last key is kept; a second key before the worker reads the first replaces it.
		key = keyCode;
	}

	public final static void reset() {
		key = 0;
	}
}
