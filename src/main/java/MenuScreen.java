/*
 * Runs the game's front-end menu as one state machine. The screen field picks which page render
 * draws and which branch of handleKey reads a key, while slot, subState and cursor hold the
 * position inside that page. After handleKey starts a network request, update polls the
 * ChannelClient status and turns the outcome into a new subState or slot value; for a download it
 * also writes three saved records. render turns inputEnabled back on after every frame, and most
 * key branches turn it off, so at most one such key is acted on per drawn frame. Saved games are
 * read and written as Renderer records named game_data1_, game_data2_ and game_data3_ followed by
 * the slot number.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Extends GameScreen. The engine passed to the constructor supplies loading progress, frames, icon
 * sheets, the dialog pager, the save slot and scene changes, and every page uses it.
 */
public final class MenuScreen extends GameScreen
{
	/**
	 * The constructor counts one loading step itself, and loadResources adds four more.
	 */
	public MenuScreen(AssetManager engine)
	{
		// engine must be stored before loadResources runs, because every step there bumps
		// engine.loadProgress and calls engine.loadImages.
		this.engine = engine;
		engine.loadProgress++;
		loadResources();
	}
	
	public void loadResources()
	{
		// Each load starts on the main page; cursor, slot and subState keep whatever values they
		// already hold, which is 0 on first construction.
		screen = SCREEN_MAIN;
		
		engine.loadProgress++;
		// An exception from any of the four background loads is caught here, and loading then goes
		// on with the menu images.
		try
		{
			backImages[0] = Image.createImage("/image/intro/menu_back_0.png");
			backImages[1] = Image.createImage("/image/intro/menu_back_1.png");
			backImages[2] = Image.createImage("/image/intro/menu_back_2.png");
			backImages[3] = Image.createImage("/image/intro/menu_back_3.png");
		}
		catch (Exception e)
		{
		}
		
		engine.loadProgress++;
		// Fills the nine-entry menuImages array; render reads indexes 0, 1, 2, 5, 7 and 8 from it.
		engine.loadImages(menuImages, "intro/menu", 0, 8, null);
		
		engine.loadProgress++;
		// A fresh client is made on each load; update and handleKey read and reset its status
		// field, and release drops it.
		session = new ChannelClient();
		
		engine.loadProgress++;
		// Input is enabled only after every resource above has been set up.
		inputEnabled = true;
	}
	
    public void onShow()
    {
    }
	
	public void update()
	{
		// animTick cycles from 0 to 9. render uses only its parity, so the main-page arrows shift
		// every other frame.
		animTick++;
		if (animTick > 9) animTick = 0;
		
		// Polling happens only while a title-page transfer is pending. handleKey sets status to 0
		// before each send, so a value left over from an earlier request is not acted on again.
		if (screen == SCREEN_TITLE && subState == SUBSTATE_TITLE_UPLOADING)
		{
			// On status 16 the slot's game_data1_ record is deleted locally and the page moves to
			// the uploaded message.
			if (session.status == 16)
			{
				Renderer.deleteRecord("game_data1_" + slot);
				subState = SUBSTATE_TITLE_UPLOADED;
			}
			else
			if (session.status == 17)
			{
				// Response holds three lengths followed by the three save blocks
				byte[] body = session.responseBody;
				// pos walks the body: a 12-byte header of three ints comes first, then the three
				// blocks back to back.
				int pos = 0;
				
				if (body == null || body.length < 12)
				{
					subState = SUBSTATE_TITLE_UPLOAD_FAILED;
				}
				else
				{
					int len1 = Renderer.readInt(body, pos); pos += 4;
					int len2 = Renderer.readInt(body, pos); pos += 4;
					int len3 = Renderer.readInt(body, pos); pos += 4;
					
					// The lengths are summed as a long so that three large values cannot wrap past
					// the int range and slip under the bound. For example, a 72-byte body with
					// lengths 10, 20 and 30 leaves 60 bytes after the header and passes, while
					// lengths 10, 20 and 31 fail.
					if (len1 < 0 || len2 < 0 || len3 < 0 || (long) len1 + len2 + len3 > body.length - pos)
					{
						subState = SUBSTATE_TITLE_UPLOAD_FAILED;
					}
					else
					{
						byte[] global1 = new byte[len1];
						byte[] global2 = new byte[len2];
						byte[] global3 = new byte[len3];
						
						// Blocks are copied in header order, each starting where the previous one
						// ended. With lengths 10, 20 and 30 they start at offsets 12, 22 and 42.
						System.arraycopy(body, pos, global1, 0, global1.length); pos += global1.length;
						System.arraycopy(body, pos, global2, 0, global2.length); pos += global2.length;
						System.arraycopy(body, pos, global3, 0, global3.length); pos += global3.length;
						
						// Each block overwrites the matching record of the current slot, so the
						// title page shows the downloaded save on its next frame.
						Renderer.saveRecord(global1, "game_data1_" + slot);
						Renderer.saveRecord(global2, "game_data2_" + slot);
						Renderer.saveRecord(global3, "game_data3_" + slot);
						
						subState = SUBSTATE_TITLE_DOWNLOADED;
					}
				}
			}
			else
			if (session.status == 18)
			{
				// Status 18 and a body that fails the checks above both lead to the same failure
				// message.
				subState = SUBSTATE_TITLE_UPLOAD_FAILED;
			}
			else
			if (session.status == 99)
			{
				// Status 99 shows the no-network message. Any other status leaves the page waiting
				// and is polled again next frame.
				subState = SUBSTATE_TITLE_NO_NETWORK;
			}
		}
		else
		if (screen == SCREEN_CLEARING && slot == 1)
		{
			// On the clearing page slot works as a step counter. handleKey sets it to 1 when it
			// sends the request, status 15 moves it to 2 and status 99 to 3. handleKey only leaves
			// the page from steps 0, 2 and 3.
			if (session.status == 15)
			{
				slot = 2;
			}
			else
			if (session.status == 99)
			{
				slot = 3;
			}
		}
	}
	
	public void render(Graphics g)
	{
		// Draw background
		Renderer.drawImage(g, backImages[0], GameData.centerX, 0, 1);
		// The background pieces are drawn first on every page, so each page below paints over
		// them.
		Renderer.drawImage(g, backImages[1], GameData.centerX, 0, 0);
		Renderer.drawImage(g, backImages[2], GameData.centerX, 163, 1);
		Renderer.drawImage(g, backImages[3], GameData.centerX, 163, 0);
		
		// Draw menu
		switch (screen)
		{
			// Seven main entries are drawn, each a 24 px row of menuImages[0] cut at i * 24 and
			// stacked 27 px apart. For example, row 3 is drawn at y 98 + 81 - 80 = 99. The
			// selected row gets a 23 px overlay from menuImages[1] with small per-row position
			// tweaks.
			case SCREEN_MAIN:
				{
					// Draw panel
					for (int i = 0; i < 7; i++)
					{
						Renderer.drawRegion(g, menuImages[0], GameData.centerX - 38, 98 + i * 27 - 80, 76, 24, 0, i * 24);
						if (cursor == i)
						{
							switch (i)
							{
								case 0: Renderer.drawRegion(g, menuImages[1], GameData.centerX - 36 - 2, 100 + i * 25 - 2 - 80, 75, 23, 0, i * 23); break;
								case 1: Renderer.drawRegion(g, menuImages[1], GameData.centerX - 34 - 4, 100 + i * 26 - 2 - 80, 75, 23, 0, i * 23); break;
								case 2: Renderer.drawRegion(g, menuImages[1], GameData.centerX - 35 - 3, 100 + i * 27 - 4 - 80, 75, 23, 0, i * 23); break;
								case 3: Renderer.drawRegion(g, menuImages[1], GameData.centerX - 35 - 3, 99 + i * 27 - 4 - 80, 75, 23, 0, i * 23); break;
								case 4: Renderer.drawRegion(g, menuImages[1], GameData.centerX - 35 - 3, 102 + i * 26 - 4 - 80, 75, 23, 0, i * 23); break;
								case 5: Renderer.drawRegion(g, menuImages[1], GameData.centerX - 35 - 3, 99 + i * 27 - 5 - 80, 75, 23, 0, i * 23 + 1); break;
								case 6: Renderer.drawRegion(g, menuImages[1], GameData.centerX - 35 - 3, 99 + i * 27 - 5 - 80, 75, 23, 0, i * 23 + 2); break;
							}
						}
					}
					
					// Draw arrow
					Renderer.drawImage(g, menuImages[7], GameData.centerX - 34 - (animTick % 2) * 5, 98 + cursor * 27 - 80, 1);
					// The two arrows flank the selected row at the same y as its panel row and
					// move 5 px outward on odd animTick values.
					Renderer.drawImage(g, menuImages[8], GameData.centerX + 34 + (animTick % 2) * 5, 98 + cursor * 27 - 80, 0);
				}
				break;
			
			// This is the save-slot page; subState picks which of its dialogs or messages is drawn
			// inside the shared frame.
			case SCREEN_TITLE:
				{
					// Draw panel
					int panelWidth = 176;
					int panelHeight = 178;
					engine.drawFrame(g, panelWidth, panelHeight, GameData.centerY);
					
					if (subState == SUBSTATE_TITLE_SELECTING_SLOT)
					{
						Renderer.drawTextOutlined(g, "Ti\u00ea\u0301p tu\u0323c tro\u0300 ch\u01a1i", GameData.centerX, GameData.centerY - 73, 2, 0x000000, 0xFFFFFF);
						
						g.setColor(0x715644);
						// Draws a divider under the heading, with a 3 px square at each end.
						g.drawLine(GameData.centerX - panelWidth / 2 + 12, GameData.centerY - 76 + 27, GameData.centerX + panelWidth / 2 - 13, GameData.centerY - 76 + 27);
						g.fillRect(GameData.centerX - panelWidth / 2 + 8, GameData.centerY - 76 + 27, 3 , 3);
						g.fillRect(GameData.centerX + panelWidth / 2 - 8 - 3, GameData.centerY - 76 + 27, 3 , 3);
						
						int slotPadding = 8;
						
						// Draw data slots
						g.setColor(0x715644);
						// The slot body, the tab and the button strip are each drawn as a dark
						// rectangle with a lighter one inset by 2 px over it, leaving a 2 px
						// border.
						g.fillRect(GameData.centerX - panelWidth / 2 + slotPadding, GameData.centerY - 76 + 49, panelWidth - slotPadding * 2, 64);
						// The chosen slot's tab moves right by 64 px per slot: slot 0 sits at
						// panel left + 8 and slot 1 at panel left + 72.
						g.fillRect(GameData.centerX - panelWidth / 2 + slotPadding + slot * 64, GameData.centerY - 76 + 32, 64, 17);
						g.fillRect(GameData.centerX - panelWidth / 2 + slotPadding, GameData.centerY - 76 + 105 + 8, panelWidth - slotPadding * 2, 23);
						g.setColor(0xDDCDB9);
						g.fillRect(GameData.centerX - panelWidth / 2 + slotPadding + 2, GameData.centerY - 76 + 49 + 2, panelWidth - slotPadding * 2 - 4, 64 - 4);
						g.fillRect(GameData.centerX - panelWidth / 2 + slotPadding + 2 + slot * 64, GameData.centerY - 76 + 32 + 2, 64 - 4, 17);
						g.fillRect(GameData.centerX - panelWidth / 2 + slotPadding + 2, GameData.centerY - 76 + 105 + 2 + 8, panelWidth - slotPadding * 2 - 4, 23 - 4);
						
						int offset = 13;
						// The selected tab's label is drawn 3 px higher than the other label, and
						// a marker cut from the icon sheet is placed beside it.
						if (slot == 0)
						{
							Renderer.drawRegion(g, engine.icons[0], GameData.centerX - panelWidth / 2 + offset, GameData.centerY - 76 + 38, 40, 13, 0, 0);
							Renderer.drawRegion(g, engine.icons[0], GameData.centerX - panelWidth / 2 + 77, GameData.centerY - 76 + 35, 40, 13, 0, 13);
							Renderer.drawRegion(g, engine.icons[0], GameData.centerX - panelWidth / 2 + offset + 42, GameData.centerY - 76 + 38, 12, 13, 53, 16);
						}
						else
						if (slot == 1)
						{
							Renderer.drawRegion(g, engine.icons[0], GameData.centerX - panelWidth / 2 + offset, GameData.centerY - 76 + 35, 40, 13, 0, 0);
							Renderer.drawRegion(g, engine.icons[0], GameData.centerX - panelWidth / 2 + 77, GameData.centerY - 76 + 38, 40, 13, 0, 13);
							Renderer.drawRegion(g, engine.icons[0], GameData.centerX - panelWidth / 2 + 77 + 42, GameData.centerY - 76 + 38, 12, 13, 41, 16);
						}
						
						// The record is read again on every frame. A slot counts as used only when
						// the record exists and byte 19 is non-zero, the same test handleKey
						// applies before loading a game.
						byte[] globalData = Renderer.loadRecord("game_data1_" + slot);
						if (globalData != null && globalData[19] != 0)
						{
							g.setFont(Renderer.font);
							Renderer.drawText(g, "Lv" + globalData[19], GameData.centerX, GameData.centerY - 76 + 57 + 14 - 15, 2, 0x000000);
							// The long at offset 0 is shown as two parts, its value divided by 60
							// and the remainder, so a stored 135 appears as 2 and 15. The int at
							// offset 21 is shown on the next line.
							Renderer.drawText(g, "Ch\u01a1i" + Renderer.readLong(globalData, 0) / 60L + " gi\u01a1\u0300 " + Renderer.readLong(globalData, 0) % 60L + "Phu\u0301t", GameData.centerX, GameData.centerY - 76 + 57 + 28 - 10, 2, 0x000000);
							Renderer.drawText(g, " chi\u00ea\u0301n ti\u0301ch" + Renderer.readInt(globalData, 21) + "  Gi\u00ea\u0301t \u0111i\u0323ch", GameData.centerX, GameData.centerY - 76 + 57 + 42 - 6, 2, 0x000000);
						}
						else
						{
							g.setFont(Renderer.font);
							Renderer.drawText(g, "Ti\u00ea\u0301p tu\u0323c", GameData.centerX, GameData.centerY - 76 + 57 + 14 - 13, 2, 0x000000);
						}
						
						Renderer.drawRegion(g, engine.icons[0], GameData.centerX - panelWidth / 2 + 110, GameData.centerY - 76 + 105 + 2 + 10, 14, 13, 14, 27);
						Renderer.drawText(g, "Xo\u0301a", GameData.centerX - panelWidth / 2 + 110 + 15, GameData.centerY - 76 + 105 + 2 + 9, 0, 0x000000);
						// The bottom button is a filled panel with an icon region drawn over it, 1
						// px lower.
						Renderer.fillPanel(g, GameData.centerX - 26, GameData.centerY - 76 + 129 - 1 + 10, 59, 18, 0xDDCDB9);
						Renderer.drawRegion(g, engine.icons[0], GameData.centerX - 26, GameData.centerY - 76 + 129 + 10, 59, 16, 40, 0);
					}
					else
					if (subState == SUBSTATE_TITLE_CONFIRM_DELETING)
					{
						Renderer.drawText(g, "Xa\u0301c \u0111i xo\u0301a ba\u0309n l\u01b0u", GameData.centerX, GameData.centerY - 30, 2, 0xFFFFFF);
						Renderer.drawText(g, "ba\u0323n mu\u00f4\u0301n xo\u0301a ba\u0309n l\u01b0u", GameData.centerX, GameData.centerY - 10, 2, 0xFFFFFF);
						
						// The highlight box follows cursor: it sits at centerX - 66 for cursor 0
						// and centerX + 14 for cursor 1, behind the labels centred at -40 and +40.
						Renderer.fillPanel(g, GameData.centerX - 41 - 25 + 80 * cursor, GameData.centerY + 13, 52, 20, 0xA71B1E);
						Renderer.drawText(g, "Co\u0301", GameData.centerX - 40, GameData.centerY + 15, 2, 0xFFFFFF);
						Renderer.drawText(g, "Kh\u00f4ng", GameData.centerX + 40, GameData.centerY + 15, 2, 0xFFFFFF);
					}
					else
					if (subState == SUBSTATE_TITLE_CONFIRM_CREATING)
					{
						Renderer.drawText(g, "Ti\u00ea\u0301p tu\u0323c", GameData.centerX, GameData.centerY - 20, 2, 0xFFFFFF);
						
						Renderer.drawRegion(g, engine.icons[0], GameData.centerX - 12, GameData.centerY - 75 + 120 - 2, 27, 14, 65, 16);
					}
					else
					if (subState == SUBSTATE_TITLE_CONFIRM_UPLOADING)
					{
						// The slot is shown one-based in the prompt: slot 0 prints 1.
						Renderer.drawText(g, (slot + 1) + " ng\u01b0\u01a1i pha\u0309i,mu\u00f4\u0301n \u0111em ki\u00ea\u0301m kh\u01b0\u0301 ta\u0300o \u0111i\u0301ch s\u00f4\u0309 c\u01b0", GameData.centerX, GameData.centerY - 55, 2, 0xFFFFFF);
						Renderer.drawWrapped(g, "Ca\u0301ch th\u01b0\u0301c ho\u0301a sao ch\u01b0\u0301? N\u00ea\u0301u ca\u0301ch th\u01b0\u0301c ho\u0301a ch\u00e2\u0301m d\u01b0\u0301t, di \u0111\u00f4\u0323ng li\u0301 kh\u00f4ng co\u0301 s\u00f4\u0309 c\u01b0.", GameData.centerX, GameData.centerY - 55 + 16, 2, 0xFFFFFF, 15);
						Renderer.drawText(g, "( Duy\u00ean ca\u0301t thi\u0323 th\u00f4ng l\u01a1\u0300i phi\u0301 sao gia)", GameData.centerX, GameData.centerY - 30 + 48, 2, 0xA71B1E);
						
						// Same two-choice highlight as the delete dialog, only placed lower to sit
						// under the wrapped text.
						Renderer.fillPanel(g, GameData.centerX - 41 - 25 + 80 * cursor, GameData.centerY - 75 + 118, 52, 20, 0xA71B1E);
						Renderer.drawText(g, "Co\u0301", GameData.centerX - 40, GameData.centerY - 75 + 120, 2, 0xFFFFFF);
						Renderer.drawText(g, "Kh\u00f4ng", GameData.centerX + 40, GameData.centerY - 75 + 120, 2, 0xFFFFFF);
					}
					else
					if (subState == SUBSTATE_TITLE_CONFIRM_DOWNLOADING)
					{
						Renderer.drawText(g, (slot + 1) + " pha\u0309i,mu\u00f4\u0301n kh\u00f4i phu\u0323c", GameData.centerX, GameData.centerY - 55, 2, 0xFFFFFF);
						Renderer.drawWrapped(g, "   Ki\u00ea\u0301m \u0111\u00ea\u0301n \u0111i\u0301ch ta\u0300o s\u00f4\u0309 c\u01b0?   Kh\u00f4i phu\u0323c hoa\u0300n tha\u0300nh h\u00e2\u0323u ca\u0301ch th\u01b0\u0301c ho\u0301a la\u0300 l\u01b0u la\u0323i \u0111i\u0301ch s\u00f4\u0309 c\u01b0 t\u01b0\u01a1ng h\u00f4\u0323i gi\u01a1\u0300.", GameData.centerX, GameData.centerY - 55 + 16, 2, 0xFFFFFF, 15);
						Renderer.drawText(g, "( Duy\u00ean ca\u0301t thi\u0323 th\u00f4ng l\u01a1\u0300i phi\u0301 t\u0103ng \u0111a\u0323i)", GameData.centerX, GameData.centerY - 30 + 48, 2, 0xA71B1E);
						
						Renderer.fillPanel(g, GameData.centerX - 41 - 25 + 80 * cursor, GameData.centerY - 75 + 118, 52, 20, 0xA71B1E);
						Renderer.drawText(g, "Co\u0301", GameData.centerX - 40, GameData.centerY - 75 + 120, 2, 0xFFFFFF);
						Renderer.drawText(g, "Kh\u00f4ng", GameData.centerX + 40, GameData.centerY - 75 + 120, 2, 0xFFFFFF);
					}
					else
					if (subState == SUBSTATE_TITLE_UPLOADING)
					{
						// Shown while update waits for the reply; upload and download share this
						// subState.
						Renderer.drawText(g, " li\u00ean ti\u00ea\u0301p trung", GameData.centerX, GameData.centerY - 35 + 32, 2, 0xFFFFFF);
					}
					else
					if (subState == SUBSTATE_TITLE_UPLOADED)
					{
						Renderer.drawWrapped(g, " s\u00f4\u0309 c\u01b0 l\u00e2\u0301y ca\u0301ch th\u01b0\u0301c ho\u0301a. M\u0103\u0323t kha\u0301c s\u00f4\u0309 c\u01b0 g\u00e2\u0301p \u0111\u00f4i san tr\u01b0\u0300.", GameData.centerX, GameData.centerY - 55 + 16, 2, 0xFFFFFF, 11);
						Renderer.drawRegion(g, engine.icons[0], GameData.centerX - 12, GameData.centerY - 75 + 120 - 2, 27, 14, 65, 16);
					}
					else
					if (subState == SUBSTATE_TITLE_DOWNLOADED)
					{
						Renderer.drawWrapped(g, " t\u00f4\u0300n ta\u0323i phu\u0323c vu\u0323 khi\u0301 th\u01b0\u01a1\u0323ng \u0111i\u0301ch s\u00f4\u0309 c\u01b0 di\u0303 kha\u0309o b\u00f4\u0301i \u0111a\u0301o ta\u0300o trung..", GameData.centerX, GameData.centerY - 55 + 16, 2, 0xFFFFFF, 13);
						Renderer.drawRegion(g, engine.icons[0], GameData.centerX - 12, GameData.centerY - 75 + 120 - 2, 27, 14, 65, 16);
					}
					else
					if (subState == SUBSTATE_TITLE_UPLOAD_FAILED)
					{
						Renderer.drawText(g, " phu\u0323c vu\u0323 khi\u0301 th\u01b0\u01a1\u0323ng", GameData.centerX, GameData.centerY - 25, 2, 0xFFFFFF);
						Renderer.drawText(g, "Kh\u00f4ng co\u0301 ba\u0309n l\u01b0u", GameData.centerX, GameData.centerY - 10, 2, 0xFFFFFF);
						
						Renderer.drawRegion(g, engine.icons[0], GameData.centerX - 12, GameData.centerY - 75 + 120 - 2, 27, 14, 65, 16);
					}
					else
					if (subState == SUBSTATE_TITLE_NO_NETWORK)
					{
						Renderer.drawText(g, " internet li\u00ean ti\u00ea\u0301p", GameData.centerX, GameData.centerY - 25, 2, 0xFFFFFF);
						Renderer.drawText(g, " Kh\u00f4ng \u0111\u01b0\u01a1\u0323c,xin ch\u01a1\u0300 m\u00f4\u0323t chu\u0301t", GameData.centerX, GameData.centerY - 10, 2, 0xFFFFFF);
						Renderer.drawText(g, " th\u01b0\u0309 la\u0323i.", GameData.centerX, GameData.centerY + 5, 2, 0xFFFFFF);
						
						Renderer.drawRegion(g, engine.icons[0], GameData.centerX - 12, GameData.centerY - 75 + 120 - 2, 27, 14, 65, 16);
					}
				}
				break;
			
			// The new-game page only draws; handleKey has an empty case for it, so every key is
			// ignored there.
			case SCREEN_NEWGAME:
				{
					// Draw panel
					int panelWidth = 176;
					int panelHeight = 174;
					engine.drawFrame(g, panelWidth, panelHeight, GameData.centerY);
					
					Renderer.drawTextOutlined(g, " \u0111\u01b0a va\u0300o t\u00ean", GameData.centerX, GameData.centerY - panelHeight / 2 + 11, 2, 0xFFFFFF, 0x000000);
					
					g.setColor(0);
					g.drawLine(GameData.centerX - panelWidth / 2 + 12, GameData.centerY - panelHeight / 2 + 27, GameData.centerX + panelWidth / 2 - 13, GameData.centerY - panelHeight / 2 + 27);
					g.fillRect(GameData.centerX - panelWidth / 2 + 8, GameData.centerY - panelHeight / 2 + 27, 3 , 3);
					g.fillRect(GameData.centerX + panelWidth / 2 - 8 - 3, GameData.centerY - panelHeight / 2 + 27, 3 , 3);
					
					g.fillRect(GameData.centerX - panelWidth / 2 + 9, GameData.centerY - panelHeight / 2 + 32, 158, 105);
					g.drawLine(GameData.centerX - panelWidth / 2 - 1 + 9, GameData.centerY - panelHeight / 2 + 1 + 32, GameData.centerX - panelWidth / 2 - 1 + 9, GameData.centerY - panelHeight / 2 - 2 + 32 + 105);
					g.drawLine(GameData.centerX - panelWidth / 2 + 9 + 158, GameData.centerY - panelHeight / 2 + 1 + 32, GameData.centerX - panelWidth / 2 + 9 + 158, GameData.centerY - panelHeight / 2 - 2 + 32 + 105);
					g.setColor(0xFFFFFF);
					g.fillRect(GameData.centerX - panelWidth / 2 + 11, GameData.centerY - panelHeight / 2 + 34, 154, 101);
					g.drawLine(GameData.centerX - panelWidth / 2 - 1 + 11, GameData.centerY - panelHeight / 2 + 1 + 34, GameData.centerX - panelWidth / 2 - 1 + 11, GameData.centerY - panelHeight / 2 - 2 + 34 + 101);
					g.drawLine(GameData.centerX - panelWidth / 2 + 11 + 154, GameData.centerY - panelHeight / 2 + 1 + 34, GameData.centerX - panelWidth / 2 + 11 + 154, GameData.centerY - panelHeight / 2 - 2 + 34 + 101);
					
					g.setColor(0);
					g.drawRect(GameData.centerX - 70, GameData.centerY - panelHeight / 2 + 56, 33, 19);
					Renderer.drawText(g, " bi\u0301nh \u00e2m", GameData.centerX - 70 + 17, GameData.centerY - panelHeight / 2 + 56 + 3, 2, 0x000000);
					
					Renderer.drawText(g, " con s\u01b0\u0309 du\u0323ng", GameData.centerX, GameData.centerY - panelHeight / 2 + 90 + 5, 2, 0x000000);
					Renderer.drawText(g, " ti\u00ea\u0300n 5 ca\u0301i", GameData.centerX, GameData.centerY - panelHeight / 2 + 90 + 20, 2, 0x000000);
					
					Renderer.fillPanel(g, GameData.centerX - 12 - 3, GameData.centerY - panelHeight / 2 + 148 - 2, 30, 15, 0xDDCDB9);
					Renderer.drawRegion(g, engine.icons[0], GameData.centerX - 12, GameData.centerY - panelHeight / 2 + 148 - 2, 27, 14, 65, 16);
				}
				break;
			
			case SCREEN_FACESELECT:
				{
					// Draw panel
					int panelWidth = 176;
					int panelHeight = 160 - 30;
					// This page uses the drawFrame overload that takes an explicit x, y and a
					// flag, instead of the three-argument form the other pages use.
					engine.drawFrame(g, panelWidth, panelHeight, GameData.centerX, GameData.centerY - 65, false);
					
					g.setColor(0x000000);
					
					g.drawRect(GameData.centerX - panelWidth / 2 + 17 - 2, GameData.centerY - 87 + 39 - 2, 45, 48);
					g.setColor(0xBFB19F);
					g.drawRect(GameData.centerX - panelWidth / 2 + 17 - 1, GameData.centerY - 87 + 39 - 1, 43, 46);
					// The face image is fetched through AssetManager.loadImage on every frame this
					// page is drawn.
					Renderer.drawImage(g, AssetManager.loadImage("face/c_face"), GameData.centerX - panelWidth / 2 + 17, GameData.centerY - 87 + 39, 0);
					Renderer.drawText(g, " t\u00ean", GameData.centerX - panelWidth / 2 + 72, GameData.centerY - 87 + 39 + 5, 0, 0xFF0000);
					Renderer.drawText(g, GameData.playerName, GameData.centerX - panelWidth / 2 + 72, GameData.centerY - 87 + 39 + 5 + 20, 0, 0xFFFFFF);
					
					Renderer.drawText(g, "B\u0103\u0301t \u0111\u00e2\u0300u tro\u0300 ch\u01a1i?", GameData.centerX, GameData.centerY + 10, 2, 0xFFFFFF);
					
					Renderer.fillPanel(g, GameData.centerX - 12 - 3, GameData.centerY - 87 + 130 - 2, 30, 15, 0xDDCDB9);
					Renderer.drawRegion(g, engine.icons[0], GameData.centerX - 12, GameData.centerY - 87 + 130 - 2, 27, 14, 65, 16);
				}
				break;
			
			// The highlighted main-menu entry is redrawn above the frame. Only the sound row is
			// drawn here, even though handleKey also handles slot values 1 and 2.
			case SCREEN_SETTINGS:
				Renderer.drawRegion(g, menuImages[0], GameData.centerX - 31 - 7, GameData.centerY - 71 - 5, 76, 24, 0, 72);
				Renderer.drawRegion(g, menuImages[1], GameData.centerX - 28 - 7 - 3, GameData.centerY - 67 - 9 + 1, 76, 18, 0, 72);
				
				// Draw panel
				engine.drawFrame(g, 176, 110, GameData.centerY + 8);
				
				// The row label turns orange when slot is 0, which is the row left/right adjust.
				Renderer.drawText(g, "\u00c2m thanh", GameData.centerX - 60, GameData.centerY, 0, slot == 0 ? 0xF98D00 : 0xFFFFFF);
				
				g.setColor(0);
				g.fillRect(GameData.centerX - 15, GameData.centerY - 1, 79, 16);
				
				Renderer.drawRegion(g, menuImages[2], GameData.centerX - 15, GameData.centerY, 9, 14, 18, 0);
				Renderer.drawRegion(g, menuImages[2], GameData.centerX + 55, GameData.centerY, 9, 14, 27, 0);
				// Volume 0 shows an icon instead of the bar. Otherwise the fill is 48 * volume / 3
				// px wide, so volumes 1, 2 and 3 give 16, 32 and 48 px.
				if (GameData.volume == 0)
				{
					Renderer.drawImage(g, menuImages[5], GameData.centerX + 25, GameData.centerY + 2, 2);
				}
				else
				{
					g.setColor(0xC0B19E);
					g.drawRect(GameData.centerX, GameData.centerY + 2, 49, 10);
					g.setColor(0xA71B1E);
					g.fillRect(GameData.centerX + 1, GameData.centerY + 3, 48 * GameData.volume / 3, 9);
				}
				break;
			
			case SCREEN_GUIDE:
				{
					// Five topics; handleKey wraps slot over 0 to 4 to match this list.
					String[] guideTitles = {
						"Gi\u01a1\u0301i thi\u00ea\u0323u Tro\u0300 ch\u01a1i",
						"H\u01b0\u01a1\u0301ng d\u00e2\u0303n ch\u01a1i",
						" ky\u0303 n\u0103ng thuy\u00ea\u0301t minh",
						" ch\u00ea\u0301 ta\u0301c thuy\u00ea\u0301t minh",
						" Thu\u0309 tha\u0300nh chi\u00ea\u0301n tranh",
						};
					
					// subState 0 lists the topics. Any other value is the one-based number of the
					// open topic, so guideTitles[subState - 1] is its heading.
					if (subState == SUBSTATE_GUIDE_NONE)
					{
						// Draw hilight
						Renderer.drawRegion(g, menuImages[0], GameData.centerX - 31 - 7, GameData.centerY - 71 - 3 - 25, 76, 24, 0, 24 * 4);
						Renderer.drawRegion(g, menuImages[1], GameData.centerX - 28 - 7 - 3, GameData.centerY - 70 - 4 + 1 - 25, 76, 24, 0, 24 * 4);
				
						// Draw items
						engine.drawFrame(g, 160, 130, GameData.centerY + 20 - 25);
						
						for (int i = 0; i < guideTitles.length; i++)
						{
							// The topic whose index equals slot is drawn in red, the rest in
							// white.
							Renderer.drawText(g, (i + 1) + ". " + guideTitles[i], GameData.centerX, GameData.centerY - 25 + 20 * i - 25, 2, slot == i ? 0xA8191F : 0xFFFFFF);
						}
					}
					else
					{
						// Draw hilight
						Renderer.drawRegion(g, menuImages[0], GameData.centerX - 31 - 7, GameData.centerY - 71 - 7 - 25, 76, 24, 0, 24 * 4);
						Renderer.drawRegion(g, menuImages[1], GameData.centerX - 28 - 7 - 3, GameData.centerY - 70 - 4 - 4 + 1 - 25, 76, 24, 0, 24 * 4);
			
						// Draw panel
						int panelWidth = 176;
						int panelHeight = 187;
						engine.drawFrame(g, panelWidth, panelHeight, GameData.centerY + 40 - 25);
						
						Renderer.drawText(g, guideTitles[subState - 1], GameData.centerX, GameData.centerY - 42 - 25, 2, 0xA8191F);
						
						// engine.dialog holds the topic text that handleKey loaded and pages
						// through it. pageIndex is zero-based and is shown one-based below.
						engine.dialog.drawText(g, GameData.centerX - 76 - 2, GameData.centerY - 15 + 10 - 25, 0xFFFFFF);
						
						Renderer.drawRegion(g, menuImages[2], GameData.centerX - 32, GameData.centerY + 107 - 25, 9, 14, 0, 0);
						Renderer.drawRegion(g, menuImages[2], GameData.centerX + 22, GameData.centerY + 107 - 25, 9, 14, 9, 0);
						Renderer.drawText(g, (engine.dialog.pageIndex + 1) + "/" + engine.dialog.pageCount, GameData.centerX, GameData.centerY + 106 - 25, 2, 0xFFFFFF);
					}
				}
				break;
			
			// Two pages are switched by slot, and the footer shows slot + 1 of 2.
			case SCREEN_ABOUT:
				{
					// Draw hilight
					Renderer.drawRegion(g, menuImages[0], GameData.centerX - 31 - 7, GameData.centerY - 71 - 7 - 25, 76, 24, 0, 24 * 5);
					Renderer.drawRegion(g, menuImages[1], GameData.centerX - 29 - 7 - 3, GameData.centerY - 67 - 7 - 4 + 1 - 25, 76, 24, 0, 24 * 5);
		
					// Draw panel
					int panelWidth = 176;
					int panelHeight = 180;
					engine.drawFrame(g, panelWidth, panelHeight, GameData.centerY + 40 - 25);
					
					if (slot == 0)
					{
						Renderer.drawText(g, " pha\u0301t ha\u0300nh th\u01b0\u01a1ng: Example Studio", GameData.centerX, GameData.centerY - 5 - 25, 2, 0xFFFFFF);
						Renderer.drawText(g, " Example Publishing", GameData.centerX, GameData.centerY + 20 - 25, 2, 0xFFFFFF);
						Renderer.drawText(g, " Ltd.", GameData.centerX, GameData.centerY + 45 - 25, 2, 0xFFFFFF);
					}
					else
					{
						Renderer.drawText(g, " \u0111i\u00ea\u0323n thoa\u0323i:000-00000000", GameData.centerX, GameData.centerY - 10 - 25, 2, 0xFFFFFF);
						Renderer.drawText(g, " di \u0111\u00f4\u0323ng:00000000000", GameData.centerX, GameData.centerY + 15 - 25, 2, 0xFFFFFF);
						Renderer.drawText(g, " b\u01b0u t\u01b0\u01a1ng:support@studio.example", GameData.centerX, GameData.centerY + 40 - 25, 2, 0xFFFFFF);
						Renderer.drawText(g, " vo\u0303ng chi\u0309:www.studio.example", GameData.centerX, GameData.centerY + 65 - 25, 2, 0xFFFFFF);
					}
					
					Renderer.drawText(g, (slot + 1) + "/2", GameData.centerX, GameData.centerY + 103 - 25, 2, 0xFFFFFF);
				}
				break;
			
			// The confirmation fills the whole screen. Once splashShown is set, a second screen is
			// painted over it on every later frame.
			case SCREEN_QUIT:
				g.setColor(0x000000);
				g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
				
				Renderer.drawText(g, "Thoa\u0301t", GameData.centerX, GameData.centerY - 30, 2, 0xDF8B12);
				Renderer.drawText(g, "Kh\u00f4ng", 5, GameData.screenHeight - 20, 0, 0xDF8B12);
				Renderer.drawText(g, "Co\u0301", GameData.screenWidth - 5, GameData.screenHeight - 20, 1, 0xDF8B12);
				
				if (splashShown)
				{
					g.setColor(0x000000);
					g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
					g.setColor(0x3D3D3D);
					// A grey disc, then a black disc 5 px smaller, form a ring around the centred
					// splash image.
					g.fillArc(GameData.centerX - 75, GameData.centerY - 75, 150, 150, 0, 360);
					g.setColor(0x000000);
					g.fillArc(GameData.centerX - 70, GameData.centerY - 70, 140, 140, 0, 360);
					
					Renderer.drawImage(g, splashImage, GameData.centerX, GameData.centerY, 3);
					
					Renderer.drawText(g, " ca\u0300ng nhi\u00ea\u0300u ph\u00e2\u0301n khi\u0301ch tro\u0300 ch\u01a1i", GameData.centerX, GameData.centerY - 30, 2, 0xDF8B12);
					Renderer.drawText(g, " \u0111\u00ea\u0300u \u01a1\u0309 tro\u0300 ch\u01a1i t\u00e2\u0300n \u0111a\u0323o", GameData.centerX, GameData.centerY - 5, 2, 0xDF8B12);
					Renderer.drawText(g, "wap.portal.example", GameData.centerX, GameData.centerY + 20, 2, 0xDF8B12);
					
					Renderer.drawText(g, " xa\u0301c nh\u00e2\u0323n", 5, GameData.screenHeight - 20, 0, 0xDF8B12);
					Renderer.drawText(g, " r\u01a1\u0300i kho\u0309i", GameData.screenWidth - 5, GameData.screenHeight - 20, 1, 0xDF8B12);
				}
				break;
		}
		
		// Input is re-enabled after each drawn frame. handleKey disables it when it acts, so
		// further keys are dropped until the next render.
		inputEnabled = true;
	}
	
	public void handleKey(int keyCode)
	{
		// Keys are dropped until the next render after the last handled key.
		if (!inputEnabled) return;
		
		// Convert number key code to special one
		if (keyCode == Canvas.KEY_NUM5) keyCode = -5;
		else
		if (keyCode == Canvas.KEY_NUM2) keyCode = -1;
		else
		if (keyCode == Canvas.KEY_NUM8) keyCode = -2;
		else
		if (keyCode == Canvas.KEY_NUM4) keyCode = -3;
		else
		if (keyCode == Canvas.KEY_NUM6) keyCode = -4;
		else
		if (keyCode == -8) keyCode = -7;
		else
		if (keyCode == -6 && screen != SCREEN_QUIT) keyCode = -5;
		
		// Before this switch, digit keys 5, 2, 8, 4 and 6 are mapped to -5, -1, -2, -3 and -4 so
		// they match the codes handled below. -8 becomes -7, and -6 becomes -5 everywhere except
		// the quit page, where -6 keeps its own meaning.
		switch (screen)
		{
			case SCREEN_MAIN:
				// Main
				if (keyCode == -5)
				{
					inputEnabled = false;
					AssetManager.sound.play("menu_select");
					
					// Cursor 0 skips the slot page: it clears newGameFlag, sets a fixed player
					// name and changes to scene 2, with GameData.ready held false during the
					// change.
					if (cursor == 0)
					{
						AssetManager.sound.play("menu_select");
						newGameFlag = false;
						GameData.ready = false;
						GameData.playerName = " vinh hi\u00ean";
						engine.changeScene((short) 2);
						GameData.ready = true;
					}
					else
					if (cursor == 1)
					{
						screen = SCREEN_TITLE;
					}
					else
					if (cursor == 2)
					{
						// Cursor 2 releases the play screen before destroying the app; a
						// MIDletStateChangeException is only printed.
						engine.playScreen.release();
						try
						{
							Start.instance.destroyApp(true);
						}
						catch (MIDletStateChangeException e)
						{
							e.printStackTrace();
						}
					}
					else
					if (cursor == 3)
					{
						screen = SCREEN_SETTINGS;
					}
					else
					if (cursor == 4)
					{
						screen = SCREEN_GUIDE;
					}
					else
					if (cursor == 5)
					{
						screen = SCREEN_ABOUT;
					}
					else
					if (cursor == 6)
					{
						screen = SCREEN_QUIT;
					}
				}
				else
				if (keyCode == -1)
				{
					inputEnabled = false;
					AssetManager.sound.play("menu_move");
					
					// The cursor wraps across the seven entries: up from 0 goes to 6, and down
					// from 6 goes to 0.
					cursor--;
					{
						if (cursor < 0) cursor = 6;
					}
				}
				else
				if (keyCode == -2)
				{
					inputEnabled = false;
					AssetManager.sound.play("menu_move");
					
					cursor++;
					{
						if (cursor > 6) cursor = 0;
					}
				}
				break;
			
			case SCREEN_TITLE:
				// Title
				if (keyCode == -5)
				{
					inputEnabled = false;
					AssetManager.sound.play("menu_select");
					
					if (subState == SUBSTATE_TITLE_SELECTING_SLOT)
					{	
						// The chosen slot is stored on the engine and used both as the record key
						// and as the argument to the three ProgressManager calls, which run in
						// load, init, restore order.
						engine.saveSlot = (byte)slot;
						byte[] globalData = Renderer.loadRecord("game_data1_" + engine.saveSlot);
						if (globalData != null && globalData[19] != 0)
						{
							ProgressManager.loadSlot(engine.saveSlot);
							ProgressManager.initSlot(engine.saveSlot);
							ProgressManager.restoreSlot(engine.saveSlot);
							
							// The world map is released after the slot is restored and before the
							// scene changes.
							engine.worldMap.release();
						
							GameData.ready = false;
							// Byte 20 of the record picks the start. 0 calls startGame and goes to
							// scene 3; any other value sets startMode to 1 and goes to scene 4.
							if (globalData[20] == 0)
							{
								engine.startGame();
								engine.changeScene((short) 3);
							}
							else
							{
								engine.startMode = 1;
								engine.changeScene((short) 4);
							}
						}
						else
						{
							AssetManager.sound.play("menu_select");
							// An empty slot leads to a new game. newGameFlag makes back on the
							// face-select page return here rather than to the main page.
							newGameFlag = true;
							GameData.ready = false;
							GameData.playerName = " vinh hi\u00ean";
							engine.changeScene((short) 2);
							GameData.ready = true;
						}
					}
					else
					if (subState == SUBSTATE_TITLE_CONFIRM_DELETING)
					{
						if (cursor == 0)
						{
							// Only the game_data1_ record is deleted, which is enough for the slot
							// to fail the used test; the slot's records 2 and 3 stay stored.
							Renderer.deleteRecord("game_data1_" + slot);
							cursor = 0;
							subState = SUBSTATE_TITLE_SELECTING_SLOT;
						}
						else
						if (cursor == 1)
						{
							cursor = 0;
							subState = SUBSTATE_TITLE_SELECTING_SLOT;
						}
					}
					else
					if (subState == SUBSTATE_TITLE_CONFIRM_CREATING)
					{
						cursor = 0;
						subState = SUBSTATE_TITLE_SELECTING_SLOT;
					}
					else
					if (subState == SUBSTATE_TITLE_CONFIRM_UPLOADING)
					{
						if (cursor == 0)
						{
							session.status = 0;
							subState = SUBSTATE_TITLE_UPLOADING;
							
							// The slot number goes with the upload request. update decides the
							// outcome from session.status.
							session.sendGameData(slot);
						}
						else
						if (cursor == 1)
						{
							cursor = 0;
							subState = SUBSTATE_TITLE_SELECTING_SLOT;
						}
					}
					else
					if (subState == SUBSTATE_TITLE_CONFIRM_DOWNLOADING)
					{
						if (cursor == 0)
						{
							// The download enters the same waiting subState as the upload. update
							// reads the reply body when status is 17.
							session.status = 0;
							subState = SUBSTATE_TITLE_UPLOADING;
							
							session.sendAck(slot);
						}
						else
						if (cursor == 1)
						{
							cursor = 0;
							subState = SUBSTATE_TITLE_SELECTING_SLOT;
						}
					}
					else
					if (
						subState == SUBSTATE_TITLE_UPLOADED ||
						subState == SUBSTATE_TITLE_DOWNLOADED ||
						subState == SUBSTATE_TITLE_UPLOAD_FAILED ||
						subState == SUBSTATE_TITLE_NO_NETWORK
						)
					{
						cursor = 0;
						subState = SUBSTATE_TITLE_SELECTING_SLOT;
					}
				}
				else
				if (keyCode == -3 || keyCode == -4)
				{
					inputEnabled = false;
					AssetManager.sound.play("menu_move");
					
					if (subState == SUBSTATE_TITLE_SELECTING_SLOT)
					{
						// There are two save slots, so left and right both toggle between 0 and 1.
						slot = slot == 0 ? 1 : 0;
					}
					else
					if (
						subState == SUBSTATE_TITLE_CONFIRM_DELETING ||
						subState == SUBSTATE_TITLE_CONFIRM_UPLOADING ||
						subState == SUBSTATE_TITLE_CONFIRM_DOWNLOADING
						)
					{
						// Two-choice dialogs flip cursor between their options, whichever
						// direction is pressed.
						cursor = cursor == 0 ?  1 : 0;
					}
				}
				else
				if (keyCode == -7)
				{
					inputEnabled = false;
					AssetManager.sound.play("menu_select");
					
					if (subState == SUBSTATE_TITLE_SELECTING_SLOT)
					{
						// slot is reset because other pages reuse it for their own selection.
						slot = 0;
						screen = SCREEN_MAIN;
					}
					else
					if (
						subState == SUBSTATE_TITLE_CONFIRM_DELETING ||
						subState == SUBSTATE_TITLE_CONFIRM_CREATING ||
						subState == SUBSTATE_TITLE_CONFIRM_UPLOADING ||
						subState == SUBSTATE_TITLE_CONFIRM_DOWNLOADING ||
						subState == SUBSTATE_TITLE_UPLOADED ||
						subState == SUBSTATE_TITLE_DOWNLOADED ||
						subState == SUBSTATE_TITLE_UPLOAD_FAILED ||
						subState == SUBSTATE_TITLE_NO_NETWORK
						)
					{
						cursor = 0;
						subState = SUBSTATE_TITLE_SELECTING_SLOT;
					}
				}
				else
				if (keyCode == Canvas.KEY_STAR && subState == SUBSTATE_TITLE_SELECTING_SLOT && Renderer.hasRecord("game_data1_" + slot))
				{
					// '*' offers to upload a used slot, '0' to download one.
					inputEnabled = false;
					cursor = 0;
					subState = SUBSTATE_TITLE_CONFIRM_UPLOADING;
				}
				else
				if (keyCode == Canvas.KEY_NUM0 && subState == SUBSTATE_TITLE_SELECTING_SLOT)
				{
					inputEnabled = false;
					cursor = 0;
					// Unlike the upload offer, the download offer does not require the slot to
					// hold a record.
					subState = SUBSTATE_TITLE_CONFIRM_DOWNLOADING;
				}
				else
				if (keyCode == Canvas.KEY_POUND && subState == SUBSTATE_TITLE_SELECTING_SLOT)
				{
					inputEnabled = false;
					
					if (Renderer.hasRecord("game_data1_" + slot))
					{
						subState = SUBSTATE_TITLE_CONFIRM_DELETING;
						// The delete dialog opens with cursor 1, so the right-hand option is
						// highlighted first. The create dialog leaves cursor unchanged.
						cursor = 1;
					}
					else
					{
						subState = SUBSTATE_TITLE_CONFIRM_CREATING;
					}
					
					AssetManager.sound.play("menu_select");
				}
				break;
			
			case SCREEN_NEWGAME:
				break;
			
			case SCREEN_FACESELECT:
				// Select here changes to scene 2 without setting inputEnabled false, unlike the
				// other pages.
				if (keyCode == -5)
				{
					GameData.ready = false;
					engine.changeScene((short) 2);
				}
				else
				if (keyCode == -7)
				{
					AssetManager.sound.play("menu_select");
					if (newGameFlag)
					{
						screen = SCREEN_TITLE;
					}
					else
					{
						screen = SCREEN_MAIN;
					}
				}
				break;
			
			case SCREEN_SETTINGS:
				// Settings
				if (keyCode == -5)
				{
					// Select is rewritten to right, so it falls into the -4 branch below.
					keyCode = -4;
				}
				
				if (keyCode == -3)
				{
					inputEnabled = false;
					
					// slot picks the setting: 0 is volume, wrapping over 0 to 3; 1 is vibrate,
					// toggled between 0 and 1; 2 is difficulty, wrapping over 0 to 4.
					if (slot == 0)
					{
						GameData.volume--;
						{
							if (GameData.volume < 0) GameData.volume = 3;
						}
						
						AssetManager.sound.play("menu_select");
					}
					else
					if (slot == 1)
					{
						if (GameData.vibrate == 0) GameData.vibrate = 1;
						else GameData.vibrate = 0;
					}
					else
					if (slot == 2)
					{
						GameData.difficulty--;
						{
							if (GameData.difficulty < 0) GameData.difficulty = 4;
						}
						
						AssetManager.sound.play("menu_select");
					}

					// This second sound plays after every left press, whatever the row.
					AssetManager.sound.play("worldmap");
				}
				else
				if (keyCode == -4)
				{
					inputEnabled = false;
					
					if (slot == 0)
					{
						GameData.volume++;
						{
							if (GameData.volume > 3) GameData.volume = 0;
						}
						
						AssetManager.sound.play("menu_select");
					}
					else
					if (slot == 1)
					{
						if (GameData.vibrate == 0) GameData.vibrate = 1;
						else GameData.vibrate = 0;
					}
					else
					if (slot == 2)
					{
						GameData.difficulty++;
						{
							if (GameData.difficulty > 4) GameData.difficulty = 0;
						}
						
						AssetManager.sound.play("menu_select");
					}

					AssetManager.sound.play("worldmap");
				}
				else
				if (keyCode == -7)
				{
					AssetManager.sound.play("worldmap");
					
					inputEnabled = false;
					// Settings are saved only when leaving with back; left and right change
					// GameData directly.
					engine.saveSettings(0);
					
					slot = 0;
					screen = SCREEN_MAIN;
				}
				break;
			
			case SCREEN_GUIDE:
				// Guide
				if (keyCode == -5)
				{
					inputEnabled = false;
					
					if (subState == SUBSTATE_GUIDE_NONE)
					{
						// Opening a topic: for example, slot 2 gives subState 3, which loads
						// /text/explain_3.txt into the dialog with the sizing arguments 147 and
						// 18.
						subState = 1 + slot;
						engine.dialog.setScript(engine.loadText("/text/explain_" + subState + ".txt"), false, 147, 18);
						AssetManager.sound.play("menu_select");
					}
					else
					{
						AssetManager.sound.play("menu_move");
						
						// On an open topic, select turns the page forward just as right does.
						engine.dialog.nextPage();
					}
				}
				else
				if (keyCode == -1)
				{
					inputEnabled = false;
					
					if (subState == SUBSTATE_GUIDE_NONE)
					{
						AssetManager.sound.play("menu_move");
				
						slot--;
						{
							// Up and down move through the topic list only while it is showing,
							// wrapping over 0 to 4.
							if (slot < 0) slot = 4;
						}
					}
				}
				else
				if (keyCode == -2)
				{
					inputEnabled = false;
					
					if (subState == SUBSTATE_GUIDE_NONE)
					{
						AssetManager.sound.play("menu_move");
				
						slot++;
						{
							if (slot > 4) slot = 0;
						}
					}
				}
				else
				if (keyCode == -3)
				{
					inputEnabled = false;
					
					if (subState != SUBSTATE_GUIDE_NONE)
					{
						AssetManager.sound.play("menu_move");
						
						engine.dialog.previousPage();
					}
				}
				else
				if (keyCode == -4)
				{
					inputEnabled = false;
					
					if (subState != SUBSTATE_GUIDE_NONE)
					{
						AssetManager.sound.play("menu_move");
						
						engine.dialog.nextPage();
					}
				}
				else
				if (keyCode == -7)
				{
					inputEnabled = false;
					AssetManager.sound.play("menu_select");
					
					if (subState == SUBSTATE_GUIDE_NONE)
					{
						slot = 0;
						screen = SCREEN_MAIN;
					}
					else
					{
						// Back from a topic clears the dialog and returns to the list; slot is
						// kept, so the same topic stays highlighted.
						engine.dialog.reset();
						subState = SUBSTATE_GUIDE_NONE;
					}
				}
				break;
			
			case SCREEN_ABOUT:
				if (keyCode == -7)
				{
					inputEnabled = false;
					
					slot = 0;
					AssetManager.sound.play("menu_select");
					screen = SCREEN_MAIN;
				}
				else
				if (keyCode == -5 || keyCode == -3 || keyCode == -4)
				{
					inputEnabled = false;
					AssetManager.sound.play("menu_move");
						
					// Select, left and right all flip between the two about pages.
					slot = slot == 0 ? 1 : 0;
				}
				break;
			
			case SCREEN_QUIT:
				// Quit
				if (splashShown)
				{
					// With the splash showing, -6 releases the play screen and then destroys the
					// app, while -7 or -8 destroys it without that release.
					if (keyCode == -6)
					{
						engine.playScreen.release();
						try
						{
							Start.instance.destroyApp(true);
						}
						catch (MIDletStateChangeException e)
						{
							e.printStackTrace();
						}
					}
					else
					if (keyCode == -8 || keyCode == -7)
					{
						try 
						{
							Start.instance.destroyApp(true);
						}
						catch (MIDletStateChangeException e)
						{
							e.printStackTrace();
						}
					}
				}

				// These checks also run after the splash branch above. -6 returns to the main
				// page, and -7 or -8 raises the splash and loads /shou.png; an IOException is only
				// printed, leaving splashImage as it was.
				if (keyCode == -6)
				{
					inputEnabled = false;
					engine.dialog.reset();
					screen = SCREEN_MAIN;
				}
				else
				if (keyCode == -8 || keyCode == -7)
				{
					splashShown = true;
					
					try
					{
						splashImage = Image.createImage("/shou.png");
					}
					catch (IOException e)
					{
						System.out.println(" thu\u0309 hi\u0300nh a\u0309nh \u0111o\u0323c thu\u0309 th\u00e2\u0301t ba\u0323i");
						e.printStackTrace();
					}
				}
				break;
			
			case SCREEN_CLEARING:
				if (keyCode == -5)
				{
					inputEnabled = false;
					
					// At step 0, select acts on the highlighted option: subState NONE sends the
					// record request, and UPLOADING returns to the main page instead.
					if (slot == 0)
					{
						if (subState == SUBSTATE_CLEARING_NONE)
						{
							// Report the best kill count and the shortest clear time
							int killNum = 0;
							long clearTime = 0;
							
							// The best kill count is the larger int at offset 21 of the two slots'
							// game_data1_ records, using whichever exists, and 0 if neither does.
							// For example, 40 and 55 give 55.
							byte[] globalData_0 = Renderer.loadRecord("game_data1_0");
							byte[] globalData_1 = Renderer.loadRecord("game_data1_1");
							if (globalData_0 != null)
							{
								if (globalData_1 == null)
								{
									killNum = Renderer.readInt(globalData_0, 21);
								}
								else
								{
									killNum = (Renderer.readInt(globalData_0, 21) > Renderer.readInt(globalData_1, 21)) ? Renderer.readInt(globalData_0, 21) : Renderer.readInt(globalData_1, 21);
								}
							}
							else
							{
								if (globalData_1 != null)
								{
									if (globalData_0 == null)
									{
										killNum = Renderer.readInt(globalData_1, 21);
									}
									else
									{
										killNum = (Renderer.readInt(globalData_0, 21) > Renderer.readInt(globalData_1, 21)) ? Renderer.readInt(globalData_0, 21) : Renderer.readInt(globalData_1, 21);
									}
								}
							}
							
							// The clear time is the smaller long of ending_time_0 and
							// ending_time_1, using whichever exists, and 0 if neither does. For
							// example, 300 and 250 give 250.
							if (Renderer.loadRecord("ending_time_0") != null)
							{
								if (Renderer.loadRecord("ending_time_1") == null)
								{
									clearTime = Renderer.readLong(Renderer.loadRecord("ending_time_0"), 0);
								}
								else
								{
									clearTime = (Renderer.readLong(Renderer.loadRecord("ending_time_0"), 0) < Renderer.readLong(Renderer.loadRecord("ending_time_1"), 0)) ? Renderer.readLong(Renderer.loadRecord("ending_time_0"), 0) : Renderer.readLong(Renderer.loadRecord("ending_time_1"), 0);
								}
							}
							else
							{
								if (Renderer.loadRecord("ending_time_1") != null)
								{
									if (Renderer.loadRecord("ending_time_0") == null)
									{
										clearTime = Renderer.readLong(Renderer.loadRecord("ending_time_1"), 0);
									}
									else
									{
										clearTime = (Renderer.readLong(Renderer.loadRecord("ending_time_0"), 0) < Renderer.readLong(Renderer.loadRecord("ending_time_1"), 0)) ? Renderer.readLong(Renderer.loadRecord("ending_time_0"), 0) : Renderer.readLong(Renderer.loadRecord("ending_time_1"), 0);
									}
								}
							}
							
							System.out.println("kill_num:" + killNum + ", clear_time:" + clearTime);
				
							session.status = 0;
							// Step 1 marks the request as pending; update moves slot on once
							// status reports a result.
							slot = 1;
							
							session.sendTimedRequest(killNum, clearTime);
						}
						else
						if (subState == SUBSTATE_CLEARING_UPLOADING)
						{
							subState = SUBSTATE_CLEARING_NONE;
							
							AssetManager.sound.play("menu_select");
							screen = SCREEN_MAIN;
						}
					}
					else
					if (slot == 3)
					{
						slot = 0;
						subState = SUBSTATE_CLEARING_NONE;
						
						AssetManager.sound.play("menu_select");
						screen = SCREEN_MAIN;
					}
				}
				else
				if (keyCode == -3 || keyCode == -4)
				{
					inputEnabled = false;
					
					// Left and right toggle between the page's two options, held in subState.
					subState = subState == SUBSTATE_CLEARING_NONE ? SUBSTATE_CLEARING_UPLOADING : SUBSTATE_CLEARING_NONE;
				}
				else
				if (keyCode == -7)
				{
					// Back does nothing while slot is 1, that is, while the request is still
					// pending.
					if (
						slot == 0 ||
						slot == 2 ||
						slot == 3
						)
					{
						inputEnabled = false;
						
						slot = 0;
						subState = SUBSTATE_CLEARING_NONE;
						
						AssetManager.sound.play("menu_select");
						screen = SCREEN_MAIN;
					}
				}
				break;
		}
	}
	
	public void release()
	{
		// Drops the client and frees both image arrays. loadResources must run again before the
		// next render or update.
		session = null;
		
		AssetManager.freeImages(menuImages);
		menuImages = null;
		
		AssetManager.freeImages(backImages);
		backImages = null;
	}
	
	public AssetManager engine;
	/**
	 * screen holds one of the SCREEN_ constants. The meaning of slot, subState and cursor depends
	 * on the page: slot is the save slot, settings row, guide topic, about page or clearing step,
	 * and cursor is the main entry or dialog option.
	 */
	public int screen, slot, subState, cursor;
	/**
	 * Sizes 9 and 4 match the highest indexes render reads, 8 and 3.
	 */
	public Image[] menuImages = new Image[9], backImages = new Image[4];
	/**
	 * Loaded only on the quit page when the splash is first raised.
	 */
	public Image splashImage;
	public int animTick;
	public ChannelClient session;
	/**
	 * Handshake between render, which sets it true, and handleKey, which clears it when acting.
	 */
	public boolean inputEnabled;
	/**
	 * Set on the quit page and never cleared in this class.
	 */
	public boolean splashShown = false;

	/**
	 * Page numbers are not contiguous: new game is 9 and face select is 10. render has no case for
	 * the clearing page 5, so only the background is drawn there.
	 */
	public static final int SCREEN_MAIN = 0;
	public static final int SCREEN_TITLE = 1;
	public static final int SCREEN_NEWGAME = 9;
	public static final int SCREEN_FACESELECT = 10;
	public static final int SCREEN_SETTINGS = 2;
	public static final int SCREEN_GUIDE = 3;
	public static final int SCREEN_ABOUT = 4;
	public static final int SCREEN_CLEARING = 5;
	public static final int SCREEN_QUIT = 6;

	/**
	 * The four dialogs come first, followed by the waiting, result, failure and no-network states
	 * that update and handleKey move between.
	 */
	private static final int SUBSTATE_TITLE_SELECTING_SLOT = 0;
	private static final int SUBSTATE_TITLE_CONFIRM_DELETING = 1;
	private static final int SUBSTATE_TITLE_CONFIRM_CREATING = 2;
	private static final int SUBSTATE_TITLE_CONFIRM_UPLOADING = 3;
	private static final int SUBSTATE_TITLE_CONFIRM_DOWNLOADING = 4;
	private static final int SUBSTATE_TITLE_UPLOADING = 5;
	private static final int SUBSTATE_TITLE_UPLOADED = 6;
	private static final int SUBSTATE_TITLE_DOWNLOADED = 7;
	private static final int SUBSTATE_TITLE_UPLOAD_FAILED = 8;
	private static final int SUBSTATE_TITLE_NO_NETWORK = 9;

	/**
	 * Guide and clearing each use 0 for their idle state; for the guide, other values are topic
	 * numbers.
	 */
	private static final int SUBSTATE_GUIDE_NONE = 0;

	private static final int SUBSTATE_CLEARING_NONE = 0;
	private static final int SUBSTATE_CLEARING_UPLOADING = 1;

	/**
	 * Set when a new game starts from an empty slot and cleared when one starts from the main
	 * page; back on the face-select page reads it to choose where to return.
	 */
	public boolean newGameFlag = false;
}
