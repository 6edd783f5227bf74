/*
 * Runs the whole game on one canvas: a thread calls run, which ticks frame about ten times a
 * second and repaints, and frame, paint and keyPressed are synchronized so a draw or a key never
 * meets a half-done scene switch. changeScene only records the wanted scene. The next frame
 * releases the old GameScreen, loads the new one and clears nextScene; until then paint shows a
 * loading bar and keys are dropped. Images are cached by name in a static table and texts come
 * from resources. All hero and world state lives in GameData, which saveGame writes into three
 * records per slot and the stat methods read.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The engine: the canvas and its loop, the scenes (1 title menu, 2 prologue, 3 world map,
 * 4 field), images, texts and sounds, the dialog box, the saves and the hero's stats.
 */
public final class AssetManager extends Canvas implements Runnable {

	public static Sound sound = new Sound();
	/**
	 * Name-to-Image cache filled by loadImage; freeImages only clears a caller's array, not this
	 * table.
	 */
	private static Hashtable images = new Hashtable();

	public DialogText dialog;
	public Image[] icons = new Image[1];
	public int loadProgress;
	public byte saveSlot;
	public int startMode;
	public WorldMap worldMap;
	public Battle playScreen;
	public GameScreen screen;
	/**
	 * scene is the number of the running screen and nextScene a pending request, or -1 when there
	 * is none; both stay -1 until the first tick.
	 */
	public int scene = -1, nextScene = -1;
	public boolean running;
	/**
	 * lastTime is the clock at the previous tick; playMillis holds play milliseconds not yet
	 * counted as whole minutes in GameData.playTime.
	 */
	private long lastTime, playMillis;

	// The defence war
	public boolean inBattle;
	/**
	 * Filled by canAct: the player's city under threat and the enemy city next to it.
	 */
	public byte warTargetCity, warSourceCity;
	public int battleMode;
	public ProgressManager progress = new ProgressManager();

	public AssetManager() {
		setFullScreenMode(true);
		// Puts the screen size and centre into GameData before the dialog, world map and field,
		// which lay out on them, are built.
		sizeChanged(getWidth(), getHeight());
		dialog = new DialogText(this);
		loadImages(icons, "ui/icon", 0, 0, null);
		worldMap = new WorldMap(this);
		playScreen = new Battle(this);
		// Scene 0 makes the first tick read the saved settings and then open the title menu.
		changeScene((short) 0);
	}

	protected void sizeChanged(int w, int h) {
		GameData.screenWidth = w;
		GameData.screenHeight = h;
		GameData.centerX = w / 2;
		GameData.centerY = h / 2;
	}

	// Loop -------------------------------------------------------------------------------------

	public void run() {
		running = true;
		while (running) {
			long start = System.currentTimeMillis();
			frame();
			repaint();
			serviceRepaints();
			// Aims at 100 ms a tick: a tick that took 30 ms sleeps 70 ms, and one that overran
			// still sleeps 1 ms so other threads get time.
			long wait = 100 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	/** One tick: a pending scene change, or the current screen's update; counts the play time. */
	public synchronized void frame() {
		long now = System.currentTimeMillis();
		if (scene == 3 || scene == 4) {
			// Play time runs only on the world map and the field. Example: playMillis 59950 plus a
			// 100 ms tick gives 60050, so one minute is added and 50 ms carry over.
			playMillis += now - lastTime;
			GameData.playTime += playMillis / 60000;
			playMillis %= 60000;
		}
		lastTime = now;
		// A pending switch takes the whole tick; the old screen gets no update on it.
		if (nextScene >= 0) switchScene();
		else if (screen != null) screen.update();
	}

	protected synchronized void paint(Graphics g) {
		// The canvas size can change after construction, so the size and centre are recomputed
		// before anything is laid out on them.
		if (getWidth() != GameData.screenWidth || getHeight() != GameData.screenHeight) sizeChanged(getWidth(), getHeight());
		g.setColor(0);
		g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		if (nextScene >= 0 || screen == null) {
			g.setColor(0xDDCDB9);
			g.drawRect(GameData.centerX - 60, GameData.centerY - 4, 120, 8);
			// The bar is 120 px wide and each loadProgress step fills 6 px, so 20 steps fill it;
			// larger values stay at full width.
			g.fillRect(GameData.centerX - 60, GameData.centerY - 4, Math.min(120, loadProgress * 6), 8);
			return;
		}
		screen.render(g);
	}

	protected synchronized void keyPressed(int key) {
		if (nextScene < 0 && screen != null) screen.handleKey(key);
	}

	/** Asks for scene n; the loop makes the change on its next tick. Scene 5 has no screen here. */
	public void changeScene(short n) {
		if (n == 5) return;
		nextScene = n;
		loadProgress = 0;
	}

	private void switchScene() {
		int n = nextScene;
		if (n == 0) {
			// Settings bytes 0..2 are volume, vibrate and difficulty, in the order saveSettings
			// writes them; with no record the GameData defaults stay.
			byte[] s = Renderer.loadRecord("setting");
			if (s != null) {
				GameData.volume = s[0];
				GameData.vibrate = s[1];
				GameData.difficulty = s[2];
			}
			n = 1;
		}
		// The old screen frees its resources before the new one loads, so the images of both
		// scenes are not held together.
		if (screen != null) screen.release();
		if (n == 1) {
			screen = new MenuScreen(this);
		} else if (n == 2) {
			screen = new PrologueScene(this);
		} else if (n == 3) {
			// A released world map has let go of its images and menu, so a new one is made.
			if (worldMap.mapImages == null) worldMap = new WorldMap(this);
			worldMap.loadResources();
			worldMap.loadStep1(); worldMap.loadStep2(); worldMap.loadStep3(); worldMap.loadStep4();
			worldMap.loadStep5(); worldMap.loadStep6(); worldMap.loadStep7(); worldMap.loadStep8();
			worldMap.loadStep9(); worldMap.loadStep10(); worldMap.loadStep11(); worldMap.loadStep12();
			worldMap.loadStep13(); worldMap.loadStep14(); worldMap.loadStep15(); worldMap.loadStep16();
			worldMap.loadStep17(); worldMap.loadStep18(); worldMap.loadStep19();
			screen = worldMap;
		} else {
			playScreen.loadResources();
			screen = playScreen;
		}
		// Clearing nextScene last reopens update, paint and keys for the new screen.
		scene = n;
		nextScene = -1;
	}

	// Resources --------------------------------------------------------------------------------

	/** /image/<name>.png, cached by name; null when missing. */
	public static Image loadImage(String name) {
		Image img = (Image) images.get(name);
		if (img == null) {
			try {
				// A failed load leaves img null and stores nothing, so a missing image is tried
				// again on every call.
				img = Image.createImage("/image/" + name + ".png");
				images.put(name, img);
			} catch (Exception e) {
			}
		}
		return img;
	}

	public void loadImages(Image[] arr, String prefix, int first, int last, Object ref) {
		// last is inclusive: prefix "ui/buff" with 0..3 loads ui/buff_0 to ui/buff_3 into
		// arr[0..3].
		for (int i = first; i <= last; i++) arr[i] = loadImage(prefix + "_" + i);
	}

	public Image getFrame(String name, int i) {
		return loadImage(name + "_" + i);
	}

	public static void freeImages(Image[] arr) {
		if (arr == null) return;
		for (int i = 0; i < arr.length; i++) arr[i] = null;
	}

	/** A UTF-8 text resource, "" when missing. */
	public String loadText(String path) {
		try {
			InputStream in = getClass().getResourceAsStream(path);
			byte[] buf = new byte[1024];
			int len = 0, n;
			// The read fills buf from len on. Whenever buf is full it doubles, so a 1500-byte text
			// grows it from 1024 to 2048. A missing resource gives a null stream, and the call on
			// it lands in the catch.
			while ((n = in.read(buf, len, buf.length - len)) > 0) {
				len += n;
				if (len == buf.length) {
					byte[] more = new byte[len * 2];
					System.arraycopy(buf, 0, more, 0, len);
					buf = more;
				}
			}
			in.close();
			return new String(buf, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** A panel w x h centred on the screen's width at centre y. */
	public void drawFrame(Graphics g, int w, int h, int centerY) {
		drawFrame(g, w, h, GameData.centerX, centerY - h / 2, false);
	}

	/** A panel w x h centred on x with its top at y; talk is the dialog box's lighter frame, centred on y. */
	public void drawFrame(Graphics g, int w, int h, int x, int y, boolean talk) {
		// A talk frame's y is its centre; moving it up by half the height gives the top.
		if (talk) y -= h / 2;
		// A 2 px outer border, a darker fill inset by 2 px, then a light 1 px outline inset by 3
		// px.
		Renderer.fillPanel(g, x - w / 2, y, w, h, 0x947A59);
		Renderer.fillPanel(g, x - w / 2 + 2, y + 2, w - 4, h - 4, talk ? 0x271D1E : 0x19140D);
		g.setColor(0xDDCDB9);
		g.drawRect(x - w / 2 + 3, y + 3, w - 7, h - 7);
	}

	// Game -------------------------------------------------------------------------------------

	public void saveSettings(int slot) {
		// Byte order volume, vibrate, difficulty, which switchScene reads back at start.
		Renderer.saveRecord(new byte[] { (byte) GameData.volume, (byte) GameData.vibrate, (byte) GameData.difficulty }, "setting");
	}

	/** Writes the three records of saveSlot; the resume place is the field when it shows. */
	public void saveGame() {
		// Record 1 layout: bytes 0..7 play time, 19 level, 20 a flag set when saved on the field,
		// 21..92 eighteen big-endian ints, 93..96 form, current city, previous city and skill
		// points. ProgressManager.loadSlot reads the same offsets.
		byte[] d1 = new byte[100];
		Renderer.writeLong(d1, 0, GameData.playTime);
		d1[19] = (byte) GameData.level;
		d1[20] = (byte) (scene == 4 ? 1 : 0);
		int[] ints = { GameData.hudCounter, GameData.storyId, GameData.region, GameData.zone, GameData.step,
			GameData.money, GameData.exp, GameData.maxExp, GameData.hp, GameData.maxHp, GameData.mp, GameData.maxMp,
			GameData.stamina, GameData.maxStamina, GameData.playerX, GameData.playerY, GameData.areaType, GameData.entryType };
		for (int i = 0; i < ints.length; i++) Renderer.writeInt(d1, 21 + i * 4, ints[i]);
		d1[93] = GameData.heroForm;
		d1[94] = GameData.currentCity;
		d1[95] = GameData.previousCity;
		d1[96] = GameData.skillPoints;
		Renderer.saveRecord(d1, "game_data1_" + saveSlot);

		// 305 bytes: the 28 inventory rows of 10 at 0..279, the 9 equip slots at 280..288 and the
		// 16 skill levels at 289..304.
		byte[] d2 = new byte[28 * 10 + 9 + 16];
		for (int i = 0; i < 28; i++) System.arraycopy(GameData.inventory[i], 0, d2, i * 10, 10);
		System.arraycopy(GameData.equipSlots, 0, d2, 280, 9);
		System.arraycopy(GameData.skillLevels, 0, d2, 289, 16);
		Renderer.saveRecord(d2, "game_data2_" + saveSlot);

		// 234 bytes: owners at 0..38, village types at 39..77 and four troop bytes per city from
		// 78, the last city at 230..233.
		byte[] d3 = new byte[39 * 6];
		for (int c = 0; c < 39; c++) {
			d3[c] = GameData.ownership[c];
			d3[39 + c] = GameData.villageTypes[c];
			System.arraycopy(GameData.troops[c], 0, d3, 78 + c * 4, 4);
		}
		Renderer.saveRecord(d3, "game_data3_" + saveSlot);
	}

	/** A continued game resumes on the world map; enemy attacks wait their time again. */
	public void startGame() {
		startMode = 0;
		inBattle = false;
		// Restarting the timer makes the 120 s pause before the next enemy attack count from now.
		progress.clear();
	}

	/** Back to the state before any game: the title's new game fills it again. */
	public void resetGame() {
		GameData.region = GameData.zone = GameData.step = 0;
		GameData.level = 1;
		GameData.skillPoints = 0;
		GameData.heroForm = 0;
		GameData.hudCounter = 0;
		// Both cities return to 23, the start city.
		GameData.currentCity = GameData.previousCity = 23;
		Renderer.reset(GameData.skillLevels);
		Renderer.reset(GameData.ownership);
		for (int i = 0; i < 28; i++) clearSlot(i);
		for (int i = 0; i < 4; i++) GameData.buffTimers[i] = 0;
		inBattle = false;
		startMode = 0;
		WorldMap.selectionMode = WorldMap.MODE_MAP;
		dialog.reset();
		// The map is released here, so the next scene 3 builds a new WorldMap.
		worldMap.release();
		// With the level back to 1 and the inventory empty, the maxima fall to 100 EXP, 200 HP,
		// 120 MP and 100 stamina.
		recalcStats();
	}

	// Stats: from the level, the equipped items' itemTable columns plus their bonus columns, and
	// the skills.

	private static int equipped(int col, int skipSlot) {
		int sum = 0;
		// Only slots 0..7 count, so the potion in quick slot 8 adds nothing. Empty slots (126 or
		// negative) and skipSlot are passed over.
		for (int k = 0; k < 8; k++) {
			int row = GameData.equipSlots[k];
			if (k == skipSlot || row == 126 || row < 0) continue;
			// The type's base column plus the row's own bonus at [3 + col]. Example: col 1 on a
			// type with ATK 11 and a row bonus of 2 adds 13.
			sum += GameData.itemTable[GameData.inventory[row][1]][col] + GameData.inventory[row][3 + col];
		}
		return sum;
	}

	public void recalcStats() {
		GameData.maxExp = GameData.level * 100;
		// Example: level 3 with 12 HP from gear gives 200 + 150 + 120 = 470. Max MP sums both MP
		// columns, 2 and 6.
		GameData.maxHp = 200 + GameData.level * 50 + equipped(5, -1) * 10;
		GameData.maxMp = 100 + GameData.level * 20 + (equipped(2, -1) + equipped(6, -1)) * 5;
		GameData.maxStamina = 100;
	}

	/** The attack of hero form 0 or 1: only that form's weapon counts. */
	public int attackValue(int form) {
		// Form 0 skips slot 1 and form 1 skips slot 0. Example: level 5, skill 0 at 2 and a weapon
		// of 11 ATK give (10 + 10 + 11) * 104 / 100 = 32, the integer division rounding down.
		return (10 + GameData.level * 2 + equipped(1, 1 - form)) * (100 + GameData.skillLevels[0] * 2) / 100;
	}

	public int defenseValue() {
		// Example: level 4, DEF 10 and skill 7 at 5 give (5 + 4 + 10) * 115 / 100 = 21.
		return (5 + GameData.level + equipped(4, -1)) * (100 + GameData.skillLevels[7] * 3) / 100;
	}

	public int hitRate() {
		// Skill 5 at level 7 would give 101, which is held at 100.
		return Math.min(100, 80 + GameData.skillLevels[5] * 3);
	}

	public int critRate() {
		return 5 + equipped(3, -1) + GameData.skillLevels[6] * 2;
	}

	/** kind 2: the name and upgrade level; kind 3: the stats of gear, the text of the others. */
	public String itemText(int slot, int kind) {
		byte[] row = GameData.inventory[slot];
		// Row [0] is the count, so 0 marks an empty row.
		if (row[0] == 0) return "";
		int t = row[1];
		// Upgrade level 3 appends " +3"; level 0 adds nothing.
		if (kind == 2) return loadText("/text/it_name_" + t + ".txt") + (row[3] > 0 ? " +" + row[3] : "");
		// Types below 13 are potions and other stackables, described by their own text file.
		if (t < 13) return loadText("/text/item_" + t + ".txt");
		String[] labels = { "ATK", "MP", "Crit", "DEF", "HP", "MP" };
		String s = "";
		// Only non-zero stats are listed. Example: ATK 11 with bonus 2 and nothing else gives
		// "ATK+13".
		for (int i = 1; i <= 6; i++) {
			int v = GameData.itemTable[t][i] + row[3 + i];
			if (v != 0) s += labels[i - 1] + "+" + v + " ";
		}
		return s.trim();
	}

	/** Orders the rows by type, empty rows last, and keeps equipSlots on the equipped rows. */
	public void arrangeInventory() {
		byte[][] inv = GameData.inventory;
		for (int i = 0; i < inv.length; i++) {
			// A bubble pass carries the smallest type to row i. Empty rows sort as 999, so they
			// end up after every used row, whose type is at most 114.
			for (int j = inv.length - 1; j > i; j--) {
				int a = inv[j - 1][0] == 0 ? 999 : inv[j - 1][1], b = inv[j][0] == 0 ? 999 : inv[j][1];
				if (a > b) {
					byte[] r = inv[j - 1];
					inv[j - 1] = inv[j];
					inv[j] = r;
				}
			}
		}
		// Whole rows were swapped, so the equipped rows' indices changed; equipSlots is rebuilt
		// from their [2] flags.
		refreshInventory();
	}

	/**
	 * Points equipSlots at the rows whose [2] flag marks them equipped: weapons, helmet, armour
	 * and shoes by type range, accessories in slots 5..7, a potion (types 0..3) in quick slot 8.
	 */
	public static void refreshInventory() {
		// Every slot starts as 126 (none), so a slot with no flagged row stays empty.
		for (int k = 0; k < 9; k++) GameData.equipSlots[k] = 126;
		int acc = 5;
		for (int r = 0; r < GameData.inventory.length; r++) {
			byte[] row = GameData.inventory[r];
			if (row[0] == 0 || row[2] != 1) continue;
			int t = row[1], k;
			if (t <= 3) k = 8;
			else if (t >= 13 && t <= 64) k = (t - 13 < 12) ? 0 : (t - 25 < 10) ? 1 : 2 + (t - 35) / 10;
			else if (t >= 65 && acc <= 7) k = acc++;
			else continue;
			GameData.equipSlots[k] = (byte) r;
		}
	}

	public static void clearSlot(int row) {
		Renderer.reset(GameData.inventory[row]);
	}

	/**
	 * True when an enemy city stands next to one of the player's: the player's city becomes the
	 * war's target and the enemy city its source.
	 */
	public boolean canAct() {
		for (int c = 0; c < 39; c++) {
			// Only cities with owner 2 are checked as targets; owners 1, 3 and 4 count as enemies.
			if (GameData.ownership[c] != 2) continue;
			// Columns 2..5 of neighbors are the down, up, left and right city indices. The first
			// match in city order wins and is stored for the war.
			for (int k = 2; k < 6; k++) {
				int n = GameData.neighbors[c][k];
				int owner = GameData.ownership[n];
				if (owner == 1 || owner == 3 || owner == 4) {
					warTargetCity = (byte) c;
					warSourceCity = (byte) n;
					return true;
				}
			}
		}
		return false;
	}
}
