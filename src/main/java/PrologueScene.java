/*
 * Shows the opening prologue: a title image with about twenty lines of text scrolling up beneath
 * it, and a bar with a skip label. Each update moves scrollY one step, and key -5 moves it twenty
 * steps. Once scrollY passes 400, or key -7 is pressed, startGame writes the initial new-game
 * state into GameData, resets the play screen and switches to scene 4. Construction loads the
 * image and the prologue sound and advances the shared loadProgress counter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PrologueScene extends GameScreen {
	
	public AssetManager game;
	
	/**
	 * Starts at -10, so the text begins slightly lower; it grows by one per update and by 20 per
	 * key -5 press.
	 */
	public int scrollY = -10;
	public int alpha = 0;

	public Image prologueImage;
	public int state;
	
	// Prologue Screen ---------------------------------------------------------------------------
	
	public PrologueScene(AssetManager game) {
		this.game = game;
		// Together with the four steps in loadResources, building this scene adds 5 to
		// loadProgress.
		++game.loadProgress;
		loadResources();
	}
	
	// Resource
	
	public final void loadResources() {
		state = 0;
		game.loadProgress++;
		try { 
			// A failed load is ignored and prologueImage stays null.
			prologueImage = Image.createImage("/image/intro/prologue_0.png"); 
		}
		catch (Exception e) {}
		game.loadProgress++;
		game.loadProgress++;
		AssetManager.sound.load("prologue");
		game.loadProgress++;
	}
	public final void release() {
		prologueImage = null;
	}
	
	// Loop 실행
	public final void update() {
		switch (state) {
		case 0:
			scrollY++;
			// While scrollY is below 5, alpha rises by 60 each update; from 5 to 26 it is held at
			// 255; above 26 it falls by 60.
			if (scrollY < 5) {
				alpha += 60;
			}
			else if (scrollY > 26) {
				alpha -= 60;
			}
			else {
				alpha = 255;
			}
			// Starting from -10, this is reached after 411 updates without key presses. Unlike the
			// key paths, it does not clear playPrologue.
			if (scrollY > 400) {
				startGame();
			}
			break;
		}
	}
	
	// 그래픽 출력
	public final void render(Graphics g) {
		switch (state) {
		case 0:
			String[] textList = new String[]{
					"H\u00e2\u0323u ha\u0301n quan hoa nguy\u00ean n\u0103m",
					"Ha\u0301n \u0111\u00ea\u0301 th\u00f4\u0301ng tri\u0323 ca\u0309 n\u01b0\u01a1\u0301c",
					"Thi\u00ean ha\u0323 b\u0103\u0301t \u0111\u00e2\u0300u bi\u00ea\u0301n a\u0309o,",
					"Thi\u00ean t\u01b0\u0309 quy\u00ea\u0300n uy b\u0103\u0301t \u0111\u00e2\u0300u",
					"R\u01a1i xu\u00f4\u0301ng ta\u0323i long b\u00ean gi\u01b0\u01a1\u0300ng",
					"Hoa\u0323n quan cu\u0300ng \u0111a\u0323o t\u0103\u0323c \u0111i\u0301ch",
					"Gian a\u0301c da\u0303 t\u00e2m",
					"B\u0103\u0301t \u0111\u00e2\u0300u ma\u0303nh li\u00ea\u0323t.",
					"Nh\u01b0 th\u00ea\u0301 thi\u00ean \u0111i\u0323a tr\u00e2\u0323t t\u01b0\u0323 h\u00f4\u0303n loa\u0323n",
					"Qu\u00f4\u0301c v\u00e2\u0323n b\u0103\u0301t \u0111\u00e2\u0300u suy su\u0323p",
					"T\u01b0\u01a1\u0323ng ta\u0300o thao, L\u01b0u Bi\u0323, t\u00f4n quy\u00ea\u0300n",
					"\u0110\u01b0\u01a1ng \u0111a\u0323i \u0111i\u0301ch ha\u0300o ki\u00ea\u0323t b\u0103\u0301t \u0111\u00e2\u0300u xu\u00e2\u0301t hi\u00ea\u0323n",
					"B\u0103\u0301t \u0111\u00e2\u0300u ph\u00e2n gia\u0309i Trung Nguy\u00ean.",
					"Nh\u01b0ng chi\u00ea\u0301n loa\u0323n co\u0300n kh\u00f4ng co\u0301 ch\u00e2\u0301m d\u01b0\u0301t",
					"Co\u0300n kh\u00f4ng co\u0301 th\u00f4\u0301ng m\u00f4\u0323t",
					"Thi\u00ean ha\u0323 \u0111i\u0301ch chu\u0309 nh\u00e2n....",
					"Hi\u00ea\u0323n ta\u0323i \u0111i\u0301ch Trung Nguy\u00ean...",
					"\u0110u\u0301ng la\u0300 th\u00f4\u0301ng m\u00f4\u0323t nga\u0300y ha\u0323 nghi\u00ea\u0323p l\u01a1\u0301n \u0111i\u0301ch",
					"\u0110a\u0323i \u0111\u01b0\u01a1\u0323c th\u01a1\u0300i ki\u0300",
					"Chi\u0301nh ch\u01a1\u0300 ng\u01b0\u01a1\u0300i nh\u01b0 v\u00e2\u0323y xu\u00e2\u0301t hi\u00ea\u0323n.",
				}; 
			g.setColor(0x000000);
			g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
			
			Renderer.drawImage(g, prologueImage, GameData.centerX, GameData.centerY-123, 2 );
			// The clip starts 10 pixels below the image's y argument plus its height, so text
			// scrolling up disappears there.
			g.setClip(0, GameData.centerY-113+prologueImage.getHeight(), GameData.screenWidth, GameData.screenHeight);
			for (int i = 0; i < textList.length; ++i) {
				Renderer.drawText(g, textList[i], GameData.centerX, GameData.centerY+i*20-scrollY, 2, 0xFFFFFF);
			}
			
			// Skip 명령어 
			g.setColor(0x000000);
			// Drawn after the text, so the bottom 30 pixels always show the black bar instead of
			// text.
			g.fillRect(0, GameData.screenHeight-30, GameData.screenWidth, 30);
			Renderer.drawTextOutlined(g, "Bo\u0309 qua", GameData.screenWidth-6, GameData.screenHeight-20, 1, 0x000000, 0xFFFFFF);
			break;
		}
	}
	
	// 사용자 입력
	public final void handleKey(int key) {
		switch (state) {
		case 0:
			// Each press jumps 20 steps and sets alpha to 0, and finishes the prologue once
			// scrollY passes 400.
			if (key == -5) {
				alpha = 0;
				scrollY += 20;
				if (scrollY > 400) {
					GameData.playPrologue = false;
					startGame();
				}
			} else if (key == -7) {
				GameData.playPrologue = false;
				startGame();
			}
			break;
		}
	}
	
	public final void onEnter() {
	}
	
	
	// 내부함수
	
	/** 오프닝 프롤로그 -> 게임 */
	private void startGame() {
		// Step 1. 초기 데이터 지정
		GameData.step = 0;
		// The new game starts in mode 1, city 23, zone 0.
		GameData.gameMode = 1;
		GameData.currentCity = 23;
		GameData.zone = 0;

		byte[] unitGroup = new byte[39];
		unitGroup[6] = 1;
		unitGroup[10] = 1;
		unitGroup[11] = 1;
		unitGroup[14] = 2;
		unitGroup[15] = 2;
		unitGroup[18] = 1;
		unitGroup[21] = 3;
		unitGroup[22] = 3;
		unitGroup[23] = 2;
		unitGroup[27] = 3;
		unitGroup[28] = 3;
		unitGroup[33] = 2;
		// Only nonzero entries are copied, so ownership entries for zero indices keep their old
		// values. The loop needs ownership to have at most 39 entries.
		for (int i=0; i<GameData.ownership.length; i++) {
			if (unitGroup[i] == 0) continue;
			GameData.ownership[i] = unitGroup[i];
		}

		// 아이템 정보 초기화
		byte[] items = new byte[] {
				10, 10, 5, 6, 5,
				15, 37, 4, 4, 2,
				7, 38, 2, 1, 1,
				1, 1, 6, 32, 11,
				10, 36, 37, 1, 1,
				4, 9, 31, 30, 1,
				5, 6, 9, 1, 6,
				8, 12, 9, 8
		};
		// Every entry is overwritten from the 39-value table, which needs villageTypes to have at
		// most 39 entries.
		for (int i=0; i<GameData.villageTypes.length; i++) {
			GameData.villageTypes[i] = items[i];
		}

		byte[] unitConfig = new byte[39];
		unitConfig[6] = 50;
		unitConfig[10] = 10;
		unitConfig[11] = 50;
		unitConfig[14] = 10;
		unitConfig[15] = 10;
		unitConfig[18] = 50;
		unitConfig[21] = 50;
		unitConfig[22] = 50;
		unitConfig[23] = 50;
		unitConfig[27] = 50;
		unitConfig[28] = 50;
		unitConfig[33] = 10;
		// Each troop row gets its count in slot 0; counts of 10 get 3, 3, 4 and counts of 50 get
		// 17, 17, 16. Rows with a zero count keep slots 1 to 3 unchanged.
		for (int i=0; i<GameData.troops.length; i++) {
			GameData.troops[i][0] = unitConfig[i];
			if (unitConfig[i] == 10) {
				GameData.troops[i][1] = 3;
				GameData.troops[i][2] = 3;
				GameData.troops[i][3] = 4;
			}
			else if (unitConfig[i] == 50) {
				GameData.troops[i][1] = 17;
				GameData.troops[i][2] = 17;
				GameData.troops[i][3] = 16;
			}
		}
		// Every equip slot is first set to 126; slots 0 and 8 are given their values after the
		// inventory is filled.
		for (int i=0; i<GameData.equipSlots.length; i++) {
			GameData.equipSlots[i] = 126;
		}
		for (int i=0; i<GameData.inventory.length; i++) {
			AssetManager.clearSlot(i);
		}
		GameData.money = 1000;
		GameData.difficulty = 2;
		// hp and mp are copied from maxHp and maxMp only after this recalculation, so they start
		// full at the new maxima.
		game.recalcStats();
		GameData.exp = 0;
		GameData.hp = GameData.maxHp;
		GameData.mp = GameData.maxMp;
		GameData.playTime = 0;
		// After clearSlot has run on every slot, the first seven inventory rows are filled; slots
		// 0 and 6 also set their third field to 1.
		GameData.inventory[0][0] = 3;
		GameData.inventory[0][1] = 0;
		GameData.inventory[0][2] = 1;
		GameData.inventory[1][0] = 3;
		GameData.inventory[1][1] = 3;
		GameData.inventory[2][0] = 1;
		GameData.inventory[2][1] = 4;
		GameData.inventory[3][0] = 1;
		GameData.inventory[3][1] = 10;
		GameData.inventory[4][0] = 1;
		GameData.inventory[4][1] = 11;
		GameData.inventory[5][0] = 1;
		GameData.inventory[5][1] = 12;
		GameData.inventory[6][0] = 1;
		GameData.inventory[6][1] = 13;
		GameData.inventory[6][2] = 1;
		GameData.equipSlots[0] = 6;
		GameData.equipSlots[8] = 0;

		// Step 2. 게임 시작
		game.playScreen.reset();
		// The play screen is reset before the scene switch, so scene 4 begins from the state
		// written above.
		game.changeScene((short) 4);
	}
	
	
	
}
