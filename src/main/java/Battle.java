/*
 * Runs the field scene as a small state machine kept in the static state: walking, the GameMenu, a
 * StoreScreen, or a parting text in the dialog. loadResources makes a fresh GameMenu, loads the
 * buff icons and hero frames and, in a village (areaType 0), chains the four shopkeepers as
 * ItemData units; release drops them again. update counts down buffs and the form-change flash and
 * forwards to the open menu or shop. render draws the grid, units and hero and then the open
 * overlay, and handleKey sends keys to whichever overlay is open before it moves the hero. addItem
 * is the static store routine for the shared GameData inventory.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene 4, the field. Its own action game is not part of this source: the hero walks a small
 * grid; in a village the four shopkeepers stand on it. Arrows move and turn him, fire on a
 * keeper opens the shop, -6 the game menu, -7 returns to the world map.
 */
public final class Battle extends GameScreen {

	/** 0 walking, 1 game menu open, 2 shop open, 4 the shop's parting text in the dialog. */
	public static int state;
	/**
	 * A 9 x 9 grid of 24 px tiles, 216 px on a side.
	 */
	public static final int COLS = 9, ROWS = 9, TILE = 24;
	/** The tile step of each direction: 0 down, 1 up, 2 left, 3 right. */
	private static final int[] DX = { 0, 0, -1, 1 }, DY = { 1, -1, 0, 0 };

	public AssetManager game;
	public GameMenu inventory;
	public StoreScreen store;
	public Hero hero = new Hero();
	public ItemData units, enemy;
	public int direction, frameCount, alertState, day, dayPhase;
	public Image[] buffIcons = new Image[4];
	public Image[][] spriteFrames = new Image[2][14];

	public Battle(AssetManager game) {
		this.game = game;
	}

	/** A new game starts with no menu open and no buff running. */
	public void reset() {
		state = 0;
		frameCount = 0;
		for (int i = 0; i < 4; i++) GameData.buffTimers[i] = 0;
	}

	public void loadResources() {
		inventory = new GameMenu(this, game);
		game.loadImages(buffIcons, "ui/buff", 0, 3, null);
		game.loadImages(spriteFrames[0], "char/hero0", 0, 13, null);
		game.loadImages(spriteFrames[1], "char/hero1", 0, 13, null);
		if (game.startMode == 1) {
			// A continued game stands where it was saved.
			game.startMode = 0;
		} else {
			GameData.playerX = 4;
			GameData.playerY = 6;
			direction = 1;
			// Entry type 0 makes the field a village (areaType 0), which is the only kind that
			// gets shopkeepers and the green ground.
			GameData.areaType = GameData.entryType == 0 ? 0 : 1;
		}
		units = null;
		if (GameData.areaType == 0) {
			// Each keeper is put at the front of the chain, so it ends up starting with 9.
			// Example: 9 is level 1 at (2, 2) with shop 9, 10 at (6, 2), 11 at (2, 4) and 12 at
			// (6, 4).
			for (int n = 12; n >= 9; n--) {
				units = new ItemData(game.loadText("/text/store_" + n + "_0.txt"), n - 8, n % 2 == 1 ? 2 : 6, n < 11 ? 2 : 4, n, units);
			}
		}
		state = 0;
	}

	public void release() {
		if (inventory != null) inventory.releaseImages();
		inventory = null;
		store = null;
		AssetManager.freeImages(buffIcons);
		AssetManager.freeImages(spriteFrames[0]);
		AssetManager.freeImages(spriteFrames[1]);
	}

	public void update() {
		frameCount++;
		// Buff timers lose one per tick, about 100 ms each, and stop at 0.
		for (int i = 0; i < 4; i++) if (GameData.buffTimers[i] > 0) GameData.buffTimers[i]--;
		// changeForm resets tick to 0, so the flash lasts until tick passes 6, seven updates.
		if (hero.flashing && ++hero.tick > 6) hero.flashing = false;
		if (state == 1) inventory.update();
		else if (state == 2) store.update();
	}

	public void render(Graphics g) {
		Renderer.fillPanel(g, 0, 0, GameData.screenWidth, GameData.screenHeight, GameData.areaType == 0 ? 0x4E6B2E : 0x6B4E2E);
		// The grid is centred horizontally 60 px from the top: on a 240 px screen ox is 120 - 108
		// = 12.
		int ox = GameData.centerX - COLS * TILE / 2, oy = 60;
		g.setColor(0x3F5A24);
		for (int i = 0; i <= COLS; i++) g.drawLine(ox + i * TILE, oy, ox + i * TILE, oy + ROWS * TILE);
		for (int i = 0; i <= ROWS; i++) g.drawLine(ox, oy + i * TILE, ox + COLS * TILE, oy + i * TILE);
		for (ItemData u = units; u != null; u = u.next) {
			Renderer.fillPanel(g, ox + u.x * TILE + 3, oy + u.y * TILE + 3, TILE - 6, TILE - 6, 0xDDCDB9);
			Renderer.drawText(g, u.name, ox + u.x * TILE + TILE / 2, oy + u.y * TILE - 14, 2, 0xFFFFFF);
		}
		int hx = ox + GameData.playerX * TILE, hy = oy + GameData.playerY * TILE;
		// While flashing, the hero's body is skipped every other frame; the facing marker still
		// draws.
		if (!(hero.flashing && frameCount % 2 == 0)) Renderer.fillPanel(g, hx + 4, hy + 4, TILE - 8, TILE - 8, GameData.heroForm == 0 ? 0xA71B1E : 0x21C7FF);
		// The 4 px marker sits 8 px from the tile centre in the direction faced.
		Renderer.fillPanel(g, hx + TILE / 2 - 2 + DX[direction] * 8, hy + TILE / 2 - 2 + DY[direction] * 8, 4, 4, 0xFFFFFF);
		// The HUD is drawn every frame beneath whichever overlay is open.
		inventory.paintHud(g);
		if (state == 1) {
			inventory.paintMenu(g);
		} else if (state == 2) {
			store.paint(g);
		} else if (state == 4) {
			game.drawFrame(g, GameData.screenWidth, 65, GameData.centerX, GameData.screenHeight - 65, true);
			game.dialog.drawText(g, 12, GameData.screenHeight - 57 - 19, 0xFFFFFF);
		}
	}

	public void handleKey(int key) {
		if (state == 1) {
			inventory.onKey(key);
			return;
		}
		if (state == 2) {
			store.keyPressed(key);
			return;
		}
		if (state == 4) {
			if (key == -5 || key == Canvas.KEY_NUM5) {
				// Fire shows the next page; on the last page it clears the dialog and goes back to
				// walking.
				if (game.dialog.pageIndex < game.dialog.pageCount - 1) {
					game.dialog.nextPage();
				} else {
					game.dialog.reset();
					state = 0;
				}
			}
			return;
		}
		// Soft directions -1 up, -2 down, -3 left and -4 right, or keys 2, 8, 4 and 6, map to the
		// DX/DY indices; any other key gives -1.
		int dir = key == -2 || key == Canvas.KEY_NUM8 ? 0 : key == -1 || key == Canvas.KEY_NUM2 ? 1
				: key == -3 || key == Canvas.KEY_NUM4 ? 2 : key == -4 || key == Canvas.KEY_NUM6 ? 3 : -1;
		if (dir >= 0) {
			// The hero turns even when the step is blocked, and faced then checks the tile in the
			// new direction.
			direction = dir;
			int x = GameData.playerX + DX[dir], y = GameData.playerY + DY[dir];
			// A step must stay on the grid and must not land on a keeper's tile.
			if (x >= 0 && y >= 0 && x < COLS && y < ROWS && faced() == null) {
				GameData.playerX = x;
				GameData.playerY = y;
			}
		} else if (key == -5 || key == Canvas.KEY_NUM5) {
			ItemData u = faced();
			if (u != null) {
				// The shop that opens is the shopType of the keeper faced.
				store = new StoreScreen(this, game, u.shopType);
				state = 2;
			}
		} else if (key == -6) {
			state = 1;
		} else if (key == -7) {
			AssetManager.sound.play("worldmap");
			game.changeScene((short) 3);
		}
	}

	/** The unit on the tile the hero faces. */
	public ItemData faced() {
		if (units == null) return null;
		return units.findAt(direction, GameData.playerX + DX[direction], GameData.playerY + DY[direction]);
	}

	/**
	 * Stores count pieces of item id: stackable types 0..12 join their stack (99 at most), gear
	 * takes a free row a piece. With pay, charges itemTable[id][7] each. dryRun only checks.
	 * Returns 0 stored, 1 over the stack cap, 2 no free row, 3 not enough money.
	 */
	public static int addItem(int id, int count, boolean pay, boolean dryRun, Object extra) {
		byte[][] inv = GameData.inventory;
		int stack = -1, free = 0;
		for (int r = 0; r < inv.length; r++) {
			// The stack is the last row of the same stackable type; gear never stacks.
			if (inv[r][0] == 0) free++;
			else if (id < 13 && inv[r][1] == id) stack = r;
		}
		if (stack >= 0 && inv[stack][0] + count > 99) return 1;
		if (stack < 0 && free < (id < 13 ? 1 : count)) return 2;
		// The price is per piece: 3 pieces at 200 need 600 money.
		if (pay && GameData.money < GameData.itemTable[id][7] * count) return 3;
		if (dryRun) return 0;
		if (pay) GameData.money -= GameData.itemTable[id][7] * count;
		if (stack >= 0) {
			inv[stack][0] += count;
			return 0;
		}
		// A stackable puts its whole count in the first free row. Gear takes one row per piece,
		// each with count 1 and cleared bonuses.
		for (int r = 0; r < inv.length && count > 0; r++) {
			if (inv[r][0] != 0) continue;
			AssetManager.clearSlot(r);
			inv[r][1] = (byte) id;
			inv[r][0] = (byte) (id < 13 ? count : 1);
			count = id < 13 ? 0 : count - 1;
		}
		return 0;
	}
}
