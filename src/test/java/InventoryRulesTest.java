/*
 * Checks the inventory rules directly: Battle.addItem's charging and refusal codes, GameMenu's row
 * removal, equipping and item use. Each test starts from a reset game with field resources loaded,
 * 1000 money and an empty bag.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

public class InventoryRulesTest extends GameTestBase {

	private GameMenu menu;

	@Before
	public void emptyBag() {
		startEngine();
		engine.resetGame();
		engine.playScreen.loadResources();
		menu = engine.playScreen.inventory;
		GameData.money = 1000;
	}

	@Test
	public void addItemStoresChargesAndRefuses() {
		// The return codes pinned here are 0 when stored and charged per unit (5 × price), and 1,
		// 2 or 3 for the refused cases below.
		assertEquals(0, Battle.addItem(0, 5, true, false, null));
		assertEquals(1000 - 5 * GameData.itemTable[0][7], GameData.money);
		assertEquals(5, GameData.inventory[0][0]);
		assertEquals(1, Battle.addItem(0, 95, false, false, null));
		assertEquals(3, Battle.addItem(20, 1, true, true, null));
		// With the fourth argument true, addItem answers 0 yet row 1 stays empty, so that call
		// stores nothing.
		assertEquals(0, Battle.addItem(13, 27, false, true, null));
		assertEquals(0, GameData.inventory[1][0]);
		assertEquals(2, Battle.addItem(13, 28, false, false, null));
	}

	@Test
	public void reduceItemShiftsRowsAndEquipSlotsFollow() {
		Battle.addItem(0, 2, false, false, null);
		Battle.addItem(13, 1, false, false, null);
		// Marking row 1 as equipped and refreshing puts slot 0 at row 1.
		GameData.inventory[1][2] = 1;
		AssetManager.refreshInventory();
		assertEquals(1, GameData.equipSlots[0]);
		menu.reduceItem(0, 1, true);
		assertEquals(1, GameData.inventory[0][0]);
		menu.reduceItem(0, 5, false);
		// Removing more than the stack holds empties row 0, the item-13 row shifts up, and the
		// equip slot follows it from 1 to 0.
		assertEquals(13, GameData.inventory[0][1]);
		assertEquals(0, GameData.equipSlots[0]);
		// Only the second reduction credits money, at half of item 0's price.
		assertEquals(1000 + GameData.itemTable[0][7] / 2, GameData.money);
	}

	@Test
	public void equipNeedsTheLevelAndAccessoriesTakeThreeSlots() throws Exception {
		Method equip = GameMenu.class.getDeclaredMethod("equipItem", int.class, int.class);
		equip.setAccessible(true);
		Battle.addItem(22, 1, false, false, null);
		// An equip refusal answers 1 here; the next check shows that three accessory slots fill
		// and a fourth accessory answers 2.
		assertEquals((byte) 1, equip.invoke(menu, 99, 0));
		for (int i = 0; i < 4; i++) Battle.addItem(73, 1, false, false, null);
		for (int i = 1; i <= 3; i++) assertEquals((byte) 0, equip.invoke(menu, 99, i));
		assertEquals((byte) 2, equip.invoke(menu, 99, 4));
		// Three copies of accessory 73 raise the crit rate from 5 by three times its column-3
		// value.
		assertEquals(engine.critRate(), 5 + 3 * GameData.itemTable[73][3]);
	}

	@Test
	public void potionsStopAtTheCapAndBuffsNeedTheField() {
		Battle.addItem(2, 1, false, false, null);
		Battle.addItem(5, 1, false, false, null);
		GameData.hp = 10;
		assertTrue(menu.useItem(0));
		assertEquals(GameData.maxHp, GameData.hp);
		// The potion's row is used up, so the buff item shifts to row 0.
		assertEquals(5, GameData.inventory[0][1]);
		GameMenu mapMenu = new GameMenu(engine.worldMap, engine);
		assertFalse(mapMenu.useItem(0));
		assertTrue(menu.useItem(0));
		// A GameMenu built on the world map refuses the buff, while the field menu applies it and
		// starts buff timer 0 at 80.
		assertEquals(80, GameData.buffTimers[0]);
	}

	@Test
	public void buffItemOnTheMapMenuAndPageKeysCleanUp() {
		Battle.addItem(5, 1, false, false, null);
		GameMenu mapMenu = new GameMenu(engine.worldMap, engine);
		mapMenu.screen = 1;
		mapMenu.subState = 1;
		mapMenu.paintMenu(screen.getGraphics());
		menu.screen = 1;
		menu.subState = 2;
		menu.confirmPending = true;
		// 51, 49 and 48 are the MIDP codes for number keys 3, 1 and 0, 42 for star and 35 for
		// pound.
		menu.onKey(51);
		assertFalse(menu.confirmPending);
		Renderer.deleteRecord("setting");
		GameData.volume = 1;
		menu.screen = 4;
		menu.subState = 2;
		menu.onKey(49);
		// Key 1 on settings page 4 writes the current volume to the "setting" record.
		assertEquals(1, Renderer.loadRecord("setting")[0]);
		engine.dialog.setScript("0$a\n1$b\n2$", false, 150, 18);
		menu.screen = 4;
		menu.subState = 3;
		menu.onKey(51);
		// Key 3 on page 4 sub-state 3 clears the dialog's pages.
		assertEquals(0, engine.dialog.pageCount);
	}
}
