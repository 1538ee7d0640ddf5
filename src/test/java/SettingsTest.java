/*
 * Writes records into the record stores, reloads the settings and checks the sound flag, language,
 * messages and title image they select, plus the saved-state flag that sends the next return from
 * a board to screen 7. Both stores are deleted after each test so no record carries into the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest {
	@BeforeClass
	public static void start() {
		Game.start();
	}

	@After
	public void forgetTheStores() {
		for (String name : new String[] {"settings", "state"}) {
			try {
				// Deleting a store that was never made throws, which is ignored.
				RecordStore.deleteRecordStore(name);
			} catch (Exception missing) {
			}
		}
	}

	private static void store(String name, byte[] record) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);
		store.addRecord(record, 0, record.length);
		store.closeRecordStore();
	}

	private static int pixel(Image image) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0];
	}

	@Test
	public void storedSettingsTurnSoundOffAndPickItalian() throws Exception {
		// Byte 0 = 1 turns sound off; byte 1 = 1 picks language index 1, Italian.
		store("settings", new byte[] {1, 1});
		Mid.settings.load();
		Mid.settings.apply(true);
		assertTrue(Engine.soundOff);
		assertEquals(1, Settings.languageIndex);
		assertEquals("Premi un tasto per tornare", Settings.messages[1]);
		// The title is compared by its first pixel against the Italian title resource.
		assertEquals(pixel(Mid.loadImage("/rubiks_title__it.png")), pixel(BoardEffects.titleImage));
	}

	@Test
	public void withoutStoredSettingsSoundIsOnAndTheLocalePicksTheLanguage() throws Exception {
		// Without a settings record, a locale starting with "it" picks Italian and any other, such
		// as en-US, falls back to English.
		System.setProperty("microedition.locale", "it-IT");
		Mid.settings.load();
		assertEquals(1, Settings.languageIndex);
		System.setProperty("microedition.locale", "en-US");
		Mid.settings.load();
		Mid.settings.apply(true);
		assertFalse(Engine.soundOff);
		assertEquals(0, Settings.languageIndex);
		assertEquals("Press any key to go back", Settings.messages[1]);
		assertEquals(pixel(Mid.loadImage("/rubiks_title.png")), pixel(BoardEffects.titleImage));
	}

	@Test
	public void aSavedStateSendsTheNextReturnFromABoardToScreen7() throws Exception {
		assertFalse(Mid.settings.checkSavedState());
		store("state", new byte[] {1});
		assertTrue(Mid.settings.checkSavedState());
		Mid.settings.restoreSavedState();
		assertTrue(Settings.screenPending);
		// Together these make a return from a board, which must take screen 7 as pending and clear
		// the flag.
		Mid.instance.resetBoard();
		Mid.instance.resumeGame();
		assertEquals(7, Mid.engine.pendingScreen);
		assertFalse(Settings.screenPending);
	}
}
