import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The worker is paused, so each test ages the effects itself, one worker frame a tick. */
public class EffectsTest {
	@BeforeClass
	public static void start() throws Exception {
		Game.startPaused();
	}

	@Before
	public void ageOutWhatIsQueued() {
		// Forty frames age out whatever an earlier test or the loading cascade queued.
		tick(40);
		assertFalse(BoardEffects.hasEffects);
	}

	private static void tick(int frames) {
		for (int i = 0; i < frames; i++) {
			BoardEffects.tickEffects();
		}
	}

	private static Recorder render() {
		Recorder recorder = new Recorder();
		BoardEffects.renderEffects(recorder);
		return recorder;
	}

	@Test
	public void queuedEffectsAreDrawnWhereQueuedAndEndAfterTheirFrames() {
		BoardEffects.addExplosion(40, 40, 0);
		BoardEffects.addDebris(100, 40, 0);
		BoardEffects.addStar(40, 100, 0, 2);
		BoardEffects.addStarBurst(100, 100, 0, 3);
		BoardEffects.addCharEffect(60, 150, 0, 'Q');
		tick(1);
		Recorder first = render();
		// An explosion is centred on its point, moved up and left by half its image height.
		int explosion = Mid.loadImage("/explosion.png").getHeight() / 2;
		assertTrue(first.drawn.contains("image@" + (40 - explosion) + "," + (40 - explosion)));
		// A star is drawn 11 pixels up and left of its point: 40,100 gives 29,89.
		assertTrue(first.drawn.contains("image@29,89"));
		// A character is drawn 4 pixels up and left: 60,150 gives 56,146.
		assertTrue(first.drawn.contains("Q@56,146"));
		boolean debris = false;
		// The debris position is not asserted; only its image is looked for, by height.
		for (int i = 0; i < first.images.size(); i++) {
			debris |= Mid.loadImage("/debris.png").getHeight() == ((Image) first.images.elementAt(i)).getHeight();
		}
		assertTrue(debris);
		// The burst's first frame queued a star at its centre.
		tick(1);
		assertTrue(render().drawn.contains("image@89,89"));
		// Twenty more frames end every effect queued here.
		tick(20);
		assertFalse(BoardEffects.hasEffects);
		assertTrue(render().drawn.isEmpty());
	}

	@Test
	public void queueDelayHoldsAnEffectBackAndTheRingWraps() {
		// 100 ms are five effect steps.
		BoardEffects.addStar(40, 100, 100, 2);
		// After four of the five steps the star is still held back.
		tick(4);
		assertTrue(render().drawn.isEmpty());
		tick(1);
		assertEquals(asList("image@29,89"), render().drawn);
		tick(10);
		// Seventy effects overflow a 64-slot ring: the first six are overwritten, so x = 0 (drawn
		// at -4) is gone and x = 69 (at 65) remains.
		for (int i = 0; i < 70; i++) {
			BoardEffects.addCharEffect(i, 20, 0, 'c');
		}
		tick(1);
		Vector drawn = render().drawn;
		assertEquals(64, drawn.size());
		assertFalse(drawn.contains("c@-4,16"));
		assertTrue(drawn.contains("c@65,16"));
	}

	@Test
	public void aChainMarkerQueuesXAndItsValueOnceAtItsCell() {
		// Offset 14 is column 2, row 2.
		Cell cell = new Cell(0, 14);
		cell.value = 42;
		cell.draw(0, false);
		// The second draw queues nothing more; the marker is queued once.
		cell.draw(0, false);
		tick(1);
		// X comes first, then each digit 10 pixels further right.
		assertEquals(asList("X@24,161", "4@34,161", "2@44,161"), render().drawn);
		tick(30);
		Cell raised = new Cell(0, 14);
		raised.value = 7;
		// advance raises the cell one 15-pixel row: y goes from 161 to 146.
		raised.advance();
		raised.draw(0, false);
		tick(1);
		assertEquals(asList("X@24,146", "7@34,146"), render().drawn);
	}

	@Test
	public void aComboCountSitsAtTheMidpointOfItsPairs() {
		// A count is drawn fontHeight(1) + 4 pixels above its cell.
		int rise = Settings.fontHeight(1) + 4;
		// Rows 2 and 5 of column 0: row 3, half a cell down.
		Tile tile = new Tile(0);
		tile.setValues(12, 30);
		tile.addCount(5);
		tile.drawCount(0, false);
		tile.drawCount(0, false);
		tick(1);
		assertEquals(asList("5@4," + (157 - rise)), render().drawn);
		tick(30);
		// A later pair, column 5 of row 0, is averaged in: column 2, row 1.
		Tile moved = new Tile(1);
		moved.setValues(12, 30);
		moved.setValues(5, 5);
		moved.addCount(12);
		moved.drawCount(0, false);
		tick(1);
		// A count of 12 is drawn as two digits, 10 pixels apart.
		assertEquals(asList("1@34," + (187 - rise), "2@44," + (187 - rise)), render().drawn);
		tick(30);
		// Rows 2 and 4 meet on row 3; the tile's own half shift moves its count half a cell down.
		Tile shifted = new Tile(3);
		shifted.setValues(12, 24);
		shifted.setHalfShift();
		shifted.addCount(3);
		shifted.drawCount(0, false);
		tick(1);
		assertEquals(asList("3@4," + (157 - rise)), render().drawn);
		tick(30);
		// A tile with no count queues nothing.
		new Tile(2).drawCount(0, false);
		assertFalse(BoardEffects.hasEffects);
	}
}
