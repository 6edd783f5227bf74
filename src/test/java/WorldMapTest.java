/*
 * Plays the world map from a new game: cursor moves along neighbour links, recruiting, the city
 * menu, enemy attacks that auto-resolve or are fought live through WarScreen, story-driven
 * ownership changes, and the static adjacency and occupation checks. Setting GameData.zone and
 * step and then calling revisit rebuilds the map so that the story event fires.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

public class WorldMapTest extends GameTestBase {

	/** A new game, past the prologue, then from the field onto the map at a quiet story step. */
	private WorldMap map() {
		newGame();
		enterMap();
		return engine.worldMap;
	}

	/** Into the home village and back, so the map is built again for the story step now set. */
	private void revisit() {
		press(-5, -5);
		tick();
		press(-7);
		tick();
	}

	private static Object call(String name, Object... args) throws Exception {
		// Takes the last declared method with the given name and invokes it without an instance,
		// so only static methods can be called.
		Method m = WorldMap.class.getDeclaredMethods()[0];
		for (Method each : WorldMap.class.getDeclaredMethods()) if (each.getName().equals(name)) m = each;
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	@Test
	public void cursorWalksAlongNeighbourLinks() {
		WorldMap map = map();
		assertEquals(WorldMap.MODE_MAP, WorldMap.selectionMode);
		assertEquals(23, map.cityIndex);
		press(-4);
		assertEquals(GameData.neighbors[23][5], map.cityIndex);
		press(-1);
		// The second move starts from the city reached first, which the test expects to be city
		// 24.
		assertEquals(GameData.neighbors[24][3], map.cityIndex);
	}

	@Test
	public void recruitPanelChargesForUnitsWithinTheCap() {
		WorldMap map = map();
		GameData.troops[23][1] = 10;
		GameData.money = 1000;
		press(35);
		assertEquals(WorldMap.MODE_RECRUIT, WorldMap.selectionMode);
		press(-5);
		assertEquals(2, map.subState);
		press(-5, -2, -5, -4, -4, -5);
		assertEquals(12, GameData.troops[23][1]);
		// Two more units cost 600 of the 1000, and the next attempt is refused with sub-state 3.
		assertEquals(400, GameData.money);
		press(-5, -4, -4, -5);
		assertEquals(3, map.subState);
	}

	@Test
	public void cityMenuOpensOverTheMapAndClosesBack() {
		map();
		press(-6);
		assertEquals(WorldMap.MODE_CITY, WorldMap.selectionMode);
		press(-7);
		assertEquals(WorldMap.MODE_MAP, WorldMap.selectionMode);
	}

	@Test
	public void enemyAttackStartsFromItsAnnouncementAndAutoResolves() {
		WorldMap map = map();
		map.subState = 1;
		// Zeroing progress.since lets the pending announcement fire within the next frames.
		engine.progress.since = 0;
		for (int i = 0; i < 12; i++) tick();
		assertEquals(WorldMap.MODE_WAR, WorldMap.selectionMode);
		assertTrue(engine.inBattle);
		assertEquals(0, map.subState);
		for (int i = 0; i < 12; i++) tick();
		assertEquals(1, map.subState);
		// -4 then -5 picks auto-resolve, which runs for up to 400 frames until the war is held (4)
		// or lost (5).
		press(-4, -5);
		assertEquals(3, map.subState);
		for (int i = 0; i < 400 && map.subState == 3; i++) tick();
		assertTrue(map.subState == 4 || map.subState == 5);
		press(-5);
		assertFalse(engine.inBattle);
	}

	@Test
	public void adjacencyAndStoryLocks() throws Exception {
		map();
		// City 22 borders a player city but is story-locked, so it cannot be occupied; city 16
		// can.
		assertEquals(Boolean.TRUE, call("isNextToPlayerCity", new Object[] { Byte.valueOf((byte) 22) }));
		assertEquals(Boolean.FALSE, call("isNextToPlayerCity", new Object[] { Byte.valueOf((byte) 0) }));
		assertEquals(Boolean.FALSE, call("canOccupyCity", new Object[] { Byte.valueOf((byte) 22) }));
		assertEquals(Boolean.TRUE, call("canOccupyCity", new Object[] { Byte.valueOf((byte) 16) }));
	}

	@Test
	public void lostCityGoesToTheInvaderWithTroopsThatAddUp() {
		WorldMap map = map();
		// Repeated 50 times because the split among unit types varies; every split must stay
		// non-negative and add up to the source's total of 40.
		for (int i = 0; i < 50; i++) {
			GameData.troops[5][0] = 40;
			GameData.ownership[5] = 1;
			GameData.troops[6][1] = GameData.troops[6][2] = GameData.troops[6][3] = 0;
			map.transferVillage((byte) 5, (byte) 6);
			assertEquals(1, GameData.ownership[6]);
			assertTrue(GameData.troops[6][2] >= 0 && GameData.troops[6][3] >= 0);
			assertEquals(40, GameData.troops[6][1] + GameData.troops[6][2] + GameData.troops[6][3]);
		}
	}

	@Test
	public void warEndsHeldOrLostAndLossesStopAtZero() {
		WorldMap map = map();
		GameData.troops[33][1] = GameData.troops[33][2] = GameData.troops[33][3] = 5;
		WarScreen war = new WarScreen(map, engine, (byte) 33, (byte) 28);
		// Only loadStep1 is run: the battle is enough for applyLoss and endBattle, and nothing is
		// rendered.
		war.loadStep1();
		war.battle.applyLoss(10000, war.battle.defendTroops, war.battle.attackTroops);
		assertEquals(0, war.battle.attackTroops[war.battle.attackIndex + 1]);
		// A loss of 10000 stops at zero for the chosen type while the army total stays positive,
		// so the war ends held.
		assertTrue(war.battle.attackTroops[0] > 0);
		war.endBattle();
		assertEquals(4, map.subState);
		war.battle.attackTroops[1] = war.battle.attackTroops[2] = war.battle.attackTroops[3] = war.battle.attackTroops[0] = 0;
		war.endBattle();
		assertEquals(5, map.subState);
		// With every count at zero the city is lost, and ownership of city 33 becomes 3.
		assertEquals(3, GameData.ownership[33]);
	}

	@Test
	public void factionBannerAppliesItsOwnershipChange() {
		map();
		GameData.zone = 2;
		GameData.step = 0;
		revisit();
		assertEquals(WorldMap.MODE_DIALOG, WorldMap.selectionMode);
		// This pixel probe expects the dialog banner panel's colour, 0x271D1E.
		assertEquals(0x271D1E, pixel(2, GameData.screenHeight - 57 - 19 - 18));
		press(-7);
		assertEquals(0, GameData.ownership[25]);
		for (int i = 0; i < 20; i++) tick();
		// The ownership change lands during the frames after the banner closes, not on the key
		// itself.
		assertEquals(4, GameData.ownership[25]);
		assertEquals(4, GameData.ownership[30]);
	}

	@Test
	public void firstWarOpensTheLiveWarAndEndsOnTheMap() {
		map();
		GameData.zone = 1;
		GameData.step = 0;
		revisit();
		WorldMap map = engine.worldMap;
		assertEquals(WorldMap.MODE_WAR, WorldMap.selectionMode);
		for (int i = 0; i < 12; i++) tick();
		assertEquals(2, map.subState);
		// In the live war each -5 trades one exchange, so up to 100 presses end it as held or
		// lost.
		for (int i = 0; i < 100 && map.subState == 2; i++) press(-5);
		assertTrue(map.subState == 4 || map.subState == 5);
		press(-5);
		assertFalse(engine.inBattle);
	}
}
