/*
 * Destroying the front-end game unconditionally must end the worker within five seconds and leave
 * no engine or board.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {
	@Test
	public void unconditionalDestroyWithTheEngineStopsTheWorker() throws Exception {
		Game.start();
		Mid.instance.destroyApp(true);
		Engine.worker.join(5000);
		assertFalse(Engine.worker.isAlive());
		assertNull(Mid.engine);
		assertNull(Mid.board);
	}
}
