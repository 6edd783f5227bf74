/*
 * Runs one defence war as a screen. The constructor marks the engine as in battle, and loadStep1
 * must come first because it creates the WarBattle that render and handleKey read. The remaining
 * load steps fill one unit frame each. handleKey either moves the player's chosen unit type or
 * trades one strike each way, and endBattle writes the result back into GameData and the world
 * map.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The live defence war: the player picks the unit type that fights, fire trades one exchange
 * with the invaders, until one side has no troops left.
 */
public final class WarScreen {

	public WorldMap worldMap;
	public AssetManager game;
	public WarBattle battle;
	public byte target, source;
	public Image[] frames = new Image[18];
	public int tick;
	private static final String[] UNITS = { "mon/mon0_2", "mon/mon0_3", "mon/mon0_5" };

	public WarScreen(WorldMap worldMap, AssetManager game, byte target, byte source) {
		this.worldMap = worldMap;
		this.game = game;
		this.target = target;
		this.source = source;
		game.inBattle = true;
	}

	/** Musters the two armies and fetches the first unit frame. */
	public void loadStep1() { battle = new WarBattle(target, source); loadFrame(0); }
	/**
	 * Frame k is picture k % 6 of sheet k / 6, so frame 8 is picture 2 of the second sheet; render
	 * reads all three sheets, so every step must have run first.
	 */
	private void loadFrame(int k) { frames[k] = game.getFrame(UNITS[k / 6], k % 6); }
	public void loadStep2() { loadFrame(1); }
	public void loadStep3() { loadFrame(2); }
	public void loadStep4() { loadFrame(3); }
	public void loadStep5() { loadFrame(4); }
	public void loadStep6() { loadFrame(5); }
	public void loadStep7() { loadFrame(6); }
	public void loadStep8() { loadFrame(7); }
	public void loadStep9() { loadFrame(8); }
	public void loadStep10() { loadFrame(9); }
	public void loadStep11() { loadFrame(10); }
	public void loadStep12() { loadFrame(11); }
	public void loadStep13() { loadFrame(12); }
	public void loadStep14() { loadFrame(13); }
	public void loadStep15() { loadFrame(14); }
	public void loadStep16() { loadFrame(15); }
	public void loadStep17() { loadFrame(16); }
	public void loadStep18() { loadFrame(17); }

	public void update() {
		tick++;
	}

	public void render(Graphics g) {
		Renderer.fillPanel(g, 0, 0, GameData.screenWidth, GameData.screenHeight, 0x271D1E);
		Renderer.drawText(g, game.loadText("/text/vill_" + battle.targetCity + ".txt"), GameData.centerX, 10, 2, 0xDF8B12);
		String[] names = { "m\u00e2u binh", "thu\u00e2\u0303n binh", "cung binh" };
		for (int i = 0; i < 3; i++) {
			int y = 60 + i * 60;
			if (i == battle.attackIndex) Renderer.fillPanel(g, 4, y - 4, GameData.centerX - 8, 50, 0x5F77D3);
			Renderer.drawImage(g, frames[i * 6 + tick % 2], 10, y, 0);
			// Slot 0 of each troop array is the army total, so type i reads slot i + 1; counts
			// show in tens rounded up, so 41 shows as 5 and 0 stays 0.
			Renderer.drawText(g, names[i] + " " + (battle.attackTroops[i + 1] + 9) / 10, 50, y + 10, 0, 0xFFFFFF);
			Renderer.drawImage(g, frames[i * 6 + 3 + tick % 2], GameData.screenWidth - 10, y, 1);
			Renderer.drawText(g, names[i] + " " + (battle.defendTroops[i + 1] + 9) / 10, GameData.screenWidth - 50, y + 10, 1,
					i == battle.defendIndex ? 0xFF5E5E : 0xFFFFFF);
		}
		Renderer.drawText(g, "Binh l\u01b0\u0323c qu\u00e2n ta :" + (battle.attackTroops[0] + 9) / 10, GameData.centerX,
				GameData.screenHeight - 60, 2, 0xFFFFFF);
		Renderer.drawText(g, "Binh l\u01b0\u0323c qu\u00e2n \u0111i\u0323ch :" + (battle.defendTroops[0] + 9) / 10, GameData.centerX,
				GameData.screenHeight - 40, 2, 0xFFFFFF);
	}

	public void handleKey(int key) {
		if (key == -1 || key == -3 || key == -2 || key == -4) {
			// Adding 2 modulo 3 steps back one type and adding 1 steps forward, so -1 and -3 move
			// one way and -2 and -4 the other.
			int d = key == -1 || key == -3 ? 2 : 1;
			// Types with no troops are skipped; after at most three steps an all-empty army leaves
			// the index where it began, e.g. 0, 2, 1, 0.
			for (int i = 0; i < 3; i++) {
				battle.attackIndex = (battle.attackIndex + d) % 3;
				if (battle.attackTroops[battle.attackIndex + 1] > 0) break;
			}
			AssetManager.sound.play("win_move");
		} else if (key == -5) {
			// The chosen type strikes, then the invaders answer, as the auto-resolve trades.
			int choice = battle.attackIndex;
			battle.swapTroops(battle.attackTroops, battle.defendTroops);
			// The pick is restored after swapTroops so the strike uses the type the player chose.
			battle.attackIndex = choice;
			battle.applyLoss(Math.max(battle.attackPower[battle.attackIndex + 1], battle.defensePower[battle.defendIndex + 1]), battle.attackTroops, battle.defendTroops);
			// The invaders answer only while they still have troops after the strike.
			if (battle.defendTroops[0] > 0) {
				battle.swapTroops(battle.defendTroops, battle.attackTroops);
				battle.applyLoss(Math.max(battle.attackPower[battle.defendIndex + 1], battle.defensePower[battle.attackIndex + 1]), battle.defendTroops, battle.attackTroops);
			}
			AssetManager.sound.play("win_select");
			if (battle.attackTroops[0] == 0 || battle.defendTroops[0] == 0) endBattle();
		}
	}

	public void release() {
		AssetManager.freeImages(frames);
	}

	/** Writes the survivors back; a city with none left goes to the invaders. */
	public void endBattle() {
		// Survivors are stored on the same rounded-up scale render shows, so 41 troops are kept as
		// 5.
		for (int i = 1; i <= 3; i++) GameData.troops[battle.targetCity][i] = (byte) ((battle.attackTroops[i] + 9) / 10);
		// Any surviving player troops mean the city is held (sub-state 4); with none, the city
		// passes to the invading source city before sub-state 5.
		if (battle.attackTroops[0] > 0) {
			worldMap.subState = 4;
		} else {
			worldMap.transferVillage((byte) battle.sourceCity, (byte) battle.targetCity);
			worldMap.subState = 5;
		}
	}
}
