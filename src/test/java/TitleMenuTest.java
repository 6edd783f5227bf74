import static org.junit.Assert.*;

import org.junit.Test;

public class TitleMenuTest extends GameTestBase {

	private MenuScreen menu() {
		return (MenuScreen) engine.screen;
	}

	@Test
	public void startShowsTitleMenuAndArrowsMoveTheHighlight() {
		AssetManager started = Start.instance.engine;
		assertTrue(started.screen instanceof MenuScreen);
		startEngine();
		press(-2, -2);
		assertEquals(2, menu().cursor);
		press(-1, -1, -1);
		assertEquals(6, menu().cursor);
	}
}
