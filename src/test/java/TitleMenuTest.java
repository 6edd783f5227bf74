/*
 * Walks the title menu from a fresh engine: cursor movement, the settings, guide, about and quit
 * pages, and a new game through the prologue. Each assertion reads the MenuScreen that the
 * engine's current screen holds after one frame per key.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TitleMenuTest extends GameTestBase {

	private MenuScreen menu() {
		return (MenuScreen) engine.screen;
	}

	@Test
	public void startShowsTitleMenuAndArrowsMoveTheHighlight() {
		assertTrue(Start.instance.engine.screen instanceof MenuScreen);
		startEngine();
		press(-2, -2);
		assertEquals(2, menu().cursor);
		press(-1, -1, -1);
		// From entry 2, three -1 presses wrap past 0 to entry 6, so the menu has seven entries.
		assertEquals(6, menu().cursor);
	}

	@Test
	public void settingsVolumeIsSavedAndReadAtRestart() {
		GameData.volume = 1;
		startEngine();
		press(-2, -2, -2, -5);
		assertEquals(MenuScreen.SCREEN_SETTINGS, menu().screen);
		press(-4);
		assertEquals(2, GameData.volume);
		press(-3, -3, -3);
		assertEquals(3, GameData.volume);
		press(-7);
		assertEquals(MenuScreen.SCREEN_MAIN, menu().screen);
		// Leaving settings with -7 writes the volume record, and a new engine reads it back as 3.
		assertEquals(3, Renderer.loadRecord("setting")[0]);
		GameData.volume = 0;
		startEngine();
		assertEquals(3, GameData.volume);
	}

	@Test
	public void helpPagesWrapAndBackLeavesListThenMenu() {
		startEngine();
		press(-2, -2, -2, -2, -5);
		assertEquals(MenuScreen.SCREEN_GUIDE, menu().screen);
		press(-2, -5);
		assertEquals(2, menu().subState);
		assertEquals(2, engine.dialog.pageCount);
		press(-4);
		assertEquals(1, engine.dialog.pageIndex);
		press(-5);
		// Paging forward from the last guide page wraps to 0, and -3 wraps back to 1.
		assertEquals(0, engine.dialog.pageIndex);
		press(-3);
		assertEquals(1, engine.dialog.pageIndex);
		press(-7);
		assertEquals(0, menu().subState);
		// The first -7 leaves the page list and clears the dialog; the second returns to the main
		// menu.
		assertEquals(0, engine.dialog.pageCount);
		press(-7);
		assertEquals(MenuScreen.SCREEN_MAIN, menu().screen);
	}

	@Test
	public void aboutFlipsItsTwoPages() {
		startEngine();
		press(-1, -1, -5);
		assertEquals(MenuScreen.SCREEN_ABOUT, menu().screen);
		press(-4);
		assertEquals(1, menu().slot);
		press(-7);
		assertEquals(MenuScreen.SCREEN_MAIN, menu().screen);
		// Leaving the about page resets its page index, so it reopens at page 0.
		assertEquals(0, menu().slot);
	}

	@Test
	public void quitNoReturnsYesShowsSplashWhoseKeyEndsTheGame() {
		startEngine();
		engine.running = true;
		press(-1, -5);
		assertEquals(MenuScreen.SCREEN_QUIT, menu().screen);
		press(-6);
		assertEquals(MenuScreen.SCREEN_MAIN, menu().screen);
		press(-5, -7);
		assertTrue(menu().splashShown);
		// The splash key stops Start.instance.engine, so pointing it at this engine lets the test
		// see running turn false.
		Start.instance.engine = engine;
		press(-7);
		assertFalse(engine.running);
	}

	@Test
	public void newGamePrologueSkipsIntoTheField() {
		startEngine();
		press(-5);
		tick();
		assertTrue(engine.screen instanceof PrologueScene);
		PrologueScene prologue = (PrologueScene) engine.screen;
		int y = prologue.scrollY;
		press(-5);
		// Each -5 during the prologue scrolls it by at least 20.
		assertTrue(prologue.scrollY >= y + 20);
		press(-7);
		tick();
		assertSame(engine.playScreen, engine.screen);
		assertEquals(1000, GameData.money);
		assertEquals(2, GameData.ownership[23]);
		assertEquals(13, GameData.inventory[6][1]);
		// A new game starts with 1000 money, city 23 at ownership 2, item 13 in row 6 and equip
		// slot 0 pointing at row 6.
		assertEquals(6, GameData.equipSlots[0]);
		assertEquals(GameData.maxHp, GameData.hp);
		assertTrue(GameData.maxHp > 0);
	}
}
