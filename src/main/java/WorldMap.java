/*
 * Runs the world map screen, switching among five modes held in the static selectionMode: map
 * cursor, story dialog, city popup menu, recruit panel and city-defence war. Story progress lives
 * in GameData region, zone and step. loadDialogEvent picks what to show when the map is entered,
 * and advanceScript moves progress forward while rewriting the ownership, villageTypes and troops
 * tables. Each frame, update advances timers, scripted titles, enemy attacks and automatic
 * battles, render draws the current mode and re-enables input, and handleKey dispatches one key.
 * War screen loading is split across loadStep1 to loadStep19, called in order, or done in one pass
 * inside update. The fields subState, selection and gameTimer are reused by several modes, so each
 * mode switch sets them explicitly.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Ownership codes used here: 0 draws no owner mark, and 2 marks cities that can be entered,
 * recruited in and used for adjacency. Codes 1, 3 and 4 are the other sides, whose cities
 * canOccupyCity opens to attack according to story progress and the listed city indices.
 */
public final class WorldMap extends GameScreen {
    // =========================================================================
    // 常量定义
    // =========================================================================

    /** 首次国战的目标城 / 无来源城标记 */
    public static final int FIRST_WAR_TARGET   = 33;
    /**
     * 99 is used only as a marker for a war with no attacking city. transferVillage then empties a
     * lost city instead of handing it over, and drawWarStatus takes the enemy strength from the
     * target's own cap.
     */
    public static final int NO_SOURCE_CITY     = 99;

    /** 显示模式常量 */
    public static final int MODE_MAP        = 0;  // 世界地图主界面
    /**
     * In this mode eventSubMode 0 waits for keys in handleKey, while 1 and 2 are titles that
     * update advances once eventDelay frames have passed.
     */
    public static final int MODE_DIALOG     = 1;  // 剧情/台词对话
    /**
     * While active, cityMenu receives both update and key handling. render draws the menu over the
     * map and, unlike the other modes, does not set inputEnabled.
     */
    public static final int MODE_CITY       = 2;  // 城弹窗菜单
    /**
     * subState here is 0 for the four-row list (cap upgrade plus three unit types), 1 for the
     * confirm popup, 2 when the cap is at 50 or units already fill it, and 3 when gold is short.
     */
    public static final int MODE_RECRUIT    = 3;  // 征兵面板
    /**
     * subState here is 0 for the announcement, 1 for the choice between playing the war and
     * automatic resolution, 2 while warScreen runs, 3 for automatic turns in update, and 4 to 6
     * for the result notices drawn by drawWarStatus.
     */
    public static final int MODE_WAR        = 4;  // 守城战

    // =========================================================================
    // 实例字段定义
    // =========================================================================

    public AssetManager game;
    /**
     * Besides its own popup, this menu supplies the gameUiImages and numImages that the map popups
     * and the recruit panel draw from. Those modes therefore need it non-null; release clears it.
     */
    public GameMenu cityMenu;
    /**
     * Created in loadStep1 or in the enemy-attack branch of update. It is released and set to null
     * when a war result is confirmed in handleKey. drawWarStatus reads warScreen.battle in every
     * subState it draws.
     */
    public WarScreen warScreen;
    public int scrollStep;      // 剧情自动推进计数
    /**
     * Set to 15 for most titles and to 20 when a new region starts. update increments scrollStep
     * and advances only once it exceeds this value, so a delay of 15 keeps the title up for 16
     * update calls (scrollStep 1 through 16).
     */
    public int eventDelay;      // 剧情自动推进所需帧数
    /**
     * Its meaning depends on selectionMode. Recruit and city modes are entered only from map
     * subState 0, and entering or leaving a war sets it explicitly.
     */
    public int subState;        // 当前模式下的子状态（弹窗等）
    /**
     * Reused across modes: 0 or 1 in the map and war prompts, and 0 to 3 in the recruit panel.
     * There a nonzero value is also the troops column (1 to 3) that a recruit adds to.
     */
    public int selection;       // 菜单选中项
    /**
     * The arrow handlers keep it between 0 and the cap minus the current units. It is cleared when
     * a recruit popup is confirmed or closed, and when the panel is left.
     */
    public int recruitCount;    // 本次要招募的兵数
    /** 显示模式 */
    public static int selectionMode;
    /**
     * Changed only through neighbors columns 2 to 5 in handleKey, or from GameData.currentCity in
     * loadResources. It therefore stays a valid city index as long as that table holds valid
     * indices.
     */
    public byte cityIndex;      // 光标所在城
    /**
     * On the map and in dialogs it counts 0 to 10 and then wraps to 0. Its parity drives blinking
     * and bobbing, and value % 3 drives the hint flashes. In war subState 3 it paces automatic
     * turns instead.
     */
    public byte gameTimer;      // 动画计时
    public byte eventSubMode;   // 剧情类型：0 对话，1 章节标题，2 势力变化标题
    /**
     * Starts false, so no key is handled before the first render of this screen.
     */
    public boolean inputEnabled;
    /**
     * Never assigned in this class, so it keeps its default false. The first-war tests in
     * loadStep1 to loadStep19 and in update still read it.
     */
    public boolean inBattle;
    /**
     * Slots as used below: 0 to 4 are drawn around the map anchor, 5 is the highlight (6 is its
     * variant), and 7 to 14 are owner marks at 5 + owner*2 + variant. 15 is the cursor, 16 to 18
     * are story markers, 19 is the status icon strip, 20 and 21 are the bottom corners, 22 and 23
     * are popup city pictures, and 24 is the panel title.
     */
    public Image[] mapImages = new Image[25];
    public Image cancelIcon = null;
    /**
     * drawRecruitPanel writes this while painting the cap-upgrade popup: a cap of 30 gives (30 +
     * 10) * 100 = 4000.
     */
    public int cost = 0;        // 扩充兵力上限的金额
    /**
     * Starts true, so the first drawWorld builds the status strings. handleKey sets it again on
     * every cursor move.
     */
    public boolean needsRefresh = true; // 状态栏需要更新
    public String cityName = "";
    public String cityText = "";
    /**
     * Text copies of troops columns 1 to 3 for the selected city. Negative values become "0".
     */
    public String[] troops = new String[3];
    public String troopText = "";   // 兵力 / 上限
    /**
     * When the selected city has owner 0, drawWorld's switch leaves this colour unchanged, but
     * cityName is empty then, so nothing is drawn in it.
     */
    public int nameColor = 0xFFFFFF;

    // =========================================================================
    // 构造函数
    // =========================================================================

    public WorldMap(AssetManager game) {
        this.game = game;
        // loadProgress is bumped once before and once after the menu is created, so a loader
        // watching it sees two steps from construction.
        game.loadProgress++;
        // storyId is reset each time this screen is built. It forms the first part of every story
        // script path built by loadDialogEvent and advanceScript.
        GameData.storyId = 0;
        // The menu is created here rather than in loadResources because render and
        // drawRecruitPanel read its images in every mode that draws popups.
        this.cityMenu = new GameMenu(this, game);
        game.loadProgress++;
    }

    // =========================================================================
    // 分步加载：首次国战或从国战返回时，逐步初始化战斗画面
    // =========================================================================

    public final void loadStep1() {
        // The first war starts only at region 0, zone 1, step 0, and only while this screen's own
        // inBattle flag is clear; game.inBattle is not checked here. Its target is FIRST_WAR_TARGET
        // and its source is NO_SOURCE_CITY, so no city is attacking.
        if ((GameData.region == 0) && (GameData.zone == 1) &&
            (GameData.step == 0) && !inBattle) {
            // 首次国战：无来源城
            warScreen = new WarScreen(this, game, (byte) FIRST_WAR_TARGET, (byte) NO_SOURCE_CITY);
            // gameTimer starts at 0 so the MODE_WAR announcement (subState 0) in update lasts 11
            // calls before it moves on.
            gameTimer = 0;
            // For this same first-war condition, update sends subState 0 straight to 2, so the
            // first war skips the choice prompt and goes directly to warScreen.
            selectionMode = MODE_WAR;
            AssetManager.sound.play("war_back0");
        } else if (game.inBattle) {
            // Returning from a war rebuilds the WarScreen from the target and source cities kept
            // on game. Ownership is then settled in loadResources.
            warScreen = new WarScreen(this, game, game.warTargetCity, game.warSourceCity);
        } else {
            // loadDialogEvent also loads the dialog script or sets the title timing, so it must
            // run before the first MODE_DIALOG render reads game.dialog or eventSubMode.
            if (loadDialogEvent()) {
                selectionMode = MODE_DIALOG;
                AssetManager.sound.play("worldmap");
            } else {
                selectionMode = MODE_MAP;
                AssetManager.sound.play("worldmap");
            }
        }
    }

    public final void loadStep2() {
        // This must test the same condition as loadStep1, because only those two branches create
        // warScreen. loadStepN here drives the war screen's loadStep(N-1). When neither
        // branch matches, the call does nothing.
        if (GameData.region == 0 && GameData.zone == 1 && GameData.step == 0 && !inBattle) {
            warScreen.loadStep1();
        } else if (game.inBattle) {
            warScreen.loadStep1();
        }
    }

    /**
     * Calling any of the following steps before loadStep1 has created warScreen would dereference
     * a null field in both branches. The loader must therefore start with loadStep1 and go up in
     * order.
     */
    public final void loadStep3() {
        if (GameData.region == 0 && GameData.zone == 1 && GameData.step == 0 && !inBattle) {
            warScreen.loadStep2();
        } else if (game.inBattle) {
            warScreen.loadStep2();
        }
    }

    public final void loadStep4() {
        if (GameData.region == 0 && GameData.zone == 1 && GameData.step == 0 && !inBattle) {
            warScreen.loadStep3();
        } else if (game.inBattle) {
            warScreen.loadStep3();
        }
    }

    public final void loadStep5() {
        if (GameData.region == 0 && GameData.zone == 1 && GameData.step == 0 && !inBattle) {
            warScreen.loadStep4();
        } else if (game.inBattle) {
            warScreen.loadStep4();
        }
    }

    public final void loadStep6() {
        if (GameData.region == 0 && GameData.zone == 1 && GameData.step == 0 && !inBattle) {
            warScreen.loadStep5();
        } else if (game.inBattle) {
            warScreen.loadStep5();
        }
    }

    public final void loadStep7() {
        if (GameData.region == 0 && GameData.zone == 1 && GameData.step == 0 && !inBattle) {
            warScreen.loadStep6();
        } else if (game.inBattle) {
            warScreen.loadStep6();
        }
    }

    public final void loadStep8() {
        if (GameData.region == 0 && GameData.zone == 1 && GameData.step == 0 && !inBattle) {
            warScreen.loadStep7();
        } else if (game.inBattle) {
            warScreen.loadStep7();
        }
    }

    public final void loadStep9() {
        if (GameData.region == 0 && GameData.zone == 1 && GameData.step == 0 && !inBattle) {
            warScreen.loadStep8();
        } else if (game.inBattle) {
            warScreen.loadStep8();
        }
    }

    public final void loadStep10() {
        if (GameData.region == 0 && GameData.zone == 1 && GameData.step == 0 && !inBattle) {
            warScreen.loadStep9();
        } else if (game.inBattle) {
            warScreen.loadStep9();
        }
    }

    public final void loadStep11() {
        if (GameData.region == 0 && GameData.zone == 1 && GameData.step == 0 && !inBattle) {
            warScreen.loadStep10();
        } else if (game.inBattle) {
            warScreen.loadStep10();
        }
    }

    public final void loadStep12() {
        if (GameData.region == 0 && GameData.zone == 1 && GameData.step == 0 && !inBattle) {
            warScreen.loadStep11();
        } else if (game.inBattle) {
            warScreen.loadStep11();
        }
    }

    public final void loadStep13() {
        if (GameData.region == 0 && GameData.zone == 1 && GameData.step == 0 && !inBattle) {
            warScreen.loadStep12();
        } else if (game.inBattle) {
            warScreen.loadStep12();
        }
    }

    public final void loadStep14() {
        if (GameData.region == 0 && GameData.zone == 1 && GameData.step == 0 && !inBattle) {
            warScreen.loadStep13();
        } else if (game.inBattle) {
            warScreen.loadStep13();
        }
    }

    public final void loadStep15() {
        if (GameData.region == 0 && GameData.zone == 1 && GameData.step == 0 && !inBattle) {
            warScreen.loadStep14();
        } else if (game.inBattle) {
            warScreen.loadStep14();
        }
    }

    public final void loadStep16() {
        if (GameData.region == 0 && GameData.zone == 1 && GameData.step == 0 && !inBattle) {
            warScreen.loadStep15();
        } else if (game.inBattle) {
            warScreen.loadStep15();
        }
    }

    public final void loadStep17() {
        if (GameData.region == 0 && GameData.zone == 1 && GameData.step == 0 && !inBattle) {
            warScreen.loadStep16();
        } else if (game.inBattle) {
            warScreen.loadStep16();
        }
    }

    public final void loadStep18() {
        if (GameData.region == 0 && GameData.zone == 1 && GameData.step == 0 && !inBattle) {
            warScreen.loadStep17();
        } else if (game.inBattle) {
            warScreen.loadStep17();
        }
    }

    /**
     * The last step forwards to warScreen.loadStep18, the same final call that update's one-pass
     * loader makes at its step 19.
     */
    public final void loadStep19() {
        if (GameData.region == 0 && GameData.zone == 1 && GameData.step == 0 && !inBattle) {
            warScreen.loadStep18();
        } else if (game.inBattle) {
            warScreen.loadStep18();
        }
    }

    // =========================================================================
    // 加载地图资源
    // =========================================================================

    public final void loadResources() {
        // 从国战返回：结算城池归属，显示守城战画面
        if (game.inBattle) {
            // This is the return from a war. Ownership is settled before the map images load, and
            // subState 2 in MODE_WAR shows the war screen next. The game.inBattle branch of
            // loadStep1 relies on this method to set selectionMode.
            transferVillage(game.warSourceCity, game.warTargetCity);
            gameTimer = 0;
            subState = 2;
            selectionMode = MODE_WAR;
            AssetManager.sound.play("war_back0");
        }

        // Three progress bumps follow: before the images load, after the images and icon load, and
        // after the cursor is placed.
        game.loadProgress++;
        // drawWorld and drawRecruitPanel read image indices up to 24, so all 25 slots must be
        // filled.
        game.loadImages(mapImages, "ui/worldMap", 0, 24, null);
        // cancelIcon is drawn by drawRecruitPanel, which also reads its height to place it above
        // the bottom edge.
        cancelIcon = AssetManager.loadImage("ui/quxiao");
        game.loadProgress++;
        // 光标定位到当前所在城
        cityIndex = GameData.currentCity;
        game.loadProgress++;
    }

    // =========================================================================
    // 生命周期管理
    // =========================================================================

    /** 释放资源：城弹窗 + 所有图片数组 */
    public final void release() {
        if (cityMenu != null) {
            // The menu frees its own images before its reference is dropped. The null check means
            // a second call to release skips this block.
            cityMenu.releaseImages();
            cityMenu = null;
        }
        // mapImages becomes null, so render must not run after release.
        AssetManager.freeImages(mapImages);
        mapImages = null;
    }

    // =========================================================================
    // 每帧逻辑
    // =========================================================================

    public final void update() {
        switch (selectionMode) {
            case MODE_MAP:
                // The enemy-attack check runs once every 11 update calls: gameTimer climbs to 11,
                // is reset to 0, and the check runs in that same call.
                gameTimer++;
                if (gameTimer > 10) {
                    gameTimer = 0;
                    // 敌军来袭：一次性分步加载战斗画面
                    if (!game.inBattle && game.progress.isReady() && game.canAct()) {
                        // Unlike the loadStepN path, the whole war screen is built inside this
                        // single update call. Steps 1 to 19 create the WarScreen and run its
                        // loadStep1 to loadStep18, and step 20 ends the loop.
                        boolean loading = true;
                        byte step = 0;
                        while (loading) {
                            // step is a byte but climbs only to 20 before the loop stops, well
                            // inside the byte range.
                            switch (++step) {
                                case 1:
                                    warScreen = new WarScreen(this, game, game.warTargetCity, game.warSourceCity);
                                    break;
                                case 2:
                                    warScreen.loadStep1();
                                    break;
                                case 3:
                                    warScreen.loadStep2();
                                    break;
                                case 4:
                                    warScreen.loadStep3();
                                    break;
                                case 5:
                                    warScreen.loadStep4();
                                    break;
                                case 6:
                                    warScreen.loadStep5();
                                    break;
                                case 7:
                                    warScreen.loadStep6();
                                    break;
                                case 8:
                                    warScreen.loadStep7();
                                    break;
                                case 9:
                                    warScreen.loadStep8();
                                    break;
                                case 10:
                                    warScreen.loadStep9();
                                    break;
                                case 11:
                                    warScreen.loadStep10();
                                    break;
                                case 12:
                                    warScreen.loadStep11();
                                    break;
                                case 13:
                                    warScreen.loadStep12();
                                    break;
                                case 14:
                                    warScreen.loadStep13();
                                    break;
                                case 15:
                                    warScreen.loadStep14();
                                    break;
                                case 16:
                                    warScreen.loadStep15();
                                    break;
                                case 17:
                                    warScreen.loadStep16();
                                    break;
                                case 18:
                                    warScreen.loadStep17();
                                    break;
                                case 19:
                                    warScreen.loadStep18();
                                    break;
                                case 20:
                                    loading = false;
                                    break;
                                default:
                                    break;
                            }
                            // Each of the 20 passes sleeps 5 ms, so this update call blocks for at
                            // least about 100 ms plus the load work itself.
                            try {
                                Thread.sleep(5L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The war starts from its announcement (subState 0), whatever popup was
                        // open. If the attacked city already has no units, transferVillage hands
                        // it over and sets subState 6, so the loss notice shows instead.
                        subState = 0;
                        transferVillage(game.warSourceCity, game.warTargetCity);
                        gameTimer = 0;
                        // Mode and sound change only after transferVillage, so a city already
                        // empty is shown with its loss notice (subState 6) at once.
                        selectionMode = MODE_WAR;
                        AssetManager.sound.play("war_back0");
                        return;
                    }
                }
                break;

            case MODE_DIALOG:
                // The timer here only feeds marker bobbing in drawWorld. It wraps at 11 just as it
                // does on the map.
                gameTimer++;
                if (gameTimer > 10) {
                    gameTimer = 0;
                }
                // 标题显示一段时间后自动推进剧情
                if (eventSubMode == 1 || eventSubMode == 2) {
                    // Only the two title kinds count frames. A dialog (eventSubMode 0) never
                    // advances here and waits for handleKey.
                    scrollStep++;
                    if (scrollStep > eventDelay) {
                        // Both counters are cleared before advanceScript runs, because
                        // advanceScript may set a fresh eventDelay for a following title.
                        scrollStep = 0;
                        eventDelay = 0;
                        advanceScript();
                        return;
                    }
                }
                break;

            case MODE_CITY:
                // The menu's update replaces this screen's, so gameTimer does not advance while
                // the menu is open.
                cityMenu.update();
                return;

            case MODE_WAR:
                // After 11 calls the announcement moves to subState 1, the choice prompt. For the
                // first war it moves to subState 2 instead, straight into warScreen.
                if (subState == 0) {
                    gameTimer++;
                    if (gameTimer > 10) {
                        gameTimer = 0;
                        if (GameData.region == 0 && GameData.zone == 1 && GameData.step == 0 && !inBattle) {
                            subState = 2;
                            return;
                        }
                        subState = 1;
                        return;
                    }
                    break;
                }

                // While warScreen runs, its update is the only per-frame logic for this mode.
                if (subState == 2) {
                    warScreen.update();
                    return;
                }

                // Automatic resolution, reached when the choice prompt's second option is taken.
                // handleKey set battle.side to 1, so the first turn takes the side 1 branch.
                if (subState == 3) {
                    // 自动结算：双方轮流造成损失
                    gameTimer++;
                    // A turn runs on every fourth call: gameTimer goes 1, 2, 3, 4, and at 4 it
                    // resets and the turn is computed.
                    if (gameTimer > 3) {
                        gameTimer = 0;
                        // On side 0 the loss is the larger of attackPower at attackIndex + 1 and
                        // defensePower at defendIndex + 1. For example, 7 and 5 give 7. swapTroops
                        // and applyLoss then receive the arrays attacker first, and side flips to
                        // 1.
                        if (warScreen.battle.side == 0) {
                            int loss;
                            if (warScreen.battle.attackPower[warScreen.battle.attackIndex + 1] >=
                                warScreen.battle.defensePower[warScreen.battle.defendIndex + 1]) {
                                loss = warScreen.battle.attackPower[warScreen.battle.attackIndex + 1];
                            } else {
                                loss = warScreen.battle.defensePower[warScreen.battle.defendIndex + 1];
                            }
                            warScreen.battle.swapTroops(warScreen.battle.attackTroops, warScreen.battle.defendTroops);
                            warScreen.battle.applyLoss(loss, warScreen.battle.attackTroops, warScreen.battle.defendTroops);
                            warScreen.battle.side = 1;
                        } else {
                            // Side 1 mirrors this with the two indices swapped between the power
                            // tables and the arrays passed defender first. side then flips back to
                            // 0, so the two sides alternate every four calls.
                            int loss;
                            if (warScreen.battle.attackPower[warScreen.battle.defendIndex + 1] >=
                                warScreen.battle.defensePower[warScreen.battle.attackIndex + 1]) {
                                loss = warScreen.battle.attackPower[warScreen.battle.defendIndex + 1];
                            } else {
                                loss = warScreen.battle.defensePower[warScreen.battle.attackIndex + 1];
                            }
                            warScreen.battle.swapTroops(warScreen.battle.defendTroops, warScreen.battle.attackTroops);
                            warScreen.battle.applyLoss(loss, warScreen.battle.defendTroops, warScreen.battle.attackTroops);
                            warScreen.battle.side = 0;
                        }
                        // 任一方兵力耗尽则结束
                        if (warScreen.battle.attackTroops[0] != 0 && warScreen.battle.defendTroops[0] != 0) {
                            break;
                        }
                        // Reached only once element 0 of either troop array is zero.
                        // warScreen.endBattle takes over from here.
                        warScreen.endBattle();
                    }
                }
                break;

            default:
                break;
        }
    }

    // =========================================================================
    // 渲染
    // =========================================================================

    public final void render(Graphics g) {
        switch (selectionMode) {
            case MODE_MAP:
                drawWorld(g);
                // Map popups are drawn over the map. subState 1 is the player-city choice, 2 a
                // city with no player-owned neighbour, and 3 a neighbour that canOccupyCity does
                // not currently allow.
                if (subState != 0) {
                    // Three nested panels, each 2 px inside the last horizontally, form the popup
                    // frame. All three are shifted 5 px left of center.
                    Renderer.fillPanel(g, GameData.centerX - 70 - 5, GameData.centerY - 42, 150, 74, 1643533);
                    Renderer.fillPanel(g, GameData.centerX - 68 - 5, GameData.centerY - 40, 146, 70, 9730649);
                    Renderer.fillPanel(g, GameData.centerX - 66 - 5, GameData.centerY - 33, 142, 61, 14536121);
                    if (subState == 1) {
                        // The highlight bar moves 20 px per option, matching the 20 px between the
                        // two text lines, so selection 0 or 1 sits behind its line.
                        Renderer.fillPanel(g, GameData.centerX - 45, GameData.centerY - 22 + selection * 20, 90, 19, 6256595);
                        Renderer.drawText(g, " ti\u00ea\u0301n va\u0300o th\u00f4n", GameData.centerX, GameData.centerY - 20, 2,
                                selection == 0 ? 0xFFFFFF : 0);
                        Renderer.drawText(g, " ti\u00ea\u0301n va\u0300o chi\u00ea\u0301n tr\u01b0\u01a1\u0300ng", GameData.centerX,
                                GameData.centerY, 2, selection == 1 ? 0xFFFFFF : 0);
                    } else if (subState == 2) {
                        Renderer.drawText(g, "Kh\u00f4ng th\u00ea\u0309 va\u0300o tha\u0300nh", GameData.centerX, GameData.centerY - 27, 2, 0);
                        Renderer.drawText(g, "Qu\u00e2n \u0111i\u0323ch \u0111ang thu\u0309 tha\u0300nh", GameData.centerX, GameData.centerY - 7, 2, 0);
                        Renderer.fillPanel(g, GameData.centerX - 10, GameData.centerY + 14, 21, 13, 1643533);
                        // The same 17 by 11 region at (19, 22) of cityMenu.gameUiImages[5] is
                        // drawn on a small dark panel in notices 2 and 3.
                        Renderer.drawRegion(g, cityMenu.gameUiImages[5], GameData.centerX - 8, GameData.centerY + 15, 17, 11, 19, 22);
                    } else if (subState == 3) {
                        Renderer.drawText(g, " tr\u01b0\u01a1\u0301c m\u0103\u0301t", GameData.centerX, GameData.centerY - 27, 2, 0);
                        Renderer.drawText(g, " Co\u0300n kh\u00f4ng co\u0301 th\u00ea\u0309 \u0111i va\u0300o nh\u00e2\u0323p",
                                GameData.centerX, GameData.centerY - 7, 2, 0);
                        Renderer.fillPanel(g, GameData.centerX - 10, GameData.centerY + 14, 21, 13, 1643533);
                        Renderer.drawRegion(g, cityMenu.gameUiImages[5], GameData.centerX - 8, GameData.centerY + 15, 17, 11, 19, 22);
                    }
                }
                // render is what re-enables input. handleKey clears inputEnabled on most actions,
                // so at most one such key is handled per drawn frame. MODE_CITY leaves the flag as
                // it was.
                inputEnabled = true;
                return;

            case MODE_DIALOG:
                drawWorld(g);
                drawDialog(g);
                inputEnabled = true;
                return;

            case MODE_CITY:
                drawWorld(g);
                cityMenu.paintMenu(g);
                return;

            case MODE_RECRUIT:
                drawWorld(g);
                drawRecruitPanel(g);
                inputEnabled = true;
                return;

            // subState 2 hands the whole frame to warScreen. Every other subState keeps the map
            // behind the war status box.
            case MODE_WAR:
                if (subState == 2) {
                    warScreen.render(g);
                } else {
                    drawWorld(g);
                    drawWarStatus(g);
                }
                inputEnabled = true;
                break;

            default:
                break;
        }
    }

    // =========================================================================
    // 按键处理
    // =========================================================================

    public final void handleKey(int key) {
        if (!inputEnabled) {
            return;
        }
        // 数字键 5/2/8/4/6 映射为确认/上/下/左/右
        if (key == Canvas.KEY_NUM5) {
            key = -5;
        } else if (key == Canvas.KEY_NUM2) {
            key = -1;
        } else if (key == Canvas.KEY_NUM8) {
            key = -2;
        } else if (key == Canvas.KEY_NUM4) {
            key = -3;
        } else if (key == Canvas.KEY_NUM6) {
            key = -4;
        }
        // Keys -6 and -7 are not produced by the remapping above; they are tested as received.
        switch (selectionMode) {
            case MODE_MAP:
                if (subState == 0) {
                    if (key == -5) {
                        inputEnabled = false;
                        // Fire on a player city (owner 2) opens the two-option choice. On another
                        // city the adjacency test runs first, then the story gate, and each
                        // failure opens its own notice.
                        if (GameData.ownership[cityIndex] == 2) {
                            subState = 1;
                            return;
                        }
                        if (isNextToPlayerCity(cityIndex)) {
                            if (canOccupyCity(cityIndex)) {
                                // uiEnabled is cleared just before switchCity requests the scene
                                // change.
                                GameData.uiEnabled = false;
                                switchCity(false);
                                return;
                            }
                            subState = 3;
                            return;
                        }
                        subState = 2;
                        return;
                    }
                    if (key == -2) {
                        // neighbors row layout, as used here and in drawWorld: columns 0 and 1 are
                        // the city's offset from the map anchor, and columns 2 to 5 are the cities
                        // reached by down, up, left and right.
                        cityIndex = GameData.neighbors[cityIndex][2];
                        needsRefresh = true;
                        return;
                    }
                    if (key == -1) {
                        cityIndex = GameData.neighbors[cityIndex][3];
                        needsRefresh = true;
                        return;
                    }
                    if (key == -3) {
                        cityIndex = GameData.neighbors[cityIndex][4];
                        needsRefresh = true;
                        return;
                    }
                    if (key == -4) {
                        cityIndex = GameData.neighbors[cityIndex][5];
                        needsRefresh = true;
                        return;
                    }
                    if (key == Canvas.KEY_POUND && GameData.ownership[cityIndex] == 2) {
                        // # 键：己方城进入征兵面板
                        inputEnabled = false;
                        AssetManager.sound.play("win_select");
                        selectionMode = MODE_RECRUIT;
                        return;
                    }
                    // -6 opens the city menu on any city. From then on, keys and updates go to
                    // cityMenu.
                    if (key == -6) {
                        AssetManager.sound.play("win_select");
                        selectionMode = MODE_CITY;
                        return;
                    }
                    break;
                }
                // The choice popup over a player city. Fire acts on selection, up or down toggles
                // it, and -7 closes the popup.
                if (subState == 1) {
                    if (key == -5) {
                        inputEnabled = false;
                        // selection 0 visits the city with switchCity(true). selection 1 resets
                        // selection and calls switchCity(false), the attack entry, on this same
                        // city.
                        if (selection == 0) {
                            GameData.uiEnabled = false;
                            switchCity(true);
                            return;
                        }
                        if (selection == 1) {
                            GameData.uiEnabled = false;
                            selection = 0;
                            switchCity(false);
                            return;
                        }
                        break;
                    }
                    // Up and down both toggle between the two options. -7 resets selection and
                    // returns to the plain map.
                    if (key != -2 && key != -1) {
                        if (key == -7) {
                            selection = 0;
                            subState = 0;
                            return;
                        }
                        break;
                    }
                    selection = selection == 0 ? 1 : 0;
                    return;
                }
                // Notices 2 and 3 close on fire or -7. Any other key in these states falls through
                // to the end of the method.
                if (subState != 2 && subState != 3 || key != -5 && key != -7) {
                    break;
                }
                subState = 0;
                return;

            case MODE_DIALOG:
                // Titles ignore keys entirely; update advances them.
                if (eventSubMode != 0) {
                    return;
                }
                if (key != -5 && key != -6 && key != -7) {
                    break;
                }
                inputEnabled = false;
                // -7 ends the dialog at once. Fire and -6 turn a page while one remains: at
                // pageIndex 1 of pageCount 3 the next page is shown, and at pageIndex 2 the dialog
                // ends.
                if (key != -7 && game.dialog.pageIndex + 1 < game.dialog.pageCount) {
                    if (game.dialog.pageIndex + 1 < game.dialog.pageCount) {
                        game.dialog.nextPage();
                        return;
                    }
                    break;
                }
                // 对话播完，推进剧情
                game.dialog.reset();
                // reset comes first because advanceScript may load the next script into the same
                // game.dialog.
                advanceScript();
                return;

            case MODE_CITY:
                cityMenu.onKey(key);
                return;

            case MODE_RECRUIT:
                if (key == -5) {
                    inputEnabled = false;
                    // In the list, row 0 opens the cap-upgrade popup unless the cap is already 50.
                    // Rows 1 to 3 open the recruit popup unless units already fill the cap.
                    if (subState == 0) {
                        if (selection == 0) {
                            // 扩充兵力上限，最多 50
                            if (GameData.troops[cityIndex][0] >= 50) {
                                subState = 2;
                                AssetManager.sound.play("fail");
                                return;
                            }
                            subState = 1;
                            AssetManager.sound.play("win_select");
                            return;
                        }
                        // For example, cap 30 with 10 + 8 + 12 = 30 units is full, so the limit
                        // notice (subState 2) opens instead.
                        if (GameData.troops[cityIndex][0] <= GameData.troops[cityIndex][1] + GameData.troops[cityIndex][2] + GameData.troops[cityIndex][3]) {
                            subState = 2;
                            AssetManager.sound.play("fail");
                            return;
                        }
                        subState = 1;
                        AssetManager.sound.play("win_select");
                        return;
                    }
                    if (subState == 1) {
                        if (selection == 0) {
                            // cost was stored when the popup was drawn. Each purchase adds 10 to
                            // the cap, so from 40 one more buys 50, and after that row 0 opens the
                            // limit notice.
                            if (cost > GameData.money) {
                                subState = 3;
                                AssetManager.sound.play("fail");
                                return;
                            }
                            GameData.troops[cityIndex][0] += 10;
                            GameData.money -= cost;
                            subState = 0;
                            AssetManager.sound.play("win_select");
                            return;
                        }
                        // Each recruited unit costs 300 gold, so 15 units cost 4500. Confirming
                        // with recruitCount 0 spends nothing and adds nothing.
                        if (recruitCount * 300 > GameData.money) {
                            subState = 3;
                            AssetManager.sound.play("fail");
                            return;
                        }
                        // A nonzero selection indexes the unit column directly, since column 0
                        // holds the cap.
                        GameData.troops[cityIndex][selection] += recruitCount;
                        GameData.money -= recruitCount * 300;
                        recruitCount = 0;
                        subState = 0;
                        AssetManager.sound.play("win_select");
                        return;
                    }
                    // Notices 2 and 3 close on fire and drop any pending count. In other subStates
                    // fire is ignored.
                    if (subState != 2 && subState != 3) {
                        break;
                    }
                    recruitCount = 0;
                    subState = 0;
                    AssetManager.sound.play("win_select");
                    return;
                }
                // Down moves to the next row in the list and wraps 3 to 0. In a recruit popup it
                // lowers the count by 10, with a floor of 0. The cap popup (selection 0) ignores
                // it.
                if (key == -2) {
                    if (subState == 0) {
                        inputEnabled = false;
                        selection++;
                        if (selection > 3) {
                            selection = 0;
                        }
                        AssetManager.sound.play("win_move");
                        return;
                    }
                    if (subState == 1 && selection != 0) {
                        inputEnabled = false;
                        recruitCount -= 10;
                        if (recruitCount < 0) {
                            recruitCount = 0;
                        }
                        AssetManager.sound.play("win_move");
                        return;
                    }
                    break;
                }
                // Up moves to the previous row and wraps 0 to 3. In a recruit popup it raises the
                // count by 10 under the clamp below.
                if (key == -1) {
                    if (subState == 0) {
                        inputEnabled = false;
                        selection--;
                        if (selection < 0) {
                            selection = 3;
                        }
                        AssetManager.sound.play("win_move");
                        return;
                    }
                    if (subState == 1 && selection != 0) {
                        inputEnabled = false;
                        recruitCount += 10;
                        // The amount is clamped so that units plus recruitCount never exceed the
                        // cap. For example, cap 40 with 25 units: recruitCount 10 + 10 = 20 is cut
                        // back to 15.
                        if (GameData.troops[cityIndex][0] < GameData.troops[cityIndex][1] + GameData.troops[cityIndex][2] + GameData.troops[cityIndex][3] + recruitCount) {
                            recruitCount = GameData.troops[cityIndex][0] - (GameData.troops[cityIndex][1] + GameData.troops[cityIndex][2] + GameData.troops[cityIndex][3]);
                        }
                        AssetManager.sound.play("win_move");
                        return;
                    }
                    break;
                }
                // Left lowers the pending count by one, with a floor of 0, in recruit popups only.
                if (key == -3) {
                    if (subState == 1 && selection != 0) {
                        inputEnabled = false;
                        recruitCount--;
                        if (recruitCount < 0) {
                            recruitCount = 0;
                        }
                        AssetManager.sound.play("win_move");
                        return;
                    }
                    break;
                }
                // Right raises the count by one under the same clamp. For example, cap 40 with 39
                // units and a count of 1 goes to 2 and is cut back to 1.
                if (key == -4) {
                    if (subState == 1 && selection != 0) {
                        inputEnabled = false;
                        recruitCount++;
                        if (GameData.troops[cityIndex][0] < GameData.troops[cityIndex][1] + GameData.troops[cityIndex][2] + GameData.troops[cityIndex][3] + recruitCount) {
                            recruitCount = GameData.troops[cityIndex][0] - (GameData.troops[cityIndex][1] + GameData.troops[cityIndex][2] + GameData.troops[cityIndex][3]);
                        }
                        AssetManager.sound.play("win_move");
                        return;
                    }
                    break;
                }
                // In the panel, -7 leaves for the map from the list, but from a popup it only
                // closes the popup. '#' (35, Canvas.KEY_POUND) leaves the panel from any subState
                // and clears recruitCount.
                if (key == -7) {
                    if (subState == 0) {
                        recruitCount = 0;
                        selection = 0;
                        subState = 0;
                        selectionMode = MODE_MAP;
                        AssetManager.sound.play("worldmap");
                        return;
                    }
                    if (subState != 1 && subState != 2 && subState != 3) {
                        break;
                    }
                    recruitCount = 0;
                    subState = 0;
                    AssetManager.sound.play("win_select");
                    return;
                }
                if (key == Canvas.KEY_POUND) {
                    recruitCount = 0;
                    selection = 0;
                    subState = 0;
                    selectionMode = MODE_MAP;
                    AssetManager.sound.play("worldmap");
                    return;
                }
                break;

            case MODE_WAR:
                // The choice prompt: fire acts on selection, left or right toggles it, and other
                // keys do nothing.
                if (subState == 1) {
                    // 是否亲自参加守城
                    if (key == -5) {
                        inputEnabled = false;
                        // selection 0 hands the war to warScreen. selection 1 sets battle.side to
                        // 1 and lets update resolve it automatically.
                        if (selection == 0) {
                            subState = 2;
                            return;
                        }
                        if (selection == 1) {
                            warScreen.battle.side = 1;
                            selection = 0;
                            subState = 3;
                            return;
                        }
                        break;
                    }
                    if (key != -3 && key != -4) {
                        break;
                    }
                    inputEnabled = false;
                    if (selection == 0) {
                        selection = 1;
                        return;
                    }
                    selection = 0;
                    return;
                }
                // Every key goes to warScreen while it runs, one per drawn frame, since
                // inputEnabled is cleared first.
                if (subState == 2) {
                    inputEnabled = false;
                    warScreen.handleKey(key);
                    return;
                }
                // Result notices 4, 5 and 6 close only on fire. Closing tears the war down and
                // returns to the map or a story event.
                if (subState != 4 && subState != 5 && subState != 6 || key != -5) {
                    break;
                }
                inputEnabled = false;
                // uiEnabled stays off while the war is torn down and the next mode is chosen, and
                // is turned back on just before the method ends.
                GameData.uiEnabled = false;
                game.inBattle = false;
                subState = 0;
                warScreen.release();
                // From here on nothing may touch warScreen until a new WarScreen is built.
                warScreen = null;
                // update's attack check requires game.progress.isReady(), and progress is cleared
                // here as the war ends.
                game.progress.clear();
                GameData.warPhase = 0;
                // A story event due at the current step runs after the war; otherwise the plain
                // map resumes.
                if (loadDialogEvent()) {
                    selectionMode = MODE_DIALOG;
                } else {
                    selectionMode = MODE_MAP;
                }
                AssetManager.sound.play("worldmap");
                GameData.uiEnabled = true;
                break;

            default:
                break;
        }
    }

    /**
     * Nothing is done on hide. Images are freed only in release.
     */
    public final void hide() {
    }

    // =========================================================================
    // 绘制世界地图与右上状态栏
    // =========================================================================

    private void drawWorld(Graphics g) {
        // The screen is cleared to white every frame, so every layer below is redrawn in full each
        // time.
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);

        // The five base images and every city position share one anchor 15 px below the screen
        // center.
        Renderer.drawImage(g, mapImages[0], GameData.centerX, GameData.centerY + 15, 6);
        Renderer.drawImage(g, mapImages[1], GameData.centerX, GameData.centerY + 15, 5);
        Renderer.drawImage(g, mapImages[2], GameData.centerX, GameData.centerY + 15, 1);
        Renderer.drawImage(g, mapImages[3], GameData.centerX, GameData.centerY + 15, 0);
        Renderer.drawImage(g, mapImages[4], GameData.centerX - 120, GameData.centerY - 123 + 15, 5);
        // One pass per city draws its owner mark, then the blinking highlight for the cursor city,
        // then its story marker.
        for (int i = 0; i < GameData.ownership.length; i++) {
            int variant = 0;
            // Cities 11, 22 and 23 use the second image of each pair (variant 1). drawRecruitPanel
            // picks image 22 over 23 for the same three cities.
            if (i == 11 || i == 22 || i == 23) variant = 1;
            // The owner mark is image 5 + owner * 2 + variant. Owner 3 on city 22 gives 5 + 6 + 1
            // = 12, and owner 0 draws nothing.
            if (GameData.ownership[i] != 0) Renderer.drawImage(g, mapImages[5 + GameData.ownership[i] * 2 + variant], GameData.centerX + GameData.neighbors[i][0], GameData.centerY + 15 + GameData.neighbors[i][1], 0);
            // 光标所在城闪烁
            if (selectionMode == MODE_MAP && cityIndex == i && gameTimer % 2 == 0) Renderer.drawImage(g, mapImages[5 + variant], GameData.centerX + GameData.neighbors[cityIndex][0], GameData.centerY + 15 + GameData.neighbors[cityIndex][1], 0);
            // 剧情标记
            int marker = getMarkerType(i);
            // On the map any marker is shown. During dialogs only marker 3 is shown, which
            // getMarkerType gives only while an ownership title is up. Markers 1 to 3 use images
            // 16 to 18, 19 px above the city, bobbing 1 px with timer parity.
            if (selectionMode == MODE_DIALOG && marker == 3 || selectionMode == MODE_MAP && marker != 0) {
                Renderer.drawImage(g, mapImages[16 + marker - 1], GameData.centerX + GameData.neighbors[i][0], GameData.centerY + 15 + GameData.neighbors[i][1] - 19 + gameTimer % 2, 0);
            }
        }
        // 当前章节中闪烁提示的城
        if (GameData.region == 0) {
            // Hint flashes draw highlight image 5 on fixed cities for ranges of story steps.
            // Because gameTimer runs 0 to 10, the % 3 test passes at 0, 3, 6 and 9, showing it on
            // 4 of every 11 frames.
            if (GameData.zone == 0 && GameData.step >= 2 && GameData.step < 6) {
                if (gameTimer % 3 == 0) Renderer.drawImage(g, mapImages[5], GameData.centerX + GameData.neighbors[29][0], GameData.centerY + 15 + GameData.neighbors[29][1], 0);
            } else if (GameData.zone == 2 && GameData.step >= 3 && GameData.step < 8) {
                if (gameTimer % 3 == 0) Renderer.drawImage(g, mapImages[5], GameData.centerX + GameData.neighbors[24][0], GameData.centerY + 15 + GameData.neighbors[24][1], 0);
            } else if (GameData.zone == 3 && GameData.step >= 2 && GameData.step < 5) {
                if (gameTimer % 3 == 0) {
                    Renderer.drawImage(g, mapImages[5], GameData.centerX + GameData.neighbors[25][0], GameData.centerY + 15 + GameData.neighbors[25][1], 0);
                    Renderer.drawImage(g, mapImages[5], GameData.centerX + GameData.neighbors[30][0], GameData.centerY + 15 + GameData.neighbors[30][1], 0);
                    Renderer.drawImage(g, mapImages[5], GameData.centerX + GameData.neighbors[31][0], GameData.centerY + 15 + GameData.neighbors[31][1], 0);
                }
            } else if (GameData.zone == 4 && GameData.step >= 2 && GameData.step < 7) {
                if (gameTimer % 3 == 0) Renderer.drawImage(g, mapImages[5], GameData.centerX + GameData.neighbors[16][0], GameData.centerY + 15 + GameData.neighbors[16][1], 0);
                if (gameTimer % 3 == 0) Renderer.drawImage(g, mapImages[5], GameData.centerX + GameData.neighbors[9][0], GameData.centerY + 15 + GameData.neighbors[9][1], 0);
                if (gameTimer % 3 == 0) Renderer.drawImage(g, mapImages[5], GameData.centerX + GameData.neighbors[10][0], GameData.centerY + 15 + GameData.neighbors[10][1], 0);
            } else if (GameData.zone == 5 && GameData.step >= 2 && GameData.step < 5) {
                if (gameTimer % 3 == 0) Renderer.drawImage(g, mapImages[5], GameData.centerX + GameData.neighbors[17][0], GameData.centerY + 15 + GameData.neighbors[17][1], 0);
            } else if (GameData.zone == 5 && GameData.step >= 2 && GameData.step < 5) {
                if (gameTimer % 3 == 0) Renderer.drawImage(g, mapImages[5], GameData.centerX + GameData.neighbors[17][0], GameData.centerY + 15 + GameData.neighbors[17][1], 0);
            }

        } else if (GameData.region == 1) {
            // Region 1 uses the same scheme. For example, zone 2 flashes city 9 only at step 3,
            // and zones 0 and 3 both flash city 26 over different step ranges.
            if (GameData.zone == 0 && GameData.step >= 3 && GameData.step < 5) {
                if (gameTimer % 3 == 0) Renderer.drawImage(g, mapImages[5], GameData.centerX + GameData.neighbors[26][0], GameData.centerY + 15 + GameData.neighbors[26][1], 0);
            } else if (GameData.zone == 1 && GameData.step >= 2 && GameData.step < 4) {
                if (gameTimer % 3 == 0) Renderer.drawImage(g, mapImages[5], GameData.centerX + GameData.neighbors[25][0], GameData.centerY + 15 + GameData.neighbors[25][1], 0);
            } else if (GameData.zone == 2 && GameData.step == 3) {
                if (gameTimer % 3 == 0) Renderer.drawImage(g, mapImages[5], GameData.centerX + GameData.neighbors[9][0], GameData.centerY + 15 + GameData.neighbors[9][1], 0);
            } else if (GameData.zone == 3 && GameData.step >= 2 && GameData.step < 6) {
                if (gameTimer % 3 == 0) Renderer.drawImage(g, mapImages[5], GameData.centerX + GameData.neighbors[26][0], GameData.centerY + 15 + GameData.neighbors[26][1], 0);
            }
        } else if (GameData.region == 2) {
            // Region 2 flashes cities 31, 25 and 30 for zones 0, 1 and 2. Region 3 and later have
            // no hint flashes.
            if (GameData.zone == 0 && GameData.step >= 2 && GameData.step < 4) {
                if (gameTimer % 3 == 0) Renderer.drawImage(g, mapImages[5], GameData.centerX + GameData.neighbors[31][0], GameData.centerY + 15 + GameData.neighbors[31][1], 0);
            } else if (GameData.zone == 1 && GameData.step >= 2 && GameData.step < 7) {
                if (gameTimer % 3 == 0) Renderer.drawImage(g, mapImages[5], GameData.centerX + GameData.neighbors[25][0], GameData.centerY + 15 + GameData.neighbors[25][1], 0);
            } else if (GameData.zone == 2 && GameData.step >= 2 && GameData.step < 6) {
                if (gameTimer % 3 == 0) Renderer.drawImage(g, mapImages[5], GameData.centerX + GameData.neighbors[30][0], GameData.centerY + 15 + GameData.neighbors[30][1], 0);
            }
        }
        // 光标
        if (selectionMode == MODE_MAP) {
            // The cursor image sits 2 px right of and 24 px above the selected city, bobbing 2 px
            // with timer parity. It is drawn only in map mode.
            Renderer.drawImage(g, mapImages[15], GameData.centerX + GameData.neighbors[cityIndex][0] + 2, GameData.centerY + 15 + GameData.neighbors[cityIndex][1] - 24 + gameTimer % 2 * 2, 0);
        }

        // 选中城变化时更新状态栏文字
        if (needsRefresh) {
            // Status strings are rebuilt only when the cursor moves, which keeps loadText off the
            // per-frame path.
            cityName = "";
            switch (GameData.ownership[cityIndex]) {
                case 1:
                    cityName = " ngu\u0323y qu\u00f4\u0301c";
                    nameColor = 16724017; break;
                case 2:
                    cityName = " thu\u0323c qu\u00f4\u0301c";
                    nameColor = 7077681; break;
                case 3:
                    cityName = " ng\u00f4 qu\u00f4\u0301c";
                    nameColor = 15728384; break;
                case 4:
                    // The owner-4 label depends on story progress, and the first matching range
                    // wins. Region 0, zone 4, step 3 fails the first test (zone 4 is above 3) and
                    // takes the second label.
                    if (GameData.region == 0 && GameData.zone <= 3 && GameData.step < 4) {
                        cityName = " hoa\u0300ng c\u00e2n";
                    } else if (GameData.region == 0 && GameData.zone == 4 && GameData.step < 10) {
                        cityName = " \u0111\u00f4\u0309ng tra\u0301c";
                    } else if (GameData.region == 0 && GameData.zone == 5 && GameData.step < 5) {
                        cityName = " \u0111a\u0300o khi\u00eam";
                    } else if (GameData.region == 1 && GameData.zone == 0 && GameData.step < 5) {
                        cityName = " L\u01b0\u0303 B\u00f4\u0301";
                    } else {
                        cityName = "N\u01b0\u01a1\u0301c kha\u0301c";
                    }
                    nameColor = 13626111; break;
                default:
                    break;
            }
            // The city text comes from a per-city resource, /text/vill_N.txt. City 7 reads
            // /text/vill_7.txt.
            cityText = game.loadText("/text/vill_" + cityIndex + ".txt");
            // 三兵种兵力
            for (int i = 0; i < 3; i++) {
                byte value;
                // Negative counts show as 0 in the three type columns. troopText below uses the
                // raw values.
                if ((value = GameData.troops[cityIndex][1 + i]) < 0) value = 0;
                troops[i] = "" + value;
            }
            // 总兵力 / 上限
            troopText = GameData.troops[cityIndex][1] + GameData.troops[cityIndex][2] + GameData.troops[cityIndex][3] + "/" + GameData.troops[cityIndex][0];
            // This is cleared only after every string above is rebuilt. troopText reads units over
            // cap: 10 + 8 + 12 = 30 against cap 40 gives "30/40".
            needsRefresh = false;
        }

        // The status box is anchored to the right edge, so every item in it is placed from
        // screenWidth.
        game.drawFrame(g, 150, 45, GameData.screenWidth - 79, 2, false);
        Renderer.drawText(g, cityName, GameData.screenWidth - 143, 8, 0, nameColor);
        Renderer.drawText(g, cityText, GameData.screenWidth - 144 + 39, 8, 0, 16749202);

        // The first 13 px of the mapImages[19] strip sit beside the total. The three regions after
        // it, at source x 13, 26 and 39, go with the three unit columns, placed 35 px apart.
        Renderer.drawRegion(g, mapImages[19], GameData.screenWidth - 132 + 39 + 27, 9, 13, 11, 0, 0);
        Renderer.drawText(g, troopText, GameData.screenWidth - 132 + 39 + 27 + 15, 9, 0, 0xFFFFFF);
        for (int i = 0; i < 3; i++) {
            Renderer.drawRegion(g, mapImages[19], GameData.screenWidth - 132 + 8 + i * 35, 28, 13, 12, 13 + i * 13, 0);
            Renderer.drawText(g, troops[i], GameData.screenWidth - 132 + 8 + 15 + i * 35, 27, 0, 0xFFFFFF);
        }
        // Image 20 is always drawn at the bottom left. Image 21 appears at the bottom right only
        // when the selected city is owner 2, which is also when '#' opens the recruit panel.
        Renderer.drawImage(g, mapImages[20], 0, GameData.screenHeight - 1, 5);
        if (GameData.ownership[cityIndex] == 2) {
            Renderer.drawImage(g, mapImages[21], GameData.screenWidth, GameData.screenHeight - 1, 6);
        }
    }

    /**
     * 绘制对话框：章节标题、势力变化标题或普通对话。
     */
    private void drawDialog(Graphics g) {
        // Region titles are picked by GameData.region, one row per region 0 to 3, so region must
        // be within that range here.
        if (eventSubMode == 1) {
            String[][] regionTitles = {
                    {"xu\u00e2n thi\u00ean N\u0103m 190",          "[ \u0111a\u0300o vi\u00ean k\u00ea\u0301t nghi\u0303a qu\u00e2\u0300n hu\u0300ng kh\u01a1\u0309i]"},
                    {"mu\u0300a thu N\u0103m 196",             "[ ta\u0300o thao,  quy\u00ea\u0301t \u0111i\u0323nh thu\u0309 \u0111\u00f4]"},
                    {"xu\u00e2n thi\u00ean N\u0103m 205",          "[ ba c\u00f4\u0301 mao l\u01b0 n\u0103\u0300m long xu\u00e2\u0301t]"},
                    {"mu\u0300a \u0111\u00f4ng N\u0103m 210",        "[ thi\u00ean ha\u0323 ba ph\u00e2\u0300n gi\u01a1\u0301i tuy\u00ea\u0301n]"}
            };
            game.drawFrame(g, 176, 50, GameData.centerX, GameData.centerY - 25, false);
            Renderer.drawText(g, regionTitles[GameData.region][0], GameData.centerX, GameData.centerY - 17, 2, 0xFFFFFF);
            Renderer.drawText(g, regionTitles[GameData.region][1], GameData.centerX, GameData.centerY + 2, 2, 0xFFFFFF);
            return;
        }
        // Ownership-change headlines depend on exact region, zone and step. A combination not
        // listed draws only the empty frame.
        if (eventSubMode == 2) {
            game.drawFrame(g, 120, 50, GameData.centerX, GameData.centerY - 100, false);
            if (GameData.region == 0 && GameData.zone == 2) {
                if (GameData.step == 1) {
                    Renderer.drawText(g, " hoa\u0300ng c\u00e2n qu\u00e2n kh\u01a1\u0309i nghi\u0303a", GameData.centerX, GameData.centerY - 100 + 18, 2, 0xFFFFFF);
                    return;
                }
                if (GameData.step == 2 || GameData.step == 9) {
                    Renderer.drawText(g, " ngu\u0323y qu\u00f4\u0301c khu\u00ea\u0301ch tr\u01b0\u01a1ng th\u00ea\u0301 l\u01b0\u0323c", GameData.centerX, GameData.centerY - 100 + 18, 2, 0xFFFFFF);
                    return;
                }
                if (GameData.step == 3) {
                    Renderer.drawText(g, " hoa\u0300ng c\u00e2n qu\u00e2n chi\u00eam vi\u0303nh an", GameData.centerX, GameData.centerY - 100 + 18, 2, 0xFFFFFF);
                    return;
                }
                if (GameData.step == 4) {
                    Renderer.drawText(g, " ng\u00f4 qu\u00f4\u0301c khu\u00ea\u0301ch tr\u01b0\u01a1ng th\u00ea\u0301 l\u01b0\u0323c", GameData.centerX, GameData.centerY - 100 + 18, 2, 0xFFFFFF);
                    return;
                }
            } else if (GameData.region == 0 && GameData.zone == 3) {
                if (GameData.step == 1) {
                    Renderer.drawText(g, " ng\u00f4 qu\u00f4\u0301c khu\u00ea\u0301ch tr\u01b0\u01a1ng th\u00ea\u0301 l\u01b0\u0323c", GameData.centerX, GameData.centerY - 100 + 18, 2, 0xFFFFFF);
                    return;
                }
                if (GameData.step == 6) {
                    Renderer.drawText(g, " ngu\u0323y qu\u00f4\u0301c khu\u00ea\u0301ch tr\u01b0\u01a1ng th\u00ea\u0301 l\u01b0\u0323c", GameData.centerX, GameData.centerY - 100 + 18, 2, 0xFFFFFF);
                    return;
                }
            } else if (GameData.region == 0 && GameData.zone == 4) {
                if (GameData.step == 0) {
                    Renderer.drawText(g, " \u0111\u00f4\u0309ng tra\u0301c \u0111i\u0301ch ba\u0323n loa\u0323n", GameData.centerX, GameData.centerY - 100 + 18, 2, 0xFFFFFF);
                    return;
                }
                if (GameData.step == 1) {
                    // Two-line headlines use y offsets 12 and 27 from the frame, instead of the
                    // single line's 18.
                    Renderer.drawText(g, " ngu\u0323y qu\u00f4\u0301c, ngu\u0323y qu\u00f4\u0301c", GameData.centerX, GameData.centerY - 100 + 12, 2, 0xFFFFFF);
                    Renderer.drawText(g, " Khu\u00ea\u0301ch tr\u01b0\u01a1ng th\u00ea\u0301 l\u01b0\u0323c", GameData.centerX, GameData.centerY - 100 + 27, 2, 0xFFFFFF);
                    return;
                }
            } else if (GameData.region == 0 && GameData.zone == 5) {
                if (GameData.step == 1) {
                    Renderer.drawText(g, " ngu\u0323y qu\u00f4\u0301c, ng\u00f4 qu\u00f4\u0301c", GameData.centerX, GameData.centerY - 100 + 12, 2, 0xFFFFFF);
                    Renderer.drawText(g, " Khu\u00ea\u0301ch tr\u01b0\u01a1ng th\u00ea\u0301 l\u01b0\u0323c", GameData.centerX, GameData.centerY - 100 + 27, 2, 0xFFFFFF);
                    return;
                }
                if (GameData.step == 2) {
                    Renderer.drawText(g, " \u0111a\u0300o khi\u00eam cha\u0323y tr\u00f4\u0301n", GameData.centerX, GameData.centerY - 100 + 18, 2, 0xFFFFFF);
                    return;
                }
            } else if (GameData.region == 1 && GameData.zone == 0) {
                if (GameData.step == 1) {
                    Renderer.drawText(g, " L\u01b0\u0303 B\u00f4\u0301 chi\u00ea\u0301m li\u0303nh t\u00e2n da\u0303", GameData.centerX, GameData.centerY - 100 + 18, 2, 0xFFFFFF);
                    return;
                }
            } else if (GameData.region == 1 && GameData.zone == 2) {
                if (GameData.step == 1) {
                    Renderer.drawText(g, " ngu\u0323y qu\u00f4\u0301c pha\u0301t \u0111\u00f4\u0323ng c\u00f4ng ki\u0301ch", GameData.centerX, GameData.centerY - 100 + 18, 2, 0xFFFFFF);
                    return;
                }
            } else if (GameData.region == 2 && GameData.zone == 0) {
                if (GameData.step == 5) {
                    Renderer.drawText(g, " ngu\u0323y qu\u00f4\u0301c khu\u00ea\u0301ch tr\u01b0\u01a1ng th\u00ea\u0301 l\u01b0\u0323c", GameData.centerX, GameData.centerY - 100 + 18, 2, 0xFFFFFF);
                    return;
                }
            } else if (GameData.region == 2 && GameData.zone == 2) {
                if (GameData.step == 0) {
                    Renderer.drawText(g, " ngu\u0323y qu\u00f4\u0301c pha\u0301t \u0111\u00f4\u0323ng c\u00f4ng ki\u0301ch", GameData.centerX, GameData.centerY - 100 + 18, 2, 0xFFFFFF);
                    return;
                }
            } else if (GameData.region == 3 && GameData.zone == 0) {
                if (GameData.step == 1) {
                    Renderer.drawText(g, " ngu\u0323y qu\u00f4\u0301c, ng\u00f4 qu\u00f4\u0301c", GameData.centerX, GameData.centerY - 100 + 12, 2, 0xFFFFFF);
                    Renderer.drawText(g, " Khu\u00ea\u0301ch tr\u01b0\u01a1ng th\u00ea\u0301 l\u01b0\u0323c", GameData.centerX, GameData.centerY - 100 + 27, 2, 0xFFFFFF);
                    return;
                }
            } else if (GameData.region == 3 && GameData.zone == 1) {
                if (GameData.step == 0) {
                    Renderer.drawText(g, " ngu\u0323y qu\u00f4\u0301c khu\u00ea\u0301ch tr\u01b0\u01a1ng th\u00ea\u0301 l\u01b0\u0323c", GameData.centerX, GameData.centerY - 100 + 18, 2, 0xFFFFFF);
                    return;
                }
            } else if (GameData.region == 3 && GameData.zone == 2 && GameData.step == 0) {
                Renderer.drawText(g, " ngu\u0323y qu\u00f4\u0301c, ng\u00f4 qu\u00f4\u0301c", GameData.centerX, GameData.centerY - 100 + 12, 2, 0xFFFFFF);
                Renderer.drawText(g, " Khu\u00ea\u0301ch tr\u01b0\u01a1ng th\u00ea\u0301 l\u01b0\u0323c", GameData.centerX, GameData.centerY - 100 + 27, 2, 0xFFFFFF);
                return;
            }
        } else {
            // 普通对话框
            game.drawFrame(g, GameData.screenWidth, 65, GameData.centerX, GameData.screenHeight - 65, true);
            game.dialog.drawText(g, 12, GameData.screenHeight - 57 - 19, 0xFFFFFF);
        }
    }

    /**
     * 征兵面板：扩充兵力上限或招募三种兵。
     */
    private void drawRecruitPanel(Graphics g) {
        // The panel is 176 by 194, centred horizontally and starting 97 px above center. Most
        // offsets below are relative to (centerX - 88, centerY - 97).
        g.setColor(1643533);
        g.fillRoundRect(GameData.centerX - 88, GameData.centerY - 97, 176, 194, 8, 8);
        g.setColor(14536121);
        g.fillRoundRect(GameData.centerX - 88 + 2, GameData.centerY - 97 + 2, 107, 26, 8, 8);
        Renderer.fillPanel(g, GameData.centerX - 88 + 3, GameData.centerY - 97 + 19, 170, 9, 14536121);
        g.setColor(10781788);
        g.fillRoundRect(GameData.centerX - 88 + 2 + 2, GameData.centerY - 97 + 2 + 2, 103, 22, 8, 8);
        Renderer.fillPanel(g, GameData.centerX - 88 + 2 + 3, GameData.centerY - 97 + 21, 166, 5, 10781788);
        g.setColor(9730649);
        g.fillRoundRect(GameData.centerX - 88 + 2, GameData.centerY - 97 + 169, 172, 23, 8, 8);
        Renderer.fillPanel(g, GameData.centerX - 88 + 3, GameData.centerY - 97 + 31, 170, 154, 9730649);
        Renderer.fillPanel(g, GameData.centerX - 88 + 5, GameData.centerY - 97 + 37, 166, 153, 14536121);
        Renderer.drawImage(g, mapImages[24], GameData.centerX - 32, GameData.centerY - 97 + 9, 2);
        Renderer.drawRegion(g, cityMenu.gameUiImages[5], GameData.centerX - 88 + 116, GameData.centerY - 97 + 2 + 9, 6, 6, 44, 21);
        // 金币
        if (GameData.money > 9999999) {
            Renderer.drawNumber(g, cityMenu.numImages[3], 99999, GameData.centerX - 88 + 116 + 27, GameData.centerY - 97 + 1 + 9, 3, 5, 0, 1);
            Renderer.drawRegion(g, cityMenu.gameUiImages[5], GameData.centerX - 88 + 116 + 29, GameData.centerY - 97 + 9, 6, 7, 19, 43);
            Renderer.drawNumber(g, cityMenu.numImages[3], 99, GameData.centerX - 88 + 116 + 29 + 16, GameData.centerY - 97 + 1 + 9, 3, 5, 0, 1);
        } else {
            // Below 100 only the low part and the trailing region are drawn.
            if (GameData.money > 99) {
                Renderer.drawNumber(g, cityMenu.numImages[3], GameData.money / 100, GameData.centerX - 88 + 116 + 27, GameData.centerY - 97 + 1 + 9, 3, 5, 0, 1);
                Renderer.drawRegion(g, cityMenu.gameUiImages[5], GameData.centerX - 88 + 116 + 29, GameData.centerY - 97 + 9, 6, 7, 19, 43);
            }
            Renderer.drawNumber(g, cityMenu.numImages[3], GameData.money % 100, GameData.centerX - 88 + 116 + 29 + 16, GameData.centerY - 97 + 1 + 9, 3, 5, 0, 1);
        }
        Renderer.drawRegion(g, cityMenu.gameUiImages[5], GameData.centerX - 88 + 116 + 29 + 18, GameData.centerY - 97 + 9, 6, 7, 25, 43);
        Renderer.fillPanel(g, GameData.centerX - 88 + 10, GameData.centerY - 97 + 60, 156, 20, 9730649);
        Renderer.fillPanel(g, GameData.centerX - 88 + 10, GameData.centerY - 97 + 83, 156, 65, 9730649);
        Renderer.fillPanel(g, GameData.centerX - 88 + 8, GameData.centerY - 97 + 152 - 3, 160, 40, 1643533);
        // The row 0 highlight sits at +60. Rows 1 to 3 start at +87 and step down 20 px each.
        if (selection == 0) {
            Renderer.fillPanel(g, GameData.centerX - 88 + 10 + 4, GameData.centerY - 97 + 60, 148, 20, 6256595);
        } else {
            Renderer.fillPanel(g, GameData.centerX - 88 + 10 + 4, GameData.centerY - 97 + 87 + 20 * (selection - 1), 148, 20, 6256595);
        }
        Renderer.drawImage(g, cancelIcon, GameData.screenWidth, GameData.screenHeight - 3 - cancelIcon.getHeight(), 6);
        Renderer.drawTextOutlined(g, " gi\u01b0\u0303 la\u0323i binh l\u01b0\u0323c", GameData.centerX + 9 - 13, GameData.centerY - 97 + 41, 1, 0xFFFFFF, 0);
        Renderer.fillPanel(g, GameData.centerX, GameData.centerY - 97 + 41, 43, 16, 0);
        // Units over cap in the same form as the status bar: 12 + 9 + 14 with a cap of 40 reads
        // "35/40".
        Renderer.drawText(g,
                GameData.troops[cityIndex][1] + GameData.troops[cityIndex][2] + GameData.troops[cityIndex][3] + "/" + GameData.troops[cityIndex][0],
                GameData.centerX + 32 - 11, GameData.centerY - 99 + 42, 2, 0xFFFFFF);
        Renderer.drawTextOutlined(g, " Va\u0323n danh", GameData.centerX + 57 - 10, GameData.centerY - 97 + 41, 0, 0xFFFFFF, 0);
        Renderer.drawText(g, "Binh li\u0301nh t\u0103ng nhi\u00ea\u0300u", GameData.centerX - 88 + 20, GameData.centerY - 97 + 61, 0,
                selection == 0 ? 0xFFFFFF : 0);
        Renderer.drawText(g, GameData.troops[cityIndex][0] + " Va\u0323n danh", GameData.centerX + 68,
                GameData.centerY - 97 + 63, 1, selection == 0 ? 0xFFFFFF : 0);
        Renderer.drawText(g, "Chi\u00eau m\u00f4\u0323 m\u00e2u binh", GameData.centerX - 88 + 20, GameData.centerY - 97 + 88, 0, selection == 1 ? 0xFFFFFF : 0);
        Renderer.drawText(g, GameData.troops[cityIndex][1] + "Va\u0323n danh", GameData.centerX + 68,
                GameData.centerY - 97 + 88, 1, selection == 1 ? 0xFFFFFF : 0);
        Renderer.drawText(g, "Chi\u00eau m\u00f4\u0323 thu\u00e2\u0303n binh", GameData.centerX - 88 + 20, GameData.centerY - 97 + 88 + 20, 0,
                selection == 2 ? 0xFFFFFF : 0);
        Renderer.drawText(g, GameData.troops[cityIndex][2] + "Va\u0323n danh", GameData.centerX + 68,
                GameData.centerY - 97 + 88 + 20, 1, selection == 2 ? 0xFFFFFF : 0);
        Renderer.drawText(g, "Chi\u00eau m\u00f4\u0323 cung binh", GameData.centerX - 88 + 20, GameData.centerY - 97 + 88 + 40, 0, selection == 3 ? 0xFFFFFF : 0);
        Renderer.drawText(g, GameData.troops[cityIndex][3] + "Va\u0323n danh", GameData.centerX + 68,
                GameData.centerY - 97 + 88 + 40, 1, selection == 3 ? 0xFFFFFF : 0);
        // The two text lines under the list depend only on the highlighted row.
        if (selection == 0) {
            Renderer.drawText(g, "Chi\u00eau m\u00f4\u0323 binh l\u01b0\u0323c", GameData.centerX, GameData.centerY - 97 + 152 - 1, 2, 0xFFFFFF);
            Renderer.drawText(g, "( N\u0103ng \u0111a\u0301o 50 va\u0323n danh)", GameData.centerX, GameData.centerY - 97 + 152 + 18, 2, 0xFFFFFF);
        } else if (selection == 1) {
            Renderer.drawText(g, "Gia t\u0103ng m\u00e2u binh", GameData.centerX, GameData.centerY - 97 + 152 - 1, 2, 0xFFFFFF);
            Renderer.drawText(g,
                    "( M\u00e2u binh so v\u01a1\u0301i thu\u00e2\u0303n binh c\u01b0\u01a1\u0300ng \u0111a\u0323i)",
                    GameData.centerX, GameData.centerY - 97 + 152 + 18, 2, 0xFFFFFF);
        } else if (selection == 2) {
            Renderer.drawText(g, "Gia t\u0103ng thu\u00e2\u0303n binh", GameData.centerX, GameData.centerY - 97 + 152 - 1, 2, 0xFFFFFF);
            Renderer.drawText(g, "( Thu\u00e2\u0303n binh so v\u01a1\u0301i cung binh c\u01b0\u01a1\u0300ng \u0111a\u0323i)",
                    GameData.centerX, GameData.centerY - 97 + 152 + 18, 2, 0xFFFFFF);
        } else if (selection == 3) {
            Renderer.drawText(g, "T\u0103ng c\u01b0\u01a1\u0300ng cung binh", GameData.centerX, GameData.centerY - 97 + 152 - 1, 2, 0xFFFFFF);
            Renderer.drawText(g, "( Cung binh so v\u01a1\u0301i m\u00e2u binh c\u01b0\u01a1\u0300ng \u0111a\u0323i)", GameData.centerX,
                    GameData.centerY - 97 + 152 + 18, 2, 0xFFFFFF);
        }
        // The confirm popup shows the row's subject, the change and the price, and it stores the
        // cap price in cost for handleKey.
        if (subState == 1) {
            // 确认弹窗：显示所需金额
            Renderer.fillPanel(g, GameData.centerX - 70, GameData.centerY - 42, 140, 99, 1643533);
            Renderer.fillPanel(g, GameData.centerX - 68, GameData.centerY - 40, 136, 95, 9730649);
            Renderer.fillPanel(g, GameData.centerX - 66, GameData.centerY - 33, 132, 86, 14536121);
            int price;
            if (selection == 0) {
                // Cities 11, 22 and 23 use image 22 and all others image 23, following the variant
                // split in drawWorld.
                if (cityIndex != 11 && cityIndex != 22 && cityIndex != 23) {
                    Renderer.drawImage(g, mapImages[23], GameData.centerX - 35, GameData.centerY + 7, 4);
                } else {
                    Renderer.drawImage(g, mapImages[22], GameData.centerX - 35, GameData.centerY + 7, 4);
                }
                Renderer.drawText(g, game.loadText("/text/vill_" + cityIndex + ".txt"), GameData.centerX - 35,
                        GameData.centerY + 12, 2, 0);
                // At cap 50 only the current cap is shown. Below it, the current cap and the cap
                // after +10 are shown one above the other.
                if (GameData.troops[cityIndex][0] >= 50) {
                    Renderer.fillPanel(g, GameData.centerX - 2, GameData.centerY - 1, 52, 19, 1643533);
                    Renderer.drawText(g, GameData.troops[cityIndex][0] + " Va\u0323n danh",
                            GameData.centerX + 3 + 20, GameData.centerY, 2, 0xFFFFFF);
                } else {
                    Renderer.fillPanel(g, GameData.centerX - 2, GameData.centerY - 11, 52, 19, 1643533);
                    Renderer.drawText(g, GameData.troops[cityIndex][0] + " Va\u0323n danh",
                            GameData.centerX + 3 + 20, GameData.centerY - 10, 2, 0xFFFFFF);
                    Renderer.drawRegion(g, cityMenu.gameUiImages[5], GameData.centerX + 17, GameData.centerY + 7, 11, 6, 31, 37);
                    Renderer.fillPanel(g, GameData.centerX - 2, GameData.centerY + 15, 52, 19, 10915699);
                    Renderer.drawText(g, (GameData.troops[cityIndex][0] + 10) + " Va\u0323n danh",
                            GameData.centerX + 3 + 20, GameData.centerY + 16, 2, 0xFFFFFF);
                }
                // For example, cap 20 gives (20 + 10) * 100 = 3000.
                price = (GameData.troops[cityIndex][0] + 10) * 100;
                // The upgrade price is stored here while drawing and charged later in handleKey.
                // The confirm key therefore relies on this popup having been painted first. That
                // order holds because only render sets inputEnabled back to true.
                cost = price;
            } else {
                Image firstFrame = null;
                Image secondFrame = null;
                int firstX = 0;
                int firstY = 0;
                int secondX = 0;
                int secondY = 0;
                String unitName = "";
                // Each unit type shows two frames of its sprite, each shifted by fixed pixel
                // amounts from one anchor left of center.
                if (selection == 1) {
                    firstFrame = game.getFrame("mon/mon0_2", 0);
                    secondFrame = game.getFrame("mon/mon0_2", 1);
                    firstX = 19;
                    firstY = 35;
                    secondX = 7;
                    secondY = 10;
                    unitName = " m\u00e2u binh";
                } else if (selection == 2) {
                    firstFrame = game.getFrame("mon/mon0_3", 0);
                    secondFrame = game.getFrame("mon/mon0_3", 1);
                    firstX = 16;
                    firstY = 35;
                    secondX = 7;
                    secondY = 10;
                    unitName = " thu\u00e2\u0303n binh";
                } else if (selection == 3) {
                    firstFrame = game.getFrame("mon/mon0_5", 3);
                    secondFrame = game.getFrame("mon/mon0_5", 4);
                    firstX = 8;
                    firstY = 35;
                    secondX = 4;
                    secondY = 14;
                    unitName = " cung binh";
                }
                Renderer.drawImage(g, firstFrame, GameData.centerX - 35 - firstX, GameData.centerY + 12 - firstY, 0);
                Renderer.drawImage(g, secondFrame, GameData.centerX - 35 - secondX, GameData.centerY + 12 - secondY, 0);
                Renderer.drawText(g, unitName, GameData.centerX - 35, GameData.centerY + 17, 2, 0);
                Renderer.drawRegion(g, mapImages[19], GameData.centerX - 60 + 58, GameData.centerY - 8, 13, 11, 0, 0);
                // The preview total includes the pending count: 25 units plus 10 pending against
                // cap 40 reads "35/40".
                Renderer.drawText(g,
                        GameData.troops[cityIndex][1] + GameData.troops[cityIndex][2] + GameData.troops[cityIndex][3] + recruitCount + "/"
                        + GameData.troops[cityIndex][0], GameData.centerX - 60 + 58 + 18, GameData.centerY - 8, 0, 0);
                Renderer.fillPanel(g, GameData.centerX - 60 + 49, GameData.centerY + 8, 68, 18, 1643533);
                Renderer.drawRegion(g, cityMenu.gameUiImages[3], GameData.centerX - 60 + 50, GameData.centerY + 8 + 2, 9, 14, 0, 0);
                Renderer.drawRegion(g, cityMenu.gameUiImages[3], GameData.centerX - 60 + 49 + 58, GameData.centerY + 8 + 2, 9, 14, 9, 0);
                // Shows the chosen column's current value and the pending addition, for example
                // "12+5".
                Renderer.drawText(g, GameData.troops[cityIndex][selection] + "+" + recruitCount,
                        GameData.centerX - 60 + 49 + 35, GameData.centerY + 8 + 2, 2, 0xFFFFFF);
                // This must match the 300-per-unit charge in handleKey.
                price = recruitCount * 300;
            }
            Renderer.fillPanel(g, GameData.centerX + 21, GameData.centerY - 31, 42, 11, 1643533);
            // Only price / 100 is drawn, followed by the separator region. A price of 4500 draws
            // 45.
            Renderer.drawNumber(g, cityMenu.numImages[3], price / 100, GameData.centerX + 21 + 13 + 10, GameData.centerY - 31 + 3, 3, 5, 0, 1);
            Renderer.drawRegion(g, cityMenu.gameUiImages[5], GameData.centerX + 21 + 15 + 10, GameData.centerY - 31 + 2, 6, 7, 19, 43);
            Renderer.drawRegion(g, game.icons[0], GameData.centerX - 12, GameData.centerY + 39 - 2, 27, 14, 65, 16);
            return;
        }
        // The limit notice, opened when the cap is at 50 or units already fill it. Fire or -7
        // closes it.
        if (subState == 2) {
            Renderer.fillPanel(g, GameData.centerX - 70, GameData.centerY - 42, 140, 99, 1643533);
            Renderer.fillPanel(g, GameData.centerX - 68, GameData.centerY - 40, 136, 95, 9730649);
            Renderer.fillPanel(g, GameData.centerX - 66, GameData.centerY - 33, 132, 86, 14536121);
            Renderer.drawText(g, " \u0111a\u0303 la\u0300 l\u01a1\u0301n nh\u00e2\u0301t binh l\u01b0\u0323c", GameData.centerX, GameData.centerY - 10,
                    2, 0);
            Renderer.drawRegion(g, game.icons[0], GameData.centerX - 12, GameData.centerY + 39 - 2, 27, 14, 65, 16);
            return;
        }
        // The gold-short notice, opened when a confirm would cost more than GameData.money.
        if (subState == 3) {
            Renderer.fillPanel(g, GameData.centerX - 70, GameData.centerY - 42, 140, 99, 1643533);
            Renderer.fillPanel(g, GameData.centerX - 68, GameData.centerY - 40, 136, 95, 9730649);
            Renderer.fillPanel(g, GameData.centerX - 66, GameData.centerY - 33, 132, 86, 14536121);
            Renderer.drawText(g, "Kh\u00f4ng \u0111u\u0309 va\u0300ng", GameData.centerX, GameData.centerY - 10, 2, 0);
            Renderer.drawRegion(g, game.icons[0], GameData.centerX - 12, GameData.centerY + 39 - 2, 27, 14, 65, 16);
        }
    }

    /**
     * 守城战各阶段的提示框。
     */
    private void drawWarStatus(Graphics g) {
        // The announcement names the target city. The marker image 18 bobs over the target.
        if (subState == 0) {
            Renderer.drawImage(g, mapImages[18], GameData.centerX + GameData.neighbors[warScreen.battle.targetCity][0], GameData.centerY + 15 + GameData.neighbors[warScreen.battle.targetCity][1] - 19 + gameTimer % 2, 0);
            game.drawFrame(g, 176, 105, GameData.centerX, GameData.centerY - 45, false);
            Renderer.drawText(g,
                    game.loadText("/text/vill_" + warScreen.battle.targetCity + ".txt")
                    + "Trong tha\u0300nh \u0111a\u0303 xa\u0309y ra", GameData.centerX, GameData.centerY - 33, 2,
                    0xFFFFFF);
            Renderer.drawText(g, " chi\u00ea\u0301n tranh.", GameData.centerX, GameData.centerY - 15, 2, 0xFFFFFF);
            // Own strength is the sum of the target's three unit columns. A sum of 0 switches to
            // the other message.
            int ownTroops = GameData.troops[warScreen.battle.targetCity][1] + GameData.troops[warScreen.battle.targetCity][2] + GameData.troops[warScreen.battle.targetCity][3];
            Renderer.drawText(g,
                    ownTroops == 0 ? "Ta kh\u00f4ng co\u0301 qu\u00e2n"
                    : "Binh l\u01b0\u0323c qu\u00e2n ta :" + ownTroops + " Va\u0323n danh", GameData.centerX, GameData.centerY + 10, 2, 16735838);
            // With no source city the enemy strength is the target's cap, or 10 when that cap is
            // 0. Otherwise it is the source city's cap.
            Renderer.drawText(g,
                    "Binh l\u01b0\u0323c qu\u00e2n \u0111i\u0323ch :"
                    + (warScreen.battle.sourceCity == NO_SOURCE_CITY
                            ? GameData.troops[warScreen.battle.targetCity][0] == 0 ? 10 : GameData.troops[warScreen.battle.targetCity][0]
                            : GameData.troops[warScreen.battle.sourceCity][0])
                    + " Va\u0323n danh", GameData.centerX, GameData.centerY + 27, 2, 16735838);
            return;
        }
        if (subState == 1) {
            Renderer.drawImage(g, mapImages[18], GameData.centerX + GameData.neighbors[warScreen.battle.targetCity][0], GameData.centerY + 15 + GameData.neighbors[warScreen.battle.targetCity][1] - 19 + gameTimer % 2, 0);
            game.drawFrame(g, 176, 90, GameData.centerX, GameData.centerY - 45, false);
            Renderer.drawText(g,
                    game.loadText("/text/vill_" + warScreen.battle.targetCity + ".txt")
                    + "Tha\u0300nh tri\u0300 bi\u0323 t\u00e2\u0301n c\u00f4ng", GameData.centerX,
                    GameData.centerY - 38, 2, 0xFFFFFF);
            Renderer.drawText(g, " hi\u00ea\u0323n ta\u0323i tham gia", GameData.centerX, GameData.centerY - 20, 2, 0xFFFFFF);
            Renderer.drawText(g, "Tham gia thu\u0309 tha\u0300nh", GameData.centerX, GameData.centerY - 2, 2, 0xFFFFFF);
            // The highlight moves 80 px between the two options, from centerX - 66 to centerX +
            // 14, with the option labels at -40 and +40.
            Renderer.fillPanel(g, GameData.centerX - 41 - 25 + 80 * selection, GameData.centerY + 19, 52, 20, 10951454);
            Renderer.drawText(g, " Co\u0301", GameData.centerX - 40, GameData.centerY + 21, 2, 0xFFFFFF);
            Renderer.drawText(g, "Kh\u00f4ng", GameData.centerX + 40, GameData.centerY + 21, 2, 0xFFFFFF);
            return;
        }
        if (subState == 3) {
            Renderer.drawImage(g, mapImages[18], GameData.centerX + GameData.neighbors[warScreen.battle.targetCity][0], GameData.centerY + 15 + GameData.neighbors[warScreen.battle.targetCity][1] - 19 + gameTimer % 2, 0);
            game.drawFrame(g, 176, 90, GameData.centerX, GameData.centerY - 45, false);
            Renderer.drawText(g,
                    game.loadText("/text/vill_" + warScreen.battle.targetCity + ".txt")
                    + " thu\u0309 tha\u0300nh \u0111i\u0301ch tra\u0323ng hu\u00f4\u0301ng",
                    GameData.centerX, GameData.centerY - 33, 2, 16735838);
            // Both counts are divided by 10 for display with integer division: 235 shows as 23.
            Renderer.drawText(g,
                    "Binh l\u01b0\u0323c qu\u00e2n ta :" + warScreen.battle.attackTroops[0] / 10
                    + " Va\u0323n danh", GameData.centerX, GameData.centerY - 10, 2, 0xFFFFFF);
            Renderer.drawText(g,
                    "Binh l\u01b0\u0323c qu\u00e2n \u0111i\u0323ch :" + warScreen.battle.defendTroops[0] / 10
                    + " Va\u0323n danh", GameData.centerX, GameData.centerY + 10, 2, 0xFFFFFF);
            return;
        }
        // Result notice 4, with the icons[0] region as the confirm hint. Fire closes it in
        // handleKey.
        if (subState == 4) {
            game.drawFrame(g, 176, 90, GameData.centerX, GameData.centerY - 45, false);
            Renderer.drawText(g,
                    game.loadText("/text/vill_" + warScreen.battle.targetCity + ".txt")
                    + "Thu\u0309 tha\u0300nh tha\u0300nh c\u00f4ng", GameData.centerX, GameData.centerY - 33, 2,
                    16735838);
            Renderer.drawText(g, "Ti\u00ea\u0301p tu\u0323c pho\u0300ng thu\u0309", GameData.centerX, GameData.centerY - 13, 2, 0xFFFFFF);
            Renderer.drawText(g, "T\u0103ng c\u01b0\u01a1\u0300ng pho\u0300ng ng\u01b0\u0323!", GameData.centerX, GameData.centerY + 5, 2, 0xFFFFFF);
            Renderer.drawRegion(g, game.icons[0], GameData.centerX - 12, GameData.centerY + 26 - 2, 27, 14, 65, 16);
            return;
        }
        if (subState == 5) {
            game.drawFrame(g, 176, 90, GameData.centerX, GameData.centerY - 45, false);
            String name;
            // When the loaded name ends with one of the listed characters, its last two characters
            // are cut before the name is used in two lines.
            if ((name = game.loadText("/text/vill_" + warScreen.battle.targetCity + ".txt")).endsWith("\n")
                    || name.endsWith("\r\n") || name.endsWith("\t") || name.endsWith("\b") || name.endsWith("\f")) {
                name = name.substring(0, name.length() - 2);
            }
            Renderer.drawText(g,
                    name + "Thu\u0309 tha\u0300nh th\u00e2\u0301t ba\u0323i", GameData.centerX, GameData.centerY - 33 - 5, 2, 16735838);
            Renderer.drawText(g, "Thu\u0309 tha\u0300nh th\u00e2\u0301t ba\u0323i", GameData.centerX, GameData.centerY - 13 - 3, 2, 0xFFFFFF);
            Renderer.drawText(g,
                    name + "Bi\u0323 chi\u00ea\u0301m m\u00e2\u0301t tha\u0300nh", GameData.centerX, GameData.centerY + 3, 2, 0xFFFFFF);
            Renderer.drawRegion(g, game.icons[0], GameData.centerX - 12, GameData.centerY + 24 - 2, 27, 14, 65, 16);
            return;
        }
        // Notice 6, set by transferVillage when the attacked city had no units left. The name is
        // trimmed the same way as in notice 5.
        if (subState == 6) {
            game.drawFrame(g, 176, 90, GameData.centerX, GameData.centerY - 45, false);
            String name;
            if ((name = game.loadText("/text/vill_" + warScreen.battle.targetCity + ".txt")).endsWith("\n")
                    || name.endsWith("\r\n") || name.endsWith("\t") || name.endsWith("\b") || name.endsWith("\f")) {
                name = name.substring(0, name.length() - 2);
            }
            Renderer.drawText(g,
                    name + "T\u0103ng c\u01b0\u01a1\u0300ng pho\u0300ng ng\u01b0\u0323 tha\u0300nh", GameData.centerX,
                    GameData.centerY - 29 - 5, 2, 0xFFFFFF);
            Renderer.drawText(g, " kh\u00f4ng co\u0301 " + name + " tha\u0300nh", GameData.centerX,
                    GameData.centerY - 13 - 2, 2, 0xFFFFFF);
            Renderer.drawText(g, "Bi\u0323 qu\u00e2n \u0111i\u0323ch chi\u00ea\u0301m m\u00e2\u0301t", GameData.centerX, GameData.centerY + 3, 2,
                    0xFFFFFF);
            Renderer.drawRegion(g, game.icons[0], GameData.centerX - 12, GameData.centerY + 24, 27, 14, 65, 16);
        }
    }

    /**
     * 根据当前 region/zone/step 判断是否有剧情要播放。
     * 需要显示标题时设置 eventDelay/eventSubMode；需要对话时载入剧情脚本。
     */
    private boolean loadDialogEvent() {
        // found tells callers to enter MODE_DIALOG. talking also loads a story script. Titles only
        // set eventDelay and eventSubMode.
        boolean found = false;
        boolean talking = false;
        switch (GameData.region) {
            case 0:
                switch (GameData.zone) {
                    case 0:
                        if (GameData.step == 0) {
                            // eventSubMode 1 is a region title. Here it is set for step 0 of zone
                            // 0 in regions 0, 1 and 2; region 3 reaches its title through
                            // advanceScript instead.
                            eventDelay = 15;
                            eventSubMode = 1;
                            found = true;
                        } else if (GameData.step == 2 || GameData.step == 6) {
                            talking = true; found = true;
                        }
                        break;
                    case 1:
                        if (GameData.step == 0) {
                            talking = true; found = true;
                        }
                        break;
                    case 2:
                        if (GameData.step == 0 || GameData.step == 8 || GameData.step == 10) {
                            talking = true; found = true;
                        } else if (GameData.step == 3) {
                            // eventSubMode 2 is an ownership-change title, shown before
                            // advanceScript applies the change for this step.
                            eventDelay = 15;
                            eventSubMode = 2;
                            found = true;
                        }
                        break;
                    case 3:
                        if (GameData.step == 0 || GameData.step == 2 || GameData.step == 5 || GameData.step == 7) {
                            talking = true; found = true;
                        }
                        break;
                    case 4:
                        if (GameData.step == 2 || GameData.step == 7) {
                            talking = true; found = true;
                        }
                        break;
                    case 5:
                        if (GameData.step == 0 || GameData.step == 5) {
                            talking = true; found = true;
                        } else if (GameData.step == 2) {
                            eventDelay = 15;
                            eventSubMode = 2;
                            found = true;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (GameData.zone) {
                    case 0:
                        if (GameData.step == 0) {
                            eventDelay = 15;
                            eventSubMode = 1;
                            found = true;
                        } else if (GameData.step == 5) {
                            talking = true; found = true;
                        }
                        break;
                    case 1:
                        if (GameData.step == 0 || GameData.step == 2 || GameData.step == 4) {
                            talking = true; found = true;
                        }
                        break;
                    case 2:
                        if (GameData.step == 0 || GameData.step == 4) {
                            talking = true; found = true;
                        }
                        break;
                    case 3:
                        if (GameData.step == 0 || GameData.step == 6) {
                            talking = true; found = true;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (GameData.zone) {
                    case 0:
                        if (GameData.step == 0) {
                            eventDelay = 15;
                            eventSubMode = 1;
                            found = true;
                        } else if (GameData.step == 4) {
                            talking = true; found = true;
                        }
                        break;
                    case 1:
                        if (GameData.step == 0) {
                            talking = true; found = true;
                        }
                        break;
                    case 2:
                        if (GameData.step == 0) {
                            eventDelay = 15;
                            eventSubMode = 2;
                            found = true;
                        } else if (GameData.step == 6 || GameData.step == 8) {
                            talking = true; found = true;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (GameData.zone) {
                    case 0:
                        if (GameData.step == 2 || GameData.step == 5) {
                            talking = true; found = true;
                        }
                        break;
                    case 1:
                        if (GameData.step == 0) {
                            eventDelay = 15;
                            eventSubMode = 2;
                            found = true;
                        } else if (GameData.step == 4) {
                            talking = true; found = true;
                        }
                        break;
                    case 2:
                        if (GameData.step == 0) {
                            eventDelay = 15;
                            eventSubMode = 2;
                            found = true;
                        } else if (GameData.step == 2) {
                            talking = true; found = true;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // The path joins storyId, region, zone and step. storyId 0, region 1, zone 2, step 4 gives
        // /text/s_0-1_2_4.txt.
        if (talking) {
            String scriptPath = "/text/s_" + GameData.storyId + "-" + GameData.region + "_" + GameData.zone + "_" + GameData.step + ".txt";
            // Every script load in this class passes false, 158 and 18 to setScript.
            game.dialog.setScript(game.loadText(scriptPath), false, 158, 18);
        }
        return found;
    }

    /**
     * 剧情推进：根据当前 region/zone/step 更新势力分布并进入下一步。
     */
    private void advanceScript() {
        // Called when a title times out or a dialog ends. Three patterns recur: step++ and back to
        // the map, step++ with an ownership title next, or, on a title, loading the step's script
        // and applying the ownership change, with the next call moving on.
        switch (GameData.region) {
            case 0:
                switch (GameData.zone) {
                    case 0:
                        // The region title at step 0 first loads the opening dialog. When that
                        // dialog ends, step becomes 1 and switchCity(true) enters the current
                        // cursor city straight away.
                        if (GameData.step == 0) {
                            if (eventSubMode == 1) {
                                game.dialog.setScript(game.loadText("/text/s_" + GameData.storyId + "-" + GameData.region + "_" + GameData.zone + "_" + GameData.step + ".txt"), false, 158, 18);
                                eventSubMode = 0;
                            } else {
                                GameData.step++;
                                GameData.uiEnabled = false;
                                switchCity(true);
                            }
                            // Both branches set inputEnabled before returning, whether a dialog
                            // follows or switchCity has just requested a scene change.
                            inputEnabled = true;
                            return;
                        }
                        if (GameData.step == 2 || GameData.step == 6) {
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        break;
                    case 1:
                        if (GameData.step == 0) {
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        break;
                    case 2:
                        if (GameData.step == 0) {
                            GameData.step++;
                            eventDelay = 15;
                            eventSubMode = 2;
                            return;
                        }
                        if (GameData.step == 1) {
                            // With the title showing (eventSubMode 2), the change is applied and
                            // this step's script is loaded into dialog mode. The next call, after
                            // that dialog, finds eventSubMode 0 and advances step.
                            if (eventSubMode == 2) {
                                game.dialog.setScript(game.loadText("/text/s_" + GameData.storyId + "-" + GameData.region + "_" + GameData.zone + "_" + GameData.step + ".txt"), false, 158, 18);
                                // Cities 25, 30 and 31 go to owner 4, each with cap 10 and 3 + 3 +
                                // 4 = 10 units.
                                GameData.ownership[25] = 4;
                                GameData.ownership[30] = 4;
                                GameData.ownership[31] = 4;
                                GameData.villageTypes[25] = 7;
                                GameData.villageTypes[30] = 9;
                                GameData.villageTypes[31] = 10;
                                GameData.troops[25][0] = 10;
                                GameData.troops[25][1] = 3;
                                GameData.troops[25][2] = 3;
                                GameData.troops[25][3] = 4;
                                GameData.troops[30][0] = 10;
                                GameData.troops[30][1] = 3;
                                GameData.troops[30][2] = 3;
                                GameData.troops[30][3] = 4;
                                GameData.troops[31][0] = 10;
                                GameData.troops[31][1] = 3;
                                GameData.troops[31][2] = 3;
                                GameData.troops[31][3] = 4;
                                eventSubMode = 0;
                                return;
                            }
                            GameData.step++;
                            eventDelay = 15;
                            eventSubMode = 2;
                            return;
                        }
                        // This ownership title applies its change and returns to the map, but step
                        // stays at 2 here.
                        if (GameData.step == 2) {
                            GameData.ownership[5] = 1;
                            GameData.villageTypes[5] = 45;
                            GameData.troops[5][0] = 50;
                            GameData.troops[5][1] = 16;
                            GameData.troops[5][2] = 21;
                            GameData.troops[5][3] = 13;
                            eventSubMode = 0;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        if (GameData.step == 3) {
                            if (eventSubMode == 2) {
                                game.dialog.setScript(game.loadText("/text/s_" + GameData.storyId + "-" + GameData.region + "_" + GameData.zone + "_" + GameData.step + ".txt"), false, 158, 18);
                                GameData.ownership[24] = 4;
                                GameData.villageTypes[24] = 5;
                                GameData.troops[24][0] = 10;
                                GameData.troops[24][1] = 3;
                                GameData.troops[24][2] = 4;
                                GameData.troops[24][3] = 3;
                                eventSubMode = 0;
                                return;
                            }
                            GameData.step++;
                            eventDelay = 15;
                            eventSubMode = 2;
                            return;
                        }
                        // City 36 goes to owner 3 with a full cap of 50 and 16 + 21 + 13 units.
                        // The map resumes with step still at 4.
                        if (GameData.step == 4) {
                            GameData.ownership[36] = 3;
                            GameData.villageTypes[36] = 40;
                            GameData.troops[36][0] = 50;
                            GameData.troops[36][1] = 16;
                            GameData.troops[36][2] = 21;
                            GameData.troops[36][3] = 13;
                            eventSubMode = 0;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        if (GameData.step == 8) {
                            GameData.step++;
                            eventDelay = 15;
                            eventSubMode = 2;
                            return;
                        }
                        if (GameData.step == 9) {
                            GameData.ownership[12] = 1;
                            GameData.villageTypes[12] = 45;
                            GameData.troops[12][0] = 50;
                            GameData.troops[12][1] = 18;
                            GameData.troops[12][2] = 14;
                            GameData.troops[12][3] = 18;
                            eventSubMode = 0;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        if (GameData.step == 10) {
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        break;
                    case 3:
                        if (GameData.step == 0) {
                            GameData.step++;
                            eventDelay = 15;
                            eventSubMode = 2;
                            return;
                        }
                        if (GameData.step == 1) {
                            GameData.ownership[32] = 3;
                            GameData.villageTypes[32] = 38;
                            GameData.troops[32][0] = 40;
                            GameData.troops[32][1] = 9;
                            GameData.troops[32][2] = 13;
                            GameData.troops[32][3] = 18;
                            eventSubMode = 0;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        if (GameData.step == 2) {
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        if (GameData.step == 5) {
                            GameData.step++;
                            eventDelay = 15;
                            eventSubMode = 2;
                            return;
                        }
                        if (GameData.step == 6) {
                            GameData.ownership[35] = 3;
                            GameData.villageTypes[35] = 40;
                            GameData.troops[35][0] = 40;
                            GameData.troops[35][1] = 12;
                            GameData.troops[35][2] = 8;
                            GameData.troops[35][3] = 20;
                            eventSubMode = 0;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        if (GameData.step == 7) {
                            // The zone moves on, and a zone 4 step 0 ownership title follows at
                            // once without returning to the map.
                            GameData.zone++;
                            GameData.step = 0;
                            eventDelay = 15;
                            eventSubMode = 2;
                            return;
                        }
                        break;
                    case 4:
                        if (GameData.step == 0) {
                            if (eventSubMode == 2) {
                                game.dialog.setScript(game.loadText("/text/s_" + GameData.storyId + "-" + GameData.region + "_" + GameData.zone + "_" + GameData.step + ".txt"), false, 158, 18);
                                GameData.ownership[9] = 4;
                                GameData.ownership[10] = 4;
                                GameData.ownership[16] = 4;
                                GameData.villageTypes[9] = 14;
                                GameData.villageTypes[10] = 13;
                                GameData.villageTypes[16] = 11;
                                GameData.troops[9][0] = 20;
                                GameData.troops[9][1] = 8;
                                GameData.troops[9][2] = 5;
                                GameData.troops[9][3] = 7;
                                GameData.troops[10][0] = 20;
                                GameData.troops[10][1] = 7;
                                GameData.troops[10][2] = 8;
                                GameData.troops[10][3] = 5;
                                GameData.troops[16][0] = 20;
                                GameData.troops[16][1] = 4;
                                GameData.troops[16][2] = 6;
                                GameData.troops[16][3] = 10;
                                eventSubMode = 0;
                                return;
                            }
                            GameData.step++;
                            eventDelay = 15;
                            eventSubMode = 2;
                            return;
                        }
                        // Five cities change hands at once. Each unit split sums to its cap, for
                        // example 16 + 21 + 13 = 50 for city 3.
                        if (GameData.step == 1) {
                            GameData.ownership[3] = 1;
                            GameData.ownership[25] = 1;
                            GameData.ownership[26] = 1;
                            GameData.ownership[30] = 3;
                            GameData.ownership[31] = 3;
                            GameData.villageTypes[3] = 40;
                            GameData.villageTypes[25] = 19;
                            GameData.villageTypes[26] = 15;
                            GameData.villageTypes[30] = 23;
                            GameData.villageTypes[31] = 22;
                            GameData.troops[3][0] = 50;
                            GameData.troops[3][1] = 16;
                            GameData.troops[3][2] = 21;
                            GameData.troops[3][3] = 13;
                            GameData.troops[25][0] = 30;
                            GameData.troops[25][1] = 12;
                            GameData.troops[25][2] = 8;
                            GameData.troops[25][3] = 10;
                            GameData.troops[26][0] = 20;
                            GameData.troops[26][1] = 8;
                            GameData.troops[26][2] = 7;
                            GameData.troops[26][3] = 5;
                            GameData.troops[30][0] = 30;
                            GameData.troops[30][1] = 11;
                            GameData.troops[30][2] = 5;
                            GameData.troops[30][3] = 14;
                            GameData.troops[31][0] = 30;
                            GameData.troops[31][1] = 6;
                            GameData.troops[31][2] = 21;
                            GameData.troops[31][3] = 3;
                            eventSubMode = 0;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        if (GameData.step == 2 || GameData.step == 7) {
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        break;
                    case 5:
                        if (GameData.step == 0) {
                            GameData.step++;
                            eventDelay = 15;
                            eventSubMode = 2;
                            return;
                        }
                        if (GameData.step == 1) {
                            GameData.ownership[4] = 1;
                            GameData.ownership[7] = 1;
                            GameData.ownership[13] = 1;
                            GameData.ownership[34] = 3;
                            GameData.villageTypes[4] = 38;
                            GameData.villageTypes[7] = 38;
                            GameData.villageTypes[13] = 38;
                            GameData.villageTypes[34] = 30;
                            GameData.troops[4][0] = 40;
                            GameData.troops[4][1] = 16;
                            GameData.troops[4][2] = 11;
                            GameData.troops[4][3] = 13;
                            GameData.troops[7][0] = 40;
                            GameData.troops[7][1] = 8;
                            GameData.troops[7][2] = 18;
                            GameData.troops[7][3] = 14;
                            GameData.troops[13][0] = 50;
                            GameData.troops[13][1] = 16;
                            GameData.troops[13][2] = 21;
                            GameData.troops[13][3] = 13;
                            GameData.troops[34][0] = 40;
                            GameData.troops[34][1] = 14;
                            GameData.troops[34][2] = 18;
                            GameData.troops[34][3] = 8;
                            eventSubMode = 0;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        if (GameData.step == 2) {
                            GameData.ownership[17] = 4;
                            GameData.villageTypes[17] = 15;
                            GameData.troops[17][0] = 20;
                            GameData.troops[17][1] = 10;
                            GameData.troops[17][2] = 3;
                            GameData.troops[17][3] = 7;
                            eventSubMode = 0;
                            // Unlike the other ownership titles, this one also advances step
                            // before the map resumes.
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        if (GameData.step == 5) {
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                // Region 0 cases either returned above or fall out here with nothing changed.
                return;
            case 1:
                switch (GameData.zone) {
                    case 0:
                        if (GameData.step == 0) {
                            GameData.step++;
                            eventDelay = 15;
                            eventSubMode = 2;
                            return;
                        }
                        if (GameData.step == 1) {
                            if (eventSubMode == 2) {
                                game.dialog.setScript(game.loadText("/text/s_" + GameData.storyId + "-" + GameData.region + "_" + GameData.zone + "_" + GameData.step + ".txt"), false, 158, 18);
                                GameData.ownership[26] = 4;
                                GameData.villageTypes[26] = 17;
                                GameData.troops[26][0] = 20;
                                GameData.troops[26][1] = 8;
                                GameData.troops[26][2] = 7;
                                GameData.troops[26][3] = 5;
                                eventSubMode = 0;
                                return;
                            }
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        if (GameData.step == 5) {
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        break;
                    case 1:
                        if (GameData.step == 0 || GameData.step == 2 || GameData.step == 4) {
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        break;
                    case 2:
                        if (GameData.step == 0) {
                            GameData.step++;
                            eventDelay = 15;
                            eventSubMode = 2;
                            return;
                        }
                        if (GameData.step == 1) {
                            if (eventSubMode == 2) {
                                game.dialog.setScript(game.loadText("/text/s_" + GameData.storyId + "-" + GameData.region + "_" + GameData.zone + "_" + GameData.step + ".txt"), false, 158, 18);
                                GameData.ownership[9] = 1;
                                GameData.ownership[10] = 1;
                                GameData.ownership[17] = 1;
                                GameData.villageTypes[9] = 20;
                                GameData.villageTypes[10] = 30;
                                GameData.villageTypes[17] = 30;
                                GameData.troops[9][0] = 30;
                                GameData.troops[9][1] = 6;
                                GameData.troops[9][2] = 11;
                                GameData.troops[9][3] = 13;
                                GameData.troops[10][0] = 40;
                                GameData.troops[10][1] = 16;
                                GameData.troops[10][2] = 11;
                                GameData.troops[10][3] = 13;
                                GameData.troops[17][0] = 40;
                                GameData.troops[17][1] = 8;
                                GameData.troops[17][2] = 12;
                                GameData.troops[17][3] = 20;
                                eventSubMode = 0;
                                return;
                            }
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        if (GameData.step == 4) {
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        break;
                    case 3:
                        if (GameData.step == 0) {
                            // Only city 26's type and troops are rewritten here; its owner stays
                            // as it was.
                            GameData.villageTypes[26] = 21;
                            GameData.troops[26][0] = 30;
                            GameData.troops[26][1] = 7;
                            GameData.troops[26][2] = 5;
                            GameData.troops[26][3] = 8;
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        if (GameData.step == 6) {
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;

            case 2:
                switch (GameData.zone) {
                    case 0:
                        if (GameData.step == 0) {
                            if (eventSubMode == 1) {
                                game.dialog.setScript(game.loadText("/text/s_" + GameData.storyId + "-" + GameData.region + "_" + GameData.zone + "_" + GameData.step + ".txt"), false, 158, 18);
                                eventSubMode = 0;
                                return;
                            }
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        if (GameData.step == 4) {
                            GameData.step++;
                            eventDelay = 15;
                            eventSubMode = 2;
                            return;
                        }
                        if (GameData.step == 5) {
                            GameData.ownership[19] = 1;
                            GameData.ownership[20] = 1;
                            GameData.villageTypes[19] = 33;
                            GameData.villageTypes[20] = 35;
                            GameData.troops[19][0] = 40;
                            GameData.troops[19][1] = 16;
                            GameData.troops[19][2] = 11;
                            GameData.troops[19][3] = 13;
                            GameData.troops[20][0] = 40;
                            GameData.troops[20][1] = 13;
                            GameData.troops[20][2] = 16;
                            GameData.troops[20][3] = 11;
                            eventSubMode = 0;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        break;
                    case 1:
                        if (GameData.step == 0) {
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        break;
                    case 2:
                        if (GameData.step == 0) {
                            if (eventSubMode == 2) {
                                game.dialog.setScript(game.loadText("/text/s_" + GameData.storyId + "-" + GameData.region + "_" + GameData.zone + "_" + GameData.step + ".txt"), false, 158, 18);
                                GameData.ownership[26] = 1;
                                GameData.ownership[31] = 1;
                                GameData.villageTypes[26] = 31;
                                GameData.villageTypes[31] = 31;
                                GameData.troops[26][0] = 40;
                                GameData.troops[26][1] = 13;
                                GameData.troops[26][2] = 11;
                                GameData.troops[26][3] = 16;
                                GameData.troops[31][0] = 40;
                                GameData.troops[31][1] = 9;
                                GameData.troops[31][2] = 7;
                                GameData.troops[31][3] = 24;
                                eventSubMode = 0;
                                return;
                            }
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        if (GameData.step == 6) {
                            GameData.villageTypes[30] = 30;
                            GameData.troops[30][0] = 40;
                            GameData.troops[30][1] = 16;
                            GameData.troops[30][2] = 11;
                            GameData.troops[30][3] = 13;
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        if (GameData.step == 8) {
                            // 进入下一章
                            GameData.region++;
                            GameData.zone = 0;
                            GameData.step = 0;
                            // A new region's title lasts 20 frames rather than 15. drawDialog
                            // shows the new region's row of the title table.
                            eventDelay = 20;
                            eventSubMode = 1;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;

            case 3:
                switch (GameData.zone) {
                    case 0:
                        if (GameData.step == 0) {
                            if (eventSubMode == 1) {
                                game.dialog.setScript(game.loadText("/text/s_" + GameData.storyId + "-" + GameData.region + "_" + GameData.zone + "_" + GameData.step + ".txt"), false, 158, 18);
                                eventSubMode = 0;
                                return;
                            }
                            GameData.step++;
                            eventDelay = 15;
                            eventSubMode = 2;
                            return;
                        }
                        if (GameData.step == 1) {
                            GameData.ownership[1] = 1;
                            GameData.ownership[2] = 1;
                            GameData.ownership[31] = 3;
                            GameData.ownership[37] = 3;
                            GameData.ownership[0] = 3;
                            GameData.villageTypes[1] = 27;
                            GameData.villageTypes[2] = 31;
                            GameData.villageTypes[31] = 33;
                            GameData.villageTypes[37] = 15;
                            GameData.villageTypes[0] = 25;
                            GameData.troops[1][0] = 30;
                            GameData.troops[1][1] = 8;
                            GameData.troops[1][2] = 11;
                            GameData.troops[1][3] = 11;
                            GameData.troops[2][0] = 40;
                            GameData.troops[2][1] = 16;
                            GameData.troops[2][2] = 11;
                            GameData.troops[2][3] = 13;
                            GameData.troops[31][0] = 40;
                            GameData.troops[31][1] = 16;
                            GameData.troops[31][2] = 11;
                            GameData.troops[31][3] = 13;
                            GameData.troops[37][0] = 20;
                            GameData.troops[37][1] = 3;
                            GameData.troops[37][2] = 6;
                            GameData.troops[37][3] = 11;
                            GameData.troops[0][0] = 30;
                            GameData.troops[0][1] = 11;
                            GameData.troops[0][2] = 12;
                            GameData.troops[0][3] = 7;
                            eventSubMode = 0;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        if (GameData.step == 2 || GameData.step == 5) {
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        break;
                    case 1:
                        if (GameData.step == 0) {
                            if (eventSubMode == 2) {
                                game.dialog.setScript(game.loadText("/text/s_" + GameData.storyId + "-" + GameData.region + "_" + GameData.zone + "_" + GameData.step + ".txt"), false, 158, 18);
                                GameData.ownership[8] = 1;
                                GameData.villageTypes[8] = 27;
                                GameData.troops[8][0] = 30;
                                GameData.troops[8][1] = 7;
                                GameData.troops[8][2] = 21;
                                GameData.troops[8][3] = 2;
                                eventSubMode = 0;
                                return;
                            }
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        if (GameData.step == 4) {
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        break;
                    case 2:
                        if (GameData.step == 0) {
                            if (eventSubMode == 2) {
                                game.dialog.setScript(game.loadText("/text/s_" + GameData.storyId + "-" + GameData.region + "_" + GameData.zone + "_" + GameData.step + ".txt"), false, 158, 18);
                                GameData.ownership[9] = 1;
                                GameData.ownership[25] = 3;
                                GameData.ownership[37] = 3;
                                GameData.villageTypes[9] = 30;
                                GameData.villageTypes[25] = 30;
                                GameData.villageTypes[37] = 30;
                                GameData.troops[9][0] = 40;
                                GameData.troops[9][1] = 16;
                                GameData.troops[9][2] = 12;
                                GameData.troops[9][3] = 12;
                                GameData.troops[25][0] = 40;
                                GameData.troops[25][1] = 9;
                                GameData.troops[25][2] = 15;
                                GameData.troops[25][3] = 16;
                                GameData.troops[37][0] = 40;
                                GameData.troops[37][1] = 16;
                                GameData.troops[37][2] = 11;
                                GameData.troops[37][3] = 13;
                                eventSubMode = 0;
                                return;
                            }
                            GameData.step++;
                            selectionMode = MODE_MAP;
                            return;
                        }
                        if (GameData.step == 2) {
                            // After region 3 zone 2 step 2, region becomes 4 and the map resumes
                            // with no title. canOccupyCity's rules for region above 3 then apply.
                            GameData.region++;
                            GameData.zone = 0;
                            GameData.step = 0;
                            selectionMode = MODE_MAP;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取指定城在地图上的剧情标记类型。
     * - 0 = 无标记
     * - 1、2 = 剧情目标标记
     * - 3 = 势力变化中的城
     */
    private int getMarkerType(int villageId) {
        // Gives the marker for one city at the current story point. Marker 3 needs eventSubMode 2,
        // so it appears only while an ownership title is up. Markers 1 and 2 mark one city at two
        // steps of a zone.
        int eventMarkers = 0;
        switch (GameData.region) {
            case 0:
                if (GameData.zone == 0) {
                    if (villageId == 23) {
                        if (GameData.step == 1) {
                            eventMarkers = 1;
                        } else if (GameData.step == 7) {
                            eventMarkers = 2;
                        }
                    }
                } else if (GameData.zone == 1) {
                    if (villageId == 14) {
                        if (GameData.step == 1) {
                            eventMarkers = 1;
                        } else if (GameData.step == 4) {
                            eventMarkers = 2;
                        }
                    }
                } else if (GameData.zone == 2) {
                    // The marker 3 cities here are the ones advanceScript changes at that step:
                    // step 1 changes 25, 30 and 31, step 2 changes city 5, and so on.
                    if (eventSubMode == 2 && (
                            (villageId == 25 || villageId == 30 || villageId == 31) && GameData.step == 1 ||
                            (villageId == 5) && GameData.step == 2 ||
                            ((villageId == 24) && GameData.step == 3) ||
                            (villageId == 36) && GameData.step == 4 ||
                            (villageId == 12) && GameData.step == 9)) {
                        eventMarkers = 3;
                    } else if (villageId == 15) {
                        if (GameData.step == 2) {
                            eventMarkers = 1;
                        } else if (GameData.step == 9) {
                            eventMarkers = 2;
                        }
                    } else if (villageId == 23 && GameData.step == 11) {
                        eventMarkers = 1;
                    }
                } else if (GameData.zone == 3) {
                    if (eventSubMode == 2 && (
                            (villageId == 32 && GameData.step == 1) ||
                            (villageId == 35 && GameData.step == 6))) {
                        eventMarkers = 3;
                    } else if (villageId == 24) {
                        if (GameData.step == 1) {
                            eventMarkers = 1;
                        } else if (GameData.step == 6) {
                            eventMarkers = 2;
                        }
                    }
                } else if (GameData.zone == 4) {
                    if (eventSubMode == 2 && (
                            ((villageId == 9 || villageId == 10 || villageId == 16) && GameData.step == 0) ||
                            ((villageId == 3 || villageId == 25 || villageId == 26 || villageId == 30 || villageId == 31) && GameData.step == 1))) {
                        eventMarkers = 3;
                    } else if (villageId == 23) {
                        if (GameData.step == 1) {
                            eventMarkers = 1;
                        } else if (GameData.step == 8) {
                            eventMarkers = 2;
                        }
                    }
                } else if (GameData.zone == 5) {
                    if (eventSubMode == 2 && (
                            ((villageId == 4 || villageId == 7 || villageId == 13 || villageId == 34) && GameData.step == 1) ||
                            (villageId == 17 && GameData.step == 2))) {
                        eventMarkers = 3;
                    } else if (villageId == 10) {
                        if (GameData.step == 1) {
                            eventMarkers = 1;
                        } else if (GameData.step == 6) {
                            eventMarkers = 2;
                        }
                    }
                }
                break;
            case 1:
                if (GameData.zone == 0) {
                    if (eventSubMode == 2 && villageId == 26 && GameData.step == 1) {
                        eventMarkers = 3;
                    } else if (villageId == 17) {
                        if (GameData.step == 2) {
                            eventMarkers = 1;
                        } else if (GameData.step == 6) {
                            eventMarkers = 2;
                        }
                    }
                } else if (GameData.zone == 1) {
                    if (villageId == 16) {
                        if (GameData.step == 1) {
                            eventMarkers = 1;
                        } else if (GameData.step == 5) {
                            eventMarkers = 2;
                        }
                    }
                } else if (GameData.zone == 2) {
                    if (eventSubMode == 2 && (
                            ((villageId == 9 || villageId == 10 || villageId == 17) && GameData.step == 1))) {
                        eventMarkers = 3;
                    } else if (villageId == 14) {
                        if (GameData.step == 2) {
                            eventMarkers = 1;
                        } else if (GameData.step == 5) {
                            eventMarkers = 2;
                        }
                    }
                } else if (GameData.zone == 3) {
                    if (villageId == 24) {
                        if (GameData.step == 1) {
                            eventMarkers = 1;
                        } else if (GameData.step == 7) {
                            eventMarkers = 2;
                        }
                    }
                }
                break;
            case 2:
                if (GameData.zone == 0) {
                    if (eventSubMode == 2 && (villageId == 19 || villageId == 20) && GameData.step == 5) {
                        eventMarkers = 3;
                    } else if (villageId == 23) {
                        if (GameData.step == 1) {
                            eventMarkers = 1;
                        } else if (GameData.step == 5) {
                            eventMarkers = 2;
                        }
                    }
                } else if (GameData.zone == 1 && villageId == 23 && GameData.step == 1) {
                    eventMarkers = 1;
                } else if (GameData.zone == 2) {
                    if (eventSubMode == 2 && (
                            ((villageId == 26 || villageId == 31) && GameData.step == 0))) {
                        eventMarkers = 3;
                    } else if (villageId == 25) {
                        if (GameData.step == 1) {
                            eventMarkers = 1;
                        } else if (GameData.step == 7) {
                            eventMarkers = 2;
                        }
                    }
                }
                break;
            case 3:
                if (GameData.zone == 0) {
                    if (eventSubMode == 2 && ((villageId == 0 || villageId == 1 || villageId == 2 || villageId == 31 || villageId == 37) && GameData.step == 1)) {
                        eventMarkers = 3;
                    } else if (villageId == 33) {
                        if (GameData.step == 1) {
                            eventMarkers = 1;
                        } else if (GameData.step == 6) {
                            eventMarkers = 2;
                        }
                    }
                } else if (GameData.zone == 1) {
                    if (eventSubMode == 2 && villageId == 8 && GameData.step == 0) {
                        eventMarkers = 3;
                    } else if (villageId == 9) {
                        if (GameData.step == 1) {
                            eventMarkers = 1;
                        } else if (GameData.step == 5) {
                            eventMarkers = 2;
                        }
                    }
                } else if (GameData.zone == 2) {
                    if (eventSubMode == 2 && ((villageId == 9 || villageId == 25 || villageId == 37) && GameData.step == 0)) {
                        eventMarkers = 3;
                    } else if (villageId == 23) {
                        if (GameData.step == 1) {
                            eventMarkers = 1;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return eventMarkers;
    }

    /**
     * 进入选中城：enterVillage 为 true 时进村，否则发起攻城。
     */
    private void switchCity(boolean enterVillage) {
        // previousCity keeps the city being left. transferVillage moves it to 23 if that city is
        // lost.
        GameData.previousCity = GameData.currentCity;
        GameData.currentCity = cityIndex;
        if (enterVillage) {
            // entryType 0 is the visit path. The attack path also sets battleMode 1 and the wave
            // counts.
            GameData.entryType = 0;
        } else {
            game.battleMode = 1;
            GameData.entryType = 1;
            // The table is indexed by villageInfo[city][1] - 1, so that value must be from 1 to
            // 20. A value of 3 gives 4 waves.
            byte[] waveCounts = new byte[]{5, 5, 4, 5, 4, 5, 5, 5, 4, 4, 4, 5, 4, 4, 5, 5, 4, 5, 5, 5};
            // waveCount and waveTotal start equal.
            GameData.waveCount = GameData.waveTotal = waveCounts[GameData.villageInfo[GameData.currentCity][1] - 1];
        }
        // Both paths request scene 4. Only entryType, battleMode and the wave counts differ
        // between them.
        game.changeScene((short) 4);
    }

    /**
     * 判定指定城是否与己方城相邻。
     */
    private static boolean isNextToPlayerCity(byte cityIdx) {
        // Only the four movement neighbours in columns 2 to 5 count. Cities two or more moves away
        // do not.
        for (int direction = 0; direction < 4; direction++) {
            int neighborId = GameData.neighbors[cityIdx][2 + direction];
            if (GameData.ownership[neighborId] == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前剧情进度下能否攻打选中的城。
     */
    private static boolean canOccupyCity(byte cityIdx) {
        // Unowned cities, and owner-4 cities not listed below, stay open to attack. Player cities
        // (owner 2) never reach this method, because handleKey handles them first.
        boolean allowed = true;
        int count = 0;
        // Owner 1 while region is 0 to 3: cities 6, 11 and 18 stay closed, 9, 26, 8 and 1 open
        // only at the story points tested below, and all others are open. After region 3, only
        // city 11 is restricted.
        if (GameData.ownership[cityIdx] == 1) {
            if (GameData.region > 3) {
                if (cityIdx == 11) {
                    // 都城只能在该势力仅剩一城时攻打
                    for (int i = 0; i < GameData.ownership.length; i++) {
                        // Counting stops at the second owner-1 city. With owner 1 at cities 3 and
                        // 11, count reaches 2 and city 11 stays closed.
                        if (GameData.ownership[i] == 1 && ++count > 1) {
                            return false;
                        }
                    }
                    return allowed;
                }
            } else if (cityIdx != 6 && cityIdx != 11 && cityIdx != 18) {
                // City 9 is closed only during region 1 zone 2 at any step except 3. In every
                // other zone it is open.
                if (cityIdx == 9) {
                    if (GameData.region == 1 && GameData.zone == 2 && GameData.step != 3) {
                        allowed = false;
                    }
                } else if (cityIdx == 26) {
                    // City 26 opens only at exactly region 1, zone 3, step 2.
                    if (GameData.region != 1 || GameData.zone != 3 || GameData.step != 2) {
                        allowed = false;
                    }
                } else if (cityIdx == 8) {
                    // City 8 is closed throughout region 3 except zone 1 steps 2 and 3, and open
                    // outside region 3. City 1 follows the same rule.
                    if (GameData.region == 3 && (GameData.zone != 1 || GameData.step != 2 && GameData.step != 3)) {
                        allowed = false;
                    }
                } else if (cityIdx == 1 && GameData.region == 3 && (GameData.zone != 1 || GameData.step != 2 && GameData.step != 3)) {
                    allowed = false;
                }
            } else {
                allowed = false;
            }
        } else if (GameData.ownership[cityIdx] == 3) {
            if (GameData.region > 3) {
                // After region 3, city 22 opens only when it is the last owner-3 city, counted the
                // same way as city 11 above.
                if (cityIdx == 22) {
                    for (int i = 0; i < GameData.ownership.length; i++) {
                        if (GameData.ownership[i] == 3 && ++count > 1) {
                            return false;
                        }
                    }
                    return allowed;
                }
            } else if (cityIdx != 21 && cityIdx != 22 && cityIdx != 27 && cityIdx != 28) {
                if (cityIdx == 31) {
                    if (GameData.region != 2 || GameData.zone != 0 || GameData.step != 2) {
                        allowed = false;
                    }
                } else if (cityIdx == 30) {
                    if (GameData.region != 2 || GameData.zone != 2 || GameData.step != 2) {
                        allowed = false;
                    }
                } else if (cityIdx == 37) {
                    if (GameData.region == 3 && GameData.zone == 0 && GameData.step != 3 && GameData.step != 4) {
                        allowed = false;
                    }
                } else if (cityIdx == 0 && GameData.region == 3 && GameData.zone == 0 && GameData.step != 3 && GameData.step != 4) {
                    allowed = false;
                }
            } else {
                allowed = false;
            }
        } else if (GameData.ownership[cityIdx] == 4) {
            if (cityIdx == 24) {
                if (GameData.region != 0 || GameData.zone != 2 || GameData.step != 4) {
                    allowed = false;
                }
            } else if (cityIdx != 25 && cityIdx != 30 && cityIdx != 31) {
                // Cities 9 and 16 open only at region 0 zone 4 step 3, with 9 held while 16 is
                // still owner 4. City 10 opens only at step 5 of that zone, and other owner-4
                // cities are open.
                if (cityIdx != 9 && cityIdx != 16) {
                    if (cityIdx == 10 && (GameData.region != 0 || GameData.zone != 4 || GameData.step != 5)) {
                        allowed = false;
                    }
                } else if (GameData.region == 0 && GameData.zone == 4 && GameData.step == 3) {
                    if (cityIdx == 9 && GameData.ownership[16] == 4) {
                        allowed = false;
                    }
                } else {
                    allowed = false;
                }
            } else if (GameData.region == 0 && GameData.zone == 3 && GameData.step == 3) {
                if (cityIdx == 31 && (GameData.ownership[25] == 4 || GameData.ownership[30] == 4)) {
                    allowed = false;
                }
            } else {
                allowed = false;
            }
        }
        return allowed;
    }

    /**
     * 守城兵力耗尽时，城池归属转给进攻方（无来源城则变为空城）。
     */
    void transferVillage(byte from, byte to) {
        // Acts only when the target's three unit columns sum to zero. A city with units left keeps
        // its owner and numbers unchanged.
        if (GameData.troops[to][1] + GameData.troops[to][2] + GameData.troops[to][3] == 0) {
            GameData.troops[to][0] = 0;
            GameData.troops[to][1] = 0;
            GameData.troops[to][2] = 0;
            GameData.troops[to][3] = 0;

            // With no attacking city, the target is emptied and takes GameData.emptyType.
            if (from == NO_SOURCE_CITY) {
                GameData.ownership[to] = 0;
                GameData.villageTypes[to] = GameData.emptyType;
            } else {
                // The attacker's owner, type and cap are copied, and the units are re-split to
                // fill that cap.
                GameData.ownership[to] = GameData.ownership[from];
                GameData.villageTypes[to] = GameData.villageTypes[from];
                GameData.troops[to][0] = GameData.troops[from][0];
                // Split: the first column gets 2 + roll(cap / 2), the second a roll of the
                // remainder, and the third the rest, so the three add up to the cap. With cap 30
                // and rolls of 9 and 7 the result is 11, 7 and 12.
                GameData.troops[to][1] = (byte) (2 + Renderer.roll(GameData.troops[to][0] / 2));
                GameData.troops[to][2] = (byte) Renderer.roll(GameData.troops[to][0] - GameData.troops[to][1]);
                GameData.troops[to][3] = (byte) (GameData.troops[to][0] - GameData.troops[to][1] - GameData.troops[to][2]);
            }
            // previousCity is moved to 23, so it no longer names the city that just changed hands.
            if (GameData.previousCity == to) GameData.previousCity = 23;
            // subState 6 selects the matching notice in drawWarStatus. Fire on that notice ends
            // the war in handleKey.
            subState = 6;
        }
    }
}
