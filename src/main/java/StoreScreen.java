/*
 * Runs a shop screen over the shared inventory. It supports buying from priced lists or paid
 * goods, selling, upgrading gear with material stacks, and dismantling gear into materials. The
 * owner calls keyPressed for input, update each tick for the timed and network work, and paint to
 * draw. The select and arrow branches clear inputReady and only paint sets it again, so those keys
 * act once per drawn frame. The int mode picks the page, while focus, step, choice and action are
 * sub-states whose meaning changes per mode, so a move between modes must reset the ones the
 * target page reads. GameData.inventory rows hold count, id, a flag, upgrade level and stat
 * bonuses, and slot indexes follow row * 7 + col on a 4 by 7 grid.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Page values of mode: 0 option menu, 1 goods list, 2 sell grid, 3 upgrade grid, 4 dismantle grid,
 * 5 item details, 6 upgrade or dismantle run. Modes 5 and 6 return to the page stored in action.
 */
public final class StoreScreen
{
    /**
     * Owner services used here: text loading, saving the game, the dialog started on exit, the
     * item text helper and canvas.arrangeInventory.
     */
    public AssetManager canvas;
    /**
     * Source of item images, buff icons, sprite frames and the inventory object whose reduceItem
     * removes counts from a slot; granting goes through the static Battle.addItem instead.
     */
    public Battle battle;
    /**
     * Pending paid-purchase request. keyPressed creates it when step 4 is confirmed, update polls
     * it while step is 5, and update sets it to null once its status is nonzero.
     */
    public ChannelClient task;
    public int mode;
    /**
     * Page to return to from modes 5 and 6: 2 sell, 3 upgrade, 4 dismantle. In mode 6 it also
     * selects which routine update runs and which panels renderResult draws; exits set it back to
     * 0.
     */
    public int action;
    /**
     * Sub-state per mode: the highlighted entry in mode 0, the goods page tab in mode 1, the grid,
     * menu, message or quantity layer in modes 2 to 4, and the phase in mode 6 (0 confirm, 1 not
     * enough money, 2 running, 3 upgrade success, 4 failure, 5 dismantle success).
     */
    public int focus;
    public int col;
    /**
     * Cursor row 0..3 on the grids, or the scroll offset of the goods list in mode 1, where the
     * shown entry is itemBase + col + row.
     */
    public int row;
    /**
     * Purchase sub-state 0..9 in mode 1. Elsewhere a two-way choice: yes 0 or no 1 in the sell
     * dialog, and choose 0 or inspect 1 in the upgrade and dismantle menus.
     */
    public int step;
    /**
     * Yes 0 or no 1 in the mode 1 dialogs; otherwise a result value: the Battle.addItem error
     * code, the message row of the mode 3 error panel, or the dismantle yield.
     */
    public int choice;
    /**
     * Fixed for the screen's life. Through setItemRange, 9 lists ids 13..64 and 10 lists ids
     * 65..114; 11 lists ids from 0 and has a paid page; 12 opens upgrade and dismantle instead of
     * buy and sell.
     */
    private int shopType;
    /**
     * First item id of the current goods page, set by setItemRange together with itemCount.
     */
    private int itemBase;
    /**
     * Number of entries on the current goods page; it bounds scrolling and sizes the scroll bar.
     */
    private int itemCount;
    /**
     * Count to buy (1..99) or to sell (1..the stack count); dialogs set it back to 1 when they
     * close.
     */
    private int quantity;
    /**
     * Slot of the item being upgraded or dismantled, or 126 for none. It can be moved down by one
     * when a stack stored before it is emptied.
     */
    private int srcSlot;
    /**
     * Slot of the material stack for an upgrade, or 126 for none; tryCraft later reuses it for the
     * material id it grants.
     */
    private int dstSlot;
    /**
     * Ticks of the running process in mode 6. update advances it and resolves the roll once it
     * passes 20, and renderResult scales the progress bar by frame / 20.
     */
    private int frame;
    /**
     * Slot of the optional extra item (id 9) that adds 20 to the upgrade chance, or 99 for none.
     */
    private int selectedSlot;
    /**
     * Gate for keyPressed: cleared when a key is handled, set again by paint.
     */
    public boolean inputReady;

    /**
     * Starts on the option menu with no extra item. srcSlot and dstSlot stay 0 until a grid page
     * sets them to 126, and task stays null until a paid purchase.
     */
    public StoreScreen(Battle battle, AssetManager canvas, int shopType)
    {
        this.canvas = canvas;
        this.battle = battle;
        selectedSlot = 99;
        this.shopType = shopType;
        mode = 0;
        inputReady = true;
    }

    /**
     * Per-tick work that a key press cannot finish at once: in mode 1 step 5 it waits for the
     * paid-purchase reply, and in mode 6 focus 2 it runs the process animation and then rolls the
     * upgrade or dismantle. Other mode and focus combinations do nothing here.
     */
    public final void update()
    {
        if (mode == 1 && step == 5) // ожидание ответа сервера
        {
            // Status 0 means no reply yet. Codes 19, 20, 21 and 99 each move to a result step, and
            // task is set to null for any nonzero status.
            if (task.status != 0)
            {
                if (task.status == 19) // ok
                {
                    // Paid index 0 is the skill reset: all skill levels are reset and points come
                    // back as level - 1, so a level 7 character gets 6.
                    if (col+row == 0) // сброс навыков
                    {
                        Renderer.reset(GameData.skillLevels);
                        GameData.skillPoints = (byte) (GameData.level - 1);
                    }
                    else
                    {
                        // Paid indexes 1..8 grant item id 4 + index: indexes 1..5 give 5 pieces
                        // and 6..8 give 10, so index 3 grants 5 of id 7 and index 7 grants 10 of
                        // id 11.
                        Battle.addItem(4 + col + row, col+row <= 5 ? 5 : 10, false, false, null); // выдать купленное
                    }
                    // Saved right after the grant so the bought goods are stored before the
                    // success panel appears.
                    canvas.saveGame();
                    step = 6;
                }
                else if (task.status == 20) // дневной лимит
                {
                    step = 7;
                }
                else if (task.status == 21) // месячный лимит
                {
                    step = 8;
                }
                else if (task.status == 99) // ошибка сети
                {
                    step = 9;
                }
                task = null;
            }
        }
        else if (mode == 6 && focus == 2) // анимация процесса
        {
            // Each tick grows the bar by one step; the process sound plays on even frames.
            frame++;
            if (frame % 2 == 0)
            {
                AssetManager.sound.play("up_ing");
            }
            // The roll happens on the tick where frame reaches 21, after 21 updates in focus 2.
            // frame goes back to 0 so the next run starts with an empty bar.
            if (frame > 20)
            {
                frame = 0;
                if (action == 3)
                {
                    // tryUpgrade has already charged the money, used the material and, on failure,
                    // removed the item; focus 3 or 4 selects the result panel.
                    if(tryUpgrade()) // успешное повышение
                    {
                        focus = 3;
                        AssetManager.sound.play("up_ok");
                    }
                    else
                    {
                        focus = 4;
                        AssetManager.sound.play("boom");
                    }
                    if (selectedSlot != 99)
                    {
                        // Rows may have shifted in tryUpgrade: the extra (type 9) is found again, and
                        // the item moves up when the extra's emptied row lies before it.
                        for (int i = 0; i < GameData.inventory.length; i++) if (GameData.inventory[i][0] > 0 && GameData.inventory[i][1] == 9) selectedSlot = i;
                        // The search above ends on the last row with id 9, so with two such stacks
                        // the later one is charged. The count check runs before reduceItem takes
                        // the piece, while the stack is still there.
                        if (GameData.inventory[selectedSlot][0] == 1 && selectedSlot < srcSlot) srcSlot--;
                        // The extra item is used up on both outcomes, and selectedSlot is cleared
                        // so the next run starts without it.
                        battle.inventory.reduceItem(selectedSlot, 1, false);
                        selectedSlot = 99;
                    }
                    // Saved after both outcomes, because money, material and the item changed
                    // either way.
                    canvas.saveGame();
                }
                else if (action == 4)
                {
                    // tryCraft removes the item in both cases. On success it leaves the yield in
                    // choice and the material id in dstSlot for the focus 5 panel.
                    if(tryCraft())
                    {
                        focus = 5;
                        AssetManager.sound.play("up_ok");
                    }
                    else
                    { 
                        focus = 4;
                        AssetManager.sound.play("boom");
                    }
                    canvas.saveGame();
                }
            }
        }
    }

    /**
     * Draws the page for the current mode and then re-arms input; a mode outside 0..6 draws
     * nothing but still re-arms.
     */
    public final void paint(Graphics g)
    {
        switch (mode)
        {
            case 0: // список опций
            {
                renderMenu(g);
                break;
            }
            case 1: // список товаров
            {
                renderItemList(g);
                break;
            }
            case 2: // список предметов на продажу
            {
                renderGrid(g);
                break;
            }
            case 3: case 4: // сетка на создание / разбор
            {
                renderEquip(g);
                break;
            }
            case 5: // показ описания предмета
            {
                renderItemInfo(g);
                break;
            }
            case 6: // показ процесса
            {
                renderResult(g);
                break;
            }
        }
        // Set only here, so a key that cleared inputReady blocks further keys until this frame has
        // been drawn.
        inputReady = true;
    }

    /**
     * Dispatches a key code by mode. The codes used are -5 select, -1 up, -2 down, -3 left, -4
     * right, -7 back, plus the star and pound keys. The select and arrow branches clear
     * inputReady; most back and pound branches do not, so those can act again before the next
     * paint.
     */
    public final void keyPressed(int key)
    {
        // Ignore keys until paint has drawn the result of the last handled one.
        if (!inputReady)
        {
            return;
        }
        switch (mode)
        {
            case 0: // список опций
            {
                if (key == -5) // выбор
                {
                    inputReady = false;
                    AssetManager.sound.play("win_select");
                    // Shop 12 lists upgrade and dismantle; the other shops list buy and sell in
                    // the same two places.
                    if (shopType == 12) // создание / разбор
                    {
                        if (focus == 0) // создание
                        {
                            // 126 marks no item or material chosen and 99 no extra, so the upgrade
                            // grid starts in its first phase; focus is already 0, the grid layer.
                            srcSlot = dstSlot = 126;
                            selectedSlot = 99;
                            mode = 3;
                            return;
                        }
                        else if (focus == 1) // разбор
                        {
                            // focus becomes the grid layer of mode 4, and the slots are reset as
                            // for upgrading.
                            focus = 0;
                            srcSlot = dstSlot = 126;
                            selectedSlot = 99;
                            mode = 4;
                            return;
                        }
                    }
                    else
                    {
                        if (focus == 0) // покупка
                        {
                            // focus is 0 here, so buying opens on the first page of the shop's
                            // ranges with quantity 1.
                            setItemRange(shopType, focus);
                            quantity = 1;
                            mode = 1;
                            return;
                        }
                        else if (focus == 1) // продажа
                        {
                            quantity = 1;
                            // focus 0 is the grid layer of mode 2; the cursor keeps its last row
                            // and col.
                            focus = 0; 
                            mode = 2;
                            return;
                        }
                    }
                }
                // The menu has two entries, so up and down both toggle focus between 0 and 1.
                if (key == -2 || key == -1) // вверх / вниз
                {
                    inputReady = false;
                    AssetManager.sound.play("win_move");
                    focus = (focus == 0) ? 1 : 0;
                }
                else if (key == -7) // назад
                {
                    AssetManager.sound.play("town_back0");
                    // focus is cleared so a later visit opens on the first entry.
                    focus = 0;
                    // Leaving hands control back through Battle.state. This path does not
                    // clear inputReady.
                    canvas.dialog.setScript(canvas.loadText("/text/store_"+ shopType +"_1.txt"), false, 158, 18);
                    Battle.state = 4;
                }
                break;
            }
            case 1: // список товаров
            {   
                if (key == -5) // выбор
                {
                    inputReady = false;
                    // step 0 means a goods line is highlighted; the next step depends on the shop
                    // and page.
                    if (step == 0) // выбор товара
                    {
                        AssetManager.sound.play("win_select");
                        // The paid page indexes it[] and st[] by col + row and goes to the larger
                        // paid confirm panel.
                        if (shopType == 11 && focus == 1) // платные товары
                        {
                            step = 4; // подтверждение платной покупки
                            return;
                        }
                        // The consumable page of shop 11 asks a quantity first; shops 9 and 10 go
                        // straight to the confirm panel with quantity 1.
                        if (shopType == 11 && focus == 0)
                        {
                            step = 3; // выбор количества
                            return;
                        }
                        step = 1; // подтверждение покупки
                        return;
                    }
                    else if(step == 1) // step 1 - подтверждение покупки
                    {
                        // Yes buys quantity of id itemBase + col + row through Battle.addItem; r 0
                        // means done, and the list goes back to step 0 with quantity 1. A nonzero
                        // r is kept in choice for the step 2 panel, which reads row choice - 1 of
                        // its texts, so only r 1..3 can be shown.
                        if (choice == 0)
                        {
                            int r = Battle.addItem(itemBase + col + row, quantity, true, false, null);
                            if (r == 0) // ok
                            {
                                AssetManager.sound.play("win_select");
                                quantity = 1;
                                choice = 0;
                                step = 0;
                                return;
                            }
                            else
                            {
                                AssetManager.sound.play("fail");
                                choice = r;
                                step = 2;
                                return;
                            }
                        }
                        else if (choice == 1) // отказ от покупки
                        {
                            AssetManager.sound.play("win_select");
                            quantity = 1;
                            choice = 0;
                            step = 0;
                            return;
                        }
                    }
                    else if (step == 2 || step == 6 || step == 7 || step == 8 || step == 9) // закрытие сообщения
                    {
                        AssetManager.sound.play("win_select");
                        quantity = 1;
                        choice = 0;
                        step = 0;
                        return;
                    }
                    else if(step == 3) // step 3 - выбор количества
                    {
                        // The chosen quantity goes on to the step 1 panel, which shows the total
                        // price.
                        AssetManager.sound.play("win_select");
                        step = 1;
                        return;
                    }
                    else if (step == 4) // step 4 - подтверждение платной покупки
                    {
                        // choice 0 is yes. Before any request, Battle.addItem is called for the
                        // granted id with its fourth argument true; a nonzero r for a goods index
                        // other than 0 stops with the step 2 panel, while index 0, the skill
                        // reset, goes on whatever r is.
                        if(choice == 0)
                        {
                            int r = Battle.addItem(4 + col + row, (col+row <= 5 ? 5 : 10), false, true, null);
                            if (col+row != 0 && r != 0) // нет места
                            {
                                AssetManager.sound.play("fail");
                                choice = r;
                                step = 2;
                                return;
                            }
                            else
                            {
                                // Sends the paid index col + row; update turns the reply into
                                // steps 6..9 and grants the goods there.
                                step = 5; // запрос к серверу
                                task = new ChannelClient();
                                task.sendCommand(col+row);
                                return;
                            }
                        }
                        else
                        {
                            // The other choice, no, returns to browsing without a request.
                            choice = 0;
                            step = 0;
                            return;
                        }
                    }
                }
                if (key == -1) // вверх
                {
                    inputReady = false;
                    // Moves the highlight up; from the top line it scrolls the window up instead,
                    // stopping at row 0.
                    if (step == 0) // выбор пунктов
                    {
                        AssetManager.sound.play("win_move");
                        col--;
                        if (col < 0)
                        {
                            col = 0;
                            if ((--row) < 0)
                            {
                                row = 0;
                            }
                        }
                    }
                    else if (step == 3)
                    {
                        AssetManager.sound.play("win_move");
                        // Up adds 10 in the quantity panel, capped at 99: 95 becomes 99.
                        quantity = quantity + 10;
                        if (quantity > 99)
                        {
                            quantity = 99;
                        }
                    }
                }
                else if (key == -2) // вниз
                {
                    inputReady = false;
                    if (step == 0) // выбор пунктов
                    {
                        AssetManager.sound.play("win_move");
                        col++;
                        if (col > 3)
                        {
                            col = 3;
                            // With col held at 3 the cap is itemCount - 4, so the last window ends
                            // on the last entry: with 10 entries row stops at 6 and the last shown
                            // entry is itemBase + 9.
                            if ((++row) > itemCount-col-1)
                            {
                                row = itemCount-col-1;
                            }
                        }
                    }
                    else if (step == 3) // step 3 - выбор количества
                    {
                        AssetManager.sound.play("win_move");
                        // Down takes 10 off the quantity, floored at 1: 8 becomes 1.
                        quantity = quantity - 10;
                        if (quantity < 1)
                        {
                            quantity = 1;
                        }
                    }
                }
                else if (key == -3) // лево
                {
                    inputReady = false;
                    if (step == 0) //  выбор категории товара
                    {
                        AssetManager.sound.play("win_move");
                        // Pages wrap from 0 to the last one: shop 11 stays on 0, the other shops
                        // go to page 4.
                        if ((--focus) < 0)
                        {
                            if (shopType == 11)
                            {
                                focus = 0;
                            }
                            else
                            {
                                focus = 4;
                            }
                        }
                        // Changing page resets the cursor and reloads itemBase and itemCount for
                        // the new page.
                        row = col = 0;
                        setItemRange(shopType, focus);
                    }
                    else if (step == 1 || step == 4) //  да / нет
                    {
                        AssetManager.sound.play("win_move");
                        // Left and right toggle yes and no in both confirm panels.
                        choice = choice == 0 ? 1 : 0;
                    }
                    else if (step == 3) // step 3 - выбор количества
                    {
                        AssetManager.sound.play("win_move");
                        // Left steps the quantity down by 1, floored at 1.
                        quantity = quantity - 1;
                        if (quantity < 1)
                        {
                            quantity = 1;
                        }
                    }
                }
                else if (key == -4) // право
                {
                    inputReady = false;
                    if (step == 0) //  выбор категории товара
                    {
                        AssetManager.sound.play("win_move");
                        focus++;
                        // Right wraps past the last page to 0; for shop 11 the last page is 0.
                        if ((shopType == 11 && focus > 0) || (shopType != 11 && focus > 4))
                        {
                            focus = 0;
                        }
                        row = col = 0;
                        setItemRange(shopType, focus);
                    }
                    else if (step == 1 || step == 4) //  да / нет
                    {
                        AssetManager.sound.play("win_move");
                        choice = choice == 0 ? 1 : 0;
                    }
                    else if (step == 3) // step 3 - выбор количества
                    {
                        AssetManager.sound.play("win_move");
                        // Right steps the quantity up by 1, capped at 99.
                        quantity = quantity + 1;
                        if (quantity > 99)
                        {
                            quantity = 99;
                        }
                    }
                }
                else if (key == -7) // назад
                {
                    // Back from browsing returns to the option menu with cursor and page reset;
                    // from the other panels except the server wait it closes back to step 0 with
                    // defaults.
                    if (step == 0)
                    {
                        AssetManager.sound.play("win_select");
                        row = col = focus = 0;
                        mode = 0;
                        return;
                    }
                    else if (step == 1 || step == 2 || step == 3 ||  step == 4 || step == 6 || step == 7 || step == 8 || step == 9)
                    {
                        AssetManager.sound.play("win_select");
                        quantity = 1;
                        choice = 0;
                        step = 0;
                        return;
                    }
                }
                break;
            }
            case 2: // список предметов на продажу
            {
                if (key == -5) // выбор
                {
                    inputReady = false;
                    if (focus == 0)
                    {
                        // A slot can be sold only when it has a count and its column 2 is not 1.
                        if (GameData.inventory[row * 7 + col][0] != 0 && GameData.inventory[row * 7 + col][2] != 1)
                        {
                            AssetManager.sound.play("win_select");
                            // Ids 0..12 are stacked and ask a count first; other items go straight
                            // to the yes/no dialog with quantity 1.
                            if (GameData.inventory[row * 7 + col][1] >= 0 && GameData.inventory[row * 7 + col][1] <= 12)  // штучные предметы
                            {
                                focus = 2; // выбор количества
                            }
                            else
                            {
                                focus = 1;
                            }
                        }
                        else
                        {
                            AssetManager.sound.play("fail");
                        }
                    }
                    else if(focus == 1) // подтверждение продажи
                    {
                        AssetManager.sound.play("win_select");
                        // step holds the yes/no choice in this dialog: 0 sells quantity from the
                        // cursor slot through reduceItem with its last argument true, 1 cancels;
                        // both return to the grid with quantity 1.
                        if (step == 0)
                        {
                            battle.inventory.reduceItem(row * 7 + col, quantity, true);
                            quantity = 1;
                            focus = 0;
                        }
                        else if (step == 1)
                        {
                            quantity = 1;
                            step =  0;
                            focus = 0;
                        }
                    }
                    else if (focus == 2)
                    {
                        // The chosen count goes on to the yes/no dialog, which shows the total.
                        AssetManager.sound.play("win_select");
                        focus = 1;
                    }
                }
                if (key == -1) // вверх
                {
                    inputReady = false;
                    AssetManager.sound.play("win_move");
                    // Up and down keep the row within 0..3 without wrapping.
                    if (focus == 0) // сетка
                    {
                        row--;
                        if (row < 0)
                        {
                           row = 0;
                        }
                    }
                    else if (focus == 2) // колво предметов
                    {
                        // Up adds 10 to the sell count, capped at the stack: with 14 in the slot,
                        // 5 becomes 14.
                        quantity = quantity + 10;
                        if (quantity > GameData.inventory[row * 7 + col][0])
                        {
                            quantity = GameData.inventory[row * 7 + col][0];
                        }
                    }
                }
                else if (key == -2) // вниз
                {
                    inputReady = false;
                    AssetManager.sound.play("win_move");
                    if (focus == 0) // сетка
                    {
                        row++;
                        if (row > 3)
                        {
                            row = 3;
                        }
                    }
                    else if (focus == 2) // колво предметов
                    {
                        quantity = quantity - 10;
                        if (quantity < 1)
                        {
                            quantity = 1;
                        }
                    }
                }
                else if (key == -3) // лево
                {
                    inputReady = false;
                    AssetManager.sound.play("win_move");
                    // Left wraps across the grid: from column 0 it goes to column 6 of the
                    // previous row, and from slot 0 to slot 27.
                    if (focus == 0) // сетка
                    {
                        col--;
                        if (col < 0)
                        {
                            col = 6;
                            row--;
                            if (row < 0)
                            {
                                row = 3;
                            }
                        }
                    }
                    else if (focus == 1) // действия
                    {
                        // Left and right toggle yes and no in the sell dialog.
                        step = step == 0 ? 1 : 0;// ok/no
                    }
                    else if (focus == 2) // количество
                    {
                        // Left takes one off the sell count, floored at 1.
                        quantity = quantity - 1;
                        if (quantity < 1)
                        {
                            quantity = 1;
                        }
                    }
                }
                else if (key == -4) // право
                {
                    inputReady = false;
                    AssetManager.sound.play("win_move");
                    if (focus == 0) // сетка
                    {
                        // Right wraps the other way: from slot 27 back to slot 0.
                        col++;
                        if (col > 6)
                        {
                            col = 0;
                            if ((++row) > 3)
                            {
                                row = 0;
                            }
                        }
                    }
                    else if (focus == 1) // действия
                    {
                       step = (step == 0) ? 1 : 0;// ok/no
                    }
                    else if (focus == 2) // количество
                    {
                        quantity = quantity + 1;
                        // Right adds one to the sell count, capped at the stack size.
                        if (quantity > GameData.inventory[row * 7 + col][0])
                        {
                            quantity = GameData.inventory[row * 7 + col][0];
                        }
                    }
                }
                else if (key == -7) // назад
                {
                    AssetManager.sound.play("win_select");
                    // Back closes the top layer: from the grid it leaves for the option menu, from
                    // the dialogs it returns to the grid with defaults.
                    if(focus == 0) // в меню
                    {
                        row = col = 0;
                        mode = 0;
                        return;
                    }
                    else if(focus == 1) // действия
                    {
                        step = 0;
                        focus = 0;
                        quantity = 1;
                    }
                    else if (focus == 2) // колво
                    {
                        quantity = 1;
                        focus = 0;
                    }
                }
                else if(key == Canvas.KEY_POUND) // # инфо
                {
                    AssetManager.sound.play("win_select");
                    if (focus == 0)
                    {
                        // Pound opens the details of a non-empty cursor slot; action 2 makes mode
                        // 5 return here and offer selling.
                        if (GameData.inventory[row * 7 + col][0] != 0)
                        {
                            action = 2; // продажа 
                            mode = 5;
                            return;
                        }
                    }
                }
                else if (key == Canvas.KEY_STAR)
                {
                    AssetManager.sound.play("win_select");
                    // Star on the grid layer hands the inventory to canvas.arrangeInventory; the
                    // grid is drawn again from GameData.inventory on the next paint.
                    if (focus == 0)
                    {
                        inputReady = false;
                        if (focus == 0)
                        {
                            canvas.arrangeInventory();
                            return;
                        }
                    }
                }
                break;
            }
            case 3: // сетка на создание
            {
                if (key == -5) // выбор
                {
                    inputReady = false;
                    if (focus == 0) // сетка
                    {
                        // First phase picks the item: it must have a count, a column 2 other than
                        // 1 and an id in 13..114; then the choose or inspect menu opens.
                        if (srcSlot == 126) // улучшаемый предмет ещё не выбран
                        {
                            if (GameData.inventory[row * 7 + col][0] != 0 && GameData.inventory[row * 7 + col][2] != 1)
                            {
                                if (GameData.inventory[row * 7 + col][1] >= 13 && GameData.inventory[row * 7 + col][1] <= 114)
                                {
                                    AssetManager.sound.play("win_select");
                                    focus = 1;
                                    return;
                                }
                            }
                            AssetManager.sound.play("fail");
                        }
                        else if (srcSlot != 126 && dstSlot == 126) // улучшаемый предмет выбран
                        {
                            // An id 9 slot becomes the extra and material picking goes on;
                            // choosing another id 9 slot replaces it.
                            if (GameData.inventory[row * 7 + col][1] == 9) // дополнительный предмет
                            {
                                selectedSlot = row * 7 + col;
                                return;
                            }
                            else if ((GameData.inventory[srcSlot][1] >= 13 && GameData.inventory[srcSlot][1] <= 34 && GameData.inventory[row * 7 + col][1] == 10) // материал подходит к предмету
                            || (GameData.inventory[srcSlot][1] >= 35 && GameData.inventory[srcSlot][1] <= 64 && GameData.inventory[row * 7 + col][1] == 11)
                            || (GameData.inventory[srcSlot][1] >= 65 && GameData.inventory[srcSlot][1] <= 114 && GameData.inventory[row * 7 + col][1] == 12))
                            {
                                // The stack must hold at least level + 1 pieces, which both
                                // outcomes use up: an item at level 2 needs 3 pieces.
                                if (GameData.inventory[srcSlot][3] < GameData.inventory[row * 7 + col][0]) // материала хватает
                                {
                                    AssetManager.sound.play("win_select");
                                    dstSlot = row * 7 + col;
                                    focus = 0;
                                    action = 3; // улучшение
                                    mode = 6;
                                    return;
                                }
                                AssetManager.sound.play("fail");
                                // choice 0 picks the message about the level + 1 pieces needed;
                                // choice 1 below picks the wrong-material message.
                                choice = 0;
                                focus = 2;
                                return;
                            }
                            AssetManager.sound.play("fail");
                            choice = 1;
                            focus = 2;
                            return;
                        }
                    }
                    else if (focus == 1) // выбор действий с предметом
                    {
                        // step 0 chooses the item and moves on to material picking; step 1 opens
                        // its details with action 3, where star chooses it too.
                        if (step == 0)
                        {
                            AssetManager.sound.play("item_set");
                            srcSlot = row * 7 + col; // запоминаем слот
                            focus = 0;
                            return;
                        }
                        AssetManager.sound.play("win_select");
                        step = 0;
                        action = 3;
                        mode = 5;
                        return;
                    }
                    else if (focus == 2) // закрытие сообщения
                    {
                        // Closes the error message and returns to the grid in the same phase.
                        AssetManager.sound.play("win_select");
                        choice = 0;
                        focus = 0;
                        return;
                    }
                }
                else if (key == -1) // вверх
                {
                    inputReady = false;
                    AssetManager.sound.play("win_move");
                    if (focus == 0) // сетка
                    {
                        row--;
                        if (row < 0)
                        {
                           row = 0;
                        }
                    }
                    else if (focus == 1) // действия
                    {
                        // In the menu layer, up and down toggle between choose and inspect.
                        step = (step == 0) ? 1 : 0;// ok/no
                    }
                }
                else if (key == -2) // вниз
                {
                    inputReady = false;
                    AssetManager.sound.play("win_move");
                    if (focus == 0) // сетка
                    {
                        row++;
                        if (row > 3)
                        {
                            row = 3;
                        }
                    }
                    else if (focus == 1) // действия
                    {
                        step = (step == 0) ? 1 : 0;// ok/no
                    }
                }
                else if (key == -3) // лево
                {
                    inputReady = false;
                    AssetManager.sound.play("win_move");
                    // Left and right wrap across the grid as on the sell page.
                    if (focus == 0) // сетка
                    {
                        col--;
                        if (col < 0)
                        {
                            col = 6;
                            row--;
                            if (row < 0)
                            {
                                row = 3;
                            }
                        }
                    }
                }
                else if (key == -4) // право
                {
                    inputReady = false;
                    AssetManager.sound.play("win_move");
                    if (focus == 0) // сетка
                    {
                        col++;
                        if (col > 6)
                        {
                            col = 0;
                            row++;
                            if (row > 3)
                            {
                                row = 0;
                            }
                        }
                    }
                }
                else if (key == -7) // в главное меню
                {
                    AssetManager.sound.play("win_select");
                    // Back from the grid leaves for the option menu and drops the extra; srcSlot
                    // keeps its value until the next entry sets it to 126.
                    if (focus == 0) // сетка
                    {
                        step = 0;
                        row = col = focus = 0;
                        mode = 0;
                        selectedSlot = 99;
                        return;
                    }
                    else if (focus == 1) // действия
                    {
                        // Back from the menu or a message just closes it.
                        step = 0;
                        focus = 0;
                    }
                    else if (focus == 2) // сообщение
                    {
                        choice = 0;
                        focus = 0;
                    }
                }
                break;
            }
            case 4: // сетка на разбор
            {
                if (key == -5) // выбор
                {
                    inputReady = false;
                    if (focus == 0) // сетка
                    {
                        // Same item rules as upgrading. There is no material phase, so select does
                        // nothing once srcSlot is set.
                        if (srcSlot == 126) // предмет ещё не выбран
                        {
                            if (GameData.inventory[row * 7 + col][0] != 0 && GameData.inventory[row * 7 + col][2] != 1)
                            {
                                if (GameData.inventory[row * 7 + col][1] >= 13 && GameData.inventory[row * 7 + col][1] <= 114)
                                {
                                    AssetManager.sound.play("win_select");
                                    focus = 1;
                                    return;
                                }
                            }
                            AssetManager.sound.play("fail");
                            return;
                        }
                    }
                    else if (focus == 1) // действия с предметом
                    {
                        AssetManager.sound.play("win_select");
                        // step 0 opens the dismantle confirm in mode 6 at once; step 1 shows the
                        // details first with action 4.
                        if (step == 0)
                        {
                            srcSlot = row * 7 + col; // запоминаем слот
                            focus = 0;
                            action = 4;
                            mode = 6;
                            return;
                        }
                        step = 0;
                        action = 4;
                        mode = 5;
                        return;
                    }
                    else if (focus == 2) // закрытие сообщения
                    {
                        AssetManager.sound.play("win_select");
                        choice = 0;
                        focus = 0;
                        return;
                    }
                }
                else if (key == -1) // вверх
                {
                    inputReady = false;
                    AssetManager.sound.play("win_move");
                    if (focus == 0) // сетка
                    {
                        row--;
                        if (row < 0)
                        {
                           row = 0;
                        }
                    }
                    else if (focus == 1) // действия
                    {
                        // In the menu layer, up and down toggle between dismantle and inspect.
                        step = step == 0 ? 1 : 0;// ok/no
                    }
                }
                else if (key == -2) // вниз
                {
                    inputReady = false;
                    AssetManager.sound.play("win_move");
                    if (focus == 0) // сетка
                    {
                        row++;
                        if (row > 3)
                        {
                            row = 3;
                        }
                    }
                    else if (focus == 1) // действия
                    {
                        step = (step == 0) ? 1 : 0;// ok/no
                    }
                }
                else if (key == -3) // лево
                {
                    inputReady = false;
                    AssetManager.sound.play("win_move");
                    if (focus == 0) // сетка
                    {
                        col--;
                        if (col < 0)
                        {
                            col = 6;
                            row--;
                            if (row < 0)
                            {
                                row = 3;
                            }
                        }
                    }
                }
                else if (key == -4) // право
                {
                    inputReady = false;
                    AssetManager.sound.play("win_move");
                    if (focus == 0) // сетка
                    {
                        col++;
                        if (col > 6)
                        {
                            col = 0;
                            row++;
                            if (row > 3)
                            {
                                row = 0;
                            }
                        }
                    }
                }
                else if (key == -7) // в главное меню
                {
                    AssetManager.sound.play("win_select");
                    // Back from the grid leaves for the option menu without resetting row, col or
                    // step.
                    if (focus == 0) // сетка
                    {
                        mode = 0;
                        return;
                    }
                    else if (focus == 1) // действия
                    {
                        focus = 0;
                    }
                }
                break;
            }
            case 5: // показ описания предмета
            {
                // Select or back returns to the page in action and clears action; focus 0 lands on
                // that page's grid layer.
                if (key == -5 || key == -7)
                {
                    inputReady = false;
                    AssetManager.sound.play("win_select");
                    focus = 0;
                    mode = action;
                    action = 0;
                }
                else if(key == Canvas.KEY_STAR)
                {
                    inputReady = false;
                    AssetManager.sound.play("win_select");
                    // Star acts on the shown item: for sell it opens the count or confirm dialog,
                    // for upgrade it chooses the item as srcSlot, for dismantle it goes straight
                    // to mode 6.
                    if (action == 2) // продажа
                    {
                        // Column 2 must be 0 here, a narrower test than the grid's check that it
                        // is not 1.
                        if (GameData.inventory[row * 7 + col][2] == 0)
                        {
                            if (GameData.inventory[row * 7 + col][1] >= 0 && GameData.inventory[row * 7 + col][1] <= 12) // штучные предметы
                            {
                                focus = 2; // выбор количества
                            }
                            else
                            {
                                focus = 1; //подтверждение продажи
                            }
                            mode = action;
                            action = 0;
                            return;
                        }
                    }
                    else if (action == 3) // выбор предмета для улучшения
                    {
                        srcSlot = row * 7 + col;
                        focus = 0;
                        mode = action;
                        action = 0;
                        return;
                    }
                    else if (action == 4) // выбор предмета для разбора
                    {
                        // action stays 4 so mode 6 knows it runs a dismantle.
                        srcSlot = row * 7 + col;
                        focus = 0;
                        mode = 6;
                        return;
                    }
                }
                break;
            }
            case 6: // процесс улучшения / разбора
            {
                if(key == -5)
                {
                    inputReady = false;
                    if (action == 3) // улучшение
                    {
                        if (focus == 0) // запрос на начало
                        {
                            // Starting needs the (level + 1) * 90 money it charges, so 270 at level 2.
                            // Dismantling below needs the 50 it charges.
                            if (GameData.money < (GameData.inventory[srcSlot][3] + 1) * 90) // не хватает денег
                            {
                                AssetManager.sound.play("fail");
                                focus = 1;
                                return;
                            }
                            // Enough money starts the run; tryUpgrade charges it when the roll
                            // happens, not here.
                            AssetManager.sound.play("win_select");
                            focus = 2;
                            return;
                        }
                        else if (focus == 1 || focus == 3 || focus == 4) // нехватка денег или результат
                        {
                            // Closing a result or the money message resets both slots, the extra
                            // and the cursor, then returns to the upgrade grid with action
                            // cleared.
                            AssetManager.sound.play("win_select");
                            selectedSlot = 99;
                            srcSlot = dstSlot = 126;
                            row = col = 0;
                            focus = 0;
                            mode = action;
                            action = 0;
                            return;
                        }
                    }
                    else if (action == 4) // разбор
                    {
                        if (focus == 0)
                        {
                            // The 50 checked here is the fee tryCraft takes on success.
                            if (GameData.money < 50) // не хватает денег
                            {
                                AssetManager.sound.play("fail");
                                focus = 1;
                                return;
                            }
                            AssetManager.sound.play("win_select");
                            focus = 2;
                            return;
                        }
                        else if (focus == 1 || focus == 4 || focus == 5) // нехватка денег или результат
                        {
                            // Closing returns to the dismantle grid with slots, yield and cursor
                            // reset.
                            AssetManager.sound.play("win_select");
                            srcSlot = dstSlot = 126;
                            selectedSlot = 99;
                            choice = 0;
                            row = col = 0;
                            focus = 0;
                            mode = action;
                            action = 0;
                            return;
                        }
                    }
                }
                else if (key == -7)
                {
                    // Back works in every phase but the running one and returns to the grid page
                    // in action with the same resets as closing.
                    if (focus != 2) // во время процесса нельзя
                    {
                        AssetManager.sound.play("win_select");
                        selectedSlot = 99;
                        srcSlot = dstSlot = 126;
                        choice = 0;
                        row = col = 0;
                        focus = 0;
                        mode = action;
                        action = 0;
                    }
                }
                break;
            }
        }
    }

    private void renderMenu(Graphics g)
    {
        // Draws the two-entry option box; the highlight bar sits at y offset focus * 20, so focus
        // is expected to be 0 or 1.
        Renderer.fillPanel(g, GameData.centerX-60, GameData.centerY-42, 120, 74, 0x19140d);
        Renderer.fillPanel(g, GameData.centerX-58, GameData.centerY-40, 116, 70, 0x947a59);
        Renderer.fillPanel(g, GameData.centerX-56, GameData.centerY-33, 112, 61, 0xddcdb9);
        Renderer.fillPanel(g, GameData.centerX-45, GameData.centerY-22+focus*20, 90, 19, 0x5f77d3);
        if (shopType == 12) // создание / разбор
        {
            Renderer.drawText(g, "Ch\u00ea\u0301 ta\u0323o trang bi\u0323", GameData.centerX, GameData.centerY-20, 2, focus == 0 ? 0xffffff : 0x000000);
            Renderer.drawText(g, " ho\u0301a gia\u0309i trang bi\u0323", GameData.centerX, GameData.centerY, 2, focus == 1 ? 0xffffff : 0x000000);
        }
        else
        {
            Renderer.drawText(g, "Mua", GameData.centerX, GameData.centerY-20, 2, focus == 0 ? 0xffffff : 0x000000);
            Renderer.drawText(g, "Ba\u0301n", GameData.centerX, GameData.centerY, 2, focus == 1 ? 0xffffff : 0x000000);
        }
    }

    private void renderItemList(Graphics g)
    {
        // Draws mode 1: four visible goods lines from row, the scroll bar, the highlighted entry's
        // text, the page tabs, and the panel for the current step on top.
        renderFrame(g);
        Renderer.fillPanel(g, GameData.centerX-88+8, GameData.centerY-97+44, 160, 89, 0x947a59); // фон предметов
        Renderer.fillPanel(g, GameData.centerX-88+8, GameData.centerY-107+152, 160, 45, 0x19140d); // фон описания
        // Paid goods names indexed by col + row; there are nine, matching itemCount of the paid
        // page.
        String it[] = {" Ky\u0303 thu\u00e2\u0323t tro\u0323ng tri\u0323", " gia t\u0103ng kinh nghi\u00ea\u0323m", " gia t\u0103ng m\u00ea\u0323nh trung", " v\u00f4 \u0111i\u0323ch", " Gia\u0309m xu\u00f4\u0301ng su\u00e2\u0301t gia t\u0103ng", "Ch\u00ea\u0301 ta\u0323o tha\u0300nh c\u00f4ng", "Ch\u00ea\u0301 ta\u0323o vu\u0303 khi\u0301", " trang gia\u0301p vu\u0303 khi\u0301", " s\u01b0\u0301c ph\u00e2\u0309m ch\u00ea\u0301 ta\u0301c ph\u00e2\u0301n"}; // название платных товаров
        // Paid prices in the same order as the names.
        String st[] = {"<1000Nguy\u00ean>", "<5Ca\u0301i200 nguy\u00ean>", "<5Ca\u0301i100 nguy\u00ean>", "<5Ca\u0301i100 nguy\u00ean>", "<5Ca\u0301i200 nguy\u00ean>", "<5Ca\u0301i200 nguy\u00ean>", "<10Ca\u0301i100 nguy\u00ean>", "<10Ca\u0301i100 nguy\u00ean>", "<10Ca\u0301i100 nguy\u00ean>"}; // цена

        // Line i shows entry row + i, and only line col gets the highlight.
        for (int i = 0; i < 4; i++) // рисуем наименования предметов
        {
            if (i == col) // подсветка
            {
                Renderer.fillPanel(g, GameData.centerX-88+13-5, GameData.centerY-97+48+i*21, 154, 20, 0x5f77d3);
            }
            if (shopType == 11 && focus == 1) // платные товары
            {
                Renderer.drawText(g, it[i+row], GameData.centerX-88+16, GameData.centerY-97+50+i*21, 0, i == col ? 0xffffff : 0x000000);
                Renderer.drawText(g, "(Thu phi\u0301)", GameData.centerX-88+154, GameData.centerY-97+50+i*21, 1, i == col ? 0xffffff : 0x000000);
            }
            else
            {
                // Goods names come from /text/it_name_<id>.txt for the id on that line.
                Renderer.drawText(g, canvas.loadText("/text/it_name_"+ (itemBase+i+row) +".txt"), GameData.centerX-95+16, GameData.centerY-97+50+i*21, 0, i == col ? 0xffffff : 0x000000);
                // itemTable[id][7] is the unit price, drawn as hundreds and remainder: 250 shows as
                // 2 and 50.
                if (GameData.itemTable[itemBase+i+row][7]/100 > 0) // если больше 100
                {
                    Renderer.drawText(g, (GameData.itemTable[itemBase+i+row][7]/100) +"Va\u0300ng" +(GameData.itemTable[itemBase+i+row][7]%100)+"Ba\u0323c", GameData.centerX-88+154+5, GameData.centerY-97+50+i*21, 1, i == col ? 0xffffff : 0x000000);
                }
                else
                {
                    Renderer.drawText(g, (GameData.itemTable[itemBase+i+row][7]%100)+"Ba\u0323c", GameData.centerX-88+154+5, GameData.centerY-97+50+i*21, 1, i == col ? 0xffffff : 0x000000);
                }
            }
        }
        // The bar appears only when the list is longer than four lines. The thumb moves 80 /
        // (itemCount - 3) per row and its height takes the rest: with 10 entries the step is 11,
        // the height 80 - 66 = 14, and at row 6 the thumb ends at the bottom.
        if (itemCount > 4) // полоса прокрутки
        {
            Renderer.fillPanel(g, GameData.centerX+75, (GameData.centerY-97+48), 3, 82, 0x19140d);
            g.setColor(0xd01219);
            g.fillRect(GameData.centerX+75, (GameData.centerY-97+48+1+row*((80)/(itemCount-4+1))), 3, (80-(80/(itemCount-4+1))*(itemCount-4)));
        }

        if (shopType == 11 && focus == 1) // платные товары
        {
            Renderer.drawText(g, st[col+row], GameData.centerX, GameData.centerY-97+155, 2, 0xffffff);
            if (col+row > 0 && col+row < 5)
            {
                // Paid indexes 1..4 grant ids 5..8, whose icons are buffIcons[0..3].
                Renderer.drawImage(g, battle.buffIcons[col+row-1], (GameData.centerX+60), GameData.centerY-97+155, 0);
            }
            // Index 0 has no granted id, so it gets fixed text instead of describeItem.
            if (col+row == 0)
            {
                Renderer.drawText(g, " ky\u0303 n\u0103ng ti\u0301ch ph\u00e2n ta\u0301i ph\u00e2n x\u01b0\u0301ng", GameData.centerX, GameData.centerY-97+172, 2, 0xffffff);
            }
            else
            {
                // The other paid indexes describe the id they grant, 4 + index.
                Renderer.drawText(g, describeItem(4+col+row), GameData.centerX, GameData.centerY-97+172, 2, 0xffffff);
            }
        }
        else
        {
            // The level line appears only for goods with a level in itemTable column 0.
            if (GameData.itemTable[itemBase+col+row][0] > 0)
            {
                Renderer.drawText(g, " C\u00e2\u0301p b\u00e2\u0323c"+ GameData.itemTable[itemBase+col+row][0], (GameData.centerX-88+17), GameData.centerY-107+155, 0, 0xffffff);
            }
            // The description line lists base stats or the item text through describeItem.
            Renderer.drawText(g, describeItem(itemBase+col+row), GameData.centerX, GameData.centerY-104+172, 2, 0xffffff);
        }
        // Shop 11 shows one tab and the others five; tab icons are cut from the strip
        // ui/store_<shopType - 8> at x i * 15.
        for (int i = 0; i < (shopType == 11 ? 1 : 5); i++) // закладки
        {
            Renderer.fillPanel(g, GameData.centerX-88+10+i*19, GameData.centerY-97+6, 15, 18, 0xddcdb9);
            Renderer.drawRegion(g, AssetManager.loadImage("ui/store_"+ (shopType-8)), GameData.centerX-88+10+i*19, GameData.centerY-97+7, 15, 16, i*15, 0);
        }
        g.setColor(0x38e021);
        // The green outline marks the tab in focus.
        g.drawRect((GameData.centerX-88+10+focus*19), (GameData.centerY-97+6), 14, 17); // рисуем контур закладки
        g.drawRect((GameData.centerX-88+10-1+focus*19), (GameData.centerY-97+7), 16, 15); // рисуем контур иконки

        if (step != 0)
        {
            // Step 0 has no panel; step 4 draws its own larger box instead of the shared one.
            if (step != 4)
            {
                Renderer.fillPanel(g, (GameData.centerX-60), (GameData.centerY-42), 120, 74, 0x19140d);
                Renderer.fillPanel(g, (GameData.centerX-58), (GameData.centerY-40), 116, 70, 0x947a59);
                Renderer.fillPanel(g, (GameData.centerX-56), (GameData.centerY-33), 112, 61, 0xddcdb9);
            }

            if (step == 1) // покупка
            {
                // Total price is unit price times quantity, drawn as hundreds and remainder: 45
                // each times 7 is 315, drawn as 3 and 15; below 100 only the remainder is drawn.
                short p = GameData.itemTable[itemBase+col+row][7];
                Renderer.fillPanel(g, GameData.centerX-88+53+14, GameData.centerY-97+72-5, 42, 11, 0x19140d); // итоговая цена
                if (p*quantity/100 > 0)
                {
                    Renderer.drawNumber(g, battle.inventory.numImages[3], p*quantity/100, GameData.centerX-88+53+27, GameData.centerY-97+70-5+5, 3, 5, 0, 1);
                    Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+53+29, GameData.centerY-97+70-5+4, 6, 7, 19, 43);
                }
                Renderer.drawNumber(g, battle.inventory.numImages[3], p*quantity%100, GameData.centerX-88+53+29+16, GameData.centerY-97+70-5+5, 3, 5, 0, 1);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+53+29+18, GameData.centerY-97+70-5+4, 6, 7, 25, 43);
                // The highlight slides 60 px right when choice is 1.
                Renderer.fillPanel(g, GameData.centerX-50+60*choice, GameData.centerY+8, 40, 20, 0x5f77d3); // подсветка действий
                Renderer.drawText(g, " Xa\u0301c \u0111i\u0323nh mua?", GameData.centerX, GameData.centerY-8-5, 2, 0x000000);
                Renderer.drawText(g, " co\u0301", GameData.centerX-30, GameData.centerY+10, 2, choice == 0 ? 0xffffff : 0x000000);
                Renderer.drawText(g, "Kh\u00f4ng", GameData.centerX+30, GameData.centerY+10, 2, choice == 1 ? 0xffffff : 0x000000);
            }
            else if (step == 2) // ошибка покупки
            {
                // Error texts; the addItem result picks row choice - 1.
                String r[][] = {{" v\u01b0\u01a1\u0323t qua", " l\u01a1\u0301n nh\u00e2\u0301t dung l\u01b0\u01a1\u0323ng", ""}, {" t\u00f4\u0300n tr\u01b0\u0303 kh\u00f4ng gian", " Kh\u00f4ng \u0111u\u0309", ""}, {"", "", "Kh\u00f4ng \u0111u\u0309 va\u0300ng"}};
                Renderer.drawText(g, r[choice-1][0], GameData.centerX, GameData.centerY-28, 2, 0x000000);
                Renderer.drawText(g, r[choice-1][1], GameData.centerX, GameData.centerY-8, 2, 0x000000);
                Renderer.drawText(g, r[choice-1][2], GameData.centerX, GameData.centerY-15, 2, 0x000000);
                Renderer.fillPanel(g, GameData.centerX-10, GameData.centerY+14, 21, 13, 0x19140d);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-8, GameData.centerY+15, 17, 11, 19, 22);
            }
            else if (step == 3) // количество
            {
                // Quantity panel with left and right arrows around the current count.
                Renderer.fillPanel(g, GameData.centerX-60+49, GameData.centerY-14, 53, 18, 0x19140d);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[3], GameData.centerX-60+50, GameData.centerY-14+2, 9, 14, 0, 0);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[3], GameData.centerX-60+49+43, GameData.centerY-14+2, 9, 14, 9, 0);

                Renderer.drawText(g, " s\u00f4\u0301 l\u01b0\u01a1\u0323ng", GameData.centerX-60+14-2, GameData.centerY-12-1, 0, 0x000000);
                Renderer.drawText(g, quantity+"", GameData.centerX-60+49+26, GameData.centerY-12, 2, 0xffffff);
                Renderer.fillPanel(g, GameData.centerX-10, GameData.centerY+14, 21, 13, 0x19140d);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-8, GameData.centerY+15, 17, 11, 19, 22);
            }
            else if (step == 4) // подтверждение платной покупки
            {
               Renderer.fillPanel(g, GameData.centerX-80, GameData.centerY-62, 160, 154, 0x19140d);
               Renderer.fillPanel(g, GameData.centerX-78, GameData.centerY-60, 156, 150, 0x947a59);
               Renderer.fillPanel(g, GameData.centerX-76, GameData.centerY-53, 152, 141, 0xddcdb9);
               Renderer.fillPanel(g, GameData.centerX-65, (GameData.centerY-45), 130, 45, 0x5f77d3);

                // The paid confirm names the goods and price for col + row from the same arrays as
                // the list.
                Renderer.drawText(g, it[col+row], GameData.centerX, GameData.centerY-40, 2, 0xffffff);
                Renderer.drawText(g, st[col+row], GameData.centerX, GameData.centerY-20, 2, 0xffffff);
                Renderer.drawText(g, " h\u00f4\u0323i thu thu\u0309 nga\u0300i \u0111i\u0301ch phi\u0301 du\u0300ng", GameData.centerX, GameData.centerY+5, 2, 0x000000);
                Renderer.drawText(g, " ng\u01b0\u01a1i xa\u0301c \u0111i\u0323nh pha\u0309i,mu\u00f4\u0301n", GameData.centerX, GameData.centerY+23, 2, 0x000000);
                Renderer.drawText(g, " c\u00e2\u0301u mua sao ch\u01b0\u0301?", GameData.centerX, GameData.centerY+42, 2, 0x000000);
                Renderer.fillPanel(g, (GameData.centerX-50+60*choice), (GameData.centerY+63), 40, 20, 0xa71b1e);
                Renderer.drawText(g, " co\u0301", GameData.centerX-30, GameData.centerY+65, 2, choice == 0 ? 0xffffff : 0x000000);
                Renderer.drawText(g, "Kh\u00f4ng", GameData.centerX+30, GameData.centerY+65, 2, choice == 1 ? 0xffffff : 0x000000);
            }
            else if(step == 5) // ожидание ответа сервера
            {
                // Shown while update waits for the server reply.
                Renderer.drawText(g, " c\u00e2\u0301u mua trung", GameData.centerX, GameData.centerY-8, 2, 0x000000);
            }
            else if(step == 6) // покупка успешна
            {
                Renderer.drawText(g, "Mua", GameData.centerX, GameData.centerY-26, 2, 0x000000);
                Renderer.drawText(g, " tha\u0300nh c\u00f4ng.", GameData.centerX, GameData.centerY-8, 2, 0x000000);
                Renderer.fillPanel(g, GameData.centerX-10, GameData.centerY+14, 21, 13, 0x19140d);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-8, GameData.centerY+15, 17, 11, 19, 22);
            }
            else if (step == 7) // дневной лимит
            {
                Renderer.drawText(g, " v\u01b0\u01a1\u0323t qua m\u00f4\u0323t nga\u0300y n\u00f4\u0323i", GameData.centerX, GameData.centerY-26, 2, 0x000000);
                Renderer.drawText(g, " C\u00e2\u0301u mua ha\u0323n \u0111\u00f4\u0323.", GameData.centerX, GameData.centerY-8, 2, 0x000000);
                Renderer.fillPanel(g, GameData.centerX-10, GameData.centerY+14, 21, 13, 0x19140d);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-8, GameData.centerY+15, 17, 11, 19, 22);
            }
            else if (step == 8) // месячный лимит
            {
                Renderer.drawText(g, " v\u01b0\u01a1\u0323t qua nguy\u00ea\u0323t gian", GameData.centerX, GameData.centerY-26, 2, 0x000000);
                Renderer.drawText(g, " C\u00e2\u0301u mua ha\u0323n \u0111\u00f4\u0323.", GameData.centerX, GameData.centerY-8, 2, 0x000000);
                Renderer.fillPanel(g, GameData.centerX-10, GameData.centerY+14, 21, 13, 0x19140d);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-8, GameData.centerY+15, 17, 11, 19, 22);
            }
            else if(step == 9) // ошибка сети
            {
                Renderer.drawText(g, " network tra\u0323ng tha\u0301i", GameData.centerX, GameData.centerY-26, 2, 0x000000);
                Renderer.drawText(g, " kh\u00f4ng vi\u00ean hoa\u0323t.", GameData.centerX, GameData.centerY-8, 2, 0x000000);
                Renderer.fillPanel(g, GameData.centerX-10, GameData.centerY+14, 21, 13, 0x19140d);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-8, GameData.centerY+15, 17, 11, 19, 22);
            }
        }
    }

    private void renderGrid(Graphics g)
    {
        // Draws mode 2: the first 28 inventory slots as 4 rows of 7, a legend bar, the cursor
        // item's name and text, and the count or confirm dialog over it.
        renderFrame(g);
        Renderer.fillPanel(g, GameData.centerX-88+8, GameData.centerY-97+44, 160, 89, 0x947a59); // фон сетки
        Renderer.fillPanel(g, GameData.centerX-88+8, GameData.centerY-97+152, 160, 38, 0x19140d);

        Renderer.drawImage(g, AssetManager.loadImage("ui/store_6"), GameData.centerX-88+55, GameData.centerY-97+7, 2);
        for (int i = 0; i < 4; i++) // рисуем предметы на продажу
        {
            for (int j = 0; j < 7; j++)
            {
                // The cursor cell gets the blue fill; the others the dark one.
                Renderer.fillPanel(g, GameData.centerX-88+17+j*21, GameData.centerY-97+48+i*21, 16, 18, (j == col && i == row) ? 0x5f77d3 : 0x271d1e);
                if (GameData.inventory[i*7+j][0] > 0)
                {
                    // itemTable[id][8] is an icon code: /10 picks the sheet and %10 picks an 18 px
                    // cell. Code 23 draws sheet 2 at x 54.
                    Renderer.drawRegion(g, battle.inventory.itemImages[GameData.itemTable[GameData.inventory[i*7+j][1]][8]/10], GameData.centerX-88+16+j*21, GameData.centerY-97+48+i*21, 18, 18, GameData.itemTable[GameData.inventory[i*7+j][1]][8]%10*18, 0);
                    // Slots whose column 2 is 1 get a small mark; the select key refuses these
                    // slots.
                    if (GameData.inventory[i*7+j][2] == 1)
                    {
                        Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+17-1+j*21, GameData.centerY-97+48+i*21, 6, 7, 41, 14);
                    }
                    // Counts are drawn only for stacked ids 0..12.
                    if (GameData.inventory[i*7+j][1] >= 0 && GameData.inventory[i*7+j][1] <= 12)  // рисуем количество
                    {
                        Renderer.drawNumber(g, battle.inventory.numImages[3], GameData.inventory[i*7+j][0], GameData.centerX-88+17+17-1+j*21, GameData.centerY-97+48+12+i*21, 3, 5, 0, 1);
                    }
                }
            }
        }
        Renderer.fillPanel(g, GameData.centerX-88+13, GameData.centerY-97+136, 32, 14, 0x19140d);
        Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+13+3, GameData.centerY-97+136+2, 10, 9, 46, 27);
        Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+13+17-2, GameData.centerY-97+136+2, 16, 9, 0, 58);

        Renderer.fillPanel(g, GameData.centerX-88+115, GameData.centerY-97+136, 48, 14, 0x19140d);
        Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+115+2, GameData.centerY-97+136+2, 10, 10, 36, 27);
        Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+115+16-2, GameData.centerY-97+136+2, 33, 9, 16, 58);

        // Name and text appear only for a non-empty cursor slot.
        if (GameData.inventory[row*7+col][0] > 0)
        {
            String levelText = "";
            String info = "";
            // Level text and the upgrade count appear only for items whose itemTable level is
            // above 0.
            if (GameData.itemTable[GameData.inventory[row*7+col][1]][0] > 0) // уровень предмета
            {
                levelText = "C\u00e2\u0301p b\u00e2\u0323c "+ GameData.itemTable[GameData.inventory[row*7+col][1]][0];
                if (GameData.inventory[row*7+col][3] > 0) // улучшения
                {
                    info = "("+ GameData.inventory[row*7+col][3] +")";
                }
            }
            Renderer.drawText(g, (canvas.loadText("/text/it_name_"+ (GameData.inventory[row*7+col][1]) +".txt")) + info + levelText, GameData.centerX-88+17, GameData.centerY-97+155, 0, 0xffffff);
            if(GameData.inventory[row*7+col][1] > 4 && GameData.inventory[row*7+col][1] < 9)
            {
                // Ids 5..8 use buffIcons[id - 5], the same icons the paid page shows for these
                // ids.
                Renderer.drawImage(g, battle.buffIcons[GameData.inventory[row*7+col][1]-5], (GameData.centerX+60), GameData.centerY-97+155, 0);
            }
            Renderer.drawText(g, canvas.itemText(row*7+col, 3), GameData.centerX, GameData.centerY-97+172, 2, 0xffffff);
        }

        if (focus != 0) // диалог поверх сетки
        {
            Renderer.fillPanel(g, GameData.centerX-60, GameData.centerY-42, 120, 74, 0x19140d);
            Renderer.fillPanel(g, GameData.centerX-58, GameData.centerY-40, 116, 70, 0x947a59);
            Renderer.fillPanel(g, GameData.centerX-56, GameData.centerY-33, 112, 61, 0xddcdb9);
            if (focus == 1) // запрос продажи
            {
                // Sell price is half the buy price, rounded down: 45 gives 22 each, and 3 of them
                // give 66.
                int p = GameData.itemTable[GameData.inventory[row*7+col][1]][7]/2;
                Renderer.fillPanel(g, GameData.centerX-88+53+14, GameData.centerY-97+72-5, 42, 11, 0x19140d); // итоговая цена
                if (p*quantity/100 > 0)
                {
                    Renderer.drawNumber(g, battle.inventory.numImages[3], p*quantity/100, GameData.centerX-88+53+27, GameData.centerY-97+70-5+5, 3, 5, 0, 1);
                    Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+53+29, GameData.centerY-97+70-5+4, 6, 7, 19, 43);
                }
                Renderer.drawNumber(g, battle.inventory.numImages[3], p*quantity%100, GameData.centerX-88+53+29+16, GameData.centerY-97+70-5+5, 3, 5, 0, 1);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+53+29+18, GameData.centerY-97+70-5+4, 6, 7, 25, 43);
                // In this dialog step holds the yes/no choice.
                Renderer.fillPanel(g, GameData.centerX-50+60*step, GameData.centerY+8, 40, 20, 0x5f77d3); // подсветка действий
                Renderer.drawText(g, "Ba\u0323n co\u0301 mu\u00f4\u0301n ba\u0301n ko??", GameData.centerX, GameData.centerY-8-5, 2, 0x000000);
                Renderer.drawText(g, " co\u0301", GameData.centerX-30, GameData.centerY+10, 2, step == 0 ? 0xffffff : 0x000000);
                Renderer.drawText(g, "Kh\u00f4ng", GameData.centerX+30, GameData.centerY+10, 2, step == 1 ? 0xffffff : 0x000000);
            }
            else if (focus == 2) // количество
            {
                Renderer.fillPanel(g, GameData.centerX-60+49, GameData.centerY-14, 53, 18, 0x19140d);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[3], GameData.centerX-60+50, GameData.centerY-14+2, 9, 14, 0, 0);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[3], GameData.centerX-60+49+43, GameData.centerY-14+2, 9, 14, 9, 0);

                Renderer.drawText(g, " s\u00f4\u0301 l\u01b0\u01a1\u0323ng", GameData.centerX-60+14-2, GameData.centerY-12-1, 0, 0x000000);
                Renderer.drawText(g, quantity+"", GameData.centerX-60+49+26, GameData.centerY-12, 2, 0xffffff);
                Renderer.fillPanel(g, GameData.centerX-10, GameData.centerY+14, 21, 13, 0x19140d);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-8, GameData.centerY+15, 17, 11, 19, 22);
            }
        }

    }

    private void renderEquip(Graphics g)
    {
        // Draws modes 3 and 4: the same grid 31 px lower than on the sell page, the page header,
        // and for upgrading the item and extra boxes with a hint for the current phase.
        renderFrame(g);
        if (mode == 3)
        {
            Renderer.fillPanel(g, (GameData.centerX-88+5), (GameData.centerY-97+32), 166, 7, 0xddcdb9);
        }
        Renderer.fillPanel(g, GameData.centerX-88+8, GameData.centerY-97+75, 160, 89, 0x947a59); // фон сетки
        Renderer.fillPanel(g, GameData.centerX-90+10, GameData.centerY-97+169, 160, 21, 0x19140d); // фон инфо

        // Header image store_4 for upgrading and store_5 for dismantling, the same images
        // renderItemInfo and renderResult use for actions 3 and 4.
        Renderer.drawImage(g, AssetManager.loadImage("ui/store_"+ (mode+1)), GameData.centerX-88+55, GameData.centerY-97+7, 2);
        if (mode == 3)
        {
            Renderer.fillPanel(g, GameData.centerX-88+10, GameData.centerY-97+33, 156, 18, 0x000000);
            // The hint depends on the phase: no item yet, or item chosen and material pending.
            if (srcSlot == 126)
            {
                Renderer.drawText(g, "L\u01b0\u0323a cho\u0323n  trang bi\u0323 mu\u00f4\u0301n ch\u00ea\u0301 ta\u0323o", GameData.centerX, GameData.centerY-97+34, 2, 0xffffff);
            }
            else if (dstSlot == 126)
            {
                Renderer.drawText(g, " l\u01b0\u0323a cho\u0323n ch\u00ea\u0301 ta\u0301c b\u00f4\u0323t ph\u00e2\u0301n", GameData.centerX, GameData.centerY-97+34, 2, 0xffffff);
            }
            Renderer.fillPanel(g, GameData.centerX-88+17+39-5, GameData.centerY-97+44+7, 20, 22, 0x000000); // рисуем пустой 1й слот
            Renderer.fillPanel(g, GameData.centerX-88+18+39-5, GameData.centerY-97+45+7, 18, 20, 0xbfb19f); // рисуем пустой 1й слот
            Renderer.fillPanel(g, GameData.centerX-88+19+39-5, GameData.centerY-97+46+7, 16, 18, 0x271d1e); // рисуем пустой 1й слот

            // Item box shows the icon of srcSlot once it is chosen.
            if (srcSlot != 126) // если есть предмет
            {
                Renderer.drawRegion(g, battle.inventory.itemImages[GameData.itemTable[GameData.inventory[srcSlot][1]][8]/10], GameData.centerX-88+19+39-5, GameData.centerY-97+46+7, 18, 18, GameData.itemTable[GameData.inventory[srcSlot][1]][8]%10*18, 0);
            }

            g.setColor(0x19140d);
            g.fillRect(GameData.centerX-88+48+39, GameData.centerY-97+51+7, 2, 8);
            g.fillRect(GameData.centerX-88+45+39, GameData.centerY-97+54+7, 8, 2);

            Renderer.fillPanel(g, GameData.centerX-88+61+39+5, GameData.centerY-97+44+7, 20, 22, 0x000000); // рисуем пустой 2й слот
            Renderer.fillPanel(g, GameData.centerX-88+62+39+5, GameData.centerY-97+45+7, 18, 20, 0xd01219); // рисуем пустой 2й слот
            Renderer.fillPanel(g, GameData.centerX-88+63+39+5, GameData.centerY-97+46+7, 16, 18, 0x271d1e); // рисуем пустой 2й слот

            // Extra item box, drawn only while selectedSlot is set.
            if (selectedSlot != 99) // если есть предмет
            {
                Renderer.drawRegion(g, battle.inventory.itemImages[GameData.itemTable[GameData.inventory[selectedSlot][1]][8]/10], GameData.centerX-88+63+39+5, GameData.centerY-97+46+7, 18, 18, GameData.itemTable[GameData.inventory[selectedSlot][1]][8]%10*18, 0);
            }
        }
        else
        {
            // Mode 4 shows two text lines in place of the boxes.
            Renderer.drawText(g, "kh\u00f4ng th\u00ea\u0309 ho\u0301a gia\u0309i trang bi\u0323", GameData.centerX, GameData.centerY-97+40-2, 2, 0x000000);
            Renderer.drawText(g, "Tu\u0300y trang bi\u0323 co\u0301 th\u00ea\u0309 ho\u0301a gia\u0309i", GameData.centerX, GameData.centerY-97+40+15+1, 2, 0x000000);
        }

        for (int i = 0; i < 4; i++) // рисуем предметы
        {
            for (int j = 0; j < 7; j++)
            {
                Renderer.fillPanel(g, GameData.centerX-88+17+j*21, GameData.centerY-97+79+i*21, 16, 18, (j == col && i == row) ? 0x5f77d3 : 0x271d1e);

                if (GameData.inventory[i*7+j][0] > 0)
                {
                    Renderer.drawRegion(g, battle.inventory.itemImages[GameData.itemTable[GameData.inventory[i*7+j][1]][8]/10], GameData.centerX-88+16+j*21, GameData.centerY-97+79+i*21, 18, 18, GameData.itemTable[GameData.inventory[i*7+j][1]][8]%10*18, 0);
                    if (GameData.inventory[i*7+j][2] == 1)
                    {
                        Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+17-1+j*21, GameData.centerY-97+79+i*21, 6, 7, 41, 14);
                    }
                    if (GameData.inventory[i*7+j][1] >= 0 && GameData.inventory[i*7+j][1] <= 12)  // рисуем количество
                    {
                        Renderer.drawNumber(g, battle.inventory.numImages[3], GameData.inventory[i*7+j][0], GameData.centerX-88+17+17-1+j*21, GameData.centerY-97+79+12+i*21, 3, 5, 0, 1);
                    }
                }
            }
        }

        // Name, upgrade count and level of the cursor slot, as on the sell page.
        if (GameData.inventory[row*7+col][0] > 0) // рисуем инфо о предмете
        {
            String levelText = "";
            String info = "";
            if (GameData.itemTable[GameData.inventory[row*7+col][1]][0] > 0) // уровень предмета
            {
                levelText = "C\u00e2\u0301p b\u00e2\u0323c "+ GameData.itemTable[GameData.inventory[row*7+col][1]][0];
                if (GameData.inventory[row*7+col][3] > 0) // улучшения
                {
                    info = "("+ GameData.inventory[row*7+col][3] +")";
                }
            }
            Renderer.drawText(g, (canvas.loadText("/text/it_name_"+ (GameData.inventory[row*7+col][1]) +".txt")) + info + levelText, GameData.centerX-88+17, GameData.centerY-97+172, 0, 0xffffff);
        }

        if (focus == 1) // подтверждение выбора
        {
            Renderer.fillPanel(g, (GameData.centerX-60), (GameData.centerY-42), 120, 74, 0x19140d);
            Renderer.fillPanel(g, (GameData.centerX-58), (GameData.centerY-40), 116, 70, 0x947a59);
            Renderer.fillPanel(g, (GameData.centerX-56), (GameData.centerY-33), 112, 61, 0xddcdb9);

            // The highlight bar moves 20 px down when step is 1.
            Renderer.fillPanel(g, (GameData.centerX-45), (GameData.centerY-22)+step*20, 90, 22, 0x5f77d3);
            Renderer.drawText(g, " l\u01b0\u0323a cho\u0323n trang bi\u0323", GameData.centerX, GameData.centerY-20, 2, step == 0 ? 0xffffff : 0x000000);
            Renderer.drawText(g, " c\u00e2\u0309n th\u00e2\u0323n xem xe\u0301t", GameData.centerX, GameData.centerY, 2, step == 1 ? 0xffffff : 0x000000);
        }
        else if (focus == 2) // сообщение об ошибке выбора
        {
            Renderer.fillPanel(g, (GameData.centerX-60), (GameData.centerY-42), 120, 74, 0x19140d);
            Renderer.fillPanel(g, (GameData.centerX-58), (GameData.centerY-40), 116, 70, 0x947a59);
            Renderer.fillPanel(g, (GameData.centerX-56), (GameData.centerY-33), 112, 61, 0xddcdb9);
            // Message rows: 0 names the level + 1 pieces needed, 1 the wrong-material text;
            // choice, set by keyPressed, picks the row.
            String tx[][] = {{" c\u00e2\u0300n", (GameData.inventory[srcSlot][3] + 1)+" ca\u0301i ch\u00ea\u0301 ta\u0301c b\u00f4\u0323t ph\u00e2\u0301n."}, {"Y\u00eau c\u00e2\u0300u cho\u0323n \u0111\u00f4\u0300", "Ch\u00ea\u0301 ta\u0323o v\u00e2\u0323t ph\u00e2\u0309m"}};
            Renderer.drawText(g, tx[choice][0], GameData.centerX, GameData.centerY-26, 2, 0x000000);
            Renderer.drawText(g, tx[choice][1], GameData.centerX, GameData.centerY-8, 2, 0x000000);
            Renderer.fillPanel(g, GameData.centerX-10, GameData.centerY+14, 21, 13, 0x19140d);
            Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-8, GameData.centerY+15, 17, 11, 19, 22);
        }
    }

    private void renderItemInfo(Graphics g)
    {
        // Draws mode 5 for the cursor slot row * 7 + col: icon, name with upgrade count, level,
        // stats or text, and the key hints for the page in action.
        renderFrame(g);

        // рисуем рамку линию
        Renderer.fillPanel(g, GameData.centerX-88+5, GameData.centerY-97+37, 166, 153, 0xddcdb9);
        g.setColor(0x947a59);
        g.drawLine((GameData.centerX-88+9), (GameData.centerY-97+65), (GameData.centerX-88+9+157), (GameData.centerY-97+65));
        g.fillRect(GameData.centerX-88+5, GameData.centerY-97+64, 3, 3);
        g.fillRect(GameData.centerX-88+168, GameData.centerY-97+64, 3, 3);
        g.drawLine((GameData.centerX-88+9), (GameData.centerY-97+172), (GameData.centerX-88+9+157), (GameData.centerY-97+172));
        g.fillRect(GameData.centerX-88+5, GameData.centerY-97+171, 3, 3);
        g.fillRect(GameData.centerX-88+168, GameData.centerY-97+171, 3, 3);
        // рисуем пустой слот под предмет
        Renderer.fillPanel(g, GameData.centerX-88+14, GameData.centerY-97+43, 16, 18, 0x947a59);

        String addInfo = "";
        // id is a byte; ids 0..12 are described by text, the others by stats.
        byte id = GameData.inventory[row*7+col][1];

        Renderer.drawRegion(g, battle.inventory.itemImages[GameData.itemTable[id][8]/10], GameData.centerX-88+13, GameData.centerY-97+43, 18, 18, GameData.itemTable[id][8]%10*18, 0);
        if (id < 0 || id > 12) // предмет с характеристиками
        {
            if (GameData.inventory[row*7+col][3] > 0) // улучшения
            {
                addInfo = "("+ GameData.inventory[row*7+col][3] +")";
            }
            String c = "";
            int value = 0;

            int quantity = 0, y = 0;
            for (int i = 1; i < 7; i++)
            {
                if (GameData.itemTable[id][i] > 0 || GameData.inventory[row*7+col][3+i] > 0)
                {
                    // Shown value is base stat plus slot bonus, itemTable[id][i] +
                    // inventory[x][3 + i]: base ATK 12 with bonus 3 shows ATK 15.
                    value = GameData.itemTable[id][i] + GameData.inventory[row*7+col][3+i];
                    switch(i)
                    {
                        case 1: // ad
                        {
                            c = "ATK ";
                            break;
                        }
                        case 2: // mp
                        {
                            c = "MP";
                            break;
                        }
                        case 3: // critchance
                        {
                            c = " tri\u0301 ma\u0323ng";
                            break;
                        }
                        case 4: // def
                        {
                            c = "DEF";
                            break;
                        }
                        case 5: // hp
                        {
                            c = "HP";
                            break;
                        }
                        case 6:
                        {
                            c = "MP";
                            break;
                        }
                    }
                    Renderer.drawText(g, c+value, GameData.centerX-88+17+8+quantity*70, GameData.centerY-97+71+y*20, 0, 0x000000);
                    if ((++quantity) > 1)
                    {
                        quantity = 0;
                        y++;
                    }
                }
            }
        }
        else
        {
            // Stacked items show their count after the icon.
            Renderer.drawText(g, "x "+GameData.inventory[row*7+col][0], (GameData.centerX-88+13)+18+3, GameData.centerY-97+47, 0, 0x000000);
            // Ids 5..9 carry the paid mark and take their longer text from item_d_<id>.txt,
            // wrapped.
            if (id >= 5 && id <= 9)
            {
                Renderer.drawText(g, "(Thu phi\u0301 ha\u0323ng mu\u0323c)", (GameData.centerX-88+20), (GameData.centerY-97+72), 0, 0xa71b1e);
                Renderer.drawWrapped(g, canvas.loadText("/text/item_d_"+ id+".txt"), GameData.centerX, GameData.centerY-97+92, 2, 0x000000, 14);
            }
            else
            {
                Renderer.drawText(g, canvas.loadText("/text/item_"+ id+".txt"), GameData.centerX, (GameData.centerY-97)+75+20, 2, 0x000000);
            }
        }
        // The level box is drawn only for items with a nonzero itemTable level.
        if (GameData.itemTable[id][0] != 0) // уровень предмета
        {
            Renderer.fillPanel(g, (GameData.centerX-88+36), (GameData.centerY-97+47), 23, 7, 0x19140d);
            Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+36+3, GameData.centerY-97+48, 7, 5, 42, 37);
            Renderer.drawNumber(g, battle.inventory.numImages[3], GameData.itemTable[id][0], GameData.centerX-88+36+19, GameData.centerY-97+48, 3, 5, 0, 1);
        }
        Renderer.drawText(g, (canvas.loadText("/text/it_name_"+ id+".txt")) + addInfo, GameData.centerX-88+36+30, GameData.centerY-97+47, 0, 0x000000); // имя с улучшением

        // рисуем действие
        if (action == 2) // продажа
        {
            // Each action draws its header and key hints; the sell hint appears only for slots
            // with column 2 equal to 0, the same test the star key uses.
            Renderer.drawImage(g, AssetManager.loadImage("ui/store_6"), GameData.centerX-88+55, GameData.centerY-97+7, 2);
            if (GameData.inventory[row*7+col][2] == 0)
            {
                Renderer.fillPanel(g, GameData.centerX-88+10, GameData.centerY-97+175, 32, 14, 0x19140d);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+12, GameData.centerY-97+177, 10, 9, 46, 27);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+12+12, GameData.centerY-97+177, 16, 8, 50, 15);
            }
        }
        else if(action == 3) // улучшение
        {
            Renderer.drawImage(g, AssetManager.loadImage("ui/store_4"), GameData.centerX-88+55, GameData.centerY-97+7, 2);
            Renderer.fillPanel(g, GameData.centerX-88+10, GameData.centerY-97+175, 32, 14, 0x19140d);
            Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+12, GameData.centerY-97+177, 10, 9, 46, 27);
            Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+12+12, GameData.centerY-97+177, 14, 9, 49, 45);
        }
        else if(action == 4) // разбор
        {
            Renderer.drawImage(g, AssetManager.loadImage("ui/store_5"), GameData.centerX-88+55, GameData.centerY-97+7, 2);
            Renderer.fillPanel(g, GameData.centerX-88+10, GameData.centerY-97+175, 32, 14, 0x19140d);
            Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+12, GameData.centerY-97+177, 10, 9, 46, 27);
            Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+12+12, GameData.centerY-97+177, 14, 9, 49, 45);
        }
        // ок 
        Renderer.fillPanel(g, GameData.centerX-10, GameData.centerY-97+175, 21, 13, 0x19140d);
        Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-8, GameData.centerY-97+176, 17, 11, 19, 22);
    }

    private void renderResult(Graphics g)
    {
        // Draws mode 6: the header for action, the chosen item's stats while it still exists, and
        // a lower panel for the phase in focus.
        renderFrame(g);
        // рисуем рамку линию
        Renderer.fillPanel(g, GameData.centerX-88+5, GameData.centerY-97+37, 166, 153, 0xddcdb9);
        // Header store_4 for upgrading and store_5 for dismantling.
        Renderer.drawImage(g, AssetManager.loadImage("ui/store_"+(action+1)), GameData.centerX-88+55, GameData.centerY-97+7, 2);
        g.setColor(0x947a59);
        g.drawLine((GameData.centerX-88+9), (GameData.centerY-97+65), (GameData.centerX-88+9+157), (GameData.centerY-97+65));
        g.fillRect(GameData.centerX-88+5, GameData.centerY-97+64, 3, 3);
        g.fillRect(GameData.centerX-88+168, GameData.centerY-97+64, 3, 3);
        g.drawLine((GameData.centerX-88+9), (GameData.centerY-97+127), (GameData.centerX-88+9+157), (GameData.centerY-97+127));
        g.fillRect(GameData.centerX-88+5, GameData.centerY-97+126, 3, 3);
        g.fillRect(GameData.centerX-88+168, GameData.centerY-97+126, 3, 3);
        // рисуем пустой слот под предмет
        Renderer.fillPanel(g, GameData.centerX-88+14, GameData.centerY-97+43, 16, 18, 0x947a59);

        // After a failure or a dismantle the item has been removed, so inventory[srcSlot] is not
        // read for those panels.
        if (focus != 4 && focus != 5) // выбранный предмет не показываем в итоговом сообщении
        {
            // Shows the item in srcSlot the same way as the details page, including upgrade
            // bonuses in the stat values.
            byte id = GameData.inventory[srcSlot][1];
            String addInfo = "";
            Renderer.drawRegion(g, battle.inventory.itemImages[GameData.itemTable[id][8]/10], GameData.centerX-88+13, GameData.centerY-97+43, 18, 18, GameData.itemTable[id][8]%10*18, 0);
            if (GameData.itemTable[id][0] != 0) // уровень предмета
            {
                Renderer.fillPanel(g, (GameData.centerX-88+36), (GameData.centerY-97+47), 23, 7, 0x19140d);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+36+3, GameData.centerY-97+48, 7, 5, 42, 37);
                Renderer.drawNumber(g, battle.inventory.numImages[3], GameData.itemTable[id][0], GameData.centerX-88+36+19, GameData.centerY-97+48, 3, 5, 0, 1);
            }	
            
            if (GameData.inventory[srcSlot][3] > 0) // улучшения
            {
                addInfo = "("+ (GameData.inventory[srcSlot][3] +")");
            }
            Renderer.drawText(g, (canvas.loadText("/text/it_name_"+ id+".txt")) + addInfo, GameData.centerX-88+36+30, GameData.centerY-97+47-3, 0, 0x000000);

            String c = "";
            int value = 0;
            int quantity = 0, y = 0;

            // Two stats per line, the same layout as renderItemInfo.
            for (int i = 1; i < 7; i++)
            {
                if (GameData.itemTable[id][i] > 0 || GameData.inventory[srcSlot][3+i] > 0)
                {
                    value = GameData.itemTable[id][i] + GameData.inventory[srcSlot][3+i];
                    switch(i)
                    {
                        case 1: // ad
                        {
                            c = "ATK ";
                            break;
                        }
                        case 2: // mp
                        {
                            c = "MP";
                            break;
                        }
                        case 3: // critchance
                        {
                            c = " tri\u0301 ma\u0323ng";
                            break;
                        }
                        case 4: // def
                        {
                            c = "DEF";
                            break;
                        }
                        case 5: // hp
                        {
                            c = "HP";
                            break;
                        }
                        case 6:
                        {
                            c = "MP";
                            break;
                        }
                    }
                    Renderer.drawText(g, c+value, GameData.centerX-88+17+8+quantity*70, GameData.centerY-97+71+y*20, 0, 0x000000);
                    if ((++quantity) > 1)
                    {
                        quantity = 0;
                        y++;
                    }
                }
            }
        }

        // Phase 0 shows what the run will cost before select starts it.
        if (focus == 0) // запрос подтверждения
        {
            if (action == 3) // улучшение
            {
                if (selectedSlot != 99) // если выбран дополнительный предмет
                {
                    Renderer.drawRegion(g, battle.inventory.itemImages[GameData.itemTable[GameData.inventory[selectedSlot][1]][8]/10], (GameData.centerX+88-25), (GameData.centerY-97+43), 18, 18, GameData.itemTable[GameData.inventory[selectedSlot][1]][8]%10*18, 0);
                }
                // Material icon and the level + 1 pieces the run will take.
                Renderer.drawRegion(g, battle.inventory.itemImages[GameData.itemTable[GameData.inventory[dstSlot][1]][8]/10], GameData.centerX-88+13+66, GameData.centerY-97+132, 18, 18, GameData.itemTable[GameData.inventory[dstSlot][1]][8]%10*18, 0);
                Renderer.drawText(g, ""+(GameData.inventory[srcSlot][3]+1) +" ca\u0301i ti\u00eau hao", GameData.centerX-88+13+66+21, GameData.centerY-97+132+3, 0, 0x000000);

                Renderer.fillPanel(g, GameData.centerX-88+13, GameData.centerY-97+136, 56, 11, 0x19140d);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+14, GameData.centerY-97+136+4, 6, 6, 44, 21);
                // Cost (level + 1) * 90 is split into hundreds and remainder when above 99: level
                // 2 costs 270, drawn as 2 and 70; level 0 costs 90, drawn as 90 alone.
                if ((GameData.inventory[srcSlot][3] + 1)*90 > 99)
                {
                    Renderer.drawNumber(g, battle.inventory.numImages[3], (GameData.inventory[srcSlot][3] + 1)*90/100, GameData.centerX-88+14+27, GameData.centerY-97+136+3, 3, 5, 0, 1);
                    Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+14+29, GameData.centerY-97+136+2, 6, 7, 19, 43);
                }
                Renderer.drawNumber(g, battle.inventory.numImages[3], (GameData.inventory[srcSlot][3] + 1)*90%100, GameData.centerX-88+14+29+16, GameData.centerY-97+136+3, 3, 5, 0, 1);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+14+29+18, GameData.centerY-97+136+2, 6, 7, 25, 43);

                Renderer.drawText(g, " xa\u0301c \u0111i\u0323nh ba\u0323n co\u0301 mu\u00f4\u0301n ch\u00ea\u0301 ta\u0323o trang bi\u0323??", GameData.centerX, GameData.centerY-97+132+25, 2, 0x000000);
            }
            else // разбор
            {
                Renderer.fillPanel(g, GameData.centerX-88+13, GameData.centerY-97+136, 56, 11, 0x19140d);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+14, GameData.centerY-97+136+4, 6, 6, 44, 21);
                // Dismantling shows a fixed 50.
                Renderer.drawNumber(g, battle.inventory.numImages[3], 50, GameData.centerX-88+14+29+16, GameData.centerY-97+136+3, 3, 5, 0, 1);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+14+29+18, GameData.centerY-97+136+2, 6, 7, 25, 43);
                Renderer.drawText(g, " Xa\u0301c \u0111i\u0323nh ba\u0323n mu\u00f4\u0301n ho\u0301a gia\u0309i trang bi\u0323?", GameData.centerX, GameData.centerY-97+132+25, 2, 0x000000);
            }
            Renderer.fillPanel(g, GameData.centerX-10, GameData.centerY-97+175, 21, 13, 0x19140d);
            Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-8, GameData.centerY-97+176, 17, 11, 19, 22);
        }
        else if (focus == 1) // не хватает денег
        {
            // The money message box sits 50 px lower than the shared box so the item stays
            // visible.
            Renderer.fillPanel(g, GameData.centerX-60, (GameData.centerY-42+50), 120, 74, 0x19140d);
            Renderer.fillPanel(g, GameData.centerX-58, (GameData.centerY-40+50), 116, 70, 0x947a59);
            Renderer.fillPanel(g, GameData.centerX-56, (GameData.centerY-33+50), 112, 61, 0xddcdb9);
            Renderer.drawText(g, " Phi\u0301 du\u0300ng", GameData.centerX, GameData.centerY-26+50, 2, 0x000000);
            Renderer.drawText(g, " Kh\u00f4ng \u0111u\u0309.", GameData.centerX, GameData.centerY-8+50, 2, 0x000000);
            Renderer.fillPanel(g, GameData.centerX-10, GameData.centerY+14+50, 21, 13, 0x19140d);
            Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-8, GameData.centerY+15+50, 17, 11, 19, 22);
        }
        else if (focus == 2) // процесс
        {
            Renderer.fillPanel(g, GameData.centerX-70, GameData.centerY-42, 140, 84, 0x19140d);
            Renderer.fillPanel(g, GameData.centerX-68, GameData.centerY-40, 136, 80, 0x947a59);
            Renderer.fillPanel(g, GameData.centerX-66, GameData.centerY-33, 132, 71, 0xddcdb9);
            if (action == 3) // улучшение
            {
                Renderer.drawText(g, " ch\u00ea\u0301 ta\u0301c trung..", GameData.centerX-66+40, GameData.centerY-33+20, 2, 0x000000);
            }
            else if(action == 4) // разбор
            {
                Renderer.drawText(g, " ho\u0301a gia\u0309i trung..", GameData.centerX-66+40, GameData.centerY-33+20, 2, 0x000000);
            }
            g.setColor(0x000000);
            g.fillRect(GameData.centerX-66+13, GameData.centerY-33+40, 55, 8);
            g.setColor(0xa61a1d);
            // Bar width grows with frame as 53 * frame / 20: 26 px at frame 10 and 53 px at frame
            // 20.
            g.fillRect(GameData.centerX-65+13, GameData.centerY-32+40, (55-2)*frame/20, 6);
            Renderer.drawImage(g, AssetManager.loadImage("ui/temp_1"), GameData.centerX+29, GameData.centerY-33+44, 2);
            // Sprite frame 13 shows on every fourth tick and frame 12 otherwise.
            Renderer.drawImage(g, frame%4 == 0 ? battle.spriteFrames[1][13] : battle.spriteFrames[1][12], GameData.centerX+38, GameData.centerY-33+14, 2);
        }
        else if (focus == 3) // успех улучшения
        {
            Renderer.drawText(g, "Ch\u00ea\u0301 ta\u0323o tha\u0300nh c\u00f4ng", GameData.centerX, GameData.centerY-97+132, 2, 0x000000);
            Renderer.drawText(g, " trang bi\u0323 th\u0103ng c\u00e2\u0301p", GameData.centerX, GameData.centerY-97+132+20, 2, 0x000000);

            Renderer.fillPanel(g, GameData.centerX-10, GameData.centerY-97+175, 21, 13, 0x19140d);
            Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-8, GameData.centerY-97+176, 17, 11, 19, 22);
        }
        else if (focus == 4) // неудача
        {
            if (action == 3)
            {
                Renderer.drawText(g, "Ch\u00ea\u0301 ta\u0323o th\u00e2\u0301t ba\u0323i", GameData.centerX, GameData.centerY-97+132, 2, 0x000000);
                Renderer.drawText(g, " trang bi\u0323 t\u00f4\u0309n ha\u0323i", GameData.centerX, GameData.centerY-97+132+20, 2, 0x000000);
            }
            else
            {
                Renderer.drawText(g, " Ho\u0301a gia\u0309i th\u00e2\u0301t ba\u0323i", GameData.centerX, GameData.centerY-97+132, 2, 0x000000);
                Renderer.drawText(g, " trang bi\u0323 t\u00f4\u0309n ha\u0323i", GameData.centerX, GameData.centerY-97+132+20, 2, 0x000000);
            }

            Renderer.fillPanel(g, GameData.centerX-10, GameData.centerY-97+175, 21, 13, 0x19140d);
            Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-8, GameData.centerY-97+176, 17, 11, 19, 22);
        }
        else if(focus == 5) // успех разбора
        {
            // choice carries the yield count from tryCraft; a dstSlot outside 10..12 draws neither
            // icon nor count line, leaving only the success text.
            switch(dstSlot)
            {
                case 10:
                {
                    Renderer.drawRegion(g, battle.inventory.itemImages[GameData.itemTable[dstSlot][8]/10], GameData.centerX-88+13, GameData.centerY-55, 18, 18, GameData.itemTable[dstSlot][8]%10*18, 0);
                    Renderer.drawText(g, " \u0111a\u0323t \u0111\u01b0\u01a1\u0323c"+ choice+" Ca\u0301i vu\u0303 khi\u0301 ch\u00ea\u0301 luy\u00ea\u0323n ph\u00e2\u0301n", GameData.centerX, GameData.centerY-97+132+1, 2, 0x000000);
                    break;
                }
                case 11:
                {
                    Renderer.drawRegion(g, battle.inventory.itemImages[GameData.itemTable[dstSlot][8]/10], GameData.centerX-88+13, GameData.centerY-55, 18, 18, GameData.itemTable[dstSlot][8]%10*18, 0);
                    Renderer.drawText(g, " \u0111a\u0323t \u0111\u01b0\u01a1\u0323c"+ choice+" ca\u0301i pho\u0300ng \u0111u\u0309 \u0111oa\u0301n ta\u0323o ph\u00e2\u0301n", GameData.centerX, GameData.centerY-97+132+1, 2, 0x000000);
                    break;
                }
                case 12:
                {
                    Renderer.drawRegion(g, battle.inventory.itemImages[GameData.itemTable[dstSlot][8]/10], GameData.centerX-88+13, GameData.centerY-55, 18, 18, GameData.itemTable[dstSlot][8]%10*18, 0);
                    Renderer.drawText(g, " \u0111a\u0323t \u0111\u01b0\u01a1\u0323c"+ choice+" ca\u0301i s\u01b0\u0301c v\u00e2\u0323t \u0111oa\u0301n ta\u0323o ph\u00e2\u0301n", GameData.centerX, GameData.centerY-97+132+1, 2, 0x000000);
                    break;
                }
            }

            Renderer.drawText(g, " trang bi\u0323 ho\u0301a gia\u0309i tha\u0300nh c\u00f4ng", GameData.centerX, GameData.centerY-97+132+20, 2, 0x000000);
            Renderer.fillPanel(g, GameData.centerX-10, GameData.centerY-97+175, 21, 13, 0x19140d);
            Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-8, GameData.centerY-97+176, 17, 11, 19, 22);
        }
    }

    private void renderFrame(Graphics g)
    {
        // Draws the shared outer frame of pages 1 to 6 and the player's money in the top bar.
        g.setColor(0x19140d);
        g.fillRoundRect(GameData.centerX-88, GameData.centerY-97, 176, 194, 8, 8); // внешняя рамка

        g.setColor(0xddcdb9);
        g.fillRoundRect(GameData.centerX-88+2, GameData.centerY-97+2, 107, 26, 8, 8); // рисуем рамку
        Renderer.fillPanel(g, GameData.centerX-88+3, GameData.centerY-97+19, 170, 9, 0xddcdb9); // рисуем рамку
        g.setColor(0xa4845c);
        g.fillRoundRect(GameData.centerX-88+2+2, GameData.centerY-97+2+2, 103, 22, 8, 8); // рисуем подрамку
        Renderer.fillPanel(g, GameData.centerX-88+2+3, GameData.centerY-97+21, 166, 5, 0xa4845c); // рисуем подрамку

        g.setColor(0x947a59);
        g.fillRoundRect(GameData.centerX-88+2, GameData.centerY-97+169, 172, 23, 8, 8);
        Renderer.fillPanel(g, GameData.centerX-88+3, GameData.centerY-97+31, 170, 154, 0x947a59); // рисуем рамку
        Renderer.fillPanel(g, GameData.centerX-88+5, GameData.centerY-97+37, 166, 153, 0xddcdb9); // рисуем подрамку

        Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+116, GameData.centerY-97+2+9, 6, 6, 44, 21); // деньги игрока
        // Money above 9999999 is drawn as 99999 and 99.
        if (GameData.money > 9999999)
        {
            Renderer.drawNumber(g, battle.inventory.numImages[3], 99999, GameData.centerX-88+116+27, GameData.centerY-97+1+9, 3, 5, 0, 1);
            Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+116+29, GameData.centerY-97+9, 6, 7, 19, 43);
            Renderer.drawNumber(g, battle.inventory.numImages[3], 99, GameData.centerX-88+116+29+16, GameData.centerY-97+1+9, 3, 5, 0, 1);
        }
        else
        {
            // Otherwise hundreds and remainder: 12345 is drawn as 123 and 45, and below 100 only
            // the remainder is drawn.
            if (GameData.money > 99)
            {
                Renderer.drawNumber(g, battle.inventory.numImages[3], GameData.money/100, GameData.centerX-88+116+27, GameData.centerY-97+1+9, 3, 5, 0, 1);
                Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+116+29, GameData.centerY-97+9, 6, 7, 19, 43);
            }
            Renderer.drawNumber(g, battle.inventory.numImages[3], GameData.money%100, GameData.centerX-88+116+29+16, GameData.centerY-97+1+9, 3, 5, 0, 1);
        }
        Renderer.drawRegion(g, battle.inventory.gameUiImages[5], GameData.centerX-88+116+29+18, GameData.centerY-97+9, 6, 7, 25, 43);
    }

    private void setItemRange(int type, int page)
    {
        // Sets itemBase and itemCount for a shop type and page; an unknown type or page keeps the
        // previous values. Shop 9 pages cover ids 13..64 and shop 10 pages 65..114, the same
        // ranges the upgrade rules split by material. Shop 11 page 1 uses base 0 with 9 entries,
        // and its entries index the paid name and price arrays rather than item ids.
        switch (type)
        {
            case 9:
            {
                switch (page)
                {
                    case 0:
                        {
                            // Page 0 of shop 9 holds 12 entries and the others 10, so its scroll
                            // cap is 8 instead of 6.
                            itemBase = 13;
                            itemCount = 12;
                            break;
                        }
                    case 1:
                        {
                            itemBase = 25;
                            itemCount = 10;
                            break;
                        }
                    case 2:
                        {
                            itemBase = 35;
                            itemCount = 10;
                            break;
                        }
                    case 3:
                        {
                            itemBase = 45;
                            itemCount = 10;
                            break;
                        }
                    case 4:
                        {
                            itemBase = 55;
                            itemCount = 10;
                            break;
                        }
                }
                break;
            }   
            case 10:
            {
                switch (page)
                {
                    case 0:
                        {
                            itemBase = 65;
                            itemCount = 10;
                            break;
                        }
                    case 1:
                        {
                            itemBase = 75;
                            itemCount = 10;
                            break;
                        }
                    case 2:
                        {
                            itemBase = 85;
                            itemCount = 10;
                            break;
                        }
                    case 3:
                        {
                            itemBase = 95;
                            itemCount = 10;
                            break;
                        }
                    case 4:
                        {
                            itemBase = 105;
                            itemCount = 10;
                            break;
                        }
                }
                break;
            }   
            case 11:
            {
                switch (page)
                {
                    case 0:
                        {
                            // Shop 11 page 0 covers ids 0..4.
                            itemBase = 0;
                            itemCount = 5;
                            break;
                        }
                    case 1:
                        {
                            itemBase = 0;
                            itemCount = 9;
                            break;
                        }
                }
                break;
            }   
        }
    }

    private String describeItem(int id)
    {
        // Builds the one-line description of goods. For ids outside 0..12 it joins a label and
        // value for each positive stat in itemTable columns 1..6, each followed by a space: ATK 12
        // and HP 30 give "ATK 12 HP30 ". Ids 0..12 read /text/item_<id>.txt. Upgrade bonuses are
        // not added, unlike the details page.
        String name = "";
        if (id < 0 || id > 12) // предмет с характеристиками
        {
            for (int i = 1; i < 7; i++)
            {
                if (GameData.itemTable[id][i] > 0)
                {
                    short value = GameData.itemTable[id][i];
                    switch(i)
                    {
                        case 1: // ad
                        {
                            name += "ATK ";
                            break;
                        }
                        case 2: // mp
                        {
                            name += "MP";
                            break;
                        }
                        case 3: // critchance
                        {
                            name += " tri\u0301 ma\u0323ng";
                            break;
                        }
                        case 4: // def
                        {
                            name += "DEF";
                            break;
                        }
                        case 5: // hp
                        {
                            name += "HP";
                            break;
                        }
                        case 6:
                        {
                            name += "MP";
                            break;
                        }
                    }
                    name += value+" ";
                }
            }
        }
        else // описание из текстового файла
        {
            name = (canvas.loadText("/text/item_"+ id +".txt"));
        }
        return name;
    }

    private boolean tryUpgrade()
    {
        // Resolves one upgrade of srcSlot with the material in dstSlot and the optional extra in
        // selectedSlot. It charges (level + 1) * 90, rolls the chance, and on success raises the
        // level and a stat while using new-level pieces; on failure it uses level + 1 pieces and
        // removes the item. reduceItem can move later rows up when a stack empties, which is why
        // srcSlot is corrected.
        boolean suc = false;

        // Charged before the roll, so a failure costs the same as a success.
        GameData.money -= (GameData.inventory[srcSlot][3] + 1)*90;

        // шанс улучшения
        int chance = 0;
        // Chance by current level: 90 at level 0, 60 at level 3, 10 at level 8, and 10 above 8.
        // The extra adds 20, so level 3 with an extra is 80.
        if (GameData.inventory[srcSlot][3] > 8)
        {
            chance = 10;
        }
        else
        {
            chance = 90 - GameData.inventory[srcSlot][3]*10;
        }
        if (selectedSlot != 99) // если выбран дополнительный предмет
        {
            chance += 20;
        }

        // Success when Renderer.roll(100) falls below chance.
        if (Renderer.roll(100) < chance) // успешное улучшение
        {
            // The material id decides the gain: 10 adds 3 to column 4, shown with the ATK label;
            // 11 adds 1 to column 7, shown with the DEF label; 12 picks a random column below.
            if (GameData.inventory[dstSlot][1] == 10)
            {
                GameData.inventory[srcSlot][4] += 3;
            }
            else if (GameData.inventory[dstSlot][1] == 11)
            {
                GameData.inventory[srcSlot][7]++;
            }
            else if (GameData.inventory[dstSlot][1] == 12) // случайная характеристика
            {
                // stat is a slot column from 4 up. Columns 4..9 hold the bonuses for display stats
                // 1..6 (inventory[x][3 + i]). Column 8 is the HP bonus and gets 5, columns 4..7 get
                // 2, and column 9 gets 3.
                int stat = 4 + Renderer.roll(6);
                int value = 0;
                switch (stat)
                {
                    case 4:
                    {
                        value = 2;
                        break;
                    }
                    case 5:
                    {
                        value = 2;
                        break;
                    }
                    case 6:
                    {
                        value = 2;
                        break;
                    }
                    case 7:
                    {
                        value = 2;
                        break;
                    }
                    case 8:
                    {
                        value = 5;
                        break;
                    }
                    case 9:
                    {
                        value = 3;
                        break;
                    }	
                }
                GameData.inventory[srcSlot][stat] += value;
            }
            // The level rises before the material count is read, so the use below equals the new
            // level: going from 2 to 3 takes 3 pieces.
            GameData.inventory[srcSlot][3]++; // улучшение
            boolean check = false;
            // Taken before reduceItem, since the count is gone afterwards. When this removal uses
            // up the stack and the stack lies before the item, srcSlot is decremented below so it
            // keeps following the item. Example: item in slot 9, 3 pieces in slot 4, new level 3:
            // 3 - 3 = 0 < 1, so srcSlot becomes 8.
            if ((GameData.inventory[dstSlot][0] - GameData.inventory[srcSlot][3]) < 1 && srcSlot > dstSlot)
            {
                check = true;
            }

            battle.inventory.reduceItem(dstSlot, GameData.inventory[srcSlot][3], false); // расходуем материал
            if (check)
            {
                srcSlot--; // слот материала освободился, предмет сдвинулся
            }
            suc = true;
        }
        else
        {
            boolean check = false;
            // Failure takes level + 1 pieces, the same as a success at this level, then removes
            // the item once srcSlot is corrected.
            if ((GameData.inventory[dstSlot][0] - (GameData.inventory[srcSlot][3] + 1)) < 1 && srcSlot > dstSlot)
            {
                check = true;
            }

            battle.inventory.reduceItem(dstSlot, GameData.inventory[srcSlot][3]+1, false); // расходуем материал
            if (check)
            {
                srcSlot--; // слот материала освободился, предмет сдвинулся
            }
            // The item is removed after the material, so srcSlot already points at it if it moved.
            battle.inventory.reduceItem(srcSlot, 1, false); // предмет уничтожен
        }

        return suc;
    }

    /**
     * Rolls a dismantle of the item in srcSlot. Chance and yield grow with the item's level,
     * itemTable[id][0]. Below 10 it is 4 in 10 for 1 piece. Below 20 it is 5 in 10 for 2 +
     * roll(2). Below 30 it is 6 in 10 for 3 + roll(3). Otherwise it is 7 in 10 for 4 +
     * roll(4). The item is removed either way, and only success costs 50 money.
     */
    private boolean tryCraft()
    {
        boolean suc = false;
        if (GameData.itemTable[GameData.inventory[srcSlot][1]][0] < 10)
        {
            if (Renderer.roll(10) < 4) // 40%
            {
                choice = 1;
                suc = true;
            }
        }
        else if (GameData.itemTable[GameData.inventory[srcSlot][1]][0] < 20)
        {
            if (Renderer.roll(10) < 5) // 50%
            {
                choice = 2 + Renderer.roll(2);
                suc = true;
            }
        }
        else if (GameData.itemTable[GameData.inventory[srcSlot][1]][0] < 30)
        {
            if (Renderer.roll(10) < 6) // 60%
            {
                choice = 3 + Renderer.roll(3);
                suc = true;
            }
        }
        else if (Renderer.roll(10) < 7) // 70%
        {
            choice = 4 + Renderer.roll(4);
            suc = true;
        }
        // On success dstSlot and choice stay set for renderResult's focus 5 panel until the exit
        // key resets them.
        if (suc)
        {
            // материал зависит от типа предмета
            if (GameData.inventory[srcSlot][1] >= 13 && GameData.inventory[srcSlot][1] <= 34)
            {
                // From here dstSlot holds an item id (10, 11 or 12), not a slot index.
                // renderResult switches on it and indexes itemTable with it. The ranges match the
                // material rule of mode 3: ids 13–34 give 10, 35–64 give 11, 65–114 give 12.
                dstSlot = 10;
            }
            else if (GameData.inventory[srcSlot][1] >= 35 && GameData.inventory[srcSlot][1] <= 64)
            {
                dstSlot = 11;
            }
            else if (GameData.inventory[srcSlot][1] >= 65 && GameData.inventory[srcSlot][1] <= 114)
            {
                dstSlot = 12;
            }

            // The fee is taken only on success; the item goes in both branches.
            GameData.money -= 50;
            battle.inventory.reduceItem(srcSlot, 1, false);
            Battle.addItem(dstSlot, choice, false, false, null); // выдать материал
        }
        else
        {
            // choice is cleared on failure, whose panel does not read it.
            choice = 0;
            battle.inventory.reduceItem(srcSlot, 1, false);
        }
        return suc;
    }
}
