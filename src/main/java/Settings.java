import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * Player settings, saved state, messages, fonts and sounds.
 */
public final class Settings {
	public final static String[] languages = {"en", "it"};
	public static int languageIndex = 0;

	/** Saved state: a screen change waits for the next return from a board. */
	public static boolean screenPending = false;

	/** Where drawMessage draws. */
	public static Graphics currentGraphics = null;

	/** The six star colours; index 4 colours the top bar's message. */
	public static int[] palette = {0xFEE100, 0xC73C3C, 0x66CC00, 0x468CBE, 0xF3AA3D, 0xE7E7E7};

	private final static Font[] fonts = {
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE)};

	/** The messages of the language, one a line of its resource. */
	public static String[] messages = null;

	public boolean hasSavedState = false;
	private boolean soundOff = false;

	/**
	 * The "settings" record holds sound off (non-zero byte 0) and the language index (byte 1);
	 * without it sound is on and the device locale picks the language.
	 */
	public final void load() {
		byte[] record = readRecord("settings");
		if (null != record) {
			// The record must hold at least two bytes, and byte 1 must be 0 or 1 to index
			// languages.
			soundOff = 0 != record[0];
			languageIndex = record[1];
		} else {
			String locale = System.getProperty("microedition.locale");
			soundOff = false;
			// Only a locale starting with "it" picks Italian; a null or any other locale picks
			// English.
			languageIndex = (null != locale && locale.startsWith(languages[1])) ? 1 : 0;
		}
	}

	public final boolean checkSavedState() {
		// Any record counts as a saved state, whatever its bytes.
		return null != readRecord("state");
	}

	/**
	 * The "state" record's byte 0, when non-zero, sets screenPending.
	 */
	public final void restoreSavedState() {
		byte[] record = readRecord("state");
		// A missing store, or a zero byte 0, clears screenPending.
		screenPending = null != record && 0 != record[0];
	}

	public final void apply(boolean reloadTitle) {
		Engine.soundOff = soundOff;
		try {
			String text = Mid.readResource("/" + languages[languageIndex] + ".txt");
			Vector lines = new Vector();
			int start = 0;
			// Each line is trimmed, so a carriage return before a newline is dropped; a trailing
			// newline adds an empty last message.
			for (int end; -1 != (end = text.indexOf('\n', start)); start = end + 1) {
				lines.addElement(text.substring(start, end).trim());
			}
			lines.addElement(text.substring(start).trim());
			messages = new String[lines.size()];
			lines.copyInto(messages);
		} catch (Exception e) {
		}
		if (reloadTitle) {
			BoardEffects.loadTitle();
		}
	}

	/** The first record of a store, or null when the store or its record is missing. */
	private final static byte[] readRecord(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			try {
				// Only the first record the enumeration returns is read; a store with no records
				// throws and reads as null.
				return store.enumerateRecords(null, null, false).nextRecord();
			} finally {
				// The store is closed even when reading fails.
				store.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public final static void playSound(int n) {
		if (Engine.soundOff) {
			return;
		}
		try {
			// The note rises two steps for each n from middle C (60), lasting 100 ms at volume 80;
			// n = 3 plays note 66.
			Manager.playTone(60 + n * 2, 100, 80);
		} catch (Throwable e) {
		}
	}

	public final static void collectGarbage() {
		System.gc();
	}

	public final static int fontHeight(int f) {
		// f indexes fonts: 0 small plain, 1 medium bold, 2 large bold.
		return fonts[f].getHeight();
	}

	public final static void drawGlyph(Graphics g, int f, char c, int x, int y) {
		// Earlier effects leave a small clip behind, so the glyph opens it to the whole screen.
		g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
		g.setColor(0xFFFFFF);
		g.setFont(fonts[f]);
		g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Draws message id centred across the screen at y on currentGraphics. */
	public final static void drawMessage(int id, int colour, int y) {
		// currentGraphics and messages must be set first, and id must lie within messages.
		currentGraphics.setColor(colour);
		currentGraphics.setFont(fonts[1]);
		currentGraphics.drawString(messages[id], Screen.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
	}
}
