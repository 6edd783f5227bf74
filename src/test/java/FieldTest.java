/*
 * Drives the field screen by key presses from a fresh new game: meeting a keeper and its shop, the
 * status, items, skill and options pages, and leaving for the world map. Each press runs one
 * engine frame, so every assertion sees the state after that frame.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FieldTest extends GameTestBase {

	/** A new game from the title, skipped into the village. */
	private Battle field() {
		newGame();
		return engine.playScreen;
	}

	private GameMenu menu() {
		return engine.playScreen.inventory;
	}

	@Test
	public void heroFacesAKeeperOpensItsShopAndLeavesForTheMap() {
		Battle b = field();
		// These steps walk the hero until it faces the keeper; the next -5 opens its shop.
		press(-3, -3, -1, -1);
		assertEquals(11, b.faced().shopType);
		assertEquals("Keeper 11", b.faced().name);
		press(-5);
		assertEquals(2, Battle.state);
		press(-7, -7);
		assertEquals(4, Battle.state);
		press(-5, -5);
		assertEquals(0, Battle.state);
		press(-7);
		// The screen change lands on the frame after the key, hence the extra tick.
		tick();
		assertSame(engine.worldMap, engine.screen);
	}

	@Test
	public void statusPageUnequipsAndEquipsTheWeapon() {
		field();
		int withSword = engine.attackValue(0);
		press(-6, -5, -5, -5, -5);
		assertEquals(126, GameData.equipSlots[0]);
		// Unequipping moves slot 0 from 6 to 126 and removes exactly item 13's column-1 bonus from
		// the attack value.
		assertEquals(withSword - GameData.itemTable[13][1], engine.attackValue(0));
		press(-5, -5, -5);
		assertEquals(6, GameData.equipSlots[0]);
		assertEquals(withSword, engine.attackValue(0));
	}

	@Test
	public void itemsPageUsesAPotionUpToTheCap() {
		field();
		GameData.hp = GameData.maxHp - 50;
		press(-6, -4, -5, -5, -5);
		assertEquals(GameData.maxHp, GameData.hp);
		// Healing stops at maxHp and uses up one of the stack, leaving 2.
		assertEquals(2, GameData.inventory[0][0]);
	}

	@Test
	public void skillPointRaisesASkillUntilItsMaximum() {
		field();
		GameData.skillPoints = 1;
		press(-6, -4, -4, -5, -5, -5);
		assertEquals(1, GameData.skillLevels[0]);
		assertEquals(0, GameData.skillPoints);
		press(-5, -5);
		// With no points left, a second raise shows sub-state 2 and leaves the level unchanged.
		assertEquals(2, menu().subState);
		assertEquals(1, GameData.skillLevels[0]);
	}

	@Test
	public void optionsQuitReturnsToTheTitle() {
		field();
		press(-6, -3, -2, -2, -2, -5, -5);
		tick();
		assertTrue(engine.screen instanceof MenuScreen);
		// Quitting resets ownership, so city 23, which a new game sets to 2, reads 0.
		assertEquals(0, GameData.ownership[23]);
	}

	@Test
	public void shopBuysAndChargesTheMoney() {
		Battle b = field();
		press(-3, -3, -1, -1, -5, -5, -5, -5, -5);
		assertEquals(1000 - GameData.itemTable[0][7], GameData.money);
		assertEquals(4, GameData.inventory[0][0]);
		press(-2, -5, -2, -5, -5, -5);
		assertEquals(1000 - GameData.itemTable[0][7] - GameData.itemTable[1][7], GameData.money);
		// The second purchase, item 1, lands in row 7.
		assertEquals(1, GameData.inventory[7][0]);
	}
}
