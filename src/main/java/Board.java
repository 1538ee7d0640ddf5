/**
 * A board on screen; its layout and state flags are static so the effects and cells reach them.
 */
public final class Board {
	/** Layout for the 176x220 screen: six 15-pixel columns across the 91-pixel board. */
	public final static int cellSize = 15;
	public final static int tileSize = 15;
	public final static int margin = 0;
	public final static int rows = 14;

	public static boolean muted = false;
	public static boolean locked = false;
	public static boolean finished = false;
	public static boolean overlayVisible = false;
	public static boolean needsRedraw = false;
	public static boolean exitRequested = false;
	public static boolean stopped = false;
	public static boolean active = false;

	public long lastMoveTime = 0;

	/**
	 * A null saved state starts a new board; message 1 shows over it until a transition hides it.
	 */
	public Board(byte[] saved) {
		// The flags are static, so a new board clears the exit and stop requests a previous board
		// may have left set, and shows the overlay again.
		active = true;
		exitRequested = false;
		stopped = false;
		overlayVisible = true;
	}

	public final void release() {
		// Only active is cleared; the other flags keep their values until the next board is built.
		active = false;
	}
}
