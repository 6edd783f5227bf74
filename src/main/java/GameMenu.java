/*
 * Draws and drives the tabbed in-game menu and the battle HUD, working directly on the static game
 * state in GameData. A host builds one instance per context, either with a WorldMap (mode 0) or
 * with a Battle (mode 1). Each frame the host calls update, passes key codes to onKey, and paints
 * with paintMenu or paintHud; it calls releaseImages once nothing more is painted. onKey moves a
 * small state machine held in screen, subState, the three cursor fields and dialogChoice, and
 * paintMenu picks every page, highlight and dialog from those same fields, so both methods must
 * agree on each state number. Equipping, using, deleting and upgrading write straight into
 * GameData's inventory, equipSlots, skillLevels and stat fields.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu state such as the page, cursors and dialogs is kept per instance, but the inventory,
 * equipment, skills and stats it shows and edits are static fields of GameData, so every instance
 * reads and changes the same game data.
 */
public final class GameMenu
{

	/**
	 * Supplies image and text loading, the stat formulas, item texts, the help dialog, saving and
	 * inventory helpers. loadImages calls through it, so both constructors set it before loading.
	 */
	public AssetManager assets;
	/**
	 * Set only by the world-map constructor and left null in battle.
	 */
	public WorldMap worldMap;
	/**
	 * Set only by the battle constructor and null on the world map. paintHud reads it without a
	 * check, and useItem's type-4 branch and the buff icons on the items page only run when mode
	 * is 1, where it is set.
	 */
	public Battle battle;
	
	
	/**
	 * Item icon sheets. An item's icon code itemTable[type][8] picks sheet code / 10 and x offset
	 * (code % 10) * 18, each icon being 18x18 in row 0; code 23, for example, is sheet 2 at x 54.
	 */
	public Image[] itemImages = new Image[5];
	/**
	 * Sheet 0 holds the ten normal skill icons, five per 20-pixel row, row 0 for skills 0..4 and
	 * row 1 for 5..9. Sheet 1 holds the six special skills, three per row; the HUD picks its row
	 * by heroForm.
	 */
	public Image[] skillImages = new Image[2];
	/**
	 * HUD pieces. Index 14 is an atlas cut with drawRegion for the counter frame, the LV label,
	 * the multiply sign and the day icon; the other entries are drawn whole.
	 */
	public Image[] uiImages = new Image[19];
	/**
	 * Menu pieces by index: 0 tab titles in 11-pixel rows chosen by tabIndex, 1 and 2 the plain
	 * and highlighted tab icons, 3 the arrows, 4 the equipment slot frames, 5 a shared atlas of
	 * small labels and buttons, 7 the quest icons.
	 */
	public Image[] gameUiImages = new Image[8];
	/**
	 * Digit strips handed to Renderer.drawNumber; the index chooses the digit style and the
	 * arguments that follow give the glyph width and height used.
	 */
	public Image[] numImages = new Image[8];
	public int mode = 0; //0=opened from the world map 1=opened in battle
	
	/**
	 * screen selects the page and the key branch: 0 status and equipment, 1 items, 2 skills, 3
	 * quests, 4 options, 5 detail. subState is the step within that page and goes back to 0 on
	 * each tab change. cursorCol, cursorRow and innerIndex mean different things on each page,
	 * which is why every tab jump clears all of them together.
	 */
	public int screen = 0, subState = 0, cursorCol = 0, cursorRow = 0, innerIndex = 0;
	
	public int selectKind = 0; //screen the detail screen returns to: 0=equipment 1=items 2=skills
	
	/**
	 * confirmPending is true while the delete confirmation on the items page is open; left and
	 * right then flip dialogChoice, and up and down are ignored. useRequested is set by key 0 on
	 * the status page and is consumed by the next call to update.
	 */
	public boolean confirmPending = false, useRequested = false;
	/**
	 * Holds either the highlighted answer of an open dialog (0 or 1) or, after a failed action,
	 * the code of the message to show: 1 and 2 come from equipItem, and 3 is set when useItem
	 * fails on the detail page.
	 */
	public int dialogChoice = 0;
	
	/**
	 * blinkTick counts 0..9 in update and only its parity is read, so cursors alternate colour on
	 * each call. tabIndex is the highlighted tab; it equals screen on pages 0 to 4 and keeps the
	 * opener's value while the detail page (screen 5) is shown.
	 */
	public int blinkTick = 0, tabIndex = 0;
	
	/** Max upgrade levels for each of the 16 skills */
	public byte[] maxLevels = { 9, 9, 1, 1, 1, 9, 9, 9, 5, 5, 5, 5, 5, 5, 5, 5 };
	
	/**
	 * World-map menu: battle stays null, so paintHud is not usable on this instance.
	 */
	public GameMenu(WorldMap wm,AssetManager ast)
	{
		// assets must be set before loadImages runs, since loading goes through it.
		this.assets = ast;
		this.worldMap = wm;
		mode = 0;
		loadImages();
	}
	/**
	 * Battle menu: sets battle, which paintHud, the buff icons and item type 4 depend on; worldMap
	 * stays null.
	 */
	public GameMenu(Battle b,AssetManager ast)
	{
		this.assets = ast;
		this.battle = b;
		mode = 1;
		loadImages();
	}
	/**
	 * Each set is loaded by name prefix over indexes 0 to length - 1, for example 0 to 18 for the
	 * 19 ui images. Resizing an array therefore means changing its range here as well.
	 */
	private void loadImages()
	{
		assets.loadImages(this.uiImages, "ui/ui", 0, 0 + 19 - 1, null);
		assets.loadImages(this.gameUiImages, "ui/game_ui", 0, 0 + 8 - 1, null);
		assets.loadImages(this.itemImages, "ui/item", 0, 0 + 5 - 1, null);
		assets.loadImages(this.skillImages, "ui/skill", 0, 0 + 2-1, null);
		assets.loadImages(this.numImages, "ui/num", 0, 0 + 8-1, null);
	}
	/**
     * Releases image resources to free up memory.
     */
	public final void releaseImages()
	{
		AssetManager.freeImages(numImages);
		AssetManager.freeImages(skillImages);
		AssetManager.freeImages(itemImages);
		AssetManager.freeImages(gameUiImages);
		AssetManager.freeImages(uiImages);
		gameUiImages = null;
		uiImages = null;
		itemImages = null;
		skillImages = null;
		numImages = null;
	}
	
	/**
	 * Advances the blink counter and applies a pending form switch. Key 0 on the status page only
	 * sets useRequested, so the form actually changes on the next update call and not inside
	 * onKey.
	 */
	public final void update()
	{
		blinkTick++;
		// Wraps after 9, giving a 10-step cycle whose parity drives every blinking cursor and
		// frame.
		if (blinkTick > 9) blinkTick = 0;
		
		if (useRequested)
		{
			//switch the hero form
			GameData.heroForm = (byte)((GameData.heroForm == 0)? 1: 0);
			AssetManager.sound.play("skill6");
			// In battle the hero object switches too; on the world map only GameData changes.
			if (mode == 1) battle.hero.changeForm();
			
			// Cleared so one key press gives one switch.
			useRequested = false;
		}
	}

	/**
	 * Draws the battle HUD: the counter, a panel for the faced target, the bottom bars, level,
	 * three skill buttons, the quick item and the day indicator. It reads battle without a null
	 * check, so it only works on an instance built with the Battle constructor. maxHp, maxMp,
	 * maxStamina and maxExp are divisors below, so none of them may be 0.
	 */
	public final void paintHud(Graphics g)
	{
	    // Draw top-left counter
		if (!(battle.hero.flashing && battle.frameCount % 2 == 0))
		{
			// Skipped on even frames while the hero is flashing, so the counter blinks with the
			// hero.
			Renderer.drawRegion(g,uiImages[14],3,2,17,21,0,0);
			Renderer.drawRegion(g,uiImages[14],23,12,8,8,26,17);
			Renderer.drawNumber(g,numImages[0],GameData.hudCounter,31,10,9,10,1,-1);
		}
		
		//draw name and health of the faced target
		if (battle.units != null || battle.enemy != null)
		{
			// unit and enCheck hold the two candidates for the target panel; if both are found,
			// the enemy's data is shown.
			ItemData unit = null;
			boolean enCheck = false;
			
			if (battle.units != null)
			{
				// Looks first at the player's own tile and, when nothing is there, at the
				// neighbouring tile in the facing direction.
				unit = battle.units.findAt(battle.direction, GameData.playerX,GameData.playerY);
				
				if (unit == null)//check the next tile
				{
					// Direction codes give the neighbouring tile: 0 is y + 1, 1 is y - 1, 2 is x -
					// 1, 3 is x + 1; any other value leaves unit null. A player at (4, 7) facing 3
					// is checked at (5, 7).
					switch (battle.direction)
					{
						case 0: unit = battle.units.findAt(battle.direction, GameData.playerX, GameData.playerY + 1); break;
						case 1: unit = battle.units.findAt(battle.direction, GameData.playerX, GameData.playerY - 1); break;
						case 2: unit = battle.units.findAt(battle.direction, GameData.playerX - 1, GameData.playerY); break;
						case 3: unit = battle.units.findAt(battle.direction, GameData.playerX + 1, GameData.playerY); break;
					
					}
				}
			}
			
			if (battle.enemy != null)
			{
				// Same two-tile rule as for units, asking the single enemy whether it stands
				// there.
				enCheck = battle.enemy.isAt(battle.direction, GameData.playerX,GameData.playerY);
				
				if (!enCheck)//check the next tile
				{
					switch (battle.direction)
					{
						case 0: enCheck = battle.enemy.isAt(battle.direction, GameData.playerX, GameData.playerY + 1); break;
						case 1: enCheck = battle.enemy.isAt(battle.direction, GameData.playerX, GameData.playerY - 1); break;
						case 2: enCheck = battle.enemy.isAt(battle.direction, GameData.playerX - 1, GameData.playerY); break;
						case 3: enCheck = battle.enemy.isAt(battle.direction, GameData.playerX + 1, GameData.playerY); break;
					
					}
				}
			}
			
			
			
			// The panel appears only when something is faced; otherwise nothing is drawn in that
			// corner.
			if (enCheck || unit != null)
			{
				g.setColor(0);
		        // A 90x40 black box at the right edge, with a 1-pixel frame drawn inside it.
		        g.fillRect(GameData.screenWidth - 91, 1, 90, 40);
		        g.setColor(0xBFB19F);
		        g.drawRect(GameData.screenWidth - 91, 1, 90-1, 40-1);
		        g.setColor(0xFFFFFF);
		        
		        String name = null,name2 = null;
		        int health = 0,maxHealth = 0,color = 0;
		        
		        // The enemy takes priority when both are present and is named in light blue
		        // instead of white.
		        if (enCheck)
		        {
		        	name = battle.enemy.name;
		        	name2 = battle.enemy.level + " c\u00e2\u0301p";
		        	health = battle.enemy.hp;
		        	maxHealth = battle.enemy.maxHp;
		        	color = 0xCFEAFF;
		        }
		        else
		        {
		        	name = unit.name;
		        	name2 = unit.level + " c\u00e2\u0301p";
		        	health = unit.hp;
		        	maxHealth = unit.maxHp;
		        	color = 0xFFFFFF;
		        }
		        
		        Renderer.drawText(g,name,GameData.screenWidth - 81 + 40,2,2,color);
		        
		        Renderer.drawText(g,name2,GameData.screenWidth - 81 - 5,20,0,0xffffff);
		        
		        g.setColor(0x9A8D69);
		        g.drawRect(GameData.screenWidth - 81 + 35,24,40+1,4);
		        
		        g.setColor(0xCA2025);
		        // The fill is 40 * health / maxHealth pixels, multiplied before dividing so small
		        // ratios are not lost to integer division; 30 of 120 hp gives 10 pixels. A
		        // maxHealth of 0 would throw ArithmeticException.
		        g.fillRect(GameData.screenWidth - 81 + 36,25,40 * health / maxHealth,3);
			}
		}
   
        
        // Draw bottom HUD panel
        g.setColor(0);
        // Bottom panel is 33 pixels tall, with a 3-pixel coloured strip just above it.
        g.fillRect(0,GameData.screenHeight - 33,GameData.screenWidth,33);    
        g.setColor(0x453333);
        g.fillRect(0,GameData.screenHeight - 33-3,GameData.screenWidth,3);
        Renderer.drawImage(g,uiImages[0],0,GameData.screenHeight - 33,5);  
        Renderer.drawImage(g,uiImages[1],52,GameData.screenHeight - 33,5);  
        Renderer.drawImage(g,uiImages[2],GameData.screenWidth,GameData.screenHeight - 33,6);  
        Renderer.drawImage(g,uiImages[5],43,GameData.screenHeight - 27,0);  
        Renderer.drawImage(g,uiImages[6],43,GameData.screenHeight - 18,0);   
        Renderer.drawImage(g,uiImages[7],43,GameData.screenHeight - 13,0);   
        
        g.setColor(0x843E);
        // Dark full-width track at the bottom that the XP line drawn later covers from the left.
        g.drawLine(1,GameData.screenHeight - 2,GameData.screenWidth - 2,GameData.screenHeight - 2);
        
        g.setColor(0xF3EEEE);
        // Each bar is drawn full and its empty part then covered from the right. For hp 300 of
        // 400, 124 * 300 / 400 is 93, so the cover starts at x 149 and is 31 wide. MP and stamina
        // use widths 95 and 87 in the same way.
        g.fillRect(56 + 124 * GameData.hp / GameData.maxHp,GameData.screenHeight - 27,124 - 124 * GameData.hp / GameData.maxHp,7);   
        g.fillRect(49 + 95 * GameData.mp / GameData.maxMp,GameData.screenHeight - 18,95 - 95 * GameData.mp / GameData.maxMp,3);  
        g.fillRect(49 + 87 * GameData.stamina / GameData.maxStamina,GameData.screenHeight - 13,87 - 87 * GameData.stamina / GameData.maxStamina,3);  
        
        // End markers sit where the fill ends, measured from x 43: 43 + 93 = 136 in the hp example
        // above.
        Renderer.drawImage(g,uiImages[11],43 + 124 * GameData.hp / GameData.maxHp,GameData.screenHeight - 27,0);  
        Renderer.drawImage(g,uiImages[12],43 + 95 * GameData.mp / GameData.maxMp,GameData.screenHeight - 18,0);  
        Renderer.drawImage(g,uiImages[13],43 + 87 * GameData.stamina / GameData.maxStamina,GameData.screenHeight - 13,0);   
        
        // While the alert is on, every even frame covers the whole stamina bar (87 pixels from x
        // 43), but only in battle state 7 or outside area types 0 and 6.
        if (battle.alertState == 1 && battle.frameCount % 2 == 0)
        {
        	/* Blink the third bar */
    	    if (Battle.state == 7 || GameData.areaType != 0 && GameData.areaType != 6)
    	    {
    	    	g.setColor(0xF3EEEE);
    			g.fillRect(43,GameData.screenHeight - 13,87,3);  
    	    }
        }
        
        // XP fill
        
        g.setColor(0xF272);
        // The XP line is 238 * exp / maxExp long; exp 250 of 1000 gives 59, so it runs from x 1 to
        // 60.
        g.drawLine(1,GameData.screenHeight - 2,1 + 238 * GameData.exp / GameData.maxExp,GameData.screenHeight - 2);    
        // Labels are drawn whole, then partly blacked out by the small rects at the same positions
        // right after.
        Renderer.drawImage(g,uiImages[8],167,GameData.screenHeight - 27,1);  
        Renderer.drawImage(g,uiImages[9],138,GameData.screenHeight - 18,1);  
        Renderer.drawImage(g,uiImages[10],130,GameData.screenHeight - 13,1); 
        g.setColor(0);
        g.fillRect(167,GameData.screenHeight - 27,13,7);  
        g.fillRect(138,GameData.screenHeight - 18,6,3);  
        g.fillRect(130,GameData.screenHeight - 13,6,3);  

        Renderer.drawImage(g,uiImages[3],1,GameData.screenHeight - 3,5);
        
        // Form 1 adds an overlay on the portrait area of the panel.
        if (GameData.heroForm == 1) Renderer.drawImage(g,uiImages[4],9,GameData.screenHeight - 32,0);  
        
        // LV label from the atlas, with the level drawn in the larger digit style beside it.
        Renderer.drawRegion(g,uiImages[14],16,GameData.screenHeight - 41,9,8,17,17/*LV*/);
        Renderer.drawNumber(g,numImages[1],GameData.level,8,GameData.screenHeight - 41-1,6,9,1,-1);
        
        // Three special-skill buttons cut from sheet 1, with the row chosen by heroForm so the
        // icons change with the form; each gets a small black corner box for its number.
        for (int i = 0; i < 3; i++)
        {
        	Renderer.drawRegion(g,skillImages[1], 176 + i * 21, GameData.screenHeight - 25, 20, 20, i * 20, GameData.heroForm * 20);
        	g.setColor(0);
        	g.fillRect(177 + i * 21,GameData.screenHeight - 24,5,7);
        }
        
        // The corner numbers are the fixed values 1, 3 and 7 and are not read from any state.
        Renderer.drawNumber(g,numImages[3],1,178,GameData.screenHeight - 24+1,3,5,1,1);
        Renderer.drawNumber(g,numImages[3],3,199,GameData.screenHeight - 24+1,3,5,1,1);
        Renderer.drawNumber(g,numImages[3],7,220,GameData.screenHeight - 24+1,3,5,1,1);
        
        // Draw quick select item
        if (GameData.equipSlots[8] != 126 && GameData.inventory[GameData.equipSlots[8]][0] > 0)
        {
        	// The quick item shows only when slot 8 holds an inventory index (126 marks an empty
        	// slot, the value equipItem writes on unequip) and that stack is not empty. The icon
        	// uses the same sheet and column split as everywhere else.
        	Renderer.drawRegion(g,uiImages[14],138,GameData.screenHeight - 13,8,7,34,17);
        	Renderer.drawRegion(g,this.itemImages[GameData.itemTable[GameData.inventory[GameData.equipSlots[8]][1]][8] / 10],144,GameData.screenHeight - 20,18,18,GameData.itemTable[GameData.inventory[GameData.equipSlots[8]][1]][8] % 10 * 18,0);
        	Renderer.drawRegion(g,uiImages[14],160,GameData.screenHeight - 12,4,5,0,21/*x*/);
        	// Stack count after the multiply sign.
        	Renderer.drawNumber(g,this.numImages[3],GameData.inventory[GameData.equipSlots[8]][0],166,GameData.screenHeight - 12,3,5,1,1);
        }
        
        Renderer.drawRegion(g,uiImages[14],GameData.screenWidth - 32,GameData.screenHeight - 34,31,7,12,25);
       
        // The day indicator depends on battle.dayPhase: phases 0, 2 and 3 draw the icon and
        // battle.day with x shifts of 0, -5 and +3, phase 3 also adds white strokes to its left,
        // phase 4 draws the icon with no number, and any other phase, such as 1, draws nothing.
        if (battle.dayPhase == 0)
        {
        	Renderer.drawRegion(g,uiImages[14],GameData.screenWidth - 5 - 26,GameData.screenHeight - 45 - 17,26,17,17,0);
        	Renderer.drawNumber(g,this.numImages[2],battle.day, GameData.screenWidth - 5 - 26 - 2,GameData.screenHeight - 45 - 18,15,18,0,-1);
        }
        else if (battle.dayPhase == 2)
        {
        	Renderer.drawRegion(g,uiImages[14],GameData.screenWidth - 5 - 26-5,GameData.screenHeight - 45 - 17,26,17,17,0);
        	Renderer.drawNumber(g,this.numImages[2],battle.day, GameData.screenWidth - 5 - 26 - 2-5,GameData.screenHeight - 45 - 18,15,18,0,-1);
        }
        else if (battle.dayPhase == 3)
        {
        	Renderer.drawRegion(g,uiImages[14],GameData.screenWidth - 5 - 26+3,GameData.screenHeight - 45 - 17,26,17,17,0);
        	Renderer.drawNumber(g,this.numImages[2],battle.day, GameData.screenWidth - 5 - 26 - 2+3, GameData.screenHeight - 45 - 18,15,18,0,-1);
        	g.setColor(0xFFFFFF);
        	// Fixed white strokes placed relative to the right and bottom screen edges, so they
        	// follow the screen size.
        	g.drawLine(GameData.screenWidth - 5 - 65,GameData.screenHeight - 45 - 17,GameData.screenWidth - 5 - 65 + 25,GameData.screenHeight - 45 - 17);
        	g.drawLine(GameData.screenWidth - 5 - 68,GameData.screenHeight - 45 - 12,GameData.screenWidth - 5 - 68 + 35,GameData.screenHeight - 45 - 12);
        	g.drawLine(GameData.screenWidth - 5 - 70,GameData.screenHeight - 45 - 3,GameData.screenWidth - 5 - 70 + 30,GameData.screenHeight - 45 - 3);
        	g.drawLine(GameData.screenWidth - 5 - 65,GameData.screenHeight - 45 - 1,GameData.screenWidth - 5 - 65 + 28,GameData.screenHeight - 45 - 1);
        	g.drawLine(GameData.screenWidth - 5 - 65 + 25,GameData.screenHeight - 45 - 16,GameData.screenWidth - 5 - 65 + 25 + 17,GameData.screenHeight - 45 - 16);
        	g.drawLine(GameData.screenWidth - 5 - 65 + 8,GameData.screenHeight - 45 - 15,GameData.screenWidth - 5 - 65 + 8 + 14,GameData.screenHeight - 45 - 15);
        	g.drawLine(GameData.screenWidth - 5 - 68 + 30,GameData.screenHeight - 45 - 13,GameData.screenWidth - 5 - 68 + 30 + 20,GameData.screenHeight - 45 - 13);
        	g.drawLine(GameData.screenWidth - 5 - 60 + 10,GameData.screenHeight - 45 - 10,GameData.screenWidth - 5 - 60 + 10 + 7,GameData.screenHeight - 45 - 10);
        	g.drawLine(GameData.screenWidth - 5 - 60,GameData.screenHeight - 45 - 7,GameData.screenWidth - 5 - 60 + 14,GameData.screenHeight - 45 - 7);
        	g.drawLine(GameData.screenWidth - 5 - 68 + 20,GameData.screenHeight - 45 - 6,GameData.screenWidth - 5 - 68 + 20 + 22,GameData.screenHeight - 45 - 6);
        	g.drawLine(GameData.screenWidth - 5 - 70 + 25,GameData.screenHeight - 45 - 4,GameData.screenWidth - 5 - 70 + 25 + 23,GameData.screenHeight - 45 - 4);
        	g.drawLine(GameData.screenWidth - 5 - 70 + 32,GameData.screenHeight - 45 - 2,GameData.screenWidth - 5 - 70 + 32 + 35,GameData.screenHeight - 45 - 2);
        }
        else if (battle.dayPhase == 4)
        {
        	Renderer.drawRegion(g,uiImages[14],GameData.screenWidth - 5 - 26,GameData.screenHeight - 45 - 17,26,17,17,0);
        }
	}
	
 
    /**
     * Draws the menu frame, the tab row and the page chosen by screen. It keeps no state of its
     * own: every highlight, dialog and message is chosen from screen, subState, the cursor fields
     * and dialogChoice as onKey left them, so a new state added in onKey needs a matching branch
     * here. All positions are offsets from centerX - 88 and centerY - 97, the top-left of a
     * 176x215 frame.
     */
    public final void paintMenu(Graphics g)
    {
        // --- Background ---
        g.setColor(0x19140D);
        // Outer 176x215 frame; the layers that follow are lighter panels on top of it.
        g.fillRoundRect(GameData.centerX - 88, GameData.centerY - 97, 176, 215, 8, 8);
        g.setColor(0xDDCDB9);
        g.fillRoundRect(GameData.centerX - 88 + 2, GameData.centerY - 97 + 2, 107, 26, 8, 8);
        Renderer.fillPanel(g,GameData.centerX - 88 + 3,GameData.centerY - 97 + 19,170,9,0xDDCDB9);
        g.setColor(0xA4845C);
        g.fillRoundRect(GameData.centerX - 88 + 2 + 2, GameData.centerY - 97 + 2 + 2, 107 - 4, 26 - 4, 8, 8);
        Renderer.fillPanel(g,GameData.centerX - 88 + 2 +3,GameData.centerY - 97 + 21,170-4,9-4,0xA4845C);

        g.setColor(0x947A59);
        g.fillRoundRect(GameData.centerX - 88 + 2, GameData.centerY - 97 + 169, 172, 23, 8, 8);
        Renderer.fillPanel(g,GameData.centerX - 88 + 3,GameData.centerY - 97 + 31,170,182,0x947A59);

        // --- Tabs ---
        for (int i = 0; i < 5; i++)
        {
        	// Five tab icons 19 pixels apart; the active tab is then redrawn from the highlighted
        	// sheet.
        	Renderer.fillPanel(g,GameData.centerX - 88 + 10 + i * 19,GameData.centerY - 97 + 6,15,18,0xDDCDB9);
        	Renderer.drawRegion(g,this.gameUiImages[1],GameData.centerX - 88 + 10 + i * 19,GameData.centerY - 97 + 7,15,16,i * 15,0);
        }
		Renderer.drawRegion(g,this.gameUiImages[2],GameData.centerX - 88 + 10 + tabIndex * 19,GameData.centerY - 97 + 7,15,16,tabIndex * 15,0);
        // The tab frame blinks only while focus is on the tab row (subState 0); inside a page it
        // stays green.
        g.setColor(subState == 0? (blinkTick % 2 == 0) ? 0xFFFFFF : 0x38E021 : 0x38E021);
        g.drawRect(GameData.centerX - 88 + 10 + tabIndex * 19, GameData.centerY - 97 + 6, 14, 17);
        g.drawRect(GameData.centerX - 88 + 10 - 1 + tabIndex * 19, GameData.centerY - 97 + 7, 16, 15);
        Renderer.drawRegion(g,this.gameUiImages[3],GameData.centerX - 88 + 112,GameData.centerY - 97 + 3,9,14,0,0/*arrow left*/);
        Renderer.drawRegion(g,this.gameUiImages[3],GameData.centerX - 88 + 162,GameData.centerY - 97 + 3,9,14,9,0/*arrow right*/);
        // Title strip picks its 11-pixel row by tabIndex, so tab 3 reads from y 33 of the sheet.
        Renderer.drawRegion(g,this.gameUiImages[0],GameData.centerX - 88 + 127,GameData.centerY - 97 + 5,31,11,0,tabIndex * 11/*title*/);
        
        // --- Tab contents ---
        switch (screen)
        {
            case 0: // status
            {	
            	// Status page: a top panel for the hero and stats, a separator, then the equipment
            	// row, kind name, money, item strip and a text box.
            	Renderer.fillPanel(g,GameData.centerX - 88 + 5, GameData.centerY - 97 + 37, 166, 87, 0xDDCDB9);
                g.fillRoundRect(GameData.centerX- 88 + 4, GameData.centerY - 97 + 167, 168, 44, 8, 8);
                Renderer.fillPanel(g,GameData.centerX - 88 + 5, GameData.centerY - 97 + 37 + 94, 166, 55, 0xDDCDB9);
                g.setColor(0x19140D);
                g.fillRect(GameData.centerX - 88 + 2, GameData.centerY - 97 + 126, 172, 3);
                Renderer.fillPanel(g,GameData.centerX - 88 + 41,GameData.centerY - 97 + 41-3,71,20,0x271D1E);
                Renderer.drawText(g," vinh hi\u00ean",GameData.centerX - 88 + 41 + 35,GameData.centerY - 97 + 42-4+1,2,0xffffff);
                Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 39,GameData.centerY - 97 + 60,23,11,0,0);
                Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 39,GameData.centerY - 97 + 60+14,23,11,0,11);
                // Two bar backgrounds 13 pixels apart, hp first and mp below.
                for (int i = 0; i < 2; i++)
                {
            		Renderer.fillPanel(g,GameData.centerX - 88 + 65,GameData.centerY - 97 + 67 + i * 13,48,4,0x55442C);
            		g.setColor(0x19140D);
            		g.fillRect(GameData.centerX - 88 + 65,GameData.centerY - 97 + 67 + 1+i * 13,48,2);
                }
                g.setColor(0xff0000);
            	// 48-pixel bars: hp 150 of 600 fills 12 pixels.
            	g.fillRect(GameData.centerX - 88 + 65,GameData.centerY - 97 + 67+1,48 * GameData.hp / GameData.maxHp,2);//HP
                
                g.setColor(0x21C7FF);
            	g.fillRect(GameData.centerX - 88 + 65,GameData.centerY - 97 + 67+13+1, 48 * GameData.mp / GameData.maxMp,2);//MP
            	
            	// Current value to the left of a slash, maximum to the right, for hp and then mp
            	// one row lower.
            	Renderer.drawNumber(g,this.numImages[4],GameData.hp,GameData.centerX - 88 + 65+20,GameData.centerY - 97 + 60+1,3,5,0,1/*HP*/);
            	
            	Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 65+20+3,GameData.centerY - 97 + 60+1,2,5,36,21/*slash*/);
            	Renderer.drawNumber(g,this.numImages[4],GameData.maxHp,GameData.centerX - 88 + 65+20+3+5,GameData.centerY - 97 + 60+1,3,5,1,1);
            	
            	Renderer.drawNumber(g,this.numImages[4],GameData.mp,GameData.centerX - 88 + 65+20,GameData.centerY - 97 + 60+1+13,3,5,0,1);//MP
            	Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 65+20+3,GameData.centerY - 97 + 60+1+13,2,5,36,21/*slash*/);
            	Renderer.drawNumber(g,this.numImages[4],GameData.maxMp,GameData.centerX - 88 + 65+20+3+5,GameData.centerY - 97 + 60+1+13,3,5,1,1);
            	
            	Renderer.fillPanel(g,GameData.centerX - 88 + 13,GameData.centerY - 97 + 91,100,4,0x55442C);
        		g.setColor(0x19140D);
        		g.fillRect(GameData.centerX - 88 + 13+24,GameData.centerY - 97 + 91+1,76,2);
        		g.setColor(0x5BF200);
        		byte len;
        		// The XP bar is 76 wide but capped at 75; exp equal to maxExp computes 76 and is
        		// cut to 75.
        		if ((len = (byte)(76 * GameData.exp / GameData.maxExp)) > 75) len = 75;
        		g.fillRect(GameData.centerX - 88 + 13+24,GameData.centerY - 97 + 91+1,len,2);
        		
        		// The portrait is loaded by heroForm + 1 on every paint, giving files ending in 1
        		// or 2 for forms 0 and 1.
        		Image face = AssetManager.loadImage("char/Achar_" + (GameData.heroForm + 1));
        		Renderer.drawImage(g,face,GameData.centerX - 88 + 9+13,GameData.centerY - 97 + 46,2);
        		
        		Renderer.drawRegion(g,this.uiImages[14],GameData.centerX - 88 + 15+10,GameData.centerY - 97 + 86,9,8,17,17/*LV*/);
            	
            	Renderer.drawNumber(g,this.numImages[1],GameData.level,GameData.centerX - 88 + 13,GameData.centerY - 97 + 86-1,6,9,1,-1/*LV*/);
            	
            	Renderer.fillPanel(g,GameData.centerX - 88 + 121, GameData.centerY - 97 + 41, 46, 55, 0xA4845C);
            	// Four stat rows 13 pixels apart, each a label and a dark value box.
            	for (int i = 0; i < 4; i++)
            	{
            		Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 125,GameData.centerY - 97 + 45+i*13,19,9,0,22+i*9);
            		Renderer.fillPanel(g,GameData.centerX - 88 + 125+23,GameData.centerY - 97 + 45+i*13,15,9,0x19140D);
            	}
            	// Attack, defence, hit rate and crit rate are computed by AssetManager on each
            	// paint; the last two get a percent sign.
            	Renderer.drawNumber(g,this.numImages[3],assets.attackValue(0),GameData.centerX - 88 + 125+36,GameData.centerY - 97 + 45+2,3,5,0,1);
            	Renderer.drawNumber(g,this.numImages[3],assets.defenseValue(),GameData.centerX - 88 + 125+36,GameData.centerY - 97 + 45+2+13,3,5,0,1);
            	Renderer.drawNumber(g,this.numImages[3],assets.hitRate(),GameData.centerX - 88 + 158-1,GameData.centerY - 97 + 47+26,3,5,0,1);
            	Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 158,GameData.centerY - 97 + 47+1+26,5,4,31,45/*percent*/);
            	Renderer.drawNumber(g,this.numImages[3],assets.critRate(),GameData.centerX - 88 + 158-1,GameData.centerY - 97 + 47+39,3,5,0,1);
            	Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 158,GameData.centerY - 97 + 47+1+39,5,4,31,45/*percent*/);
            	
            	g.setColor(0x947A59);
                g.drawLine(GameData.centerX - 88 + 9,GameData.centerY - 97 + 99,GameData.centerX - 88 + 9+157,GameData.centerY - 97 + 99);
                g.fillRect(GameData.centerX - 88 + 5,GameData.centerY - 97 + 98,3,3);
                g.fillRect(GameData.centerX - 88 + 5+163,GameData.centerY - 97 + 98,3,3);
            	
            	// Eight equipment slots 20 pixels apart: slots 0..4 have their own frames, slots
            	// 5..7 share one frame. A slot is empty at 126; otherwise it holds an inventory
            	// index whose type selects the icon.
            	for (int i = 0; i < 8; i++)
            	{
            		Renderer.fillPanel(g,GameData.centerX - 88 + 10+20 * i,GameData.centerY - 97 + 103,16,18,0x947A59);
            		if (i < 5)
            			Renderer.drawRegion(g,this.gameUiImages[4],GameData.centerX - 88 + 10-1+20 * i,GameData.centerY - 97 + 103,18,18,18 * i,0);
            		else
            			Renderer.drawRegion(g,this.gameUiImages[4],GameData.centerX - 88 + 10-1+20 * i,GameData.centerY - 97 + 103,18,18,90,0);
            		if (GameData.equipSlots[i] != 126)
	            		Renderer.drawRegion(g,this.itemImages[GameData.itemTable[GameData.inventory[GameData.equipSlots[i]][1]][8] / 10],GameData.centerX - 88 + 10-1+20 * i,GameData.centerY - 97 + 103,18,18,GameData.itemTable[GameData.inventory[GameData.equipSlots[i]][1]][8] % 10 * 18,0);
            	}
            	
            	Renderer.fillPanel(g,GameData.centerX - 88 + 14 - 2,GameData.centerY - 97 + 133 - 1,50,16,0x19140D);
            	// Kind names indexed by cursorCol 0..5, the same six kinds that countItems and
            	// equipItem use.
            	String[] type = new String[]{" song ki\u00ea\u0301m", " y\u00ea\u0309n nguy\u00ea\u0323t \u0111ao", " mu\u0303 gia\u0301p", "A\u0301o gia\u0301p", " ha\u0300i", "Trang s\u01b0\u0301c"};
            	Renderer.drawText(g,type[cursorCol], GameData.centerX - 88 + 37, GameData.centerY - 97 + 134 - 3, 2, 0xFFFFFF);
            	Renderer.fillPanel(g,GameData.centerX - 88 + 108, GameData.centerY - 97 + 133, 56, 11, 0x19140D);
            	Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 108+1,GameData.centerY - 97 + 127 + 10,6,6,44,21);
            	
            	// Money is drawn as two groups around a separator: money / 100 and money % 100.
            	// For 12345 that is 123 and 45; below 100 only the second group appears, and above
            	// 9999999 the fixed values 99999 and 99 are shown.
            	if (GameData.money > 9999999)
            	{
            		Renderer.drawNumber(g,this.numImages[3],99999,GameData.centerX - 88 + 108+1+20+7,GameData.centerY - 97 + 127 + 10-1,3,5,0,1);
            		Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 108+1+20+9,GameData.centerY - 97 + 127 + 10-2,6,7,19,43);
            		Renderer.drawNumber(g,this.numImages[3],99,GameData.centerX - 88 + 108+1+20+9+16,GameData.centerY - 97 + 127 + 10-1,3,5,0,1);
            	}
            	else
            	{
	            	if (GameData.money > 99)
	            	{
	            		Renderer.drawNumber(g,this.numImages[3],GameData.money / 100,GameData.centerX - 88 + 108+1+20+7,GameData.centerY - 97 + 127 + 10-1,3,5,0,1);
	            		Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 108+1+20+9,GameData.centerY - 97 + 127 + 10-2,6,7,19,43);
	            	}
	            	Renderer.drawNumber(g,this.numImages[3],GameData.money % 100,GameData.centerX - 88 + 108+1+20+9+16,GameData.centerY - 97 + 127 + 10-1,3,5,0,1);
            	}
            	
            	Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 108+1+20+9+18,GameData.centerY - 97 + 127 + 10-2,6,7,25,43);
            	
            	// The strip lists the inventory indexes of the kind under cursorCol, equipped
            	// items first, and shows seven of them starting at innerIndex.
            	int countIt = countItems(cursorCol);
            	byte[] itIds = listItems(cursorCol, countIt);
            	for (int i = 0; i < 7; i++)
            	{
            		// cursorRow is a position among the seven visible cells, so the item under it
            		// is itIds[cursorRow + innerIndex]; the highlight shows only while the cursor
            		// is in the strip or its dialogs.
            		Renderer.fillPanel(g,GameData.centerX - 88 + 10+10 + i * 20,GameData.centerY - 97 + 149,16,18,subState == 2 || subState == 3 || subState == 4?(i == cursorRow?0x5F77D3:0x271D1E):0x271D1E);
            		
            		if (i < countIt)
            		{
            			Renderer.drawRegion(g,this.itemImages[GameData.itemTable[GameData.inventory[itIds[i+innerIndex]][1]][8] / 10],GameData.centerX - 88 + 10+10-1 + i * 20,GameData.centerY - 97 + 149,18,18,GameData.itemTable[GameData.inventory[itIds[i+innerIndex]][1]][8] % 10 * 18,0);
            			// Equipped mark in the lower right of the cell when the stack's flag is 1.
            			if (GameData.inventory[itIds[i+innerIndex]][2] == 1)
            				Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 10+10-1+12 + i * 20,GameData.centerY - 97 + 149+12,6,7,41,14/*equipped mark*/);
            		}
            	}
            	
            	// Left and right arrows either side of the strip.
            	Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 10-1,GameData.centerY - 97 + 153,5,9,37,43);
            	Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 10+152,GameData.centerY - 97 + 153,5,9,42,43);
            	
            	Renderer.fillPanel(g,GameData.centerX - 88 + 10-3,GameData.centerY - 97 + 169,162,40,0x19140D);
            	// subState 0 shows only a prompt in the text box.
            	if (subState == 0)
            		Renderer.drawText(g,"L\u01b0\u0323a cho\u0323n trang bi\u0323", GameData.centerX, GameData.centerY - 97 + 172+6, 2, 0xFFFFFF);
            	else
            	{
            		// subState 1: a blinking frame marks the equipment slot under cursorCol; kind
            		// 5 gets a 57-wide frame spanning the three accessory slots.
            		if (subState == 1)
            		{
            			g.setColor(blinkTick % 2 == 0? 0xFFFFFF : 0x38E021);
            			
            			if (cursorCol == 5)
            			{
            				g.drawRect(GameData.centerX - 88 + 10-1 + cursorCol * 20, GameData.centerY - 97 + 102, 57, 19);
            				g.drawRect(GameData.centerX - 88 + 10-1- 1 + cursorCol * 20, GameData.centerY - 97 + 102+1, 59, 17);
            				
            				// The accessory kind counts its filled slots among 5..7, giving 0 to 3
            				// in the message.
            				if (GameData.equipSlots[5] == 126 && GameData.equipSlots[6] == 126 && GameData.equipSlots[7] == 126)
            					Renderer.drawText(g,"Ch\u01b0a trang bi\u0323", GameData.centerX, GameData.centerY - 97 + 172+3, 2, 0xFFFFFF);
            				else
            				{
            					int num = 0;
            					for (int i = 0; i < 3; i++)
            					{
            						if (GameData.equipSlots[5+i] != 126) num++;
            					}
            					Renderer.drawText(g," s\u01b0\u0309 du\u0323ng " + num + " ca\u0301i s\u01b0\u0301c ph\u00e2\u0309m", GameData.centerX, GameData.centerY - 97 + 172, 2, 0xFFFFFF);
            				}
            			}
            			else
            			{
            				g.drawRect(GameData.centerX - 88 + 10-1 + cursorCol * 20, GameData.centerY - 97 + 102, 17, 19);
            				g.drawRect(GameData.centerX - 88 + 10-1- 1 + cursorCol * 20, GameData.centerY - 97 + 102+1, 19, 17);
            				// For the other kinds the message is either the empty text or the
            				// equipped item's required level and its itemText line.
            				if (GameData.equipSlots[cursorCol] == 126)
            					Renderer.drawText(g,"Ch\u01b0a trang bi\u0323", GameData.centerX, GameData.centerY - 97 + 172+3, 2, 0xFFFFFF);
            				else
            				{
            					Renderer.drawText(g," c\u00e2\u0301p b\u00e2\u0323c" + GameData.itemTable[GameData.inventory[GameData.equipSlots[cursorCol]][1]][0] + " ",GameData.centerX - 88 + 17,GameData.centerY - 97 + 172,0,0xFFFFFF);
            					Renderer.drawText(g,assets.itemText(GameData.equipSlots[cursorCol],2),GameData.centerX - 88 + 17,GameData.centerY - 97 + 172+17,0,0xFFFFFF);
            				}
            			}
            		}
            		else if (subState == 2 || subState == 3 || subState == 4)
            		{
            			// subStates 2 to 4 keep the slot frame steady green and describe the item
            			// under the strip cursor instead of the equipped one.
            			g.setColor(0x38E021);
            			if (cursorCol == 5)
            			{
            				g.drawRect(GameData.centerX - 88 + 10-1 + cursorCol * 20, GameData.centerY - 97 + 102, 57, 19);
            				g.drawRect(GameData.centerX - 88 + 10-1- 1 + cursorCol * 20, GameData.centerY - 97 + 102+1, 59, 17);
            			}
            			else
            			{
            				g.drawRect(GameData.centerX - 88 + 10-1 + cursorCol * 20, GameData.centerY - 97 + 102, 17, 19);
            				g.drawRect(GameData.centerX - 88 + 10-1- 1 + cursorCol * 20, GameData.centerY - 97 + 102+1, 19, 17);
            			}
            			
            			Renderer.drawText(g," c\u00e2\u0301p b\u00e2\u0323c" + GameData.itemTable[GameData.inventory[itIds[cursorRow+innerIndex]][1]][0],GameData.centerX - 88 + 17,GameData.centerY - 97 + 172,0,0xFFFFFF);
            			Renderer.drawText(g,assets.itemText(itIds[cursorRow+innerIndex],2),GameData.centerX - 88 + 17,GameData.centerY - 97 + 172+17,0,0xFFFFFF);
            			
            			// subState 3 draws the action dialog: choice 0 equips or unequips,
            			// labelled by the item's equipped flag, and choice 1 opens detail.
            			// subState 4 draws the failure picked by dialogChoice: 1 is equipItem's
            			// level failure, 2 its other failure.
            			if (subState == 3 || subState == 4)
            			{
            				//draw option
            				Renderer.fillPanel(g,GameData.centerX - 60,GameData.centerY - 32,120,64,0x19140D);
    	                    Renderer.fillPanel(g,GameData.centerX - 58,GameData.centerY - 30,120-4,62-2,0x947A59);
    	                    Renderer.fillPanel(g,GameData.centerX - 56,GameData.centerY - 23,120-8,62-2-9,0xDDCDB9);
    	                    if (subState == 3)
    	                    {
    	                    	// The highlight moves 18 pixels per choice.
    	                    	Renderer.fillPanel(g, GameData.centerX - 45, GameData.centerY + 3 - 16 + dialogChoice * (16 + 2), 90, 19, 0x5F77D3);
    	                    	Renderer.drawText(g, GameData.inventory[itIds[cursorRow+innerIndex]][2] == 0? " trang bi\u0323" : "G\u01a1\u0303 bo\u0309", GameData.centerX, GameData.centerY - 13, 
    	 		    		           2, dialogChoice == 0? 0xFFFFFF : 0x000000);
    	                    	Renderer.drawText(g,"Chi ti\u00ea\u0301t", GameData.centerX, GameData.centerY + 7, 
   		 		    		           2, dialogChoice == 1? 0xFFFFFF : 0x000000);
    	                    }
    	                    else if (subState == 4)
    	                    {
    	                    	if (dialogChoice == 1)
   		                		Renderer.drawText(g," kh\u00f4ng \u0111u\u0309 c\u00e2\u0301p b\u00e2\u0323c", GameData.centerX, GameData.centerY - 15, 
   		 		    		           2, 0x000000);
   		                	else if (dialogChoice == 2)
   		                	{
   		                		Renderer.drawText(g," s\u01b0\u0309 du\u0323ng kh\u00f4ng gian", GameData.centerX, GameData.centerY - 24, 
   		 		    		           2, 0x000000);
   		                		Renderer.drawText(g," kh\u00f4ng \u0111u\u0309.", GameData.centerX, GameData.centerY - 4, 
   		 		    		           2, 0x000000);
   		                	}
    	                    	// OK button under the message.
    	                    	Renderer.fillPanel(g,GameData.centerX - 10,GameData.centerY + 14,21,13,0x19140D);
    	         				Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 8,GameData.centerY + 14+1,17,11,19,22);
            				}
            			}
            		}
            	}
                break;
            }
            case 1: // items
            {
            	// Items page: a grid of stacks, money, and a text box that becomes an option list
            	// or message.
            	Renderer.fillPanel(g,GameData.centerX - 88 + 5, GameData.centerY - 97 + 37, 166, 173, 0xDDCDB9);
            	Renderer.fillPanel(g,GameData.centerX - 88 + 8, GameData.centerY - 97 + 44, 160, 89, 0x947A59);
            	// Grid of 4 rows by 7 columns over inventory slots 0..27; the slot under the
            	// cursor is cursorRow * 7 + cursorCol.
            	for (int i = 0; i < 4; i++)
            	{
            		for (int j = 0; j < 7; j++)
            		{
            			// Highlighted only while the grid cursor or the option list is active.
            			Renderer.fillPanel(g,GameData.centerX - 88 + 8+9 + j * 21,GameData.centerY - 97 + 48 + i * 21,16, 18,(subState == 1 || subState == 2) && j == cursorCol && i == cursorRow?0x5F77D3:0x271D1E);
            			if (GameData.inventory[i*7+j][0] > 0)
            			{
            				Renderer.drawRegion(g,this.itemImages[GameData.itemTable[GameData.inventory[i*7+j][1]][8] / 10],GameData.centerX - 88 + 16+j * 21,GameData.centerY - 97 + 48 + i * 21,18,18,GameData.itemTable[GameData.inventory[i*7+j][1]][8] % 10 * 18,0);
            				if (GameData.inventory[i*7+j][2] == 1)
	            				Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 16+1-1+j * 21,GameData.centerY - 97 + 48 + i * 21,6,7,41,14/*equipped mark*/);
	            			
	            			// Stack counts are shown only for types 0..12; higher types are the
	            			// equipment types and show none.
	            			if (GameData.inventory[i*7+j][1] >= 0 && GameData.inventory[i*7+j][1] <= 12)
	            				Renderer.drawNumber(g,this.numImages[3],GameData.inventory[i*7+j][0],GameData.centerX - 88 + 17+17-1+j * 21,GameData.centerY - 97 + 48+12 + i * 21,3,5,0,1);
            			}
            		}
            	}
            	
            	// Same money layout as the status page, 5 pixels lower.
            	Renderer.fillPanel(g,GameData.centerX - 88 + 108, GameData.centerY - 97 + 138, 56, 11, 0x19140D);
            	Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 108+1,GameData.centerY - 97 + 132 + 10,6,6,44,21);
            	
            	if (GameData.money > 9999999)
            	{
            		Renderer.drawNumber(g,this.numImages[3],99999,GameData.centerX - 88 + 108+1+20+7,GameData.centerY - 97 + 132 + 10-1,3,5,0,1);
            		Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 108+1+20+9,GameData.centerY - 97 + 132 + 10-2,6,7,19,43);
            		Renderer.drawNumber(g,this.numImages[3],99,GameData.centerX - 88 + 108+1+20+9+16,GameData.centerY - 97 + 132 + 10-1,3,5,0,1);
            	}
            	else
            	{
	            	if (GameData.money > 99)
	            	{
	            		Renderer.drawNumber(g,this.numImages[3],GameData.money / 100,GameData.centerX - 88 + 108+1+20+7,GameData.centerY - 97 + 132 + 10-1,3,5,0,1);
	            		Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 108+1+20+9,GameData.centerY - 97 + 132 + 10-2,6,7,19,43);
	            	}
	            	Renderer.drawNumber(g,this.numImages[3],GameData.money % 100,GameData.centerX - 88 + 108+1+20+9+16,GameData.centerY - 97 + 132 + 10-1,3,5,0,1);
            	}
            	
            	Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 108+1+20+9+18,GameData.centerY - 97 + 132 + 10-2,6,7,25,43);
            	
            	//draw selected item detail
            	Renderer.fillPanel(g,GameData.centerX - 88 + 8,GameData.centerY - 97 + 152,160,55,0x19140D);
            	if (subState == 0)
            		Renderer.drawText(g,"L\u01b0\u0323a cho\u0323n \u0111\u00f4\u0300", GameData.centerX, GameData.centerY - 97 + 166+3, 2, 0xFFFFFF);
            	else
            	{
            		// Key hints shown once the grid is entered.
            		Renderer.fillPanel(g,GameData.centerX - 88 + 13,GameData.centerY - 97 + 136,32,14,0x19140D);
            		Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 13+2,GameData.centerY - 97 + 136+2,10,9,46,27);
            		Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 11+17,GameData.centerY - 97 + 136+2,16,9,0,58);
            		// An empty slot (count 0) shows no text.
            		if (GameData.inventory[cursorRow*7+cursorCol][0] > 0)
            		{
            			String cap = "";
            			String option = "";
            			// The required level, with the option value in parentheses when above 0,
            			// is shown only for types whose required level is above 0.
            			if (GameData.itemTable[GameData.inventory[cursorRow*7+cursorCol][1]][0] > 0)
            			{
            				cap = "C\u00e2\u0301p b\u00e2\u0323c" + GameData.itemTable[GameData.inventory[cursorRow*7+cursorCol][1]][0];
            				if (GameData.inventory[cursorRow*7+cursorCol][3] > 0)
            					option = "(" + GameData.inventory[cursorRow*7+cursorCol][3] + ")";
            			}
            			
            			// The name file is loaded by type number on every paint.
            			String name = assets.loadText("/text/it_name_"+GameData.inventory[cursorRow*7+cursorCol][1]+".txt");
            			Renderer.drawText(g,name,GameData.centerX - 88 + 17, GameData.centerY - 97 + 155, 0, 0xFFFFFF);
            			Renderer.drawText(g,option + cap,GameData.centerX - 88 + 17, GameData.centerY - 97 + 155+17, 0, 0xFFFFFF);
            		
            			// Types 5..8 draw battle.buffIcons[type - 5] in battle, where battle is set.
            			if (mode == 1 && GameData.inventory[cursorRow*7+cursorCol][1] > 4 && GameData.inventory[cursorRow*7+cursorCol][1] < 9)
            			{
            				Renderer.drawImage(g,battle.buffIcons[GameData.inventory[cursorRow*7+cursorCol][1]-5],GameData.centerX + 60, GameData.centerY - 97 + 155, 0);
            			}
            			
            			// Description line from itemText with mode 3 for this slot.
            			String item = assets.itemText(cursorRow*7+cursorCol,3);
                        Renderer.drawText(g,item,GameData.centerX, GameData.centerY - 97 + 172+17, 
                		           2, 0xFFFFFF);
            		}
            		
            		// subStates 2 to 5 repaint the hints and open a dialog over the page.
            		if (subState != 1)
            		{
            			Renderer.fillPanel(g,GameData.centerX - 88 + 13,GameData.centerY - 97 + 136,32,14,0x19140D);
	            		Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 13+2,GameData.centerY - 97 + 136+2,10,9,46,27);
	            		Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 11+17,GameData.centerY - 97 + 136+2,16,9,0,58);
	            		
	            		//draw option
        				Renderer.fillPanel(g,GameData.centerX - 60,GameData.centerY - 32 - 10,120,64 + 10,0x19140D);
		                Renderer.fillPanel(g,GameData.centerX - 58,GameData.centerY - 30 - 10,120-4,62-2 + 10,0x947A59);
		                Renderer.fillPanel(g,GameData.centerX - 56,GameData.centerY - 23 - 10,120-8,62-2-9 + 10,0xDDCDB9);
		                // Options by type, matching onKey: types 0..3 offer use, equip toggle and
		                // delete; 4..8 use, detail and delete; 9..12 only detail and delete,
		                // shifted 9 pixels down; all others detail, equip toggle and delete.
		                // innerIndex is the highlighted option.
		                if (subState == 2)
		                {
		                	if (GameData.inventory[cursorRow*7+cursorCol][1] >= 0 && GameData.inventory[cursorRow*7+cursorCol][1] <= 3)
		                	{
		                		Renderer.fillPanel(g, GameData.centerX - 45, GameData.centerY - 28 + innerIndex * (16 + 2), 90, 19, 0x5F77D3);
		                		Renderer.drawText(g, " s\u01b0\u0309 du\u0323ng", GameData.centerX, GameData.centerY - 26, 
			 		    		           2, innerIndex == 0? 0xFFFFFF : 0x000000);
		                		Renderer.drawText(g, GameData.inventory[cursorRow*7+cursorCol][2] == 0? " trang bi\u0323" : "G\u01a1\u0303 bo\u0309", GameData.centerX, GameData.centerY - 8, 
		 		    		           2, innerIndex == 1? 0xFFFFFF : 0x000000);
		                		Renderer.drawText(g,"Xo\u0301a bo\u0309", GameData.centerX, GameData.centerY +10, 
	   		 		    		           2, innerIndex == 2? 0xFFFFFF : 0x000000);
		                	}
		                	else if (GameData.inventory[cursorRow*7+cursorCol][1] >= 4 && GameData.inventory[cursorRow*7+cursorCol][1] <= 8)
		                	{
		                		Renderer.fillPanel(g, GameData.centerX - 45, GameData.centerY - 28 + innerIndex * (16 + 2), 90, 19, 0x5F77D3);
		                		Renderer.drawText(g, " s\u01b0\u0309 du\u0323ng", GameData.centerX, GameData.centerY - 26, 
			 		    		           2, innerIndex == 0? 0xFFFFFF : 0x000000);
		                		Renderer.drawText(g,"Chi ti\u00ea\u0301t", GameData.centerX, GameData.centerY - 8, 
			 		    		           2, innerIndex == 1? 0xFFFFFF : 0x000000);
		                		Renderer.drawText(g,"Xo\u0301a bo\u0309", GameData.centerX, GameData.centerY +10, 
		   		 		    		           2, innerIndex == 2? 0xFFFFFF : 0x000000);
		                	}
		                	else if (GameData.inventory[cursorRow*7+cursorCol][1] >= 9 && GameData.inventory[cursorRow*7+cursorCol][1] <= 12)
		                	{
			                	Renderer.fillPanel(g, GameData.centerX - 45, GameData.centerY - 28 + innerIndex * (16 + 2) + 9, 90, 19, 0x5F77D3);
			                	Renderer.drawText(g,"Chi ti\u00ea\u0301t", GameData.centerX, GameData.centerY - 26 + 9, 
   		 		    		           2, innerIndex == 0? 0xFFFFFF : 0x000000);
			                	Renderer.drawText(g,"Xo\u0301a bo\u0309", GameData.centerX, GameData.centerY - 8 + 9, 
   		 		    		           2, innerIndex == 1? 0xFFFFFF : 0x000000);
		                	}
		                	else
		                	{
		                		Renderer.fillPanel(g, GameData.centerX - 45, GameData.centerY - 28 + innerIndex * (16 + 2), 90, 19, 0x5F77D3);
		                		Renderer.drawText(g,"Chi ti\u00ea\u0301t", GameData.centerX, GameData.centerY - 26, 
   		 		    		           2, innerIndex == 0? 0xFFFFFF : 0x000000);
		                		Renderer.drawText(g,GameData.inventory[cursorRow*7+cursorCol][2] == 0? " trang bi\u0323" : "G\u01a1\u0303 bo\u0309", GameData.centerX, GameData.centerY - 8, 
   		 		    		           2, innerIndex == 1? 0xFFFFFF : 0x000000);
		                		Renderer.drawText(g,"Xo\u0301a bo\u0309", GameData.centerX, GameData.centerY +10, 
	   		 		    		           2, innerIndex == 2? 0xFFFFFF : 0x000000);
		                	}
		                	
		                	// The delete confirmation covers the options; dialogChoice 0 and 1
		                	// highlight the left and right answers, and only 1 deletes.
		                	if (confirmPending)
		                	{
		                		Renderer.fillPanel(g,GameData.centerX - 70,GameData.centerY - 42,140,109,0x19140D);
			                    Renderer.fillPanel(g,GameData.centerX - 68,GameData.centerY - 40,140-4,107-2,0x947A59);
			                    Renderer.fillPanel(g,GameData.centerX - 66,GameData.centerY - 33,140-8,107-2-9,0xDDCDB9);
			                    Renderer.drawText(g,"Xa\u0301c \u0111i\u0323nh xo\u0301a bo\u0309?", GameData.centerX, GameData.centerY - 32, 
	   		 		    		           2, 0x000000);
			                    Renderer.drawText(g,"Ba\u0323n co\u0301 ch\u0103\u0301c mu\u00f4\u0301n xo\u0301a", GameData.centerX, GameData.centerY - 13, 
	   		 		    		           2, 0x000000);
			                    Renderer.fillPanel(g, GameData.centerX - 50+60*dialogChoice, GameData.centerY + 33, 40, 18, 0x5F77D3);
			                    Renderer.drawText(g,"Kh\u00f4ng", GameData.centerX-30, GameData.centerY + 35, 
	   		 		    		           2, dialogChoice == 0? 0xFFFFFF : 0x000000);
			                    Renderer.drawText(g," co\u0301", GameData.centerX+30, GameData.centerY + 35, 
	   		 		    		           2, dialogChoice == 1? 0xFFFFFF : 0x000000);
		                	}
            			}
            			else
            			{
	            			// subState 3 shows equipItem's failure by dialogChoice, 4 is a delete
	            			// refused because the item is equipped, and 5 a use that useItem
	            			// rejected.
	            			if (subState == 3)
	            			{
	            				if (dialogChoice == 1)
			                		Renderer.drawText(g," kh\u00f4ng \u0111u\u0309 c\u00e2\u0301p b\u00e2\u0323c", GameData.centerX, GameData.centerY - 20, 
			 		    		           2, 0x000000);
			                	else if (dialogChoice == 2)
			                	{
			                		Renderer.drawText(g," s\u01b0\u0309 du\u0323ng kh\u00f4ng gian", GameData.centerX, GameData.centerY - 24, 
			 		    		           2, 0x000000);
			                		Renderer.drawText(g," kh\u00f4ng \u0111u\u0309.", GameData.centerX, GameData.centerY - 4, 
			 		    		           2, 0x000000);
			                	}
	            			}
	            			else if (subState == 4)
	            			{
	            				Renderer.drawText(g,"Y\u00eau c\u00e2\u0300u g\u01a1\u0303 bo\u0309", GameData.centerX, GameData.centerY - 25, 
	    		 		    		           2, 0x000000);
	            				Renderer.drawText(g," trang bi\u0323", GameData.centerX, GameData.centerY - 5, 
	    		 		    		           2, 0x000000);
	            			}
	            			else if (subState == 5)
	            			{
	            				Renderer.drawText(g," na\u0300y kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309 du\u0323ng", GameData.centerX, GameData.centerY - 25, 
	    		 		    		           2, 0x000000);
	            				Renderer.drawText(g," na\u0300y ha\u0323ng mu\u0323c.", GameData.centerX, GameData.centerY - 5, 
	    		 		    		           2, 0x000000);
	            				
	            			}
	            			
			            	// OK button for the message.
			            	Renderer.fillPanel(g,GameData.centerX - 10,GameData.centerY + 14,21,13,0x19140D);
			 				Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 8,GameData.centerY + 14+1,17,11,19,22);
            			}
            		}
            	}
                break;
            }
            case 2: // skills
            {
            	// Skills page: skill points at the top right, then the normal rows and the special
            	// row, each with level numbers.
            	Renderer.fillPanel(g,GameData.centerX - 88 + 5, GameData.centerY - 97 + 37, 166, 173, 0xDDCDB9);
            	Renderer.fillPanel(g,GameData.centerX - 88 + 131, GameData.centerY - 97 + 40, 34, 9, 0x271D1E);//point
            	Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 134, GameData.centerY - 97 + 41, 18, 7,23,14/*point*/);
        		// Unspent points, which the detail page spends one at a time.
        		Renderer.drawNumber(g,this.numImages[3],GameData.skillPoints,GameData.centerX - 88 + 162,GameData.centerY - 97 + 41+1,3,5,0,1);
            	
        		Renderer.fillPanel(g,GameData.centerX - 88 + 9, GameData.centerY - 97 + 51, 158, 61, 0x947A59);
        		
            	Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 12, GameData.centerY - 97 + 44, 27, 6,23,0/*skill normal*/);
            	
            	// Two rows of five normal skills use skillLevels 0..4 and 5..9; the sheet row
            	// matches the skill row.
            	for (int i = 0; i < 5; i++)
            	{
            		Renderer.fillPanel(g,GameData.centerX - 88 + 22 + i * 29, GameData.centerY - 97 + 74,18,7,0x19140D);
            		Renderer.drawRegion(g,this.skillImages[0], GameData.centerX - 88 + 21 + i * 29, GameData.centerY - 97 + 53, 20, 20,i * 20, 0);
            		Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 25 + i * 29,GameData.centerY - 97 + 75,7,5,42,37/*LV*/);	
            		Renderer.drawNumber(g,this.numImages[3],GameData.skillLevels[i],GameData.centerX - 88 + 25 + 10 + i * 29,GameData.centerY - 97 + 75,3,5,1,1);
            		
            		Renderer.fillPanel(g,GameData.centerX - 88 + 22 + i * 29, GameData.centerY - 97 + 103,18,7,0x19140D);
            		Renderer.drawRegion(g,this.skillImages[0], GameData.centerX - 88 + 21 + i * 29, GameData.centerY - 97 + 82, 20, 20,i * 20, 20);
            		Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 25 + i * 29,GameData.centerY - 97 + 104,7,5,42,37/*LV*/);
            		Renderer.drawNumber(g,this.numImages[3],GameData.skillLevels[5 + i],GameData.centerX - 88 + 25 + 10 + i * 29,GameData.centerY - 97 + 104,3,5,1,1);
            	}
            	
            	Renderer.fillPanel(g,GameData.centerX - 88 + 9, GameData.centerY - 97 + 120, 158, 32, 0x947A59);
            	Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 12, GameData.centerY - 97 + 113, 27, 6,23,8/*special skill*/);
            	
            	// Six special skills use skillLevels 10..15; sheet 1 holds them three per row, so
            	// i = 4 cuts x 20, y 20.
            	for (int i = 0; i < 6; i++)
            	{
            		Renderer.fillPanel(g,GameData.centerX - 88 + 17 + i * 25, GameData.centerY - 97 + 143,18,7,0x19140D);
            		Renderer.drawRegion(g,this.skillImages[1],GameData.centerX - 88 + 16 + i * 25, GameData.centerY - 97 + 122, 20, 20, i < 3? i * 20 : (i - 3) * 20, i < 3? 0 : 20);
            		Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 20 + i * 25,GameData.centerY - 97 + 144,7,5,42,37/*LV*/);	
            		Renderer.drawNumber(g,this.numImages[3],GameData.skillLevels[10 + i],GameData.centerX - 88 + 20 + 10 + i * 25,GameData.centerY - 97 + 144,3,5,1,1);
            	}
            	
            	Renderer.fillPanel(g,GameData.centerX - 88 + 8, GameData.centerY - 97 + 157, 160, 30, 0x19140D);
            	// subState 0 shows only a prompt.
            	if (subState == 0)
            	{
	            	Renderer.drawText(g," l\u01b0\u0323a cho\u0323n ky\u0303 n\u0103ng!", GameData.centerX, GameData.centerY - 97 + 166, 
			 		    		           2, 0xFFFFFF);
            	}
            	else if (subState == 1 || subState == 2)
            	{
	            	//draw cursor skill
	            	g.setColor(blinkTick % 2 == 0? 0xFFFFFF : 0x38E021);
	            	// cursorRow 2 is the special row with a 25-pixel pitch; rows 0 and 1 use 29
	            	// pixels.
	            	if (cursorRow == 2)
	            	{
	            		g.drawRect(GameData.centerX - 88 + 17 + cursorCol * 25, GameData.centerY - 97 + 122, 17, 19);
	            		g.drawRect(GameData.centerX - 88 + 17-1 + cursorCol * 25, GameData.centerY - 97 + 122+1, 19, 17);
	            	}
	            	else
	            	{
	            		g.drawRect(GameData.centerX - 88 + 22 + cursorCol * 29, GameData.centerY - 97 + 53+cursorRow * 29, 17, 19);
	            		g.drawRect(GameData.centerX - 88 + 22-1 + cursorCol * 29, GameData.centerY - 97 + 53+1+cursorRow * 29, 19, 17);
	            	}
	            	
	        		g.setColor(-1);
	    			// The skill's name file is numbered cursorRow * 5 + cursorCol, so the special
	    			// skills are files 10..15.
	    			g.drawString(assets.loadText("/text/skill_" + (cursorRow * 5 + cursorCol) + ".txt"), GameData.centerX, GameData.centerY - 97 + 166, Graphics.HCENTER | Graphics.TOP);
            	}
            	break;
            }
            case 3: // quests
            {
                    // Quest page: the title line, three kill-target lines, a description box and a
                    // reward box.
                    Renderer.fillPanel(g,GameData.centerX - 88 + 5, GameData.centerY - 97 + 37, 166, 173, 0xDDCDB9);
                   
                    g.setColor(0x947A59);
                    g.drawLine(GameData.centerX - 88 + 9, GameData.centerY - 97 + 60, GameData.centerX - 88 + 9 + 157, GameData.centerY - 97 + 60);
                    g.fillRect(GameData.centerX - 88 + 5, GameData.centerY - 97 + 59, 3, 3);
                    g.fillRect(GameData.centerX - 88 + 5 + 163, GameData.centerY - 97 + 59, 3, 3);
                    
                    // cursorCol 0 is the title, 1 to 3 are the target lines at 17-pixel spacing
                    // below it.
                    if (subState == 1 && cursorCol == 0)
                    	Renderer.fillPanel(g, GameData.centerX - 88 + 15, GameData.centerY - 97 + 40, 146, 18, 0x5F76D3);
                    else if (subState == 1 && cursorCol != 0)
                    	Renderer.fillPanel(g, GameData.centerX - 88 + 15, GameData.centerY - 97 + (40 + 23) + (cursorCol - 1) * 17, 146, 18, 0x5F76D3);
                    /*quest name*/
                    String[] qName = getQuestText();
                    Renderer.drawRegion(g,this.gameUiImages[7], GameData.centerX - 88 + 18,GameData.centerY - 97 + 42+3,23,10,0,0);//icon
                    Renderer.drawText(g,qName[0],GameData.centerX - 88 + 18+26,GameData.centerY - 97 + 42,0,subState == 1 && cursorCol == 0? 0xFFFFFF : 0x000000);
                    /*kill targets*/

                	String[] rank = new String[]{ "Bi\u0300nh th\u01b0\u01a1\u0300ng binh", " cung binh", " thu\u00e2\u0303n binh", " Phu\u0309 \u0111\u00e2\u0300u binh", " m\u00e2u binh"};
                	
                	// With an active quest each target line shows killTargets[i][0]; the second
                	// and third lines are prefixed by the rank name chosen by secondTargetType and
                	// thirdTargetType, which index a five-entry array.
                	if (GameData.questActive == 1)
                	{
                		Renderer.drawText(g," toa\u0300n b\u00f4\u0323 sa\u0301t"+GameData.killTargets[0][0]+" danh", GameData.centerX - 45,GameData.centerY - 97 + 65, 0, cursorCol == 1? 0xFFFFFF : 0x000000);
                		Renderer.drawText(g,rank[GameData.secondTargetType]+" Sa\u0301t"+GameData.killTargets[1][0]+" danh", GameData.centerX - 45,GameData.centerY - 97 + 65+17, 0, cursorCol == 2? 0xFFFFFF : 0x000000);
                		Renderer.drawText(g,rank[GameData.thirdTargetType]+" Sa\u0301t"+GameData.killTargets[2][0]+" danh", GameData.centerX - 45,GameData.centerY - 97 + 65+34, 0, cursorCol == 3? 0xFFFFFF : 0x000000);
                	}
                	else
                	{
                		Renderer.drawText(g," v\u00f4", GameData.centerX - 45, GameData.centerY - 97 + 65, 0, 0x000000);
                		Renderer.drawText(g," v\u00f4", GameData.centerX - 45, GameData.centerY - 97 + 65+17, 0, 0x000000);
                		Renderer.drawText(g," v\u00f4", GameData.centerX - 45, GameData.centerY - 97 + 65+34, 0, 0x000000);
                	}
                	
                	
                	for (int i = 0; i < 3; i++)
                		Renderer.drawRegion(g,this.gameUiImages[7], GameData.centerX - 88 + 18,GameData.centerY - 97 + 65+3+i*17,21,10,0,10);//arrow
                	
                   
                    Renderer.fillPanel(g,GameData.centerX - 88 + 11, GameData.centerY - 97 + 118, 154, 35, 0x19140E);
                    
                    // With the title selected the box shows the quest objective from getQuestText.
                    if (cursorCol == 0)
                    {
                    	//wrap the description every 13 characters
                    	if (qName[1].length() > 13)
                    	{
                    		// Splits into 13-character pieces 16 pixels apart: a 30-character text
                    		// gives count 2 and pieces 0-12, 13-25 and 26-29, while a length of
                    		// exactly 26 ends with an empty third piece.
                    		int count = qName[1].length() / 13;
                    		for (int i = 0; i < count + 1; i++)
                    		{
	                    		if (i == count)
	                    			Renderer.drawText(g, qName[1].substring(i * 13, qName[1].length()), GameData.centerX, GameData.centerY - 97 + 123 + i * 16, 
	   	                    		    		          2, 0xFFFFFF);
	                    		else
	                    			Renderer.drawText(g, qName[1].substring(i * 13, (i + 1) * 13), GameData.centerX, GameData.centerY - 97 + 123 + i * 16, 
	                    		    		          2, 0xFFFFFF);
                    		}
                    	}
                    	else	
                    		Renderer.drawText(g, qName[1], GameData.centerX, GameData.centerY - 97 + 126, 
	                    		          2, 0xFFFFFF);
                    }
                    else
                    {
                    	// For a target line the box shows a header, the village name from its text
                    	// file, and killed/needed as killTargets[i][1] over killTargets[i][0].
                    	Renderer.drawText(g,"\u0110u\u0309 \u0111i\u00ea\u0300u ki\u00ea\u0323n", GameData.centerX, GameData.centerY - 97 + (120 - 1), 
	                    		    		          2, 0xFFFFFF);
                    	/*draw village*/
	                    Renderer.drawText(g,assets.loadText("/text/vill_" + GameData.villageIndex + ".txt") + " tha\u0300nh c\u00f4ng ki\u0301ch!", GameData.centerX, GameData.centerY - 97 + (120 + 16), 
	                    		    		          2, 0xFFFFFF);
	                    
                    	if (cursorCol == 1)
                    		Renderer.drawText(g,GameData.killTargets[0][1]+"/"+GameData.killTargets[0][0]+" bi\u0323 gi\u00ea\u0301t", GameData.centerX, GameData.centerY - 97 + (120 + 32), 
      	                    		    		          2, 0xFF8A00);
                    	else if (cursorCol == 2)
                    		Renderer.drawText(g,GameData.killTargets[1][1]+"/"+GameData.killTargets[1][0]+" bi\u0323 gi\u00ea\u0301t", GameData.centerX, GameData.centerY - 97 + (120 + 32), 
      	                    		    		          2, 0xFF8A00);
                    	else if (cursorCol == 3)
                    		Renderer.drawText(g,GameData.killTargets[2][1]+"/"+GameData.killTargets[2][0]+" bi\u0323 gi\u00ea\u0301t", GameData.centerX, GameData.centerY - 97 + (120 + 32), 
      	                    		    		          2, 0xFF8A00);
                    }

                    
                    Renderer.fillPanel(g,GameData.centerX - 88 + 11, GameData.centerY - 97 + 118+50-13, 154, 52, 0x19140E);

                    // The title shows getQuestText's two reward lines; a target line shows a gold
                    // reward from villageRewards, doubled for the first target.
                    if (cursorCol == 0)
                    {
                    	Renderer.drawText(g,qName[2],GameData.centerX, GameData.centerY - 97 + (118+50+4-10), 
	                    		    		          2, 0xFFFFFF);
                    	Renderer.drawText(g,qName[3],GameData.centerX, GameData.centerY - 97 + (118+50+4+10), 
	                    		    		          2, 0xFFFFFF);
                    }
                    else
                    	Renderer.drawText(g,cursorCol == 1?"Th\u01b0\u01a1\u0309ng"+(GameData.villageRewards[GameData.villageIndex] * 2)+"Va\u0300ng":"Th\u01b0\u01a1\u0309ng"+(GameData.villageRewards[GameData.villageIndex])+"Va\u0300ng", GameData.centerX, GameData.centerY - 97 + (118+50+4), 
	                    		    		          2, 0xFFFFFF);
                    break;
            }
            case 4: // options
            {	
            	// Options page; each subState draws its own step.
            	Renderer.fillPanel(g,GameData.centerX - 88 + 5, GameData.centerY - 97 + 37, 166, 173, 0xDDCDB9);
            	
            	switch (subState)
            	{
            		case 0:
            			// cursorCol 0..3 highlights the four entries, which open subStates 1 to 4
            			// in onKey: save, settings, help and quit.
            			Renderer.fillPanel(g,GameData.centerX - 88 + 23, GameData.centerY - 97 + 62+cursorCol*23,129,22,0x5F77D3);//cursor
            			Renderer.drawText(g," L\u01b0u tro\u0300 ch\u01a1i", GameData.centerX, GameData.centerY - 97 + 64, 
    		 		           2, cursorCol == 0? 0xFFFFFF : 0x000000);
            			Renderer.drawText(g,"Ca\u0300i \u0111\u0103\u0323t", GameData.centerX, GameData.centerY - 97 + 64+23, 
    		 		           2, cursorCol == 1? 0xFFFFFF : 0x000000);
            			Renderer.drawText(g,"Th\u00f4ng tin", GameData.centerX, GameData.centerY - 97 + 64+46, 
    		 		           2, cursorCol == 2? 0xFFFFFF : 0x000000);
            			Renderer.drawText(g,"Thoa\u0301t tro\u0300 ch\u01a1i", GameData.centerX, GameData.centerY - 97 + 64+69, 
    		 		           2, cursorCol == 3? 0xFFFFFF : 0x000000);
            			break;
            		case 1:
            			Renderer.drawText(g," L\u01b0u tro\u0300 ch\u01a1i", GameData.centerX, GameData.centerY - 97 + 42, 
	     		 		           2, 0x000000);
            			g.setColor(0x947A59);
                        g.drawLine(GameData.centerX - 88 + 9, GameData.centerY - 97 + 59, GameData.centerX - 88 + 9 + 157, GameData.centerY - 97 + 59);
                        g.fillRect(GameData.centerX - 88 + 5, GameData.centerY - 97 + 58, 3, 3);
                        g.fillRect(GameData.centerX - 88 + 5 + 163, GameData.centerY - 97 + 58, 3, 3);
                        
                        // cursorRow 0 is the save confirmation, 1 the message shown when saving is
                        // not allowed (set on entry in area type 5), 2 the choice of two slots;
                        // innerIndex moves the highlight 80 pixels between the answers.
                        if (cursorRow == 0)
                        {
                        	Renderer.drawText(g," xa\u0301c nh\u00e2\u0323n", GameData.centerX, GameData.centerY - 97 + (64+23 - 10), 
   	 		    		           2, 0x000000);
                        	Renderer.drawText(g," L\u01b0u tro\u0300 ch\u01a1i?", GameData.centerX, GameData.centerY - 97 + (64+23+23 - 10), 
   	 		    		           2, 0x000000);
                        	
                        	Renderer.fillPanel(g, GameData.centerX - 41 - 25 + 80 * innerIndex, GameData.centerY - 97 + 138 - 10, 52, 20, 0xA71B1E);
                        	Renderer.drawText(g," co\u0301", GameData.centerX - 40, GameData.centerY - 97 + 138 - 10+2, 
       	 		    		           2, innerIndex == 0? 0xFFFFFF : 0x000000);
                        	Renderer.drawText(g,"Kh\u00f4ng", GameData.centerX + 40, GameData.centerY - 97 + 138 - 10+2, 
   	 		    		           2, innerIndex == 1? 0xFFFFFF : 0x000000);
                        }
                        else if (cursorRow == 1)
                        {
                        	Renderer.drawText(g," n\u01a1i \u0111\u00e2y kh\u00f4ng th\u00ea\u0309", GameData.centerX, GameData.centerY - 97 + (64+23 - 10), 
     	 		    		           2, 0x000000);
                        	Renderer.drawText(g," L\u01b0u tr\u01b0\u0303 tro\u0300 ch\u01a1i.", GameData.centerX, GameData.centerY - 97 + (64+23 + 23 - 10), 
     	 		    		           2, 0x000000);
                        }
                        else if (cursorRow == 2)
                        {
                        	Renderer.drawText(g,"L\u01b0\u0323a cho\u0323n mu\u0323c l\u01b0u", GameData.centerX, GameData.centerY - 97 + (64+23 + 23 - 10), 
   	 		    		           2, 0x000000);
                        	
                        	Renderer.fillPanel(g, GameData.centerX - 41 - 25 + 80 * innerIndex - 10 , GameData.centerY - 97 + 138 - 10, 52 + 18, 20, 0xA71B1E);
                        	Renderer.drawText(g,"L\u01b0u \u01a1\u0309 mu\u0323c 1", GameData.centerX - 40, GameData.centerY - 97 + 138 - 10+2, 
       	 		    		           2, innerIndex == 0? 0xFFFFFF : 0x000000);
                        	Renderer.drawText(g,"L\u01b0u \u01a1\u0309 mu\u0323c 2", GameData.centerX + 40, GameData.centerY - 97 + 138 - 10+2, 
   	 		    		           2, innerIndex == 1? 0xFFFFFF : 0x000000);
                        }
                        
                        // Key hint at the bottom of the page.
                        Renderer.drawRegion(g, assets.icons[0], GameData.centerX - 26, GameData.centerY-97+170, 59, 16, 40, 0);
            			break;
            		case 2:
            			Renderer.drawText(g,"Ca\u0300i \u0111\u0103\u0323t", GameData.centerX, GameData.centerY - 97 + 42, 
    		 		           2, 0x000000);
            			g.setColor(0x947A59);
                        g.drawLine(GameData.centerX - 88 + 9, GameData.centerY - 97 + 59, GameData.centerX - 88 + 9 + 157, GameData.centerY - 97 + 59);
                        g.fillRect(GameData.centerX - 88 + 5, GameData.centerY - 97 + 58, 3, 3);
                        g.fillRect(GameData.centerX - 88 + 5 + 163, GameData.centerY - 97 + 58, 3, 3);
                        
                        // Only the volume row is drawn: volumes 1..3 draw that many bars 6 pixels
                        // apart, and 0 draws a text instead.
                        Renderer.drawText(g,"\u00c2m thanh", GameData.centerX - 60, GameData.centerY , 
    		 		           0, (innerIndex == 0? 0xA71B1E : 0x000000));
                        if (GameData.volume != 0)
                        {
                        	for (int i = 0; i < GameData.volume; i++)
                        	{
                        		g.setColor(0x00000);
                                g.fillRect(GameData.centerX + 10+ 12+ i * 6, GameData.centerY + 3,4,10);
                        	}
                        }
                        else
                        	Renderer.drawText(g,"OFF", GameData.centerX + 30, GameData.centerY , 
        		 		           2, 0x000000);
                        
                        // Arrows around the selected row blink by shifting 2 pixels with blinkTick
                        // parity and move 25 pixels per innerIndex step.
                        Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - blinkTick % 2 * 2,GameData.centerY + 4+25 * innerIndex,5,9,37,43);
            			Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX + 58 + blinkTick % 2 * 2,GameData.centerY + 4+25 * innerIndex,5,9,42,43);
            			
            			Renderer.drawRegion(g, assets.icons[0], GameData.centerX - 26, GameData.centerY-97+170, 59, 16, 40, 0);
            			break;
            		case 3:
            			String[] text = new String[]{"Th\u00f4ng tin", "H\u01b0\u01a1\u0301ng d\u00e2\u0303n ch\u01a1i", " Ky\u0303 n\u0103ng thuy\u00ea\u0301t minh", " ch\u00ea\u0301 ta\u0301c thuy\u00ea\u0301t minh"};
            			// cursorRow 0 lists four help topics with innerIndex highlighted;
            			// cursorRow 1 shows the chosen topic through assets.dialog with a page
            			// counter.
            			if (cursorRow == 0)
            			{
            				Renderer.drawText(g,"Th\u00f4ng tin", GameData.centerX, GameData.centerY - 97 + 42, 
        		 		    		           2, 0x000000);
	            			g.setColor(0x947A59);
	                        g.drawLine(GameData.centerX - 88 + 9, GameData.centerY - 97 + 59, GameData.centerX - 88 + 9 + 157, GameData.centerY - 97 + 59);
	                        g.fillRect(GameData.centerX - 88 + 5, GameData.centerY - 97 + 58, 3, 3);
	                        g.fillRect(GameData.centerX - 88 + 5 + 163, GameData.centerY - 97 + 58, 3, 3);
	                        
	                        for (int i = 0; i < text.length; i++)
	                        	Renderer.drawText(g, (i + 1) + ". "+text[i], GameData.centerX, GameData.centerY - 20 + i * 20, 
 	 		    		           2, innerIndex == i? 0xA8191F : 0x000000);
	                        
	                        Renderer.drawRegion(g, assets.icons[0], GameData.centerX - 26, GameData.centerY-97+170, 59, 16, 40, 0);
            			}
            			else
            			{
            				Renderer.drawText(g, text[innerIndex], GameData.centerX, GameData.centerY - 38-17 - 3, 
      	 		    		           2, 0xA8191F);
	            			assets.dialog.drawText(g, GameData.centerX - 78, GameData.centerY -38-17 + 30+2, 0);
	            	        	
	                        Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 23,GameData.centerY+102-23+15,5,9,37,43);
	            			Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX + 18,GameData.centerY+102-23+15,5,9,42,43);
	            			
	            			// Page counter shows pageIndex + 1 over pageCount.
	            			Renderer.drawText(g, (assets.dialog.pageIndex + 1)+"/"+assets.dialog.pageCount, GameData.centerX, GameData.centerY + 103 - 17-10+15, 
    	 		    		           2, 0x000000);
            			}
            			break;
            		case 4:
            			Renderer.drawText(g,"Thoa\u0301t tro\u0300 ch\u01a1i", GameData.centerX, GameData.centerY - 97 + 42, 
   		 		    		           2, 0x000000);
           			g.setColor(0x947A59);
                    g.drawLine(GameData.centerX - 88 + 9, GameData.centerY - 97 + 59, GameData.centerX - 88 + 9 + 157, GameData.centerY - 97 + 59);
                    g.fillRect(GameData.centerX - 88 + 5, GameData.centerY - 97 + 58, 3, 3);
                    g.fillRect(GameData.centerX - 88 + 5 + 163, GameData.centerY - 97 + 58, 3, 3);
                    
                    // Quit confirmation, with the same two-answer highlight as the save
                    // confirmation.
                    Renderer.drawText(g," xa\u0301c nh\u00e2\u0323n thoa\u0301t tro\u0300 ch\u01a1i", GameData.centerX, GameData.centerY - 97 + 64 - 10 + 18, 
	 		    		           2, 0x000000);
                    Renderer.drawText(g,"nh\u01a1\u0301 l\u01b0u tr\u01b0\u01a1\u0301c khi thoa\u0301t", GameData.centerX, GameData.centerY - 97 + 64 - 10 + 36, 
	 		    		           2, 0x000000);
                    Renderer.drawText(g,"ba\u0323n co\u0301 \u0111\u00f4\u0300ng y\u0301 thoa\u0301t", GameData.centerX, GameData.centerY - 97 + 64 - 10 + 54, 
	 		    		           2, 0x000000);
            			
                    Renderer.fillPanel(g, GameData.centerX - 41 - 25 + 80 * innerIndex, GameData.centerY - 97 - 10 + 138, 52, 20, 0xA71B1E);
                    Renderer.drawText(g," co\u0301", GameData.centerX - 40, GameData.centerY - 97 - 10+140, 
   	 		    		           2, innerIndex == 0? 0xFFFFFF : 0x000000);
                    Renderer.drawText(g,"Kh\u00f4ng", GameData.centerX + 40, GameData.centerY - 97 - 10+140, 
   	 		    		           2, innerIndex == 1? 0xFFFFFF : 0x000000);
					
            		Renderer.drawRegion(g, assets.icons[0], GameData.centerX - 26, GameData.centerY-97+170, 59, 16, 40, 0);
            		break;
            	}
            	
                break;
            }
            case 5: // detail
            {	
            	// Detail page for the item or skill that opened it; selectKind says which.
            	Renderer.fillPanel(g,GameData.centerX - 88 + 5, GameData.centerY - 100 + 37, 166, 173, 0xDDCDB9);
            	
            	g.setColor(0x947A59);
                g.drawLine(GameData.centerX - 88 + 9, GameData.centerY - 97 + 65, GameData.centerX - 88 + 9 + 157, GameData.centerY - 97 + 65);
                g.fillRect(GameData.centerX - 88 + 5, GameData.centerY - 97 + 64, 3, 3);
                g.fillRect(GameData.centerX - 88 + 5 + 163, GameData.centerY - 97 + 64, 3, 3);
                
                g.drawLine(GameData.centerX - 88 + 9, GameData.centerY - 97 + 172, GameData.centerX - 88 + 9 + 157, GameData.centerY - 97 + 172);
                g.fillRect(GameData.centerX - 88 + 5, GameData.centerY - 97 + 172-1, 3, 3);
                g.fillRect(GameData.centerX - 88 + 5 + 163, GameData.centerY - 97 + 172-1, 3, 3);
                
            	Renderer.fillPanel(g,GameData.centerX - 88 + 14 - 7,GameData.centerY - 97 + 43,16,18,0x947A59);
            	// selectKind 0 and 1 show an item: from the status strip the inventory index is
            	// looked up again through listItems, from the items grid it is row * 7 + col.
            	if (selectKind == 0 || selectKind == 1)
            	{
            		String name = "";
            		int id = 0;
            		if (selectKind == 0)
            		{
            			// Rebuilds the same list the status strip used, so the index stays valid
            			// only while the inventory is unchanged since the page opened.
            			byte[] items = listItems(cursorCol, countItems(cursorCol));
            			id = items[cursorRow+innerIndex];
            		}
            		else if (selectKind == 1)
            		{
            			id = (cursorRow*7+cursorCol);
            		}
            		
            		Renderer.drawRegion(g,this.itemImages[GameData.itemTable[GameData.inventory[id][1]][8] / 10],GameData.centerX - 88 + 13 - 7,GameData.centerY - 97 + 43,18,18,GameData.itemTable[GameData.inventory[id][1]][8] % 10 * 18,0);
            		
            		// Types outside 0..12 are equipment and list their non-zero stat bonuses;
            		// types 0..12 show the stack count and a description instead.
            		if (GameData.inventory[id][1] < 0 || GameData.inventory[id][1] > 12)
            		{
	            		if (GameData.inventory[id][3] > 0)
	            			name = "(" + GameData.inventory[id][3] + ")";
	            		int col = 0, row = 0;
	            		String msg = "";
	            		//list the stat bonuses, two per row
	            		for (int i = 1; i < 1+6; i++)
	            		{
	            			// The bonus for stat i is the base itemTable[type][i] plus the item's
	            			// own extra inventory[id][3 + i], so stats 1..6 read inventory fields
	            			// 4..9.
	            			if (GameData.itemTable[GameData.inventory[id][1]][i] > 0 || GameData.inventory[id][3+i] > 0)
	            			{
	            				int val = GameData.itemTable[GameData.inventory[id][1]][i] + GameData.inventory[id][3+i];
		            			if (i == 1) msg = "ATK ";
		            			else if (i == 2) msg = "MP";
		            			else if (i == 3) msg = " Tri\u0301 ma\u0323ng+";
		            			else if (i == 4) msg = "DEF";
		            			else if (i == 5) msg = "HP";
		            			else if (i == 6) msg = "MP";
		            			
		            			Renderer.drawText(g,msg + val, GameData.centerX - 88 + 17 + 8 + col * 70, GameData.centerY - 97 + 71 + row * 20,  
      	 		    		           0, 0x000000);
		            			
		            			// Two bonuses per row, 70 pixels apart, rows 20 pixels apart: five
		            			// bonuses land at (col, row) (0,0), (1,0), (0,1), (1,1), (0,2).
		            			col++;
		            			if (col > 1)
		            			{
		            				col = 0;
		            				row++;
		            			}
	            			}
	            		}
            		}
            		else
            		{
            			Renderer.drawText(g,"x " + GameData.inventory[id][0], GameData.centerX - 88 + 13 + 18 + 3, GameData.centerY - 97 + 45+2,  
    	 		    		           0, 0x000000);
            			
            			// Types 5..9 get a red tag line and a long wrapped description; the other
            			// types up to 12 get a single line.
            			if (GameData.inventory[id][1] >= 5 && GameData.inventory[id][1] <= 9)
            			{
            				Renderer.drawText(g,"(Thu phi\u0301 ha\u0323ng mu\u0323c)", GameData.centerX - 88 + 20, GameData.centerY - 97 + 72,  
	        	 		    		           0, 0xA71B1E);
            				String desc = assets.loadText("/text/item_d_"+GameData.inventory[id][1]+".txt");
            				Renderer.drawWrapped(g,desc, GameData.centerX, GameData.centerY - 97 + 92,  
    	 		    		           2, 0x000000,14);
            			}
            			else
            			{
	            			String desc = assets.loadText("/text/item_"+GameData.inventory[id][1]+".txt");
	            			Renderer.drawText(g,desc, GameData.centerX, GameData.centerY - 97 + 75+20, 
	 		    		           2, 0x000000);
            			}
            		}
            		
            		// Required-level box, only when the type has a level requirement.
            		if (GameData.itemTable[GameData.inventory[id][1]][0] != 0)
            		{
	            		Renderer.fillPanel(g,GameData.centerX - 88 + 36,GameData.centerY - 97 + 47,23,7,0x19140D);
	            		Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 36+3,GameData.centerY - 97 + 48,7,5,42,37);
	            		Renderer.drawNumber(g,this.numImages[3],GameData.itemTable[GameData.inventory[id][1]][0],GameData.centerX - 88 + 36+19,GameData.centerY - 97 + 48,3,5,0,1);
            		}
            		
            		// name so far holds only the option suffix, so the loaded name is placed in
            		// front of it.
            		name = assets.loadText("/text/it_name_"+GameData.inventory[id][1]+".txt")+name;
            		Renderer.drawText(g,name, GameData.centerX - 88 + 36+30, GameData.centerY - 97 + 47-3,  
   	 		    		           0, 0x000000);
            	
	            	// Button hints: types 4..8 get a use hint, types outside 9..12 get an equip or
	            	// unequip hint by their flag, and 9..12 get none; the OK hint is always drawn.
	            	if (GameData.inventory[id][1] >= 4 && GameData.inventory[id][1] <= 8)
	            	{
		       			Renderer.fillPanel(g,GameData.centerX - 88 + 10,GameData.centerY - 97 + 175,32,14,0x19140D);
		            	Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 10+2,GameData.centerY - 97 + 175+2,10,9,46,27);
		            	Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 12+12,GameData.centerY - 97 + 175+2,15,9,49,54);
	            	}
	            	else if (GameData.inventory[id][1] < 9 || GameData.inventory[id][1] > 12)
	            	{
		       			Renderer.fillPanel(g,GameData.centerX - 88 + 10,GameData.centerY - 97 + 175,32,14,0x19140D);
		            	Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 10+2,GameData.centerY - 97 + 175+2,10,9,46,27);
		            	
		            	if (GameData.inventory[id][2] == 0)
		            		Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 12+12,GameData.centerY - 97 + 175+2,16,9,49,36);
		            	else
		            		Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 12+12,GameData.centerY - 97 + 175+2+1,16,7,50,0);
	            	}
	            	
			        Renderer.fillPanel(g,GameData.centerX - 10,GameData.centerY - 97 + 175,21,13,0x19140D);
			 		Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 8,GameData.centerY - 97 + 175+1,17,11,19,22);
			 		// subState 4 overlays a message picked by dialogChoice: 1 and 2 are
			 		// equipItem's failures, 3 is set when useItem fails from this page.
			 		if (subState == 4)
            		{
            			Renderer.fillPanel(g,GameData.centerX - 60,GameData.centerY - 32,120,64,0x19140D);
    	                Renderer.fillPanel(g,GameData.centerX - 58,GameData.centerY - 30,120-4,62-2,0x947A59);
    	                Renderer.fillPanel(g,GameData.centerX - 56,GameData.centerY - 23,120-8,62-2-9,0xDDCDB9);
    	                if (dialogChoice == 1)
   		                	Renderer.drawText(g," kh\u00f4ng \u0111u\u0309 c\u00e2\u0301p b\u00e2\u0323c", GameData.centerX, GameData.centerY - 15, 
   		 		    		    2, 0x000000);
   		                else if (dialogChoice == 2)
   		                	Renderer.drawText(g," kh\u00f4ng \u0111u\u0309 kh\u00f4ng gian ", GameData.centerX, GameData.centerY - 15, 
 		 		    		        2, 0x000000);
   		                else if (dialogChoice == 3)
   		                {
   		                	Renderer.drawText(g," n\u01a1i \u0111\u00e2y kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309 du\u0323ng", GameData.centerX, GameData.centerY - 24, 
   		 		    		       2, 0x000000);
   		                	Renderer.drawText(g," n\u00ean ha\u0323ng mu\u0323c.", GameData.centerX, GameData.centerY - 4, 
   		 		    		       2, 0x000000);
   		                }
    	                Renderer.fillPanel(g,GameData.centerX - 10,GameData.centerY + 14,21,13,0x19140D);
    	         		Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 8,GameData.centerY + 14+1,17,11,19,22);
            		}
            	}
            	else if (selectKind == 2)
            	{
            		//skill detail
            		if (cursorRow == 2)
            			Renderer.drawRegion(g,this.skillImages[1],GameData.centerX - 88 + 13 - 7,GameData.centerY - 97 + 43,20,20, cursorCol < 3? cursorCol * 20 : (cursorCol - 3) * 20, cursorCol < 3? 0 : 20);
            		else
            			Renderer.drawRegion(g,this.skillImages[0],GameData.centerX - 88 + 13 - 7,GameData.centerY - 97 + 43,20,20,cursorCol * 20,cursorRow * 20);
            		
            		// The name and two description lines are files numbered by the skill index
            		// cursorRow * 5 + cursorCol.
            		Renderer.drawText(g,assets.loadText("/text/skill_" + (cursorRow * 5 + cursorCol) + ".txt"), GameData.centerX - 88 + 39 - 10, GameData.centerY - 97 + 43 + 4, 0, 0x000000);
            		Renderer.drawText(g,assets.loadText("/text/sk_" + (cursorRow * 5 + cursorCol) + "_0.txt"), GameData.centerX, GameData.centerY - 97 + 70, 2, 0x000000);
            		Renderer.drawText(g,assets.loadText("/text/sk_" + (cursorRow * 5 + cursorCol) + "_1.txt"), GameData.centerX, GameData.centerY - 97 + 70 + 20, 2, 0x000000);
            		Renderer.fillPanel(g,GameData.centerX - 88 + 135, GameData.centerY - 97 + 40 - 4, 34, 9, 0x271D1E);//point
            		Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 138, GameData.centerY - 97 + 41 - 4, 18, 7,23,14/*point*/);
            		Renderer.drawNumber(g,this.numImages[3],GameData.skillPoints,GameData.centerX - 88 + 166,GameData.centerY - 97 + 41+1-4,3,5,0,1);
            		
            		// Labels for skill indexes 0..15; the value and unit are appended to most of
            		// them.
            		String[] effectNames = new String[]{"T\u00e2\u0301n c\u00f4ng", " l\u01b0\u0323c c\u00f4ng ki\u0301ch",
            				" C\u01a1 ba\u0309n c\u00f4ng ki\u0301ch+1", " C\u01a1 ba\u0309n c\u00f4ng ki\u0301ch+1",
            				" b\u00f4n cha\u0323y thi\u0300 c\u00f4ng ki\u0301ch", " m\u00ea\u0323nh trung su\u00e2\u0301t",
            				" tri\u0301 ma\u0323ng su\u00e2\u0301t", " pho\u0300ng ng\u01b0\u0323 su\u00e2\u0301t+",
            				" h\u00f4\u0300i phu\u0323c l\u01b0\u01a1\u0323ng+", " h\u00f4\u0300i phu\u0323c l\u01b0\u01a1\u0323ng+",
            				" l\u01b0\u0323c c\u00f4ng ki\u0301ch", " h\u01b0u kh\u0103\u0301c th\u01a1\u0300i gian+",
            				" l\u01b0\u0323c c\u00f4ng ki\u0301ch", " l\u01b0\u0323c c\u00f4ng ki\u0301ch",
            				" l\u01b0\u0323c c\u00f4ng ki\u0301ch", " l\u01b0\u0323c c\u00f4ng ki\u0301ch"};
            		//effect gained per skill level
            		byte[] effectFactors = new byte[]{2, 2, 0, 0, 0, 3, 2, 3, 2, 1, 3, 15, 3, 3, 3, 3};
            		// Units appended after the value, one per skill index.
            		String[] effectUnits = new String[]{"%", "%", "", "", "", "% ", "% ", " ", " ", " ", "% ", "", "% ", "% ", "% ", "% "};
            		
            		Renderer.fillPanel(g,GameData.centerX - 88 + 17, GameData.centerY - 97 + 115,18,7,0x19140D);
            		Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 20,GameData.centerY - 97 + 116,7,5,42,37/*LV*/);
            		Renderer.drawNumber(g,this.numImages[3],GameData.skillLevels[cursorRow * 5 + cursorCol],GameData.centerX - 88 + 30,GameData.centerY - 97 + 116,3,5,1,1);
            		// Skills 2, 3 and 4 have factor 0 and show only their label, or a separate
            		// text at level 0. For the others the value is level times factor: skill 5 at
            		// level 4 shows 4 * 3 = 12.
            		if (cursorRow * 5 + cursorCol != 2 && cursorRow * 5 + cursorCol != 3 && cursorRow * 5 + cursorCol != 4)
            			Renderer.drawText(g,effectNames[cursorRow * 5 + cursorCol] + (GameData.skillLevels[cursorRow * 5 + cursorCol] * effectFactors[cursorRow * 5 + cursorCol]) + effectUnits[cursorRow * 5 + cursorCol], GameData.centerX - 88 + 44, GameData.centerY - 97 + 112, 0, 0x000000);
            		else if (GameData.skillLevels[cursorRow * 5 + cursorCol] == 0)
            			Renderer.drawText(g," v\u00f4 phu\u0323 gia c\u00f4ng ki\u0301ch", GameData.centerX - 88 + 44, GameData.centerY - 97 + 112, 0, 0x000000);
            		else
            			Renderer.drawText(g,effectNames[cursorRow * 5 + cursorCol], GameData.centerX - 88 + 44, GameData.centerY - 97 + 112, 0, 0x000000);
            		
            		//preview of the next level
            		if (GameData.skillLevels[cursorRow * 5 + cursorCol] < maxLevels[cursorRow * 5 + cursorCol])
            		{
            			// Next-level preview, only below the skill's maxLevels entry, using level
            			// + 1: skill 11 at level 2 previews 3 * 15 = 45.
            			Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 83,GameData.centerY - 97 + 136,11,6,31,37);
            			Renderer.fillPanel(g,GameData.centerX - 88 + 17, GameData.centerY - 97 + 81 + 57 + 18,18,7,0xA68F73);
            			Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 88 + 20,GameData.centerY - 97 + 82 + 57 + 18,7,5,42,37);
            			Renderer.drawNumber(g,this.numImages[3],GameData.skillLevels[cursorRow * 5 + cursorCol] + 1,GameData.centerX - 88 + 30,GameData.centerY - 97 + 82 + 57 + 18,3,5,1,1);
            			if (cursorRow * 5 + cursorCol != 2 && cursorRow * 5 + cursorCol != 3 && cursorRow * 5 + cursorCol != 4)
            				Renderer.drawText(g,effectNames[cursorRow * 5 + cursorCol] + ((GameData.skillLevels[cursorRow * 5 + cursorCol] + 1) * effectFactors[cursorRow * 5 + cursorCol]) + effectUnits[cursorRow * 5 + cursorCol], GameData.centerX - 88 + 44, GameData.centerY - 97 + 71 + 57 + 18 + 7, 0, 0xA68F73);
            			else
            				Renderer.drawText(g,effectNames[cursorRow * 5 + cursorCol], GameData.centerX - 88 + 44, GameData.centerY - 97 + 71 + 57 + 18 + 7, 0, 0x000000);
            		}
            		
            		// Hint for the upgrade key.
            		Renderer.fillPanel(g,GameData.centerX - 36,GameData.centerY - 97 + 177,21,13,0x19140D);
            		Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 34,GameData.centerY - 97 + 178,17,11,19,22);
            		Renderer.drawText(g,"T\u0103ng \u0111i\u00ea\u0309m", GameData.centerX - 34 + 23, GameData.centerY - 97 + 175, 0, 0x000000);
            		
            		// Result box from onKey: subState 1 success, 2 not enough points, 3 already at
            		// maximum. line3 is used only for case 2 and is drawn between the other two.
            		if (subState != 0)
            		{
            			String line1 = "";
            			String line2 = "";
            			String line3 = "";
            			if (subState == 1)
            			{
            				line1 = " hoa\u0300n tha\u0300nh";
            				line2 = "T\u0103ng \u0111i\u00ea\u0309m";
            			}
            			else if (subState == 2)
            			{
            				line3 = "Kh\u00f4ng \u0111u\u0309 \u0111i\u00ea\u0309m";
            				line2 = "";
            				line1 = "";
            			}
            			else if (subState == 3)
            			{
            				line1 = "Hi\u00ean ta\u0323i ky\u0303 n\u0103ng \u0111a\u0303";
            				line2 = "\u0110a\u0323t c\u00e2\u0301p cao nh\u00e2\u0301t";
            			}
            			Renderer.fillPanel(g,GameData.centerX - 60,GameData.centerY - 42,120,74,0x19140D);
            			Renderer.fillPanel(g,GameData.centerX - 58,GameData.centerY - 40,116,70,0x947A59);
            			Renderer.fillPanel(g,GameData.centerX - 56,GameData.centerY - 33,112,61,0xDDCDB9);
            			Renderer.drawText(g,line1, GameData.centerX, GameData.centerY - 30, 2, 0x000000);
            			Renderer.drawText(g,line2, GameData.centerX, GameData.centerY - 7, 2, 0x000000);
            			Renderer.drawText(g,line3, GameData.centerX, GameData.centerY - 16, 2, 0x000000);
            			Renderer.fillPanel(g,GameData.centerX - 10,GameData.centerY + 14,21,13,0x19140D);
            			Renderer.drawRegion(g,this.gameUiImages[5],GameData.centerX - 8,GameData.centerY + 14+1,17,11,19,22);
            		}
            	}
            	break;
            }
        }
    }

    /**
     * Applies one key press to the state machine that paintMenu reads. The negative codes are the
     * soft and direction keys, as labelled on each branch, and number keys 1 and 3 jump to the
     * previous and next tab and reset all cursor state. Most branches return at once; those that
     * fall through end at the close of their page's case.
     */
    public final void onKey(int key)
    {    	
    	if (key == -6) key = -5; //left soft key acts as fire
    	
    	switch (screen)
    	{
    		case 0: // STATUS
            {
            	if (key == -5) //fire
            	{
            		// Status steps: 0 tab row, 1 choosing an equipment kind with cursorCol 0..5, 2
            		// choosing an item in the strip, 3 the action dialog, 4 a failure message.
            		if (subState == 0)
            		{
            			subState = 1; return;
            		}
            		else if (subState == 1)
            		{
            			// A kind with no items keeps subState 1; none of the checks below match
            			// then, so the key is ignored.
            			if (countItems(cursorCol) > 0) {subState = 2; return;}
            		}
            		else if (subState == 2)
            		{
            			if (countItems(cursorCol) > 0) {subState = 3; return;}
            		}
            		// A plain if instead of else-if: the step-2 branch has already returned, so
            		// only an existing subState 3 gets here.
            		if (subState == 3)
            		{
            			if (dialogChoice == 0)
	            		{
            				byte[] list = listItems(cursorCol, countItems(cursorCol));
            				// Equips or frees the chosen item; on success the strip resets because
            				// listItems moves equipped items to the front and the order changes.
            				byte result = equipItem(cursorCol,list[cursorRow+innerIndex]);
		            		if (result == 0)
		            		{
		            			innerIndex = 0;
		            			cursorRow = 0;
		            			subState = 1;
		            		}
		            		else
		            		{
		            			// A non-zero result (1 or 2) becomes the message code that
		            			// subState 4 shows.
		            			dialogChoice = result;
		            			subState = 4;
		            		}
	            		}
	            		else if (dialogChoice == 1)
	            		{
            				dialogChoice = 0;
            				selectKind = 0;
            				// selectKind 0 makes the detail page return here at strip step 2.
            				screen = 5;
            			}
            			return;
            		}
            		if (subState == 4)
            		{
            			// Any key path that reaches here dismisses the message and goes back to
            			// the strip.
            			dialogChoice = 0;
	            		subState = 2;
	            		return;
            		}
            	}
            	else if (key == -3) //left
            	{
            		// Left on the tab row wraps from the first tab to the last.
            		if (subState == 0)
            		{
            			tabIndex = 4;
                        screen = 4;
                        return;
            		}
            		else if (subState == 1)
            		{
		                // cursorCol wraps between 0 and 5 in both directions.
		                cursorCol--;
	                    if (cursorCol < 0)
	                    {
	                            cursorCol = 5;//item kind
	                            return;
	                    }
	                }
		            else if (subState == 2)
		            {	            		
			            // Moves within the seven visible cells; at the left edge the window
			            // scrolls back by lowering innerIndex down to 0.
			            cursorRow--;
			            if (cursorRow < 0)
			            {
				        	cursorRow = 0;
				        	if (innerIndex > 0) innerIndex--;
				        }
	                }
	            }
	            else if (key == -4) //right
	            {
	            	if (subState == 0)
	            	{
	            		tabIndex = 1;
                        screen = 1;
                        return;
	            	}
	                else if (subState == 1)
	                {
	                    cursorCol++;
	                    if (cursorCol > 5)
	                    {
	                            cursorCol = 0;//item kind
	                            return;
	                    }
	                }
	                else if (subState == 2)
	                {
	                	// Moves only if another item exists. Past cell 6 the cursor stays at 6 and
	                	// the window scrolls: with 10 items innerIndex stops at 10 - 1 - 6 = 3, so
	                	// the last cell shows item 9.
	                	if ((cursorRow + 1) < countItems(cursorCol))
	                	{
		                    cursorRow++;//item inner
		                    if (cursorRow > 6)
		                    {
		                        cursorRow = 6;
		                        int len = countItems(cursorCol);
		                        if (len > 7)
		                        {
		                        	innerIndex++;
		                        	if (innerIndex > (len - 1 - cursorRow))
		                        		innerIndex = len - 1 - cursorRow;
		                        }
		                    }
	                	}
	                }
	            }
	            else if (key == -2) //down
                {
                    if (subState == 0)
                    {
                        subState = 1;
                        return;
                    }
                    else if (subState == 1)
                    {
                    	if (countItems(cursorCol) > 0)
                    	{
                            subState = 2;
                            return;
                    	}
                    }
                    else if (subState == 3)
                    {
                    	// Up and down both toggle between the two dialog choices.
                    	dialogChoice = dialogChoice == 0? 1 : 0;
                    }
                }
	            else if (key == -1) //up
                {
                    if (subState == 1)
                    {
                        // Up from the kind row returns to the tab row and resets the kind.
                        subState = 0;
                        cursorCol = 0;
                    }
                    else if (subState == 2)
                    {
		              subState = 1;
		              innerIndex = 0;
		              cursorRow = 0;
               		}
               		else if (subState == 3)
                    {
                    	dialogChoice = dialogChoice == 0? 1 : 0;
                    }
                }
	            else if (key == -7) //right soft key
	            {
	            	// The right soft key on the tab row closes the menu. On the world map it sets
	            	// WorldMap.selectionMode to MODE_MAP. In battle it sets Battle.state to 0 and plays the
	            	// town or field music by areaType. The other pages repeat this.
	            	if (subState == 0)
	            	{
	            		cursorCol = 0;
	            		if (mode == 0)
	            		{
		            		AssetManager.sound.play("worldmap");
		            		WorldMap.selectionMode = WorldMap.MODE_MAP;
	            		}
	            		else if (mode == 1)
	            		{
            				if (GameData.areaType == 0 || GameData.areaType == 6)//town map
				    			AssetManager.sound.play("town_back0");
				    		else
				    			AssetManager.sound.play("worldmap");
            				Battle.state = 0;
	            		}
		                blinkTick = 0;
	            	}
	            	else if (subState == 1)
	            	{
	            		subState = 0;
	            		cursorCol = 0;
	            	}
	                else if (subState == 2)
	                {
	                    subState = 1;
	                    innerIndex = 0;
		          		cursorRow = 0;
	                }
	                else if (subState == 3)
	                {
	                	subState = 2;
	                }

	            }
	            else if (key == Canvas.KEY_NUM0) //'0' switches the hero form
	            {
	            	// Switching needs the weapon slot of the other form equipped: form 0 needs
	            	// slot 1, form 1 needs slot 0. The change itself happens in update.
	            	if (GameData.heroForm == 0 && GameData.equipSlots[1] != 126 || GameData.heroForm == 1 && GameData.equipSlots[0] != 126)
	            		useRequested = true;
	            	else
	            		AssetManager.sound.play("fail");
	            }
	            else if (key == Canvas.KEY_NUM1)
				{
	            	// Unlike the other pages, the status page plays a sound on tab jumps.
	            	AssetManager.sound.play("win_move");
	            	dialogChoice = 0;
	            	innerIndex = 0;
					cursorRow = 0;
	            	cursorCol = 0;
	            	subState = 0;
	            	tabIndex = 4;
	                screen = 4;
	            }
				else if (key == Canvas.KEY_NUM3)
                {
					AssetManager.sound.play("win_move");
					dialogChoice = 0;
					innerIndex = 0;
					cursorRow = 0;
	            	cursorCol = 0;
					subState = 0;
	            	tabIndex = 1;
	                screen = 1;
                }
            	
            	break;
            }
	        case 1: // ITEMS
	        {
	            if (key == -5)
	            {
	            	// Items steps: 0 tab row, 1 grid cursor, 2 option list with innerIndex, 3
	            	// equip failure, 4 delete refused, 5 use failed.
	            	if (subState == 0)
	            	{
	            		subState = 1;
	            		return;
	            	}
	            	else if (subState == 1)
	            	{	
	            		// Fire on an empty slot does nothing.
	            		if (GameData.inventory[cursorRow*7+cursorCol][0] == 0) 
	            			return;
	            		subState = 2;
	            	}
	            	else if (subState == 2)
	            	{	
	            		if (innerIndex == 0)
	            		{
	            			// Option 0 uses types 0..8 and opens detail for the others, matching
	            			// the option list drawn.
	            			if (!(GameData.inventory[cursorRow*7+cursorCol][1] >= 0 && GameData.inventory[cursorRow*7+cursorCol][1] <= 8))
	            			{
	            				//open detail
	            				innerIndex = 0;
	            				selectKind = 1;
	            				screen = 5;
	            			}
	            			else
	            			{
		            			// On success the list closes; otherwise subState 5 shows the
		            			// failure.
		            			if (useItem(cursorRow*7+cursorCol))
		                			subState = 1;
		                		else
		                			subState = 5;
	            			}
	            			return;
	            		}
		            	else if (innerIndex == 1)
		            	{
		            		// Option 1 is detail for types 4..8, delete for 9..12, which have only
		            		// two options, and the equip toggle for the rest.
		            		if (GameData.inventory[cursorRow*7+cursorCol][1] >= 4 && GameData.inventory[cursorRow*7+cursorCol][1] <= 8)
		            		{
		            			//open detail
		            			innerIndex = 0;
		            			selectKind = 1;
		            			screen = 5;
		            		}
		            		else
		            		{
		            			if (GameData.inventory[cursorRow*7+cursorCol][1] >= 9 && GameData.inventory[cursorRow*7+cursorCol][1] <= 12)
		            			{
		            				// The first fire opens the confirmation with the left answer
		            				// highlighted. The second, with dialogChoice 1, deletes the
		            				// whole stack unless it is equipped, which shows subState 4
		            				// instead. Either way the confirmation then closes.
		            				if (confirmPending)
		            				{
		            					if (dialogChoice == 1)
		            					{
		            						innerIndex = 0;
		            						if (GameData.inventory[cursorRow*7+cursorCol][2] == 0)
		            						{
		            							// Removes the full count, not one piece, and pays
		            							// nothing since by_order is false.
		            							reduceItem(cursorRow*7+cursorCol,GameData.inventory[cursorRow*7+cursorCol][0],false);
		            							subState = 1;
		            						}
		            						else
		            							subState = 4;
		            					}
		            					confirmPending = false;
		            				}
		            				else
		            				{
		            					confirmPending = true;
		            					dialogChoice = 0;
		            				}
		            				return;
		            			}
		            			
				            	// 99 lets equipItem pick the slot from the type, so types 0..3 go
				            	// to quick slot 8.
				            	byte result = equipItem(99/*auto*/,cursorRow*7+cursorCol);
			                	innerIndex = 0;
			                	if (result == 0)
				                	subState = 1;
				                else
				                {
				                	dialogChoice = result;
				                	// The failure code is shown by subState 3 on this page, not 4
				                	// as on the status page.
				                	subState = 3;
				                }
		            		}
		            	}
		            	else if (innerIndex == 2)
		            	{
		            		// Same two-step delete as above, reached through option 2.
		            		if (confirmPending)
	            			{
	            				if (dialogChoice == 1)
            					{
	            					innerIndex = 0;
	            					if (GameData.inventory[cursorRow*7+cursorCol][2] == 0)
	            					{
	            						reduceItem(cursorRow*7+cursorCol,GameData.inventory[cursorRow*7+cursorCol][0],false);
	            						subState = 1;
	            					}
	            					else
	            						subState = 4;
            					}
	            				confirmPending = false;
	            			}
	            			else
	            			{
	            				confirmPending = true;
	            				dialogChoice = 0;
	            			}
	            			return;
		            	}
	            	}
	            	else if (subState == 3)
	            	{
	            		dialogChoice = 0;
		            	subState = 1;
		            	return;
	            	}
	            	else if (subState == 4 || subState == 5)
	            	{
	            		subState = 1;
		            	return;
	            	}
	            }
	            else if (key == -3)
	            {
	            	// While the confirmation is open, left and right toggle its answer; subState
	            	// is 2 then, so the grid cursor code below does not run.
	            	if (confirmPending)
	            		dialogChoice = dialogChoice == 0? 1: 0;
	            	if (subState == 0)
	            	{
	            		tabIndex = 0;
                        screen = 0;
                        return;
	            	}
	                else if (subState == 1)
	                {
	                    // Moving left past column 0 wraps to column 6 of the previous row, and
	                    // past the first row to row 3, so (0, 0) goes to (3, 6).
	                    cursorCol--;
	                    if (cursorCol < 0)
	                    {
                            cursorCol = 6;//row
                            cursorRow--;
                            if (cursorRow < 0)
                            {
                            	cursorRow = 3;
                            	return;
                            }
	                    }
	                }
	            }
	            else if (key == -4)
	            {
	            	if (confirmPending)
	            		dialogChoice = dialogChoice == 0? 1: 0;
	            	if (subState == 0)
	            	{
	            		tabIndex = 2;
                        screen = 2;
                        return;
	            	}
	                else if (subState == 1)
	                {
	                    // The mirror of left: past column 6 to the next row, and (3, 6) wraps to
	                    // (0, 0).
	                    cursorCol++;
	                    if (cursorCol > 6)// row
	                    {
                            cursorCol = 0;
                            cursorRow++;
                            if (cursorRow > 3)
                            {
                            	cursorRow = 0;
                            	return;
                            }
                    	}
	                }
	            }
	            else if (key == -2)
                {
	            	// Up and down are blocked while the confirmation is open.
	            	if (confirmPending) return;
                    if (subState == 0)
                    {
                        subState = 1;
                        return;
                    }
                    else if (subState == 1)
                    {
                            // Down stops at the last row instead of wrapping.
                            cursorRow++;
                            if (cursorRow > 3)
                            {
	                           	cursorRow = 3;
	                           	return;
                            }
                    }
		            else if (subState == 2)
		            {	            		
			            // The option index wraps over 0..1 for types 9..12 and over 0..2 for the
			            // rest.
			            innerIndex++;
			            if (GameData.inventory[cursorRow*7+cursorCol][1] >= 9 && GameData.inventory[cursorRow*7+cursorCol][1] <= 12)
			            {
			            	if (innerIndex > 1)
			            	{
			            		innerIndex = 0;
			            		return;
			            	}
		            	}
		            	else if (innerIndex > 2)
			            {
			            	innerIndex = 0;
			            	return;
			            }
			        }
				}
            	else if (key == -1)
            	{
            		if (confirmPending) return;
            	    if (subState == 1)
            	    {
	                    // Up from row 0 leaves the grid for the tab row and resets the cursor.
	                    cursorRow--;
	                    if (cursorRow < 0)
	                    {
	                       	subState = 0;
	                       	cursorRow = 0;
	                        cursorCol = 0;
	                        return;
		                }
	                }
		            else if (subState == 2)
		            {	            		
		            	innerIndex--;
		            	if (GameData.inventory[cursorRow*7+cursorCol][1] >= 9 && GameData.inventory[cursorRow*7+cursorCol][1] <= 12)
			            {
			            	if (innerIndex < 0)
			            	{
			            		innerIndex = 1;
			            		return;
			            	}
		            	}
		            	else if (innerIndex < 0)
			            {
			            	innerIndex = 2;
			            	return;
			            }
		            }
	        	}
	            else if (key == -7)
	            {
	            	// The right soft key first closes any open confirmation, then steps back one
	            	// level.
	            	if (confirmPending)
	            		confirmPending = false;
	            	if (subState == 0)
	            	{
	            		if (mode == 0)
	            		{
		            		AssetManager.sound.play("worldmap");
		            		WorldMap.selectionMode = WorldMap.MODE_MAP;
	            		}
	            		else if (mode == 1)
	            		{
            				if (GameData.areaType == 0 || GameData.areaType == 6)//town map
				    			AssetManager.sound.play("town_back0");
				    		else
				    			AssetManager.sound.play("worldmap");
            				Battle.state = 0;
	            		}
		                blinkTick = 0;
		                return;
	            	}
	                else if (subState == 1)
	                {
	                    subState = 0;
	          			cursorRow = 0;
		               	cursorCol = 0;
	                }
	                else if (subState == 2)
	                {
	                	innerIndex = 0;
	                    subState = 1;
	                    return;
	                }
	                else if (subState == 3)
	                {
	                	dialogChoice = 0;
	                    subState = 1;
	                    return;
	                }
		            else if (subState == 4 || subState == 5)
		           	{
	                	subState = 1;
		            	return;
	            	}
	            }
	            else if (key == Canvas.KEY_STAR)
                {
	            	// Sorting applies only while the grid cursor is active.
	            	if (subState == 1)
						assets.arrangeInventory();
                }
	            else if (key == Canvas.KEY_NUM1)
				{
	            	dialogChoice = 0;
	            	innerIndex = 0;
					cursorRow = 0;
	            	cursorCol = 0;
	            	subState = 0;
	            	tabIndex = 0;
	                screen = 0;
	                // Leaving the page also drops any open confirmation.
	                confirmPending = false;
	             }
				 else if (key == Canvas.KEY_NUM3)
                 {
	                dialogChoice = 0;
					innerIndex = 0;
					cursorRow = 0;
	            	cursorCol = 0;
					subState = 0;
	            	tabIndex = 2;
	                screen = 2;
	                confirmPending = false;
                 }
	            break;
	        }
	        case 2: // SKILLS
	    	{
	            if (key == -5)
	            {
	            	if (subState == 0)
	            	{
	            		subState = 1;return;
	            	}
	            	else if (subState == 1)
	            	{
	            		//open detail
	            		subState = 0;
	            		// Opening detail sets subState to 0, the detail page's idle step;
	            		// cursorRow and cursorCol still name the skill there.
	            		selectKind = 2;
	            		screen = 5;
	            		return;
	            	}
	            }
	            else if (key == -3)
	            {
	            	if (subState == 0)
	            	{
	            		tabIndex = 1;
                        screen = 1;
                        return;
	            	}
	                else if (subState == 1)
	                {
	                    cursorCol--;
	                    // The column wraps to 5 on the special row, which has six skills, and to 4
	                    // on the normal rows.
	                    if (cursorCol < 0)
	                    {
                            if (cursorRow == 2) cursorCol = 5;//row
                            else 				cursorCol = 4;//row
	                    }
	                }
	            }
	            else if (key == -4)
	            {
	            	if (subState == 0)
	            	{
	            		tabIndex = 3;
                        screen = 3;
                        return;
	            	}
	                else if (subState == 1)
	                {
	                    cursorCol++;
	                    if ((cursorRow == 2 && cursorCol > 5) || (cursorRow != 2 && cursorCol > 4))
	                    	cursorCol = 0;//row
	                }
	            }
	            else if (key == -2)
                {
	            	if (subState == 0)
	                {
	                    subState = 1;
	                    return;
	                }
	                else if (subState == 1)
	                {
	                    // Down stops at the special row.
	                    cursorRow++;
	                    if (cursorRow > 2)
	                    {
                    	cursorRow = 2;
                    	return;
	                    }
	                }
	        	}
	            else if (key == -1)
            	{
            	    if (subState == 1)
	                {
	                    cursorRow--;
	                    // Moving up from special column 5 to row 1, which has only five skills,
	                    // moves the cursor to column 4.
	                    if (cursorRow == 1 && cursorCol == 5)
	                    {
	                    	cursorCol = 4;
	                    	return;
	                    }
	                    // Up from the first row returns to the tab row with the cursor reset.
	                    if (cursorRow < 0)
	                    {
                    	cursorCol = cursorRow = 0;
                    	subState = 0;
	                    }
	                }
	            }
	            else if (key == -7)
				{
	                if (subState == 0)
	                {
	                	if (mode == 0)
	            		{
		            		AssetManager.sound.play("worldmap");
		            		WorldMap.selectionMode = WorldMap.MODE_MAP;
	            		}
	            		else if (mode == 1)
	            		{
            				if (GameData.areaType == 0 || GameData.areaType == 6)//town map
				    			AssetManager.sound.play("town_back0");
				    		else
				    			AssetManager.sound.play("worldmap");
            				Battle.state = 0;
	            		}
		                blinkTick = 0;
		               return;
	                }
	                else if (subState == 1)
					{
             			// Back to the tab row, cursor reset.
             			cursorRow = 0;
					 	cursorCol = 0;
					 	subState = 0;
	                }
				}
	            else if (key == Canvas.KEY_NUM1)
				{
	            	dialogChoice = 0;
	            	innerIndex = 0;
					cursorRow = 0;
	            	cursorCol = 0;
	            	subState = 0;
	            	tabIndex = 1;
	                screen = 1;
	            }
				else if (key == Canvas.KEY_NUM3)
                {
	                dialogChoice = 0;
					innerIndex = 0;
					cursorRow = 0;
	            	cursorCol = 0;
					subState = 0;
	            	tabIndex = 3;
	                screen = 3;
                }
	            break;
	        }
	        case 3: // QUESTS
	    	{
	            if (key == -5)
	            {
            		// Fire only enters the list; inside it there is nothing to select.
            		if (subState == 0)
            		{
            			subState = 1; return;
            		}
	            }
	            else if (key == -3)
	            {
	            	if (subState == 0)
	            	{
	            		tabIndex = 2;
                        screen = 2;
                        return;
	            	}
	            }
	            else if (key == -4)
	            {
	            	if (subState == 0)
	            	{
	            		tabIndex = 4;
                        screen = 4;
                        return;
	            	}
	            }
            	else if (key == -2)
                {
	            	// Down enters the list and walks the three targets only when a quest is
	            	// active; otherwise the cursor stays on the title.
	            	if (subState == 0)
	                	subState = 1;
	                else if (subState == 1 && GameData.questActive == 1)
	                {
	                	cursorCol++;
	                	if (cursorCol > 3)
	                		cursorCol = 3;
	                }
                }
	            else if (key == -1)
            	{
	            	if (subState == 1)
	            	{
	            		// Up on the title returns to the tab row.
	            		if (cursorCol == 0)
	            			subState = 0;
	            		else
	            		{
		            		cursorCol--;
		            		if (cursorCol < 0)
		            			cursorCol = 0;
	            		}
	            	}
	            }
	            else if (key == -7)
				{
	                if (subState == 0)
	                {
	                	if (mode == 0)
	            		{
		            		AssetManager.sound.play("worldmap");
		            		WorldMap.selectionMode = WorldMap.MODE_MAP;
	            		}
	            		else if (mode == 1)
	            		{
            				if (GameData.areaType == 0 || GameData.areaType == 6)//town map
				    			AssetManager.sound.play("town_back0");
				    		else
				    			AssetManager.sound.play("worldmap");
            				Battle.state = 0;
	            		}
		                blinkTick = 0;
		               return;
	                }
	                else if (subState == 1)
					{
             			cursorCol = 0;
					 	subState = 0;
	                }
				}
	            else if (key == Canvas.KEY_NUM1)
				{
	            	dialogChoice = 0;
	            	innerIndex = 0;
					cursorRow = 0;
	            	cursorCol = 0;
	            	subState = 0;
	            	tabIndex = 2;
	                screen = 2;
	            }
				else if (key == Canvas.KEY_NUM3)
                {
	                dialogChoice = 0;
					innerIndex = 0;
					cursorRow = 0;
	            	cursorCol = 0;
					subState = 0;
	            	tabIndex = 4;
	                screen = 4;
                }
	            break;
	        }
	        case 4: // OPTIONS
	        {
	        	// The options page is handled per subState, with the tab jumps after this switch.
	        	switch (subState)
	        	{
	        		case 0:
	        			if (key == -5)
	                	{
	                    	if (cursorCol == 0)
	                    	{
	                    		subState = 1;
	                    		// In area type 5 the save step opens straight on the message that
	                    		// saving is not allowed.
	                    		if (GameData.areaType == 5) cursorRow = 1;
	                    		return;
	                    	}
	                    	else if (cursorCol == 1)
	                    	{
	                    		subState = 2;
	                    		return;
	                    	}
	                    	else if (cursorCol == 2)
	                    	{
	                    		subState = 3;
	                    		return;
	                    	}
	                    	else if (cursorCol == 3)
	                    	{
	                    		subState = 4;
	                    		return;
	                    	}
	                    	return;
	                	}
	                	else if (key == -2)
	               		{
	                		// cursorCol wraps over the four entries in both directions.
	                		cursorCol++;
	                		if (cursorCol > 3) cursorCol = 0;
	                		return;
	            		}
	                	else if (key == -1)
	                	{
	                		cursorCol--;
	                		if (cursorCol < 0) cursorCol = 3;
	                		return;
	                	}
	                	else if (key == -3)
	                	{
	                		// Left and right change tabs only from the list, which is subState 0
	                		// here, and reset every cursor field.
	                		subState = 0;
	                		cursorCol = 0;
	                		cursorRow = 0;
	                		innerIndex = 0;
	                		tabIndex = 3;
	                		screen = 3;
	                		return;
	                	}
	                	else if (key == -4)
	                	{
	                		subState = 0;
	                		cursorCol = 0;
	                		cursorRow = 0;
	                		innerIndex = 0;
	                		tabIndex = 0;
	                		screen = 0;
	                		return;
	                	}
	                	else if (key == -7)
	                	{
	                		cursorCol = 0;
	                		subState = 0;
	                		if (mode == 0)
		            		{
			            		AssetManager.sound.play("worldmap");
		            			WorldMap.selectionMode = WorldMap.MODE_MAP;
		            		}
		            		else if (mode == 1)
		            		{
	            				if (GameData.areaType == 0 || GameData.areaType == 6)//town map
					    			AssetManager.sound.play("town_back0");
					    		else
					    			AssetManager.sound.play("worldmap");
	            				Battle.state = 0;
		            		}
	            			blinkTick = 0;
	            			return;
		            	}
	            		break;
	            	case 1://save game
	            		if (key == -5)
	            		{
            				// Save steps by cursorRow: 0 confirmation, 1 not-allowed message, 2
            				// slot choice.
            				if (cursorRow == 0)
            				{
	            				// At the confirmation, answer 0 goes to slot choice and answer 1
	            				// back to the list.
	            				if (innerIndex == 0)
	            					cursorRow = 2;
	            				else
	            				{
	            					innerIndex = 0;
	            					subState = 0;
	            				}
	            				return;
            				}
            				// The not-allowed message returns to the list on fire.
            				if (cursorRow == 1)
                    		{
                        		cursorRow = 0;
                        		subState = 0;
                        		return;
                    		}
                    		if (cursorRow == 2)
                    		{
                    			//save into the chosen slot
                    			if (innerIndex == 0)
                    			{
                    				// The slot number is set on assets right before saveGame is
                    				// called.
                    				assets.saveSlot = 0;
                    				assets.saveGame();
                    			}
                    			else if (innerIndex == 1)
                    			{
                    				assets.saveSlot = 1;
                    				assets.saveGame();
                    			}
                    			// After saving, the fields reset and the menu closes the same way
                    			// as the right soft key on the tab row.
                    			dialogChoice = 0;
                            	innerIndex = 0;
                        		cursorRow = 0;
                            	cursorCol = 0;
                            	
                            	subState = 0;
                			
                    			if (mode == 0)
                    			{
                    				AssetManager.sound.play("worldmap");
                    				WorldMap.selectionMode = WorldMap.MODE_MAP;
                    			}
                    			else if (mode == 1)
	                    		{
	                    			if (GameData.areaType == 0 || GameData.areaType == 6)//town map
					    				AssetManager.sound.play("town_back0");
					    			else
					    				AssetManager.sound.play("worldmap");
	                    			Battle.state = 0;
	                    		}
                    		}
                    		return;
	            		}
	            		else if (key == -3 || key == -4)
	            		{
	            			// Left and right toggle the two answers at the confirmation and at
	            			// slot choice alike.
	            			if (cursorRow == 0)
	            				innerIndex = innerIndex == 0? 1 : 0;
	            			if (cursorRow == 2)
	            				innerIndex = innerIndex == 0? 1 : 0;
	            			return;
	            		}
	            		else if (key == -2 || key == -1)
	            			return;
	            		else if (key == -7)
	            		{
	            			// From slot choice the right soft key closes the whole menu without
	            			// saving; from the other steps it only goes back to the list.
	            			if (cursorRow == 2)
	            			{
	            				dialogChoice = 0;
	            				innerIndex = 0;
	            				cursorRow = 0;
	            				cursorCol = 0;
	            				subState = 0;
	            				if (mode == 0)
	            				{
	            					AssetManager.sound.play("worldmap");
	            					WorldMap.selectionMode = WorldMap.MODE_MAP;
	            				}
	            				else if (mode == 1)
	            				{
	            					if (GameData.areaType == 0 || GameData.areaType == 6)//town map
	            						AssetManager.sound.play("town_back0");
	            					else
	            						AssetManager.sound.play("worldmap");
	            					Battle.state = 0;
	            				}
	            				return;
	            			}
	            			innerIndex = 0;
                            cursorRow = 0;
                            subState = 0;
                            return;
	            		}
	            		break;
	            	case 2: //settings
	            		// volume wraps 0..3, the toggle flips, and difficulty wraps 0..4. Up and
	            		// down do nothing on this page, so innerIndex keeps the value it had on
	            		// entry.
	            		if (key == -5 || key == -4)
	                	{
	            			// Fire works the same as right here.
	            			if (innerIndex == 0)
	            			{
	            				GameData.volume++;
	            				if (GameData.volume > 3) GameData.volume = 0;
	            			}
	            			else if (innerIndex == 1)
	            			{
	            				if (GameData.vibrate == 0) GameData.vibrate = 1;
	            				else GameData.vibrate = 0;
	            			}
	            			else if (innerIndex == 2)
	            			{
	            				GameData.difficulty++;
	            				if (GameData.difficulty > 4) GameData.difficulty = 0;
	            			}
	            			return;
	                	}
	            		else if (key == -3)
	            		{
	            			if (innerIndex == 0)
	            			{
	            				GameData.volume--;
	            				if (GameData.volume < 0) GameData.volume = 3;
	            			}
	            			else if (innerIndex == 1)
	            			{
	            				if (GameData.vibrate == 0) GameData.vibrate = 1;
	            				else GameData.vibrate = 0;
	            			}
	            			else if (innerIndex == 2)
	            			{
	            				GameData.difficulty--;
	            				if (GameData.difficulty < 0) GameData.difficulty = 4;
	            			}
	            			return;
	            		}
	            		else if (key == -2 || key == -1)
	            			return;
	            		else if (key == -7)
	            		{
	            			// Settings are written when this step is left, not on each change.
	            			assets.saveSettings(0);
	            			innerIndex = 0;
	            			subState = 0;
	            			return;
	            		}
	            		break;
	            	case 3: //help pages
	            		if (key == -5)
	                	{
	            			// On the topic list fire loads the chosen explain file into
	            			// assets.dialog and switches to reading (cursorRow 1); while reading,
	            			// fire turns the page.
	            			if (cursorRow == 0)
	            			{
	            				if (innerIndex == 0)
	            				{
	            					assets.dialog.setScript(assets.loadText("/text/explain_1.txt"), false, 150, 18);
	            					cursorRow = 1;
	            				}
	            				else if (innerIndex == 1)
	            				{
	            					assets.dialog.setScript(assets.loadText("/text/explain_2.txt"), false, 150, 18);
	            					cursorRow = 1;
	            				}
	            				else if (innerIndex == 2)
	            				{
	            					assets.dialog.setScript(assets.loadText("/text/explain_3.txt"), false, 150, 18);
	            					cursorRow = 1;
	            				}
	            				else if (innerIndex == 3)
	            				{
	            					assets.dialog.setScript(assets.loadText("/text/explain_4.txt"), false, 150, 18);
	            					cursorRow = 1;
	            				}
	            			}
	            			else if (cursorRow == 1)
	            				assets.dialog.nextPage();
	            			return;
	                	}
	            		else if (key == -2)
	            		{
	            			if (cursorRow == 0)
	            			{
	            				innerIndex++;
	            				if (innerIndex > 3) innerIndex = 0;
	            			}
	            			return;
	            		}
	            		else if (key == -1)
	            		{
	            			if (cursorRow == 0)
	            			{
	            				innerIndex--;
	            				if (innerIndex < 0) innerIndex = 3;
	            			}
	            			return;
	            		}
	            		else if (key == -3)
	            		{
	            			// Left and right turn pages only while reading; on the topic list they
	            			// are ignored.
	            			if (cursorRow == 1)
	            				assets.dialog.previousPage();
	            			return;
	            		}
	            		else if (key == -4)
	            		{
	            			if (cursorRow == 1)
	            				assets.dialog.nextPage();
	            			return;
	            		}
	            		else if (key == -7)
	            		{
	            			if (cursorRow == 0)
	            			{
	            				innerIndex = 0;
	            				subState = 0;
	            			}
	            			else if (cursorRow == 1)
	            			{
	            				// Leaving the reader resets the dialog before going back to the
	            				// topic list.
	            				assets.dialog.reset();
	            				cursorRow = 0;
	            			}
	            			return;
	            		}
	            		break;
	            	case 4: //quit game
	            		if (key == -5)
	            		{
	            			if (innerIndex == 0)
	            			{
	            				// Answer 0 clears the running flag, resets the game and changes to
	            				// scene 1; answer 1 returns to the list.
	            				GameData.running = false;
	            				subState = 0;
	            				assets.resetGame();
	            				assets.changeScene((short)1);
	            				AssetManager.sound.play("worldmap");
	            				return;
	            			}
	            			innerIndex = 0;
	            			subState = 0;
	            			return;
	            		}
	            		else if (key == -3 || key == -4)
	                	{
	            			innerIndex = innerIndex == 0? 1 : 0;
	            			return;
	                	}
	            		else if (key == -2 || key == -1)
	            			return;
	            		else if (key == -7)
	            		{
	            			innerIndex = 0;
	            			subState = 0;
	            			return;
	            		}
	            		break;
	            	// In any other subState the navigation keys are swallowed.
	            	default:
	            		if (key == -5 || key == -2 || key == -1 || key == -3 || key == -4 || key == -7)
	            			return;
	            		break;
	        	}
	        	
	        	// Tab jumps bypass the steps' own exit keys, so they save the settings or reset
	        	// the help dialog first.
	        	if (key == Canvas.KEY_NUM1 || key == Canvas.KEY_NUM3)
	        	{
	        		if (subState == 2) assets.saveSettings(0);
	        		if (subState == 3) assets.dialog.reset();
	        	}
	        	if (key == Canvas.KEY_NUM1)
	        	{
	        		dialogChoice = 0;
                	innerIndex = 0;
            		cursorRow = 0;
                	cursorCol = 0;
                	subState = 0;
        			tabIndex = 3;
        			screen = 3;
	        	}
	        	else if (key == Canvas.KEY_NUM3)
	        	{
	        		dialogChoice = 0;
                	innerIndex = 0;
            		cursorRow = 0;
                	cursorCol = 0;
                	subState = 0;
        			tabIndex = 0;
            		screen = 0;
	        	}
	        	break;
	        }        
	        case 5:	//DETAIL
	        {
	        	if (key == -5)
				{
	        		// selectKind equals the number of the page that opened detail (0 status, 1
	        		// items), so screen = selectKind returns there: status resumes at strip step 2
	        		// and items at grid step 1.
	        		if (selectKind == 0 || selectKind == 1)
	        		{
			        	AssetManager.sound.play("win_select");
			        	dialogChoice = 0;
	            		subState = selectKind == 0? 2 : 1;
	            		screen = selectKind;
			            selectKind = 0;
			            return;
	        		}
	        		else if (selectKind == 2)
	        		{
	        			if (subState == 0)
			        	{
	        				// Upgrade order: no points gives result 2, a skill already at its
	        				// maximum gives 3, otherwise the level rises by one, a point is spent
	        				// and result 1 is shown.
	        				if (GameData.skillPoints == 0) {subState = 2; return;}
	        				if (maxLevels[cursorRow * 5 + cursorCol] == GameData.skillLevels[cursorRow * 5 + cursorCol])
	        				{
	        					subState = 3;
	        					return;
	        				}
	        				GameData.skillLevels[cursorRow * 5 + cursorCol]++;
	        				GameData.skillPoints--;
			        		subState = 1;
			        		return;
			        	}
	        			else if (subState == 1 || subState == 2 || subState == 3)
	        			{
	        				// Any key here dismisses the result box.
	        				subState = 0;
	        				return;
	        			}
	        		}
	        	}
	        	else if (key == -7)
	        	{
	        		if (selectKind == 0 || selectKind == 1)
	        		{
			        	dialogChoice = 0;
	        			subState = selectKind == 0? 2 : 1;
	            		screen = selectKind;
			            selectKind = 0;
			            return;
	        		}
	        		else if (selectKind == 2)
	        		{
	        			if (subState == 0)
			        	{
	        				// Leaving skill detail returns to the skills page with the cursor
	        				// still on the skill.
	        				subState = 1;
	        				screen = selectKind;
				            selectKind = 0;
			        		return;
			        	}
	        			else if (subState == 1 || subState == 2 || subState == 3)
	        			{
	        				subState = 0;
	        				return;
	        			}
	        		}
				}
	        	else if (subState != 4 && key == Canvas.KEY_STAR)
			    {
				    // Star is a shortcut for the main action of the item shown, ignored while a
				    // failure message is open.
				    if (selectKind == 0)
		           	{
	        			byte[] list = listItems(cursorCol, countItems(cursorCol));
	        			// On success the strip resets and the status page resumes at step 2; on
	        			// failure the code is shown here.
	        			byte result = equipItem(cursorCol,list[cursorRow+innerIndex]);
		        		if (result == 0)
		        		{
		        			cursorRow = 0;
		            		innerIndex = 0;
		            		subState = 2;
		            		screen = selectKind;
			            	selectKind = 0;
		        		}
		        		else
		        		{
		        			dialogChoice = result;
		        			subState = 4;
		        		}
		        		return;
		           	}
		           	else if (selectKind == 1)
		           	{
		           		// Types 4..8 are used; on failure message 3 is shown and the page stays
		           		// open.
		           		if (GameData.inventory[cursorRow*7+cursorCol][1] >= 4 && GameData.inventory[cursorRow*7+cursorCol][1] <= 8)
		           		{
		           			if (useItem(cursorRow*7+cursorCol))
		           			{
		           				dialogChoice = 0;
		           				subState = 1;
				           		screen = selectKind;
				            	selectKind = 0;
			            		return;
		           			}
		           			else
		           			{
		           				dialogChoice = 3;//cannot be used here
		           				subState = 4;
			           			return;
		           			}
		           		}
		           		else if (!(GameData.inventory[cursorRow*7+cursorCol][1] >= 9 && GameData.inventory[cursorRow*7+cursorCol][1] <= 12))
			            {
			            	// Types 9..12 have no action; all others are equipped or unequipped by
			            	// their type.
			            	byte result = equipItem(99/*auto*/,cursorRow*7+cursorCol);
		                	if (result == 0)
		                	{
		                		subState = 1;
				           		screen = selectKind;
				            	selectKind = 0;
				            	return;
				            }
				            else
				            {
				            	dialogChoice = result;
				            	subState = 4;
		        				return;
				            }
			            }
		        	}
				}
	        	
	        	break;
	        }
    	}
    }
    
    /**
     * Counts non-empty inventory slots whose type lies in the range of kind: 0 is 13..24, 1 is
     * 25..34, 2 is 35..44, 3 is 45..54, 4 is 55..64, 5 is 65..114. Any other kind leaves both
     * bounds at 0, so only type-0 stacks are counted.
     */
    private static int countItems(int kind)
    {
    	int res = 0,minType = 0,maxType = 0;
		switch (kind)
		{
			case 0: minType = 13;maxType = 24;break;
			case 1: minType = 25;maxType = 34;break;
			case 2: minType = 35;maxType = 44;break;
			case 3: minType = 45;maxType = 54;break;
			case 4: minType = 55;maxType = 64;break;
			case 5: minType = 65;maxType = 114;break;
		}
    	
		for (int i = 0; i < GameData.inventory.length; i++)
        {
			byte num = GameData.inventory[i][0],type = GameData.inventory[i][1];
        	if (type >= minType && type <= maxType)
        		if (num > 0)
        			res++;
        }
		
		return res;
    }
    
    /**
     * Returns the inventory indexes of the non-empty slots of kind, with equipped ones moved to
     * the front. len must come from countItems(kind) on the same inventory: a smaller value would
     * overflow res, a larger one leaves trailing zeros, which read as index 0.
     */
    private static byte[] listItems(int kind,int len)
    {
    	byte[] res = new byte[len];
    	int elem = 0,minType = 0,maxType = 0;
		switch (kind)
		{
			case 0: minType = 13;maxType = 24;break;
			case 1: minType = 25;maxType = 34;break;
			case 2: minType = 35;maxType = 44;break;
			case 3: minType = 45;maxType = 54;break;
			case 4: minType = 55;maxType = 64;break;
			case 5: minType = 65;maxType = 114;break;
		}
    	
		for (int i = 0; i < GameData.inventory.length; i++)
        {
			byte num = GameData.inventory[i][0],type = GameData.inventory[i][1],eq = GameData.inventory[i][2];
        	if (type >= minType && type <= maxType)
        		if (num > 0)//show the equipped item first
        		{
        			// An equipped slot is inserted at position 0 after the elem entries already
        			// placed shift one step right. For slots 2, 5 (equipped) and 9 the result is
        			// 5, 2, 9; when two are equipped, the later one ends up first.
        			if (eq == 1)
        			{
        				int j = elem;
        				while (true)
        				{
        					if (j == 0)
        					{
        						res[0] = (byte)i;
        						break;
        					}
        					
	        				res[j] = res[j - 1];
	        				j--;
        				}
        			}
        			else
        				res[elem] = (byte)i;
        			
        			elem++;
        		}
        }
	
    	return res;
    }
    
    /**
     * Equips or unequips inventory slot pos in the slot of kind and returns 0 on success, 1 when
     * the item's required level is above the player's, or 2 when nothing changed, for example with
     * all three accessory slots full. The slot's equipped flag decides the direction, so the same
     * call toggles.
     */
    private byte equipItem(int kind,int pos)
    { 
    	byte result = 2;
    	if (kind == 99)//auto
    	{
    		byte it = GameData.inventory[pos][1];
    		// Types 0..3 go to quick slot 8, and the equipment types map to kinds 0..5 by the same
    		// ranges countItems uses.
    		if (it >= 0 && it <= 3)
    			kind = 8;
    		else if (it >= 13 && it <= 24) kind = 0;
    		else if (it >= 25 && it <= 34) kind = 1;
    		else if (it >= 35 && it <= 44) kind = 2;
    		else if (it >= 45 && it <= 54) kind = 3;
    		else if (it >= 55 && it <= 64) kind = 4;
    		else if (it >= 65 && it <= 114) kind = 5;
    	}   	
    	
    	if (GameData.inventory[pos][2] == 0)//equip
        {
    		//check req. lv.
    		if (GameData.itemTable[GameData.inventory[pos][1]][0] > GameData.level)
    		{
    			// Level check only when equipping; unequipping always proceeds.
    			result = 1;
    		}
    		else
    		{
		    	if (kind == 5)//Acc
		    	{
		    		// Accessories take the first free of slots 5, 6 and 7; if none is free the
		    		// result stays 2.
		    		for (int i = 0; i < 3; i++)
		    		{
		    			if (GameData.equipSlots[5+i] == 126)
		    			{
		    				GameData.equipSlots[5+i] = (byte)pos;
		    				GameData.inventory[pos][2] = 1;
		    				result = 0;
		    				break;
		    			}
		    		}
		    	}
		    	else
		    	{
			    	//swap
			    	if (GameData.equipSlots[kind] != 126) GameData.inventory[GameData.equipSlots[kind]][2] = 0;
			    	// Any previous occupant has its flag cleared first, so only one item per slot
			    	// carries the equipped flag.
			    	GameData.equipSlots[kind] = (byte)pos;
			    	GameData.inventory[pos][2] = 1;
			    	result = 0;
		    	}
    		}
        }
    	else//unequip
    	{
    		if (kind == 5)//Acc
    		{
    			for (int i = 0; i < 3; i++)
		    	{
		    		// Only the accessory slot that holds pos is cleared; the other two keep their
		    		// items.
		    		if (GameData.equipSlots[5+i] == pos)
		    		{
		    			GameData.equipSlots[5+i] = 126;
		    			GameData.inventory[pos][2] = 0;
		    			result = 0;
		    			break;
		    		}
		    	}
    		}
    		else
    		{
    			GameData.equipSlots[kind] = 126;
    			GameData.inventory[pos][2] = 0;
				result = 0;
    		}
    	}
    	
    	if (result == 0)
    	{
    		// Stats are recalculated after any change and current values clamped, since removing
    		// gear can lower the maxima below the current values.
    		assets.recalcStats();
	    	if (GameData.hp > GameData.maxHp) GameData.hp = GameData.maxHp;
	    	if (GameData.mp > GameData.maxMp) GameData.mp = GameData.maxMp;
	    	if (GameData.stamina > GameData.maxStamina) GameData.stamina = GameData.maxStamina;
    	}
    	
    	return result;
    }
    
    /**
     * Applies the item in slot pos and, if it succeeds, consumes one piece and returns true. Types
     * 0..2 heal fixed amounts, 3 refills mp, 4 closes the menu and resets the hero's command state
     * in battle, and 5..8 set a buff timer to 80 in battle. A false result means nothing was
     * applied or consumed.
     */
    public final boolean useItem(int pos)
    {
    	boolean res = true,closeMenu = false;
    	if (GameData.inventory[pos][1] == 0)
    	{
    		GameData.hp += 200;
    	}
    	else if (GameData.inventory[pos][1] == 1)
    		GameData.hp += 500;
    	else if (GameData.inventory[pos][1] == 2)
    		GameData.hp += 1000;
    	else if (GameData.inventory[pos][1] == 3)
    		GameData.mp = GameData.maxMp;
    	else if (GameData.inventory[pos][1] == 4)
    	{
    		// Type 4 is refused on the world map and in area type 5.
    		if (mode == 0 || GameData.areaType == 5) res = false;
    		
    		else
    			closeMenu = true;
    	}
    	else//battle only items
    	{
    		// The remaining types need battle; on the world map they fail.
    		if (mode == 0) res = false;
    		else
    		{
	    		if (GameData.inventory[pos][1] == 5)
	    			GameData.buffTimers[0] = 80;
	    		else if (GameData.inventory[pos][1] == 6)
	    			GameData.buffTimers[1] = 80;
	    		else if (GameData.inventory[pos][1] == 7)
	    			GameData.buffTimers[2] = 80;
	    		else if (GameData.inventory[pos][1] == 8)
	    			GameData.buffTimers[3] = 80;
    		}
    	}
    	
    	if (res)
    	{
    		// Only hp can overshoot here, since mp is set to its maximum directly.
    		if (GameData.hp > GameData.maxHp) GameData.hp = GameData.maxHp;
    		
    		// The type is read before reduceItem, which may clear the slot and shift the next
    		// stack into pos.
    		byte type = GameData.inventory[pos][1];
    		reduceItem(pos,1,false);
    		if (type != 4)
				if (GameData.areaType != 0 && GameData.areaType != 6) AssetManager.sound.play("use_water");
    	}
    	
    	if (closeMenu)
    	{
    		// Type 4 resets the menu fields and the hero's command fields, then sets Battle.state
    		// to 0, which closes the menu.
    		dialogChoice = 0;
        	innerIndex = 0;
            cursorRow = 0;
        	cursorCol = 0;
        	subState = 0;
            	
    		battle.hero.mode = 0;
    		battle.hero.cityIndex = 0;battle.hero.tick = 0;
    		battle.hero.selection = false;battle.hero.pendingTroops = false;
    		battle.hero.phase = true;
    		
    		Battle.state = 0;
    	}
    	
    	return res;
    }
    
    /**
     * Removes area pieces from slot pos; when the stack runs out, the slot is removed and later
     * slots shift up. With by_order true it first pays half the price per piece.
     */
    public final void reduceItem(int pos,int area,boolean by_order)
    {
    	//selling pays half the item price per piece
    	if (by_order)
    		GameData.money += GameData.itemTable[GameData.inventory[pos][1]][7] / 2 * area;
    	
    	// Payment happens before this so the slot's type is still readable; it is price / 2 * area
    	// with the division first, so price 151 and 3 pieces pay 75 * 3 = 225.
    	if (GameData.inventory[pos][0] <= area)
    	{
    		//remove and shift the following slots up
    		AssetManager.clearSlot(pos);
    		
    		// Each later slot is copied one place up and the last slot cleared, keeping the filled
    		// slots together at the front; every inventory index above pos moves down by one.
    		for (int i = pos; i < GameData.inventory.length; i++)
    		{
    			if (i == GameData.inventory.length - 1) AssetManager.clearSlot(i);
    			else System.arraycopy(GameData.inventory[i+1],0,GameData.inventory[i],0,GameData.inventory[i+1].length);
    		}
    	}
    	else
    		GameData.inventory[pos][0] -= area;
    	
    	// Called on both paths, after a partial reduce as well as a removal.
    	AssetManager.refreshInventory();
    	
    }
    
    /**
     * Returns the title, the objective and two reward lines for the current region, zone and
     * step. Entries stay empty strings for any combination not listed, so callers can draw
     * all four as they are. Chapter 4 always shows the same text.
     */
    private static String[] getQuestText()
    {
    	String[] res = new String[4];
    	res[0] = "";res[1] = "";res[2] = "";res[3] = "";
    	
        // region picks the chapter, zone the quest and step the progress. Each case sets the
        // title, and only the listed steps add the objective and rewards: region 0, zone 0, step 1
        // has an objective but no reward lines.
        if (GameData.region == 0 )
        {
            switch (GameData.zone)
            {
                case 0: 
                	res[0] = "Th\u00f4\u0309 phi\u0309 n\u00f4\u0309i loa\u0323n";
                	if (GameData.step == 1)
                    {
                      	res[1] = " Ti\u0300m tri\u0300 an \u0111\u00f4\u0323i tr\u01b0\u01a1\u0309ng!";
                    }
                    else if (GameData.step >= 2 && GameData.step < 6)
                    {
                       	res[1] = " ti\u00eau di\u00ea\u0323t giang ch\u00e2u th\u00f4\u0309 phi\u0309!";
                       	res[2] = "Th\u01b0\u01a1\u0309ng 10 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 1000";
                    }
                    else if (GameData.step == 6 || GameData.step == 7)
                    {
                       	res[1] = " H\u00f4\u0301i ba\u0301o tri\u0300 an \u0111\u00f4\u0323i tr\u01b0\u01a1\u0309ng!";
                       	res[2] = "Th\u01b0\u01a1\u0309ng 10 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 1000";
                    }
                break;
                
                case 1: 
                	res[0] = " Tr\u01b0\u01a1ng Phi"; 
                	if (GameData.step == 1)
                    {
                        res[1] = " \u0110i ti\u0300m t\u01b0\u0309 \u0111\u00f4\u0300ng th\u01b0\u01a1ng nh\u00e2n!";
                        res[2] = "Th\u01b0\u01a1\u0309ng 10 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 2000";
                    }
                break;
                
                case 2:
                	res[0] = " ti\u00eau di\u00ea\u0323t hoa\u0300ng kim t\u0103\u0323c";
                	if (GameData.step == 2)
                    {
                       	res[1] = " Ti\u0300m ha\u0301n trung t\u01b0\u0300 th\u01b0\u0301!";
                    }
                    else if (GameData.step >= 3 && GameData.step < 8)
                    {
                       	res[1] = "T\u00e2\u0301n c\u00f4ng vi\u0303nh an!";
                       	res[2] = "Th\u01b0\u01a1\u0300ng 15 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 5000";
                    }
                    else if (GameData.step == 8)
                    {
                       	res[1] = " Ti\u0300m t\u01b0\u0300 th\u01b0\u0301 h\u00f4\u0301i ba\u0301o!";
                       	res[2] = "Th\u01b0\u01a1\u0300ng 15 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 5000";
                    }
                    else if (GameData.step == 10 || GameData.step == 11)
                    {
                       	// Steps 10 and 11 also replace the title set above.
                       	res[0] = " \u0111a\u0300o vi\u00ean k\u00ea\u0301t nghi\u0303a";
                       	res[1] = "\u0110\u00ea\u0301n tha\u0300nh \u0111\u00f4 ti\u0300m L\u01b0u Bi\u0323!";
                    }
                break;
                
                case 3:
                	res[0] = " Ti\u00eau di\u00ea\u0323t hoa\u0300ng c\u00e2n t\u0103\u0323c";
                	if (GameData.step == 1)
                    {
                       	res[1] = " Ti\u0300m vi\u0303nh an tri\u00ea\u0323u v\u00e2n!";
                    }
                    else if (GameData.step >= 2 && GameData.step < 5)
                    {
                       	res[1] = "T\u00e2\u0301n c\u00f4ng chi\u00ea\u0301m giang ha\u0323!";
                       	res[2] = "Th\u01b0\u01a1\u0300ng 15 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 10000";
                    }
                    else if (GameData.step == 5 || GameData.step == 6)
                    {
                       	res[1] = " h\u00f4\u0301i ba\u0301o vi\u0303nh an tri\u00ea\u0323u v\u00e2n!";
                       	res[2] = "Th\u01b0\u01a1\u0300ng 15 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 10000";
                    }
                break;
                
                case 4:
                	res[0] = "a\u0301m sa\u0301t \u0111\u00f4\u0309ng tra\u0301c"; 
                	if (GameData.step == 1)
                    {
                        res[1] = "\u0110\u00ea\u0301n tha\u0300nh \u0111\u00f4 ti\u0300m L\u01b0u Bi\u0323!";
                    }
                    else if (GameData.step >= 2 && GameData.step < 7)
                    {
                        res[1] = "Chi\u00ea\u0301m Tr\u01b0\u01a1\u0300ng An ti\u00ea\u0301p \u0111\u00ea\u0301n La\u0323c D\u01b0\u01a1ng"; 
                        res[2] = "Th\u01b0\u01a1\u0300ng 20 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 20000";
                    }
                    else if (GameData.step == 7 || GameData.step == 8)
                    {
                        res[1] = " ba\u0301o ca\u0301o tha\u0300nh \u0111\u00f4 L\u01b0u Bi\u0323!"; 
                        res[2] = "Th\u01b0\u01a1\u0300ng 20 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 20000";
                    }
                break;
                
                case 5: res[0] = " ta\u0300o thao cu\u0300ng \u0111a\u0300o khi\u00eam"; 
                
                if (GameData.step == 1)
                {
                     res[1] = "\u0110\u00ea\u0301n La\u0323c D\u01b0\u01a1ng ti\u0300m Tr\u01b0\u01a1ng Phi!";
                }
                else if (GameData.step >= 2 && GameData.step < 5)
                {
                	res[1] = " kh\u01b0\u0301 uy\u00ea\u0309n sinh b\u00f4\u0323 \u0111a\u0300o khi\u00eam!"; 
                    res[2] = "Th\u01b0\u01a1\u0300ng 20 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 30000";
                }
                else if (GameData.step == 5 || GameData.step == 6)
                {
                	res[1] = "\u0110\u00ea\u0301n La\u0323c D\u01b0\u01a1ng ti\u0300m Tr\u01b0\u01a1ng Phi!"; 
                    res[2] = "Th\u01b0\u01a1\u0300ng 20 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 30000";
                }
                break;
            }
        }
        // The region checks are separate ifs, but each tests a different value, so at most one of
        // them applies.
        if (GameData.region == 1)
        {
            switch (GameData.zone)
            {
                case 0:
                	res[0] = " L\u01b0\u0303 B\u00f4\u0301 \u0111i\u0301ch khi\u0301 kha\u0301i";
                	if (GameData.step == 2)
                    {
                       	res[1] = " Ti\u0300m uy\u00ea\u0309n t\u01b0\u0300 th\u01b0\u0301!";
                    }
                    else if (GameData.step >= 3 && GameData.step < 5)
                    {
                       	res[1] = " sinh b\u00f4\u0323 t\u00e2n da\u0303 L\u01b0\u0303 B\u00f4\u0301!";
                       	res[2] = "Th\u01b0\u01a1\u0300ng 30 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 50000";
                    }
                    else if (GameData.step == 5 || GameData.step == 6)
                    {
                       	res[1] = " Ti\u0300m uy\u00ea\u0309n \u0111i\u0301ch t\u01b0\u0300 th\u01b0\u0301!";
                       	res[2] = "Th\u01b0\u01a1\u0300ng 30 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 50000";
                    }
                break;
                
                case 1: res[0] = " gia\u0301n \u0111i\u00ea\u0323p m\u00e2\u0301t ti\u0301ch";
                
                if (GameData.step == 1)
                {
                        res[1] = " \u0110i ti\u0300m th\u01b0\u01a1\u0323ng dong hoa\u0300ng trung!";
                }
                else if (GameData.step >= 2 && GameData.step < 4)
                {
                        res[1] = " t\u01b0\u01a1ng d\u01b0\u01a1ng tha\u0300nh n\u00f4\u0323i ti\u0300m gia\u0301n \u0111i\u00ea\u0323p!";
                        res[2] = "Th\u01b0\u01a1\u0300ng 40 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 60000";
                }
                else  if (GameData.step == 4 || GameData.step == 5)
                {
                       	res[1] = " ti\u0300m t\u01a1\u0301i dong hoa\u0300ng trung!";
                       	res[2] = "Th\u01b0\u01a1\u0300ng 40 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 60000";
                }
                break;
                
                case 2: 
                	res[0] = " chi\u00ea\u0301n l\u01b0\u01a1\u0323c pha\u0309i,mu\u00f4\u0301n \u0111i\u0323a";
                	if (GameData.step == 2)
                    {
                        res[1] = " \u0110i ti\u0300m tri\u0300 \u0111\u00f4ng ma\u0303 l\u01b0\u01a1ng!";
                    }
                    else if (GameData.step == 3)
                    {
                       	res[1] = " T\u00e2\u0301n c\u00f4ng Tr\u01b0\u01a1\u0300ng An!";
                       	res[2] = "Th\u01b0\u01a1\u0300ng 50 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 80000";
                    }
                    else if (GameData.step == 4 || GameData.step == 5)
                    {
                        res[1] = " Ti\u0300m tri\u0300 \u0111\u00f4ng ma\u0303 l\u01b0\u01a1ng!"; 
                        res[2] = "Th\u01b0\u01a1\u0300ng 50 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 80000";
                    }
                break;
                
                case 3:
                	res[0] = "C\u01b0\u0301u Quan Vu\u0303";
                	if (GameData.step == 1)
                    {
                       	res[1] = " \u0110i ti\u0300m vi\u0303nh an tri\u00ea\u0323u v\u00e2n!";
                    }
                    else if (GameData.step >= 2 && GameData.step < 6)
                    {
                       	res[1] = " Kh\u01b0\u0301 t\u00e2n da\u0303 c\u01b0\u0301u Quan Vu\u0303!";
                       	res[2] = "Th\u01b0\u01a1\u0300ng 80 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 100000";
                    }
                    else if (GameData.step == 6 || GameData.step == 7)
                    {
                       	res[1] = " Ti\u0300m vi\u0303nh an tri\u00ea\u0323u v\u00e2n!";
                       	res[2] = "Th\u01b0\u01a1\u0300ng 80 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 100000";
                    }
                break;
            }
        }
        if (GameData.region == 2)
        {
            switch (GameData.zone)
            {
                case 0:
                	res[0] = " Giang ha\u0323 th\u01b0\u01a1\u0309ng l\u01b0\u01a1ng";
                	if (GameData.step == 1)
                    {
                        res[1] = "\u0110\u00ea\u0301n tha\u0300nh \u0111\u00f4 ti\u0300m L\u01b0u Bi\u0323!"; 
                    }
                    else if (GameData.step >= 2 && GameData.step < 4)
                    {
                        res[1] = " Kh\u01b0\u0301 giang ha\u0323 th\u01b0\u01a1ng l\u01b0\u01a1ng th\u01b0\u0323c"; 
                        res[2] = "Th\u01b0\u01a1\u0309ng 100 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 130000";
                    }
                    else if (GameData.step == 4 || GameData.step == 5)
                    {
                        res[1] = "\u0110\u00ea\u0301n tha\u0300nh \u0111\u00f4 ti\u0300m L\u01b0u Bi\u0323!"; 
                        res[2] = "Th\u01b0\u01a1\u0309ng 100 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 130000";
                    }
                    break;
                
                case 1: 
                	res[0] = " ba c\u00f4\u0301 mao l\u01b0";
                	if (GameData.step == 1)
               		{
                        res[1] = " Ti\u0300m tha\u0300nh \u0111\u00f4 \u0111i\u0301ch t\u01b0\u0300 th\u01b0\u0301!";
                    }
                    else if (GameData.step >= 2 && GameData.step < 7)
                    {
                        res[1] = " T\u01b0\u01a1ng d\u01b0\u01a1ng mao l\u01b0 thi\u0309nh ch\u01b0 ca\u0301t";
                        res[2] = "Th\u01b0\u01a1\u0309ng 150 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 150000";
                    }
                break;
                
                case 2: 
                		res[0] = " Xi\u0301ch bi\u0301ch \u0111a\u0323i chi\u00ea\u0301n";
                		if (GameData.step == 1)
                        {
                            res[1] = "\u0110\u00ea\u0301n t\u01b0\u01a1ng d\u01b0\u01a1ng ti\u0300m Ch\u01b0 Ca\u0301t L\u01b0\u01a1\u0323ng";
                        }
                        else if (GameData.step >= 2 && GameData.step < 6)
                        {
                            res[1] = " \u0111u\u00f4\u0309i gi\u00ea\u0301t Giang L\u0103ng d\u01b0 \u0111a\u0309ng!";
                            res[2] = "Th\u01b0\u01a1\u0309ng 150 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 150000";
                        }
                        else if (GameData.step == 6 || GameData.step == 7)
                        {
                            res[1] = "\u0110\u00ea\u0301n t\u01b0\u01a1ng d\u01b0\u01a1ng ti\u0300m Ch\u01b0 Ca\u0301t L\u01b0\u01a1\u0323ng"; 
                            res[2] = "Th\u01b0\u01a1\u0309ng 150 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 150000";
                        }
                break;
            }
        }
        if (GameData.region == 3)
        {
            switch (GameData.zone)
            {
                case 0: 
                	res[0] = " nam pha\u0323t";
                	if (GameData.step == 1)
                    {
                        res[1] = " \u0110i ti\u0300m l\u00f4 thu\u0309y ba\u0300ng th\u00f4\u0301ng!";
                    }
                    else if (GameData.step >= 2 && GameData.step < 5)
                    {
                        res[1] = " Ti\u00ea\u0301n c\u00f4ng Nam Ha\u0309i qu\u00ea\u0301 d\u01b0\u01a1ng"; 
                        res[2] = "Th\u01b0\u01a1\u0300ng 200 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 200000";
                    }
                    else if (GameData.step == 5 || GameData.step == 6)
                    {
                        res[1] = " Ti\u0300m l\u00f4 thu\u0309y ba\u0300ng th\u00f4\u0301ng!";
                        res[2] = "Th\u01b0\u01a1\u0300ng 200 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 200000";
                    }
                break;
                
                case 1:
                	res[0] = " b\u0103\u0301c pha\u0323t";
                	if (GameData.step == 1)
                    {
                       	res[1] = "\u0110\u00ea\u0301n tr\u01b0\u01a1\u0300ng An ti\u0300m Ch\u01b0 Ca\u0301t L\u01b0\u01a1\u0323ng";
                    }
                    else if (GameData.step >= 2 && GameData.step < 4)
                    {
                        res[1] = " ti\u00ea\u0301n c\u00f4ng thi\u00ean thu\u0309y t\u00e2y l\u01b0\u01a1ng"; 
                        res[2] = "Th\u01b0\u01a1\u0300ng 200 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 200000";
                    }
                    else if (GameData.step == 4 || GameData.step == 5)
                    {
                        res[1] = "\u0110\u00ea\u0301n tr\u01b0\u01a1\u0300ng An ti\u0300m Ch\u01b0 Ca\u0301t L\u01b0\u01a1\u0323ng"; 
                        res[2] = "Th\u01b0\u01a1\u0300ng 200 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 200000";
                    }
                break;
                
                case 2: 
                	res[0] = "Thi\u00ean ha\u0323 th\u00f4\u0301ng nh\u00e2\u0301t";
                	if (GameData.step == 1)
                    {
                        res[1] = "\u0110\u00ea\u0301n tha\u0300nh \u0111\u00f4 ti\u0300m L\u01b0u Bi\u0323!"; 
                        res[2] = "Th\u01b0\u01a1\u0300ng 200 va\u0300ng"; res[3] = " kinh nghi\u00ea\u0323m 500000";
                    }
                    else if (GameData.step == 2)
                	{
                    	res[1] = " th\u00f4\u0301ng m\u00f4\u0323t ba qu\u00f4\u0301c!";
                	}
                break;
            }
        }
        if (GameData.region == 4)
        {
        	res[0] = "Thi\u00ean ha\u0323 th\u00f4\u0301ng nh\u00e2\u0301t";
            res[1] = " th\u00f4\u0301ng m\u00f4\u0323t ba qu\u00f4\u0301c!";
        }
        
        return res;
    }
    
   
}
