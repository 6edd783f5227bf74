/**
 * Reads the three save records of a slot into GameData (as AssetManager.saveGame writes them);
 * an instance times the pause between enemy attacks on the world map.
 */
public final class ProgressManager {

	/** How long the map stays quiet after a war, in milliseconds. */
	public static final long ATTACK_PAUSE = 120000;
	/**
	 * The timer starts when the instance is made, so a new manager waits the full pause too.
	 */
	public long since = System.currentTimeMillis();

	public boolean isReady() {
		// Example: cleared 90 s ago it stays false, and from 120 s on it is true.
		return System.currentTimeMillis() - since >= ATTACK_PAUSE;
	}

	public void clear() {
		since = System.currentTimeMillis();
	}

	/** game_data1: play time, level, kills, story, money and the hero. */
	public static void loadSlot(byte slot) {
		byte[] d = Renderer.loadRecord("game_data1_" + slot);
		// Offsets match AssetManager.saveGame: the long at 0, level at 19 and eighteen ints from
		// 21 in the same field order.
		GameData.playTime = Renderer.readLong(d, 0);
		// Bytes are signed, so levels from 128 up would read back negative.
		GameData.level = d[19];
		int[] v = new int[18];
		for (int i = 0; i < v.length; i++) v[i] = Renderer.readInt(d, 21 + i * 4);
		GameData.hudCounter = v[0]; GameData.storyId = v[1]; GameData.region = v[2]; GameData.zone = v[3];
		GameData.step = v[4]; GameData.money = v[5]; GameData.exp = v[6]; GameData.maxExp = v[7];
		GameData.hp = v[8]; GameData.maxHp = v[9]; GameData.mp = v[10]; GameData.maxMp = v[11];
		GameData.stamina = v[12]; GameData.maxStamina = v[13]; GameData.playerX = v[14]; GameData.playerY = v[15];
		GameData.areaType = v[16]; GameData.entryType = v[17];
		GameData.heroForm = d[93];
		GameData.currentCity = d[94];
		GameData.previousCity = d[95];
		GameData.skillPoints = d[96];
	}

	/** game_data2: inventory rows, equipSlots and skill levels. */
	public static void initSlot(byte slot) {
		byte[] d = Renderer.loadRecord("game_data2_" + slot);
		// Rows are copied into the existing arrays, so references to GameData.inventory rows held
		// elsewhere stay valid.
		for (int i = 0; i < 28; i++) System.arraycopy(d, i * 10, GameData.inventory[i], 0, 10);
		System.arraycopy(d, 280, GameData.equipSlots, 0, 9);
		System.arraycopy(d, 289, GameData.skillLevels, 0, 16);
	}

	/** game_data3: owner, village type and troops of the 39 cities. */
	public static void restoreSlot(byte slot) {
		byte[] d = Renderer.loadRecord("game_data3_" + slot);
		for (int c = 0; c < 39; c++) {
			// Same layout as saveGame writes: owners, then village types from 39, then four troop
			// bytes per city from 78.
			GameData.ownership[c] = d[c];
			GameData.villageTypes[c] = d[39 + c];
			System.arraycopy(d, 78 + c * 4, GameData.troops[c], 0, 4);
		}
	}
}
