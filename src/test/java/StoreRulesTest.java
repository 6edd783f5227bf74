/*
 * Checks the forge StoreScreen's upgrade, extra material and dismantle rules, and the sale
 * quantity reset. Slots are set through reflection and the random source is pinned. Each test gets
 * 1000 money and rolls fixed at 99 until rollAlways changes them, and dice puts back a real Random
 * so later tests do not inherit the fixed rolls.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StoreRulesTest extends GameTestBase {

	private StoreScreen store;

	@Before
	public void forge() throws Exception {
		startEngine();
		engine.resetGame();
		engine.playScreen.loadResources();
		store = new StoreScreen(engine.playScreen, engine, 12);
		GameData.money = 1000;
		rollAlways(99);
	}

	@After
	public void dice() throws Exception {
		set(Renderer.class, null, "random", new Random());
	}

	/** Renderer.roll(100) answers r from now on. */
	private static void rollAlways(final int r) throws Exception {
		set(Renderer.class, null, "random", new Random() {
			// Overriding nextInt is enough for Renderer.roll to answer r, as the helper's comment
			// states.
			public int nextInt() { return r * 2; }
		});
	}

	/**
	 * A null object targets a static field.
	 */
	private static void set(Class c, Object o, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	private int get(String name) throws Exception {
		Field f = StoreScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(store);
	}

	/** Runs the forge's process on src with material dst (and an extra), as the keys start it. */
	private void process(int src, int dst, int extra) throws Exception {
		set(StoreScreen.class, store, "srcSlot", src);
		set(StoreScreen.class, store, "dstSlot", dst);
		set(StoreScreen.class, store, "selectedSlot", extra);
		store.mode = 6;
		store.action = 3;
		store.focus = 0;
		// Paints once before the key, as the live screen does, then updates at most 21 times while
		// focus 2 shows the process running.
		store.paint(screen.getGraphics());
		store.keyPressed(-5);
		for (int i = 0; i < 21 && store.focus == 2; i++) store.update();
	}

	@Test
	public void failedUpgradeDestroysTheItemNotTheNextOne() throws Exception {
		Battle.addItem(10, 1, false, false, null);
		Battle.addItem(13, 1, false, false, null);
		Battle.addItem(14, 1, false, false, null);
		process(1, 0, 99);
		assertEquals(4, store.focus);
		assertEquals(14, GameData.inventory[0][1]);
		assertEquals(0, GameData.inventory[1][0]);
		// At roll 99 the upgrade fails: material 10 and item 13 are both spent, item 14 shifts to
		// row 0, and 90 money is charged.
		assertEquals(1000 - 90, GameData.money);
	}

	@Test
	public void extraIsSpentWhereverItLiesAndTheItemFollowed() throws Exception {
		Battle.addItem(9, 1, false, false, null);
		Battle.addItem(10, 1, false, false, null);
		Battle.addItem(13, 1, false, false, null);
		process(2, 1, 0);
		assertEquals(3, store.focus);
		// Using up the extra in row 0 and the material in row 1 shifts item 13 from row 2 to row
		// 0, and srcSlot follows it.
		assertEquals(0, get("srcSlot"));
		assertEquals(13, GameData.inventory[0][1]);
		assertEquals(1, GameData.inventory[0][3]);
		assertEquals(3, GameData.inventory[0][4]);
		assertEquals(0, GameData.inventory[1][0]);
		// The extra after an emptied material stack: the rows shift under it, and the gear
		// behind it stays.
		engine.resetGame();
		Battle.addItem(10, 1, false, false, null);
		Battle.addItem(13, 1, false, false, null);
		Battle.addItem(9, 1, false, false, null);
		Battle.addItem(14, 1, false, false, null);
		process(1, 0, 2);
		assertEquals(13, GameData.inventory[0][1]);
		assertEquals(14, GameData.inventory[1][1]);
		// With rows 10, 13, 9 and 14, spending material row 0 moves the extra from row 2 to row 1,
		// so the extra must be taken from its new row, leaving item 14 in row 1.
		assertEquals(0, GameData.inventory[2][0]);
	}

	@Test
	public void upgradeStartsWhenTheChargedCostIsCovered() throws Exception {
		Battle.addItem(10, 1, false, false, null);
		Battle.addItem(13, 1, false, false, null);
		GameData.money = 95;
		set(StoreScreen.class, store, "srcSlot", 1);
		set(StoreScreen.class, store, "dstSlot", 0);
		store.mode = 6;
		store.action = 3;
		store.keyPressed(-5);
		assertEquals(2, store.focus);
		// 95 covers the 90 charge and starts the process (focus 2); 89 falls short, so focus 1
		// shows the refusal.
		GameData.money = 89;
		store.focus = 0;
		store.paint(screen.getGraphics());
		store.keyPressed(-5);
		assertEquals(1, store.focus);
	}

	@Test
	public void dismantleGrantsMaterialAndCosts50() throws Exception {
		rollAlways(0);
		Battle.addItem(13, 1, false, false, null);
		GameData.money = 60;
		set(StoreScreen.class, store, "srcSlot", 0);
		store.mode = 6;
		store.action = 4;
		store.keyPressed(-5);
		for (int i = 0; i < 21 && store.focus == 2; i++) store.update();
		assertEquals(5, store.focus);
		assertEquals(10, GameData.money);
		assertEquals(10, GameData.inventory[0][1]);
		// At roll 0, dismantling charges 50 (60 → 10) and leaves item 10 with a count of
		// store.choice.
		assertEquals(store.choice, GameData.inventory[0][0]);
	}

	@Test
	public void backingOutOfASaleForgetsTheQuantity() throws Exception {
		Battle.addItem(0, 3, false, false, null);
		Battle.addItem(13, 1, false, false, null);
		store = new StoreScreen(engine.playScreen, engine, 9);
		store.mode = 2;
		int[] keys = { -5, -1, -5, -7, -4, -5, -5 };
		for (int i = 0; i < keys.length; i++) {
			store.paint(screen.getGraphics());
			store.keyPressed(keys[i]);
		}
		assertEquals(3, GameData.inventory[0][0]);
		// The quantity chosen and then backed out of with -7 is not carried into the next sale, so
		// item 0 keeps 3 and only item 13's half price is credited.
		assertEquals(1000 + GameData.itemTable[13][7] / 2, GameData.money);
	}
}
