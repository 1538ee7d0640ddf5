/*
 * Drives one running game through its life: a key opens a board and another returns to the front
 * end, a conditional destroy is refused, pause freezes the worker until startApp, a screen change
 * lands at the middle of the transition, and an unconditional destroy on a board ends the worker.
 * The tests share one game and one worker, so each starts from the state the previous one left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** In name order: the last test exits the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest {
	@BeforeClass
	public static void start() {
		Game.start();
	}

	@Test
	public void aKeyOpensABoardAndAKeyOnItBringsTheEngineBack() throws Exception {
		// Kept to check that returning to the front end reuses this same thread.
		Thread worker = Engine.worker;
		Mid.canvas.keyPressed(Canvas.KEY_NUM1);
		assertTrue(Game.await(() -> null != Mid.board));
		assertNull(Mid.engine);
		assertTrue(Board.active);
		assertTrue(Board.overlayVisible);
		int frames = BoardEffects.frameCounter;
		// The frame counter climbing shows the worker keeps painting the board.
		assertTrue(Game.await(() -> BoardEffects.frameCounter > frames + 2));

		// A pending saved state must send this return to screen 7 and be cleared on the way.
		Settings.screenPending = true;
		Mid.canvas.keyPressed(Canvas.KEY_NUM1);
		assertTrue(Game.await(() -> null != Mid.engine && null == Mid.board));
		assertFalse(Board.active);
		assertSame(worker, Engine.worker);
		assertTrue(worker.isAlive());
		assertFalse(Settings.screenPending);
		assertTrue(Game.await(() -> 7 == Mid.engine.screen));
	}

	@Test
	public void conditionalDestroyIsRefusedAndTheGameRunsOn() throws Exception {
		try {
			// Returning normally means the game agreed to exit, which fails the test.
			Mid.instance.destroyApp(false);
			throw new AssertionError("destroyApp(false) returned");
		} catch (MIDletStateChangeException expected) {
		}
		// The tick counter still rising shows the worker runs on after the refusal.
		int ticks = BoardEffects.tickCounter;
		assertTrue(Game.await(() -> BoardEffects.tickCounter > ticks));
	}

	@Test
	public void pauseStopsTheWorkerUntilStartAppAgain() throws Exception {
		Engine engine = Mid.engine;
		Mid.instance.pauseApp();
		assertTrue(Engine.paused);
		// Waits out any frame in progress before the counters are read, so both must then stay
		// still.
		Thread.sleep(100);
		int ticks = BoardEffects.tickCounter, frames = BoardEffects.frameCounter;
		Thread.sleep(200);
		assertEquals(ticks, BoardEffects.tickCounter);
		assertEquals(frames, BoardEffects.frameCounter);
		Mid.instance.startApp();
		assertFalse(Engine.paused);
		assertTrue(Game.await(() -> BoardEffects.frameCounter > frames));
		assertSame(engine, Mid.engine);
	}

	@Test
	public void screenChangeSwitchesAtTheTransitionMiddle() throws Exception {
		Mid.engine.setScreen((byte) 3);
		// The transition starts at once, while the screen switches only later, then the bars
		// finish.
		assertTrue(BoardEffects.isTransitionActive());
		assertTrue(Game.await(() -> 3 == Mid.engine.screen));
		assertTrue(Game.await(() -> !BoardEffects.isTransitionActive()));
	}

	@Test
	public void unconditionalDestroyWithABoardStopsTheWorker() throws Exception {
		// A key reopens a board, so this destroy happens with a board showing and leaves the board
		// reference set.
		Mid.canvas.keyPressed(Canvas.KEY_NUM1);
		assertTrue(Game.await(() -> null != Mid.board));
		Mid.instance.destroyApp(true);
		Engine.worker.join(5000);
		assertFalse(Engine.worker.isAlive());
		assertNull(Mid.engine);
		assertNotNull(Mid.board);
	}
}
