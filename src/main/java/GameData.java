/**
 * The static game state shared by every screen, with the data tables of the world and the items.
 */
public final class GameData {

	// Screen, set from the canvas
	public static int screenWidth, screenHeight, centerX, centerY, offsetY;

	// Settings
	public static int volume = 2, vibrate, difficulty;

	// Engine gates
	public static boolean ready, uiEnabled = true, running, playPrologue = true;

	// Hero
	public static String playerName = " vinh hi\u00ean", playerId = "player";
	public static int level = 1, exp, maxExp = 100;
	public static int hp, maxHp, mp, maxMp, stamina, maxStamina;
	public static int money, hudCounter, playerX, playerY, areaType;
	public static long playTime;
	public static byte heroForm;
	public static int gameMode;

	// Items: inventory rows are [0] count, [1] type, [2] equipped flag, [3] upgrade level, [4..9]
	// bonus to stats 1..6; equipSlots hold inventory rows, 126 for none.
	public static byte[][] inventory = new byte[28][10];
	/**
	 * Slots 0 and 1 hold the two forms' weapons, 2..4 gear by type, 5..7 accessories and 8 the
	 * quick potion; AssetManager.refreshInventory fills them.
	 */
	public static byte[] equipSlots = new byte[9];
	public static byte[] skillLevels = new byte[16];
	public static byte skillPoints;
	public static int[] buffTimers = new int[4];

	// Story
	public static int storyId, region, zone, step;
	public static int questActive, secondTargetType, thirdTargetType, villageIndex;
	public static int[][] killTargets = new int[3][2];

	// World: 39 cities
	public static byte[] ownership = new byte[39];
	/**
	 * WarBattle reads [0] as the size of the force that invades from a city and [1..3] as a city's
	 * spear, shield and archer counts.
	 */
	public static byte[][] troops = new byte[39][4];
	public static byte[] villageTypes = new byte[39];
	/**
	 * City 23 is where a new or reset game begins.
	 */
	public static byte currentCity = 23, previousCity = 23;
	public static int entryType, waveCount, waveTotal, warPhase;
	public static byte emptyType = 5;

	/** x, y offset from (centerX, centerY + 15), then the down, up, left and right neighbours. */
	public static byte[][] neighbors = new byte[39][6];
	public static byte[][] villageInfo = new byte[39][2];
	public static int[] villageRewards = new int[39];

	/** [0] required level, [1..6] ATK, MP, crit, DEF, HP, MP, [7] price, [8] icon code. */
	public static short[][] itemTable = new short[115][9];

	static {
		// Cities stand on a grid of seven columns; each links to the next city in its row and
		// column, or to itself at an edge.
		for (int c = 0; c < 39; c++) {
			int col = c % 7, row = c / 7;
			// Example: city 23 is column 2, row 3, so it is offset by (-32, 8), with city 30
			// below, 16 above, 22 to the left and 24 to the right.
			neighbors[c][0] = (byte) (col * 32 - 96);
			neighbors[c][1] = (byte) (row * 36 - 100);
			neighbors[c][2] = (byte) (c + 7 < 39 ? c + 7 : c);
			neighbors[c][3] = (byte) (c - 7 >= 0 ? c - 7 : c);
			neighbors[c][4] = (byte) (col > 0 ? c - 1 : c);
			// The last city of the short bottom row has no right neighbour: for 38, 39 is out of
			// range, so it links to itself.
			neighbors[c][5] = (byte) (col < 6 && c + 1 < 39 ? c + 1 : c);
			// Gives village values 1..20 repeating: city 25 gets 6.
			villageInfo[c][1] = (byte) (c % 20 + 1);
			villageRewards[c] = 100 + c * 10;
		}
		short[] prices = { 50, 100, 200, 100, 300, 500, 500, 500, 500, 500, 100, 100, 100 };
		for (int t = 0; t < 115; t++) {
			// Example: type 37 gives 3 * 10 + 7 = 37, and type 57 gives 0 * 10 + 7 = 7, as the
			// tens wrap every five.
			itemTable[t][8] = (short) (t / 10 % 5 * 10 + t % 10);
			if (t < 13) {
				itemTable[t][7] = prices[t];
				continue;
			}
			// Gear comes in tiers of ten: each tier needs three more levels and costs more.
			int tier = (t - 13) % 10;
			itemTable[t][0] = (short) (1 + tier * 3);
			itemTable[t][7] = (short) (200 + tier * 100);
			int stat = t < 35 ? 1 : t < 45 ? 5 : t < 55 ? 4 : t < 65 ? 3 : 1 + (t - 65) % 6;
			itemTable[t][stat] = (short) (5 + tier * 3);
		}
	}
}
