/*
 * Saves through the in-game menus, then restarts the engine and continues, checking which state
 * the record brings back and where play resumes. Byte 20 of the first record is 1 when saved from
 * the field and 0 when saved from the map, and continuing lands on the matching screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveTest extends GameTestBase {

	private MenuScreen title() {
		press(-2, -5);
		return (MenuScreen) engine.screen;
	}

	@Test
	public void saveFromTheFieldThenContinueAfterRestart() {
		Renderer.deleteRecord("game_data1_1");
		startEngine();
		MenuScreen t = title();
		press(-4);
		// -4 on the title's slot list moves to slot 1, so the new game saves under game_data1_1.
		assertEquals(1, t.slot);
		press(-5);
		tick();
		press(-7);
		tick();
		assertEquals(1, engine.saveSlot);
		GameData.money = 1234;
		GameData.playTime = 135;
		GameData.skillLevels[3] = 1;
		GameData.ownership[30] = 4;
		press(-6, -3, -5, -5, -4, -5);
		byte[] d1 = Renderer.loadRecord("game_data1_1");
		assertEquals(1, d1[19]);
		assertEquals(1, d1[20]);
		// Play time is stored as a long at offset 0 and the HUD counter as an int at offset 21.
		assertEquals(135L, Renderer.readLong(d1, 0));
		assertEquals(GameData.hudCounter, Renderer.readInt(d1, 21));

		GameData.money = 0;
		GameData.skillLevels[3] = 0;
		GameData.ownership[30] = 0;
		// The state is cleared before the restart, so every value asserted afterwards must come
		// from the record.
		GameData.inventory[6][1] = 0;
		startEngine();
		title();
		press(-4, -5);
		tick();
		assertSame(engine.playScreen, engine.screen);
		assertEquals(1234, GameData.money);
		assertEquals(1, GameData.skillLevels[3]);
		assertEquals(4, GameData.ownership[30]);
		assertEquals(13, GameData.inventory[6][1]);
		assertEquals(6, GameData.equipSlots[0]);
	}

	@Test
	public void poundAsksThenDeletesAUsedSlot() {
		Renderer.saveRecord(new byte[100], "game_data1_0");
		Renderer.loadRecord("game_data1_0");
		startEngine();
		MenuScreen t = title();
		press(35);
		assertEquals(1, t.subState);
		// The first -5 answers no and keeps the record, while -3 then -5 confirms the deletion.
		press(-5);
		assertTrue(Renderer.hasRecord("game_data1_0"));
		press(35, -3, -5);
		assertFalse(Renderer.hasRecord("game_data1_0"));
		press(35);
		// Pound on an empty slot shows sub-state 2 instead of the confirm.
		assertEquals(2, t.subState);
	}

	@Test
	public void saveFromTheMapContinuesOnTheMap() {
		newGame();
		enterMap();
		engine.saveSlot = 0;
		press(-6, -3, -5, -5, -5);
		assertEquals(0, Renderer.loadRecord("game_data1_0")[20]);
		startEngine();
		title();
		press(-5);
		tick();
		assertSame(engine.worldMap, engine.screen);
		assertEquals(1, GameData.step);
		Renderer.deleteRecord("game_data1_0");
	}
}
