/*
 * Starts the game on the default 176x220 device and checks that the front end comes up with its
 * title, a live worker and the queued loading stars, which age out while frames keep being
 * painted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void startShowsTheFrontEndAndPaintsFrameAfterFrame() throws Exception {
		Game.start();
		assertNotNull(Mid.engine);
		assertNotNull(BoardEffects.titleImage);
		assertTrue(Engine.worker.isAlive());
		assertEquals(176, Screen.screenWidth);
		assertEquals(220, Screen.screenHeight);
		// The loading star cascade is queued, then aged out by the worker.
		assertTrue(BoardEffects.hasEffects);
		assertTrue(Game.await(() -> !BoardEffects.hasEffects));
		int frames = BoardEffects.frameCounter;
		assertTrue(Game.await(() -> BoardEffects.frameCounter > frames + 5));
	}
}
