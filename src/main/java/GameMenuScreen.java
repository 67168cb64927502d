/*
 * Draws and drives the game menu: a row of eight icons at the bottom, and full screens for a
 * role's stats, skills, equipment, goods grid, artifacts, tasks and a system menu. The static
 * screenMode picks the screen and equipTab picks the sub-state inside it. open() loads the images
 * the current mode needs, builds its ItemListPanel lists, sets equipTab to the mode's first
 * sub-state and only then sets ready. paint() then dispatches on screenMode each frame to drawing
 * helpers that read the shared static roles array and GameData. The public moves (nextItem,
 * moveRoleSelection, scrollList, equipSelected, equipFromList, finishSelection) and the build
 * methods change that state between frames. Cached TextBox fields are laid out once, so they must
 * be set to null before new text can show.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenuScreen
{
    /**
     * paint draws nothing while this is false, even after open has finished.
     */
    boolean active;
    /**
     * Set false at the start of open and true only after every load and list build in it has run,
     * so an exception during loading leaves paint returning early instead of drawing half-built
     * state.
     */
    private boolean ready;

    /**
     * Which screen open and paint handle. 1 is the icon bar, 2 role stats, 3 skills, 4 equipment,
     * 5 goods, 6 artifacts, 7 tasks, 8 the system menu and 10 a plain list. The constructor starts
     * at 1.
     */
    static byte screenMode;
    /**
     * Sub-state inside the current screen, which open sets to the screen's first value. Values 1–2
     * are skills (list, details). Values 3–6 are equipment: 3 and 5 show the slot view, 4 and 6 a
     * full description. Values 7–13 are goods: 7 category, 8–11 one list each, 12–13 picking a
     * target role. Then come 14–15 tasks, 16–21 the system menu and 22–23 artifacts.
     */
    static byte equipTab;
    /**
     * Selected icon of the mode 1 bar. nextItem and prevItem keep it in 0..7 by wrapping at the
     * ends.
     */
    byte cursorIndex;
    /**
     * First icon shown in the bar. paint moves it so that cursorIndex stays inside the window of
     * visibleRows icons.
     */
    private byte scrollOffset = 0;
    /**
     * How many bar icons fit across the screen. It is recomputed on every paint and capped at 8.
     */
    private byte visibleRows;
    /**
     * How far, in pixels, the selected icon's highlight frame has slid up. It is reset to 0
     * whenever the cursor moves.
     */
    private short slideOffset;
    /**
     * Marks that the one-time 3 pixel overshoot at the end of the slide has already been applied.
     */
    private boolean slideDone;
    /**
     * Row of slotOffsets under the cursor in the equipment slot view. selectFirstSlot turns it
     * into an equipment slot through that row's column 0.
     */
    byte selectedSlot;
    /**
     * Equipment slot index used for role.equipment, GameData.equipmentBags and equipLists alike,
     * so all three must agree on slot numbering.
     */
    byte equipSlotIndex;
    /**
     * When set, the next equip call clears the chosen bag item's isNew flag and then resets this
     * flag.
     */
    boolean pendingFlag;
    /**
     * Goods category picked while equipTab is 7: 0 items, 1 equipment, 2 materials, 3 special. It
     * is also the action number played by goodsAnim.
     */
    byte goodsTab;
    /**
     * Highlighted save slot, passed to GameData.drawSaveSlots in tabs 19 and 20.
     */
    byte saveSlot;

    /**
     * Cell index shared by the goods grids. Each grid build clamps it to the last cell and copies
     * it into the list's selection. Tab 13 reads the bag entry at this index to label the target.
     */
    static short selectedIndex;
    /**
     * Role index chosen in the last target pick. finishSelection saves it before it clears
     * targetRoles.
     */
    static byte lastTargetRole;
    /**
     * Position inside targetRoles of the role shown in tabs 12 and 13. finishSelection resets it
     * to 0.
     */
    static byte targetCursor;
    /**
     * Role whose attached artifacts tab 23 and loadRoleImages show.
     */
    static byte roleIndex;
    /**
     * Task category tab. buildTaskList keeps only tasks whose category equals taskPage plus 1, so
     * page 0 shows category 1.
     */
    static byte taskPage;
    /**
     * Index into roles for the stats, skill and equipment screens. moveRoleSelection wraps it at
     * both ends.
     */
    static byte currentRole;
    /**
     * Highlighted row of popupItems. clearPopup resets it to 0.
     */
    static byte popupSelected;
    /**
     * Scroll state shared by the skill detail view (tab 2) and the task detail view (tab 15). The
     * first value is the visible height, the second the height the last draw used. The offset runs
     * from -(content - view) up to 0 and is moved by scrollList.
     */
    static int listViewHeight;
    static int listContentHeight;
    static int listScrollOffset;

    /**
     * Indices into roles that a goods action can target. equipFromList uses entry 0, and
     * finishSelection clears the array.
     */
    byte[] targetRoles;
    /**
     * Ids of the artifacts attached to roles[roleIndex], filled by loadRoleImages.
     */
    byte[] artifactIds;

    /**
     * Labels of the system menu that open builds in mode 8, copied into menuList by showMenu.
     */
    String[] menuItems;
    String[] tabNames = { "\u9053\u5177", "\u88c5\u5907", "\u6750\u6599", "\u7279\u6b8a" };
    /**
     * Titles and bodies read from /bin/help.txt by loadHelp. The arrays stay parallel, and tab 21
     * indexes both with menuList.selected.
     */
    private String[] helpKeys;
    private String[] helpValues;
    /**
     * Rows of the small action popup. A non-null value means the popup is open: it is drawn on
     * top, changes what drawStatCompare previews and suppresses the equipment key hint.
     */
    static String[] popupItems;

    /**
     * One list shared by the system menu and the help titles; showMenu clears and refills it.
     */
    static ItemListPanel menuList;
    /**
     * One list per equipment slot, eight in all. buildEquipList fills only the list for the
     * current equipSlotIndex, lazily.
     */
    ItemListPanel[] equipLists;
    ItemListPanel skillList;
    ItemListPanel equipList;
    ItemListPanel itemList;
    ItemListPanel materialList;
    ItemListPanel specialList;
    ItemListPanel taskList;
    ItemListPanel artifactList;
    ItemListPanel extraList;

    /**
     * Tasks on the current page, in the same order as the rows of taskList, so taskList.selected
     * indexes both.
     */
    TaskEntry[] taskEntries;

    private Image menuIcon1;
    private Image menuIcon2;
    private Image arrowIcon;
    private Image arrowPairImage;
    private Image slotFrameImage;

    /**
     * Images matching artifactIds by position. Entries with no matching artifact stay null and are
     * skipped when drawn.
     */
    Image[] itemImages;

    private Image roleShadowIcon;
    private Image nameImage;
    private Image faceImage;
    private Image faceBgImage;
    private Image artifactImage;

    private Image hpFrame;
    private Image dabishuaIcon;
    private Image barBgLeft;
    private Image barBgRight;
    private Image hpmpExpIcon;
    private Image lvIcon;
    private Image skillDotIcon;

    /**
     * Six label frames stacked vertically, one per row of drawStatCompare. textFrameH is a sixth
     * of the image height.
     */
    private Image textImage;
    private int textFrameW;
    private int textFrameH;

    /**
     * One sprite per entry of roles, at the same index. open builds them once for modes 4 and 5.
     */
    private SpriteAnim[] roleSprites;
    private SpriteAnim goodsAnim;
    private Image wenzi02Icon;
    private Image wenzi06Icon;
    private Image wenzi08Icon;
    private Image wenzi10Icon;
    private Image wenzi11Icon;
    private Image wenzi12Icon;
    private Image icon01Icon;
    /**
     * Label strip for the eight stats of mode 2, cut into two columns and four rows. expIconHalfW
     * and expIconFrameH are the size of one frame.
     */
    private Image expIcon;
    private int expIconHalfW;
    private int expIconFrameH;

    /**
     * These boxes are laid out once, on the draw that finds them null, and reused afterwards. A
     * new selection only shows after the field is set back to null: selectFirstSlot clears
     * statText, and finishSelection clears detailText and statText.
     */
    TextBox detailText;
    TextBox statText;
    TextBox infoText;
    TextBox helpText;
    /**
     * Shared cache for drawTextBox. open and moveRoleSelection set it to null so that the next
     * draw lays out fresh text.
     */
    static TextBox hintText;

    /**
     * Left margin and top of the content. Both are recomputed from the screen width at the start
     * of each paint.
     */
    private int panelX = 0;
    private int panelY = 0;
    /**
     * Height of the hint bar at the bottom: two text lines plus 6 pixels. paint lowers it to one
     * line plus 10 on screens narrower than 240.
     */
    private int bottomBarHeight = 2 * Gfx.fontHeight + 6;

    // per equipment slot: slot index, x and y offset on the role shadow image
    short[][] slotOffsets = { { 4, -12, 35 }, { 5, -12, 78 }, { 2, 11, 11 }, { 1, 12, 34 }, { 7, 11, 57 }, { 3, 16, 84 }, { 6, 34, 56 }, { 0, 60, 62 } };

    /**
     * The static images below are loaded on first use by the static drawing helpers and are shared
     * by every instance.
     */
    static Image cursorImage;
    static Image cornerImage;
    private static Image dajiaoImage;
    static Image tileBgImage;

    /**
     * Party whose data the screens show. Drawing code indexes it with currentRole, roleIndex or
     * targetRoles entries.
     */
    static Role[] roles;

    /**
     * Starts on the icon bar and not ready, so paint draws nothing until open has run.
     */
    public GameMenuScreen()
    {
        screenMode = 1;
        ready = false;
    }

    /**
     * Loads what the current screenMode needs and builds its lists. Most images are loaded only
     * while their field is still null. The status bar pieces of modes 2 to 6 are reloaded on every
     * call. Any exception is printed and leaves ready false, which keeps paint from drawing.
     */
    public final void open()
    {
        try
        {
            // Clearing the shared hint box makes the first paint after open lay out new hint text.
            // Clearing ready makes paint wait until loading ends.
            hintText = null;
            ready = false;
            if (Config.logMemory)
                ResLoader.printMemory();

            // An optional collection and short pause before the images below are loaded. An
            // interrupt only ends the wait early.
            if (Config.gcBeforeLoad)
            {
                try
                {
                    System.gc();
                    Thread.sleep(200L);
                } catch (InterruptedException e)
                {
                }
            }

            DrawUtil.loadDigits(1);
            DrawUtil.loadDigits(2);
            DrawUtil.loadDigits(3);
            DrawUtil.loadDigits(4);
            DrawUtil.loadDigits(5);
            DrawUtil.loadDigits(6);

            // menuIcon1 holds eight icons side by side and menuIcon2 eight highlight frames
            // stacked vertically, which matches how paint cuts them.
            if (screenMode == 1 && menuIcon1 == null)
            {
                menuIcon1 = ResLoader.loadImage("/sys/menuicon01.png", 0);
                menuIcon2 = ResLoader.loadImage("/sys/menuicon02.png", 0);
                arrowIcon = ResLoader.loadImage("/sys/arrow03.png", 0);
            }

            if (screenMode == 2 || screenMode == 3 || screenMode == 4 || screenMode == 5 || screenMode == 6)
            {
                // Two columns by four rows give eight frames, one per stat drawn in mode 2.
                if (screenMode == 2 && expIcon == null)
                {
                    expIcon = ResLoader.loadImage("/sys/zi.png", 0);
                    expIconHalfW = expIcon.getWidth() / 2;
                    expIconFrameH = expIcon.getHeight() / 4;
                    barBgLeft = ResLoader.loadImage("/sys/prbg1.png", 0);
                    barBgRight = ResLoader.loadImage("/sys/prbg2.png", 0);
                }

                if (screenMode == 3 && skillDotIcon == null)
                    skillDotIcon = ResLoader.loadImage("/sys/jinengdian.png", 0);

                // Unlike the lazily loaded images around them, these status bar pieces are loaded
                // again on every open of modes 2 to 6.
                hpFrame = ResLoader.loadImage("/sys/hpframe.png", 0);
                dabishuaIcon = ResLoader.loadImage("/sys/dabishua.png", 0);
                hpmpExpIcon = ResLoader.loadImage("/sys/hpmpexp.png", 0);
                lvIcon = ResLoader.loadImage("/sys/lv.png", 0);
            }

            if ((screenMode == 2 || screenMode == 3 || screenMode == 4 || screenMode == 5 || screenMode == 6) && textImage == null)
            {
                arrowPairImage = ResLoader.loadImage("/sys/arrow07.png", 0);
                // Six frames stacked vertically, one per row of drawStatCompare.
                textImage = ResLoader.loadImage("/sys/wenzi03.png", 0);
                textFrameW = textImage.getWidth();
                textFrameH = textImage.getHeight() / 6;
            }

            if (screenMode == 6)
            {
                if (wenzi11Icon == null)
                    wenzi11Icon = ResLoader.loadImage("/sys/wenzi11.png", 0);
                if (wenzi10Icon == null)
                    wenzi10Icon = ResLoader.loadImage("/sys/wenzi10.png", 0);
            }

            if (screenMode == 5)
            {
                if (wenzi12Icon == null)
                    wenzi12Icon = ResLoader.loadImage("/sys/wenzi12.png", 0);

                if (goodsAnim == null)
                {
                    goodsAnim = new SpriteAnim();
                    goodsAnim.loadAnimation("/sys/goodsav", "/sys/pics", 0);
                }
            }

            if (screenMode == 8)
            {
                if (wenzi06Icon == null)
                    wenzi06Icon = ResLoader.loadImage("/sys/wenzi06.png", 0);
                if (wenzi08Icon == null)
                    wenzi08Icon = ResLoader.loadImage("/sys/wenzi08.png", 0);
            }

            if (wenzi02Icon == null && icon01Icon == null && screenMode == 7)
            {
                wenzi02Icon = ResLoader.loadImage("/sys/wenzi02.png", 0);
                icon01Icon = ResLoader.loadImage("/sys/icon01.png", 0);
            }

            if (screenMode == 4 || screenMode == 5)
            {
                if (roleShadowIcon == null)
                    roleShadowIcon = ResLoader.loadImage("/sys/renwuyingzi.png", 0);

                // Role sprites are built once per instance; a role whose id is not found keeps a
                // null entry, which drawRoleHeader skips, and one with no sprite path an empty one.
                if (roleSprites == null && roles != null)
                {
                    // The array has one entry per role, in roles order, so drawRoleHeader can
                    // index it with a role index. A role whose id is unknown to GameData keeps a
                    // null entry.
                    roleSprites = new SpriteAnim[roles.length];
                    for (byte n = 0; n < roles.length; n++)
                    {
                        short roleIdx;
                        if ((roleIdx = GameData.findRoleIndex(roles[n].id)) >= 0)
                        {
                            String spritePath = GameData.roleSpritePaths[roleIdx];
                            roleSprites[n] = new SpriteAnim();
                            // A bare name is loaded from /role/ with its frames in /role/pics. A
                            // path containing a slash keeps its own directory, so a path a/b takes
                            // its frames from a/pics.
                            if (spritePath != null && spritePath.indexOf("/") < 0)
                                roleSprites[n].load("/role/" + spritePath, "/role/pics");
                            else if (spritePath != null)
                            {
                                String spriteDir = spritePath.substring(0, spritePath.lastIndexOf('/') + 1);
                                roleSprites[n].load(spritePath, spriteDir + "pics");
                            }
                        }
                    }
                }
            }

            if (screenMode == 4 && slotFrameImage == null)
                slotFrameImage = ResLoader.loadImage("/sys/biankuang04.png", 0);

            // Modes 1 and 2 draw straight from roles and build no list. The other modes build
            // their lists and set equipTab to their first sub-state.
            if (screenMode != 1 && screenMode != 2)
            {
                if (screenMode == 3)
                {
                    buildSkillList();
                    equipTab = 1;
                } else if (screenMode == 4)
                {
                    // Item.prepare runs before any list is built from the equipment bags.
                    // equipSlotIndex is reset to 0, then taken from the slotOffsets row under
                    // selectedSlot if the shadow image is loaded.
                    Item.prepare();
                    equipSlotIndex = 0;
                    selectFirstSlot();
                    buildEquipList();
                    equipTab = 3;
                } else if (screenMode == 5)
                {
                    // All four goods grids are built up front and start unfocused. selectedIndex
                    // is reset to 0 only after the builds, so each build clamps and copies the
                    // value left over from before.
                    buildItemList();
                    itemList.focused = false;
                    buildEquipmentBagList();
                    equipList.focused = false;
                    buildMaterialList();
                    materialList.focused = false;
                    buildSpecialList();
                    specialList.focused = false;
                    selectedIndex = 0;
                    equipTab = 7;
                } else if (screenMode == 7)
                {
                    taskPage = 0;
                    buildTaskList();
                    equipTab = 14;
                } else if (screenMode == 8)
                {
                    // When Config.settingsEnabled is off, the entries after the optional one move
                    // up one index, so a selected index alone does not identify an entry.
                    Vector items = new Vector();
                    items.addElement("\u50a8\u5b58\u8bb0\u5f55");
                    items.addElement("\u8bfb\u53d6\u8bb0\u5f55");
                    if (Config.settingsEnabled)
                        items.addElement("\u6e38\u620f\u8bbe\u7f6e");
                    items.addElement("\u6e38\u620f\u5e2e\u52a9");
                    items.addElement("\u8fd4\u56de\u6807\u9898");

                    menuItems = new String[items.size()];
                    for (byte n = 0; n < menuItems.length; n++)
                        menuItems[n] = items.elementAt(n).toString();

                    showMenu(menuItems, true, true);
                    equipTab = 16;
                } else if (screenMode == 6)
                {
                    buildArtifactList();
                    loadArtifactImage();
                    equipTab = 22;
                }
            }

            // Reached only if nothing above threw, so paint starts drawing this mode only with its
            // lists built.
            ready = true;

            if (Config.logMemory)
                ResLoader.printMemory();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Draws one frame. An overlay scene takes over while it is shown. Nothing is drawn until the
     * menu is active and ready. Otherwise the screen for screenMode is drawn. Exceptions are
     * printed and end the frame.
     */
    public final void paint(Graphics g)
    {
        try
        {
            if (AppState.app.scene.overlayShown)
            {
                if (AppState.app.scene.overlay != null)
                    AppState.app.scene.overlay.paint(g);
                return;
            }

            if (!active)
                return;

            if (!ready)
                return;

            // Margins depend on the width: 40 pixels from 320 up, 16 from 240 up. Narrower screens
            // also move the panel up to y 8 and shrink the hint bar to one text line plus 10, and
            // that value stays in the field for later paints.
            panelY = 10;

            if (AppState.app.width >= 320)
            {
                panelX = 40;
            } else if (AppState.app.width >= 240)
            {
                panelX = 16;
            } else
            {
                panelX = 16;
                panelY = 8;
                bottomBarHeight = Gfx.fontHeight + 10;
            }

            if (screenMode == 1)
            {
                if (menuIcon2 != null && menuIcon1 != null)
                {
                    DrawUtil.drawSoftKeys(g, (byte) 3, 0, AppState.app.height, AppState.app.width, AppState.app.height);

                    // The bar panel is 30 pixels tall and sits 14 pixels above the bottom edge.
                    int barY = AppState.app.height - 14 - 30;
                    // Each icon slot is one eighth of the strip plus 2 pixels. A 256 wide strip
                    // gives 34, so a 240 wide screen fits (240 - 20) / 34 = 6 icons, centred from
                    // startCol = (240 - 204) / 2 = 18.
                    int iconWidth = menuIcon1.getWidth() / 8 + 2;

                    visibleRows = (byte) ((AppState.app.width - 20) / iconWidth);
                    if (visibleRows > 8)
                        visibleRows = 8;

                    byte startCol = (byte) ((AppState.app.width - visibleRows * iconWidth) / 2);

                    // The panel extends 10 pixels past the first and last icon; with startCol 18
                    // on a 240 screen it spans x 8 to 232.
                    drawPanel(g, startCol - 10, barY, AppState.app.width - 2 * (startCol - 10), 30);

                    // Keeps the cursor inside the window. With 6 icons visible and the cursor on
                    // 7, the first shown icon becomes 2; moving back to 0 brings it back to 0.
                    if (cursorIndex < scrollOffset)
                        scrollOffset = cursorIndex;
                    if (cursorIndex > scrollOffset + visibleRows - 1)
                        scrollOffset = (byte) (cursorIndex - visibleRows + 1);

                    for (byte n = scrollOffset; n < 8 && n < scrollOffset + visibleRows; n++)
                    {
                        int slideY;
                        // The highlight climbs 7 pixels per frame until it passes the icon height,
                        // sits 3 pixels above that for one frame, then settles at the height. For
                        // a height of 24 the offsets run 7, 14, 21, 27, 24, 24.
                        if (cursorIndex == n)
                        {
                            slideY = 5;
                            slideOffset += 7;
                            if (slideOffset > menuIcon1.getHeight())
                            {
                                slideOffset = (short) menuIcon1.getHeight();
                                if (!slideDone)
                                {
                                    slideOffset += 3;
                                    slideDone = true;
                                }
                            }
                            // The highlight uses row n of menuIcon2 and rises by slideOffset. The
                            // selected icon, drawn next, is lifted 5 pixels.
                            Gfx.drawFrame(g, menuIcon2, menuIcon2.getWidth(), menuIcon2.getHeight() / 8, n, startCol + (n - scrollOffset) * iconWidth, barY + 30 - 5 - 5 - slideOffset, 36, 0);
                        } else
                        {
                            slideY = 0;
                        }
                        Gfx.drawFrame(g, menuIcon1, menuIcon1.getWidth() / 8, menuIcon1.getHeight(), n, startCol + (n - scrollOffset) * iconWidth, barY + 30 - 5 - slideY, 36, 0);
                    }

                    // The arrows sit 6 pixels outside the panel and move outward by
                    // AppState.app.arrowOffset. The left one is drawn through drawRegion with
                    // transform 2; the right one is the plain image.
                    int arrowLeft = startCol - 10 - 6;
                    DrawUtil.drawRegion(g, arrowIcon, 0, 0, arrowIcon.getWidth(), arrowIcon.getHeight(), 2, arrowLeft - AppState.app.arrowOffset, barY + 15, 6);
                    g.drawImage(arrowIcon, AppState.app.width - arrowLeft + AppState.app.arrowOffset, barY + 15, Graphics.VCENTER | Graphics.RIGHT);
                }
            } else if (screenMode == 2)
            {
                // Stats screen: the role header, then eight stats below it and a hint about
                // switching roles.
                Role heroRole = roles[currentRole];
                int left = panelX;

                int heroPanelH = drawRolePanel(g, heroRole, bottomBarHeight);

                DrawUtil.drawSoftKeys(g, (byte) 2, 3, AppState.app.height - 3, AppState.app.width - 3, AppState.app.height - 3);

                // Gap under the header and the inset of each stat column: 12 pixels, or 4 on
                // screens up to 176 wide.
                int statRowH = 12;
                if (AppState.app.width <= 176)
                    statRowH = 4;

                // The eight stats fill two columns and four rows in the remaining height. Slot 5,
                // for example, lands in column 5 % 2 = 1 and row 5 / 2 = 2.
                int listY = heroPanelH + statRowH;
                int statAreaH = AppState.app.height - listY - bottomBarHeight;
                int rowH = statAreaH / 4;
                int halfGap = (AppState.app.width - left * 2) / 2;

                for (byte slot = 0; slot < 8; slot++)
                {
                    int colX = left + statRowH + halfGap * (slot % 2);
                    int rowY = listY + rowH * (slot / 2);

                    // The left and right columns use different background bars and different digit
                    // sets, both picked by slot % 2.
                    Image bgImg = barBgLeft;
                    if (slot % 2 == 1)
                        bgImg = barBgRight;
                    g.drawImage(bgImg, colX, rowY, Graphics.LEFT | Graphics.TOP);
                    int bgImgW = bgImg.getWidth();
                    int bgImgH = bgImg.getHeight();

                    Gfx.drawFrame(g, expIcon, expIconHalfW, expIconFrameH, slot, colX + 3, rowY, 20, 0);

                    Image valImg = DrawUtil.statDigits;
                    byte valCharW = DrawUtil.statDigitWidth;
                    byte valCharH = DrawUtil.statDigitHeight;
                    if (slot % 2 == 1)
                    {
                        valImg = DrawUtil.altDigits;
                        valCharW = DrawUtil.altDigitWidth;
                        valCharH = DrawUtil.altDigitHeight;
                    }
                    // Digits are centred vertically on the bar and start 12 (or 4) pixels after
                    // its right end.
                    int valTextY = (bgImgH - valCharH) / 2;
                    int valTextX = colX + bgImgW + statRowH;
                    int statVal = 0;

                    // The slot number picks both the getter and the expIcon frame drawn beside it,
                    // so reordering this chain also means reordering the frames.
                    if (slot == 0)
                        statVal = heroRole.getPower();
                    else if (slot == 1)
                        statVal = heroRole.getMagicAttack();
                    else if (slot == 2)
                        statVal = heroRole.getVitality();
                    else if (slot == 3)
                        statVal = heroRole.getMagicDefense();
                    else if (slot == 4)
                        statVal = heroRole.getAgility();
                    else if (slot == 5)
                        statVal = heroRole.getSpeed();
                    else if (slot == 6)
                        statVal = heroRole.getCritical();
                    else if (slot == 7)
                        statVal = heroRole.getLuck();

                    Gfx.drawNumber(g, statVal, valTextX, rowY + valTextY, valImg, valCharW, valCharH, 20);
                }

                // The role switch hint is added only when there is more than one role; with an
                // empty string drawHint draws nothing.
                StringBuffer helpBuf = new StringBuffer();
                if (roles.length > 1)
                    helpBuf.append("\u6309\u201c * # \u201d\u952e\uff08\u89e6\u6478\u5c4f\u70b9\u51fb\u201c * # \u201d\u56fe\u6807\uff09\u5207\u6362\u4eba\u7269\u3002");

                int barY = AppState.app.height - bottomBarHeight;
                drawHint(g, helpBuf.toString(), barY, bottomBarHeight);
            } else if (screenMode == 3)
            {
                if (!AppState.app.hideKeyHints)
                    DrawUtil.drawSoftKeys(g, (byte) 3, 3, AppState.app.height - 3, AppState.app.width - 3, AppState.app.height - 3);

                Role skillRole = roles[currentRole];
                int left = panelX;
                try
                {
                    int skillPanelH = drawRolePanel(g, skillRole, bottomBarHeight);

                    DrawUtil.drawSoftKeys(g, (byte) 3, 3, AppState.app.height - 3, AppState.app.width - 3, AppState.app.height - 3);

                    // If skillDotIcon is loaded, a row showing it with attribute 28 of the current
                    // role follows the header. Its height, the icon height plus 2, pushes the list
                    // down.
                    int contentY = skillPanelH + 3;
                    if (skillDotIcon != null)
                    {
                        int tabW = AppState.app.width - left * 2;
                        int tabH = skillDotIcon.getHeight() + 2;
                        drawMenuBox(g, left, contentY, tabW, tabH, 9722157, 11828541, 15578464);
                        // The row is split in thirds: the icon starts at the first third mark, the
                        // number at the second.
                        int colW = tabW / 3;
                        g.drawImage(skillDotIcon, left + colW, contentY + (tabH - skillDotIcon.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                        Gfx.drawNumber(g, roles[currentRole].attributes[28], left + (colW << 1), contentY + (tabH - DrawUtil.statDigitHeight) / 2, DrawUtil.statDigits, DrawUtil.statDigitWidth, DrawUtil.statDigitHeight, 20);
                        contentY += tabH;
                    }

                    int listY = contentY + 3;
                    int listW = AppState.app.width - left * 2;
                    int listH = AppState.app.height - listY - bottomBarHeight - 3;

                    if (equipTab == 1)
                    {
                        if (skillList != null)
                        {
                            short itemW = (short) (6 * DrawUtil.cellWidth);
                            skillList.setItemSize(itemW, Gfx.fontHeight + 2);
                            skillList.setBounds(left, listY, listW, listH);
                            skillList.paint(g);
                        }
                    } else if (equipTab == 2)
                    {
                        // The details are drawn clipped and shifted by listScrollOffset. Whether
                        // to shift is decided by listContentHeight from the previous frame,
                        // because drawDetails returns this frame's height only afterwards. The
                        // shift is undone before the scroll bar, so the bar stays in place.
                        listViewHeight = listH;
                        g.setClip(0, listY, AppState.app.width, listViewHeight);
                        if (listContentHeight > listViewHeight)
                            g.translate(0, listScrollOffset);

                        if ((listContentHeight = SkillData.drawDetails(g, roles[currentRole], skillList.selectedId(), left, listY, listW)) > listViewHeight)
                        {
                            g.translate(0, -listScrollOffset);
                            // Size and position of the bar are percentages. Content 200 with a
                            // view of 120 gives a thumb of 60; at offset -40 the position is 40 *
                            // 100 / 80 = 50.
                            DrawUtil.drawScrollBar(g, AppState.app.width - left, listY, listViewHeight, ItemListPanel.scrollBarColor, ItemListPanel.scrollBarBgColor, listViewHeight * 100 / listContentHeight, Math.abs(listScrollOffset) * 100 / (listContentHeight - listViewHeight), 3);
                        }
                        g.setClip(0, 0, AppState.app.width, AppState.app.height);
                    }

                    // The bar text joins the selected skill's description, a target label (single
                    // or all) unless getInfo's first value is 3, and an upgrade line. That line
                    // depends on whether the skill is at its top level and whether attribute 28 is
                    // above 0.
                    StringBuffer statBuf = new StringBuffer();
                    if (roles[currentRole].skills != null)
                    {
                        statBuf.append(roles[currentRole].skills[skillList.selected].description);
                        if (SkillData.getInfo(skillList.selectedId())[0] != 3)
                        {
                            statBuf.append(skillRole.skills[skillList.selected].target == 1 ? "\uff0c<3>\u5355\u4f53</>" : "\uff0c<3>\u5168\u4f53</>");
                        }
                        if (!roles[currentRole].skills[skillList.selected].isMaxLevel())
                        {
                            if (roles[currentRole].attributes[28] > 0)
                            {
                                statBuf.append("<img>/sys/wenzi29.png</><3>\u62165\u952e</>\u5347\u7ea7\uff01");
                            } else
                            {
                                statBuf.append("\uff0c" + Role.attributeNames[12] + "\u4e0d\u591f\uff0c\u65e0\u6cd5\u5347\u7ea7\uff01");
                            }
                        } else
                        {
                            statBuf.append("\uff0c\u5df2\u8fbe\u5230<3>\u6700\u9ad8\u7b49\u7ea7</>\uff01");
                        }
                    }

                    int barY = AppState.app.height - bottomBarHeight;
                    // drawTextBox keeps the first text it receives, so this line stays as it was
                    // until hintText is cleared, for example by a role switch.
                    drawTextBox(g, statBuf.toString(), 23, barY, AppState.app.width - 46, bottomBarHeight);
                    return;
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else if (screenMode == 5)
            {
                // Tabs 7 to 11 draw the goods grid and tabs 12 and 13 the target role; any other
                // tab draws nothing.
                if (equipTab != 7 && equipTab != 8 && equipTab != 9 && equipTab != 10 && equipTab != 11)
                {
                    if (equipTab != 12 && equipTab != 13)
                        return;

                    if (equipTab == 13)
                    {
                        // Using a bag item: the chosen target's panel, then a fixed label picked
                        // from GameData.itemTargets for the item at selectedIndex, one text when
                        // the value is 1 and another otherwise.
                        int panelBaseY = drawRolePanel(g, roles[targetRoles[targetCursor]], bottomBarHeight);
                        DrawUtil.drawSoftKeys(g, (byte) 3, 3, AppState.app.height - 3, AppState.app.width - 3, AppState.app.height - 3);

                        short itemIdx;
                        if ((itemIdx = GameData.findItemIndex(GameData.bagItems[selectedIndex][0])) >= 0)
                        {
                            if (GameData.itemTargets[itemIdx] == 1)
                            {
                                g.setColor(16711680);
                                g.drawString("\u5bf9\u5355\u4f53\u4f7f\u7528", panelX, panelBaseY + 10, Graphics.TOP | Graphics.LEFT);
                            } else
                            {
                                g.setColor(16711680);
                                g.drawString("\u5bf9\u5168\u4f53\u4f7f\u7528", panelX, panelBaseY + 10, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    } else if (equipTab == 12)
                    {
                        // Equipping from the goods grid: the header and stat comparison for the
                        // target role.
                        drawRoleHeader(g, roles[targetRoles[targetCursor]], panelX, panelY, (byte) 3, targetRoles[targetCursor]);
                        DrawUtil.drawSoftKeys(g, (byte) 3, 3, AppState.app.height - 3, AppState.app.width - 3, AppState.app.height - 3);
                    }

                    StringBuffer equipBuf = new StringBuffer();
                    if (roles.length > 1)
                        equipBuf.append("\u6309\u201c * \u201d\u6216\u201c # \u201d\u952e\u5207\u6362\u4eba\u7269\uff0c");
                    equipBuf.append("\u6309\u5de6\u8f6f\u952e\u786e\u8ba4\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de");

                    drawHint(g, equipBuf.toString(), AppState.app.height - bottomBarHeight, bottomBarHeight);
                } else
                {
                    int itemListX = panelX;
                    int itemListY = panelY;

                    drawTiledBackground(g, 0, 0, AppState.app.width, AppState.app.height, true);

                    g.setColor(14394161);
                    g.fillRoundRect(6, AppState.app.height - bottomBarHeight, AppState.app.width - 12, bottomBarHeight, 6, 6);

                    drawCornerFrame(g, 0, 0, AppState.app.width, AppState.app.height);

                    short[] animPos;
                    // goodsAnim is centred horizontally, plays the action for goodsTab and steps
                    // every second frame.
                    if (goodsAnim != null && (animPos = goodsAnim.getBounds()) != null)
                    {
                        goodsAnim.setPosition(AppState.app.width / 2, itemListY + animPos[3]);
                        goodsAnim.setAction(goodsTab);
                        goodsAnim.paint(g);
                        if (AppState.app.frameCount % 2 == 0)
                            goodsAnim.advance(true);
                    }

                    if (!AppState.app.hideKeyHints)
                        DrawUtil.drawSoftKeys(g, (byte) 3, 3, AppState.app.height - 3, AppState.app.width - 3, AppState.app.height - 3);

                    short listX = (short) itemListX;
                    short listY = (short) (itemListY + Gfx.fontHeight + 3);
                    short listW = (short) (AppState.app.width - listX * 2);
                    short listH = (short) (AppState.app.height - listY - bottomBarHeight - Gfx.fontHeight - 6);

                    // The grid starts just under goodsAnim. When wenzi12Icon is loaded, the grid's
                    // height leaves room for the half-height counter row above the hint bar.
                    short listGap = (short) (goodsAnim.height + 3);

                    if (wenzi12Icon != null)
                        listH = (short) (AppState.app.height - listGap - bottomBarHeight - wenzi12Icon.getHeight() / 2 - 6);

                    short itemTextW = (short) (6 * DrawUtil.cellWidth);
                    ItemListPanel activeList = null;

                    // Tab 7 shows the grid of the category goodsTab picks. Tabs 8 to 11 name their
                    // grid directly: 9 items, 8 equipment, 10 materials, 11 special.
                    if (equipTab == 7 && goodsTab == 0 || equipTab == 9)
                        activeList = itemList;
                    else if (equipTab == 7 && goodsTab == 1 || equipTab == 8)
                        activeList = equipList;
                    else if (equipTab == 7 && goodsTab == 2 || equipTab == 10)
                        activeList = materialList;
                    else if (equipTab == 7 && goodsTab == 3 || equipTab == 11)
                        activeList = specialList;

                    if (activeList != null)
                    {
                        activeList.setItemSize(itemTextW, Gfx.fontHeight + 2);
                        activeList.setBounds(listX, listGap, listW, listH);
                        activeList.paint(g);
                    }

                    if (wenzi12Icon != null)
                    {
                        // wenzi12Icon holds two stacked frames: 0 labels the used/total counter
                        // and 1 the money shown at mid-screen.
                        byte tabFrameW = (byte) wenzi12Icon.getWidth();
                        byte tabFrameH = (byte) (wenzi12Icon.getHeight() >> 1);
                        short tabOnY = (short) (AppState.app.height - bottomBarHeight - tabFrameH - 3);
                        short tabOnX = (short) (itemListX + tabFrameW + 2);
                        short tabTextY = (short) (tabOnY + (tabFrameH - DrawUtil.levelDigitHeight) / 2);

                        if (equipTab == 9 || equipTab == 8 || equipTab == 10)
                        {
                            Gfx.drawFrame(g, wenzi12Icon, tabFrameW, tabFrameH, 0, itemListX, tabOnY, 20, 0);
                            short itemCount = GameData.countItems();
                            short totalCapacity = GameData.itemSlots;
                            if (equipTab == 8)
                            {
                                itemCount = GameData.countEquipments();
                                totalCapacity = GameData.equipSlots;
                            } else if (equipTab == 10)
                            {
                                itemCount = GameData.countMaterials();
                                totalCapacity = GameData.materialSlots;
                            }

                            // The counter is the count, frame 11 of the level digits, then the
                            // capacity. With 12 items the separator goes two digit widths plus 2
                            // after tabOnX.
                            Gfx.drawNumber(g, itemCount, tabOnX, tabTextY, DrawUtil.levelDigits, DrawUtil.levelDigitWidth, DrawUtil.levelDigitHeight, 20);
                            short slashX = (short) (tabOnX + DrawUtil.digitCount(itemCount) * DrawUtil.levelDigitWidth + 2);
                            Gfx.drawFrame(g, DrawUtil.levelDigits, DrawUtil.levelDigitWidth, DrawUtil.levelDigitHeight, 11, slashX, tabTextY, 20, 0);
                            Gfx.drawNumber(g, totalCapacity, slashX + DrawUtil.levelDigitWidth + 2, tabTextY, DrawUtil.levelDigits, DrawUtil.levelDigitWidth, DrawUtil.levelDigitHeight, 20);
                        }

                        Gfx.drawFrame(g, wenzi12Icon, tabFrameW, tabFrameH, 1, AppState.app.width >> 1, tabOnY, 20, 0);
                        Gfx.drawNumber(g, GameData.money, tabFrameW + AppState.app.width / 2 + 2, tabTextY, DrawUtil.levelDigits, DrawUtil.levelDigitWidth, DrawUtil.levelDigitHeight, 20);
                    }

                    StringBuffer barBuf = new StringBuffer();
                    boolean slotLocked = false;
                    if (equipTab == 7)
                    {
                        barBuf.append("\u5de6\u53f3\u62164\u30016\u952e\u9009\u7269\u54c1\u7c7b\u522b");
                        barBuf.append("\uff0c\u6309\u5de6\u8f6f\u952e\u786e\u8ba4\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de");
                    } else if (equipTab == 9)
                    {
                        if (itemList != null && itemList.size() > 0)
                        {
                            short slotId;
                            // Row ids tell cells apart: a positive id is a real entry, 0 an open
                            // empty cell, -1 a locked cell. The locked hint shows only while the
                            // number of open slots is below its maximum.
                            if ((slotId = itemList.selectedId()) > 0)
                            {
                                short globalIdx;
                                if ((globalIdx = GameData.findItemIndex(slotId)) >= 0)
                                    barBuf.append(GameData.itemDescriptions[globalIdx]);
                            } else if (slotId < 0 && GameData.itemSlots < GameData.maxItemSlots)
                                slotLocked = true;
                        }
                    } else if (equipTab == 11)
                    {
                        short slotId;
                        short globalIdx;
                        if (specialList != null && specialList.size() > 0 && ((slotId = specialList.selectedId()) > 0 && (globalIdx = GameData.findItemIndex(slotId)) >= 0))
                            barBuf.append(GameData.itemDescriptions[globalIdx]);
                    } else if (equipTab == 8)
                    {
                        if (equipList != null && equipList.size() > 0)
                        {
                            short slotId;
                            if ((slotId = equipList.selectedId()) > 0)
                            {
                                Item item;
                                if ((item = GameData.findEquipment(slotId)) != null)
                                {
                                    // The equipment description is laid out into detailText once.
                                    // Choosing another cell needs detailText set to null before
                                    // the new item is described.
                                    if (detailText == null)
                                    {
                                        detailText = new TextBox();
                                        detailText.setPosition(23, AppState.app.height - bottomBarHeight + 3);
                                        detailText.setSize(AppState.app.width - 46, bottomBarHeight - 6);
                                        item.describe(detailText, 0);
                                    }
                                    detailText.paint(g, 0, 2);
                                }
                            } else if (slotId < 0 && GameData.equipSlots < GameData.maxEquipSlots)
                                slotLocked = true;
                        }
                    } else if (equipTab == 10 && materialList != null && materialList.size() > 0)
                    {
                        short slotId;
                        if ((slotId = materialList.selectedId()) > 0)
                        {
                            barBuf.append(GameData.materialDescription(slotId));
                        } else if (slotId < 0 && GameData.materialSlots < GameData.maxMaterialSlots)
                            slotLocked = true;
                    }

                    if (slotLocked)
                    {
                        barBuf.append("\u6b64\u683c\u5b50\u5c1a\u672a\u5f00\u542f\uff0c");
                        barBuf.append("\u6309\u5de6\u8f6f\u952e\u5f00\u542f");
                    }

                    drawHint(g, barBuf.toString(), AppState.app.height - bottomBarHeight, bottomBarHeight);

                    // The popup is centred. The shift binds after the subtraction, so x is (width
                    // - ppW) / 2. Its height allows one font line per row plus 10.
                    if (popupItems != null)
                    {
                        short ppW = (short) (4 * DrawUtil.cellWidth + 4);
                        short ppH = (short) (popupItems.length * Gfx.fontHeight + 10);
                        drawPopupMenu(g, AppState.app.width - ppW >> 1, AppState.app.height - ppH >> 1, ppW, ppH);
                    }
                }
            } else if (screenMode == 4)
            {
                drawEquipPanel(g, roles[currentRole], panelX, panelY);
            } else if (screenMode == 7)
            {
                drawTaskPanel(g, panelX, panelY);
            } else if (screenMode == 8)
            {
                int left = panelX;
                int top = panelY;
                // Nothing is drawn until menuList has entries.
                if (menuList == null || menuList.size() <= 0)
                    return;

                drawTiledBackground(g, 0, 0, AppState.app.width, AppState.app.height, true);
                drawFrame(g, 0, 0, AppState.app.width, AppState.app.height);

                // The menu list is ten cells wide and centred, and its height leaves the same
                // margin at the bottom as listY leaves at the top.
                int listY = top + Gfx.fontHeight + 8;
                int listW = 10 * DrawUtil.cellWidth;
                int listX = AppState.app.width - listW >> 1;

                if (equipTab == 16)
                {
                    if (wenzi06Icon != null)
                        g.drawImage(wenzi06Icon, AppState.app.width >> 1, top, Graphics.TOP | Graphics.HCENTER);
                    DrawUtil.drawSoftKeys(g, (byte) 3, 3, AppState.app.height - 3, AppState.app.width - 3, AppState.app.height - 3);
                    drawMenuList(g, listX, listY, listW, AppState.app.height - listY * 2, Gfx.fontHeight + 8);
                    return;
                }
                if (equipTab == 19 || equipTab == 20)
                {
                    DrawUtil.drawSoftKeys(g, (byte) 3, 3, AppState.app.height - 3, AppState.app.width - 3, AppState.app.height - 3);
                    if (wenzi08Icon != null)
                    {
                        // wenzi08Icon holds two stacked titles: frame 1 for tab 20 and frame 0 for
                        // tab 19.
                        int titleFrame = equipTab == 20 ? 1 : 0;
                        Gfx.drawFrame(g, wenzi08Icon, wenzi08Icon.getWidth(), wenzi08Icon.getHeight() >> 1, titleFrame, AppState.app.width >> 1, top, 17, 0);
                    }
                    GameData.drawSaveSlots(g, saveSlot, left, listY, AppState.app.width - left * 2);
                    return;
                }
                if (equipTab == 18)
                {
                    DrawUtil.drawSoftKeys(g, (byte) 3, 3, AppState.app.height - 3, AppState.app.width - 3, AppState.app.height - 3);
                    Gfx.drawOutlinedString(g, "\u6e38\u620f\u5e2e\u52a9", AppState.app.width >> 1, top, 11867911, 16776944, 17);
                    drawMenuList(g, listX, listY, listW, AppState.app.height - listY * 2, Gfx.fontHeight + 8);
                    return;
                }
                if (equipTab == 21)
                {
                    DrawUtil.drawSoftKeys(g, (byte) 2, 3, AppState.app.height - 3, AppState.app.width - 3, AppState.app.height - 3);
                    // The help page title and body both come from menuList.selected, used as an
                    // index into helpKeys and helpValues.
                    Gfx.drawOutlinedString(g, helpKeys[menuList.selected], AppState.app.width >> 1, top, 11867911, 16776944, 17);
                    int textW = AppState.app.width - left * 2;
                    int textH = AppState.app.height - listY * 2;
                    // The body is laid out once, with eight leading spaces that indent its first
                    // line. helpText must be set to null before another page can show.
                    if (helpText == null)
                    {
                        helpText = new TextBox();
                        helpText.setPosition(left, listY);
                        helpText.setSize(textW, textH);
                        helpText.setText("        " + helpValues[menuList.selected], "|", 3618615);
                        helpText.layout();
                    }
                    helpText.draw(g, 0);
                    return;
                }
                if (equipTab == 17)
                {
                    DrawUtil.drawSoftKeys(g, (byte) 2, 3, AppState.app.height - 3, AppState.app.width - 3, AppState.app.height - 3);
                    Gfx.drawOutlinedString(g, "\u6e38\u620f\u8bbe\u7f6e", AppState.app.width >> 1, top, 11867911, 16776944, 17);
                    SettingsView.paint(g, Config.settings);
                }
            } else if (screenMode == 6)
            {
                drawArtifactPanel(g, panelX, panelY);
            } else if (screenMode == 10)
            {
                // A plain list inset by a fifth of the width and a sixth of the height on each
                // side, each row 10 pixels taller than the font.
                drawTiledBackground(g, 0, 0, AppState.app.width, AppState.app.height, true);
                DrawUtil.drawSoftKeys(g, (byte) 3, 3, AppState.app.height - 3, AppState.app.width - 3, AppState.app.height - 3);
                short listX = (short) (AppState.app.width / 5);
                short listY = (short) (AppState.app.height / 6);
                short listW = (short) (AppState.app.width - listX * 2);
                short listH = (short) (AppState.app.height - listY * 2);
                if (extraList != null)
                {
                    extraList.setItemSize(listW, Gfx.fontHeight + 10);
                    extraList.setBounds(listX, listY, listW, listH);
                    extraList.paint(g);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fills the rectangle with a flat color, then covers it with copies of menubg01. The tile
     * counts round up so the last row and column reach the edge: a height of 100 with 32 pixel
     * tiles needs 3 + 1 = 4 rows. Partial tiles are clipped to the rectangle, and the clip is then
     * reset to the whole screen, so a caller's own clip does not survive the call.
     */
    public static void drawTiledBackground(Graphics g, int x, int y, int w, int h, boolean clear)
    {
        if (GameMenuScreen.tileBgImage == null)
            GameMenuScreen.tileBgImage = ResLoader.loadImage("/sys/menubg01.png", 0);

        Image bgImg = GameMenuScreen.tileBgImage;

        g.setColor(15717000);
        g.fillRect(x, y, w, h);

        if (bgImg != null)
        {
            g.setClip(x, y, w, h);
            int tilesY = h / bgImg.getHeight();
            if (h % bgImg.getHeight() != 0)
                tilesY++;
            int tilesX = w / bgImg.getWidth();
            if (w % bgImg.getWidth() != 0)
                tilesX++;

            for (int m = 0; m < tilesY; m++)
            {
                for (int n = 0; n < tilesX; n++)
                    g.drawImage(bgImg, x + n * bgImg.getWidth(), y + m * bgImg.getHeight(), Graphics.LEFT | Graphics.TOP);
            }
            g.setClip(0, 0, AppState.app.width, AppState.app.height);
        }
    }

    /**
     * Three nested one-pixel rectangles in different colors make the border, then a quarter of
     * sijiao is placed on each corner. The values 20, 24, 36 and 40 equal Graphics TOP|LEFT,
     * TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT, matching the corner each quarter goes to.
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(9725780);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(16115337);
        g.drawRect(x + 1, y + 1, w - 2 - 1, h - 2 - 1);
        g.setColor(6824472);
        g.drawRect(x + 2, y + 2, w - 4 - 1, h - 4 - 1);

        // the corner image is loaded on the first call and drawn from the next one on
        if (GameMenuScreen.cornerImage == null)
        {
            GameMenuScreen.cornerImage = ResLoader.loadImage("/sys/sijiao.png", 0);
            return;
        }
        Gfx.drawFrame(g, GameMenuScreen.cornerImage, GameMenuScreen.cornerImage.getWidth() >> 1, GameMenuScreen.cornerImage.getHeight() >> 1, 0, x, y, 20, 0);
        Gfx.drawFrame(g, GameMenuScreen.cornerImage, GameMenuScreen.cornerImage.getWidth() >> 1, GameMenuScreen.cornerImage.getHeight() >> 1, 1, x + w, y, 24, 0);
        Gfx.drawFrame(g, GameMenuScreen.cornerImage, GameMenuScreen.cornerImage.getWidth() >> 1, GameMenuScreen.cornerImage.getHeight() >> 1, 2, x, y + h, 36, 0);
        Gfx.drawFrame(g, GameMenuScreen.cornerImage, GameMenuScreen.cornerImage.getWidth() >> 1, GameMenuScreen.cornerImage.getHeight() >> 1, 3, x + w, y + h, 40, 0);
    }

    /**
     * Same scheme with four rectangles and the quarters of dajiao. As with cornerImage, the call
     * that loads the image returns before the corners are drawn.
     */
    public static void drawCornerFrame(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(11635546);
        g.drawRect(0, 0, w - 1, h - 1);
        g.setColor(15720076);
        g.drawRect(1, 1, w - 2 - 1, h - 2 - 1);
        g.setColor(11636059);
        g.drawRect(2, 2, w - 4 - 1, h - 4 - 1);
        g.drawRect(3, 3, w - 6 - 1, h - 6 - 1);

        if (GameMenuScreen.dajiaoImage == null)
        {
            GameMenuScreen.dajiaoImage = ResLoader.loadImage("/sys/dajiao.png", 0);
            return;
        }
        Gfx.drawFrame(g, GameMenuScreen.dajiaoImage, GameMenuScreen.dajiaoImage.getWidth() >> 1, GameMenuScreen.dajiaoImage.getHeight() >> 1, 0, 0, 0, 20, 0);
        Gfx.drawFrame(g, GameMenuScreen.dajiaoImage, GameMenuScreen.dajiaoImage.getWidth() >> 1, GameMenuScreen.dajiaoImage.getHeight() >> 1, 1, w + 0, 0, 24, 0);
        Gfx.drawFrame(g, GameMenuScreen.dajiaoImage, GameMenuScreen.dajiaoImage.getWidth() >> 1, GameMenuScreen.dajiaoImage.getHeight() >> 1, 2, 0, h + 0, 36, 0);
        Gfx.drawFrame(g, GameMenuScreen.dajiaoImage, GameMenuScreen.dajiaoImage.getWidth() >> 1, GameMenuScreen.dajiaoImage.getHeight() >> 1, 3, w + 0, h + 0, 40, 0);
    }

    /**
     * Draws the left and right halves of arrow07 beside x1 and x2, pushed outward by arrowOffset.
     * Nothing is drawn with a single role.
     */
    private void drawSwitchArrows(Graphics g, int x1, int x2, int rowY)
    {
        if (roles.length > 1 && arrowPairImage != null)
        {
            DrawUtil.drawRegion(g, arrowPairImage, 0, 0, arrowPairImage.getWidth() / 2, arrowPairImage.getHeight(), 0, x1 - AppState.app.arrowOffset, rowY, 10);
            DrawUtil.drawRegion(g, arrowPairImage, arrowPairImage.getWidth() / 2, 0, arrowPairImage.getWidth() / 2, arrowPairImage.getHeight(), 0, x2 + AppState.app.arrowOffset, rowY, 6);
        }
    }

    /**
     * Clears the screen, draws the hint bar and border, then the role's face with bars to its
     * right, stacked upward from panelBottom: experience, MP and HP, then a level strip with the
     * name. Returns the bottom y of that header, or 124 when the face images are missing. The face
     * and name images are loaded again on every call.
     */
    private int drawRolePanel(Graphics g, Role role, int barH)
    {
        drawTiledBackground(g, 0, 0, AppState.app.width, AppState.app.height, true);

        g.setColor(14394161);
        g.fillRoundRect(6, AppState.app.height - barH, AppState.app.width - 12, barH, 6, 6);

        drawCornerFrame(g, 0, 0, AppState.app.width, AppState.app.height);

        int panelBottom = 124;
        faceImage = ResLoader.loadImage("/face/role" + role.id + ".png", 0);
        if (faceBgImage == null)
            faceBgImage = ResLoader.loadImage("/face/headBgImg.png", 0);

        if (faceImage != null && faceBgImage != null)
        {
            g.drawImage(faceBgImage, panelX, panelY, Graphics.LEFT | Graphics.TOP);
            g.drawImage(faceImage, panelX + 8, panelY + 1, Graphics.LEFT | Graphics.TOP);

            int valX = panelX + faceBgImage.getWidth();
            panelBottom = panelY + faceBgImage.getHeight();

            if (hpFrame != null && hpmpExpIcon != null)
            {
                int barX = valX + hpFrame.getWidth();
                int barW = AppState.app.width - barX - panelX;
                // hpmpExpIcon holds three stacked labels: frame 2 goes with the bottom bar, 1 with
                // the middle one and 0 with the top one, each next to the matching digit set.
                byte hpmpExpImgH = (byte) (hpmpExpIcon.getHeight() / 3);

                g.drawImage(hpFrame, valX, panelBottom, Graphics.LEFT | Graphics.BOTTOM);
                Gfx.drawFrame(g, hpmpExpIcon, hpmpExpIcon.getWidth(), hpmpExpImgH, 2, valX + hpFrame.getWidth() / 2, panelBottom - hpFrame.getHeight() / 2, 3, 0);
                StatBar.draw(g, role, barW, barX, panelBottom - 6, DrawUtil.expDigits, DrawUtil.expDigits, DrawUtil.expDigitWidth, DrawUtil.expDigitHeight, 3, 1, true);

                // Each bar sits hpFrame's height plus 2 above the one below it. With a 12 pixel
                // frame the bars end at panelBottom, panelBottom - 14 and panelBottom - 28, and
                // the level strip at panelBottom - 42.
                int mpY = panelBottom - (hpFrame.getHeight() + 2);
                g.drawImage(hpFrame, valX, mpY, Graphics.LEFT | Graphics.BOTTOM);
                Gfx.drawFrame(g, hpmpExpIcon, hpmpExpIcon.getWidth(), hpmpExpImgH, 1, valX + hpFrame.getWidth() / 2, mpY - hpFrame.getHeight() / 2, 3, 0);
                StatBar.draw(g, role, barW, barX, mpY - 6, DrawUtil.mpDigits, DrawUtil.mpDigits, DrawUtil.mpDigitWidth, DrawUtil.mpDigitHeight, 2, 1, true);

                int hpY = panelBottom - 2 * (hpFrame.getHeight() + 2);
                g.drawImage(hpFrame, valX, hpY, Graphics.LEFT | Graphics.BOTTOM);
                Gfx.drawFrame(g, hpmpExpIcon, hpmpExpIcon.getWidth(), hpmpExpImgH, 0, valX + hpFrame.getWidth() / 2, hpY - hpFrame.getHeight() / 2, 3, 0);
                StatBar.draw(g, role, barW, barX, hpY - 6, DrawUtil.hpDigits, DrawUtil.hpDigits, DrawUtil.hpDigitWidth, DrawUtil.hpDigitHeight, 1, 1, true);

                int levelY = panelBottom - 3 * (hpFrame.getHeight() + 2);
                g.drawImage(dabishuaIcon, valX, levelY, Graphics.LEFT | Graphics.BOTTOM);

                int lvImgX = valX + 3;
                int lvImgY = levelY - (dabishuaIcon.getHeight() - lvIcon.getHeight()) / 2;
                g.drawImage(lvIcon, lvImgX, lvImgY, Graphics.LEFT | Graphics.BOTTOM);

                Gfx.drawNumber(g, role.attributes[0], lvImgX + lvIcon.getWidth() + 2, lvImgY, DrawUtil.levelDigits, DrawUtil.levelDigitWidth, DrawUtil.levelDigitHeight, 36);

                nameImage = ResLoader.loadImage("/sys/name0" + role.id + ".png", 0);
                if (nameImage != null)
                    g.drawImage(nameImage, barX, levelY - (dabishuaIcon.getHeight() - nameImage.getHeight()) / 2, Graphics.LEFT | Graphics.BOTTOM);

                drawSwitchArrows(g, panelX, AppState.app.width - panelX, panelY + faceBgImage.getHeight() / 2);
            }
        }
        return panelBottom;
    }

    /**
     * Builds hintText from text on the first call only, at x 25 and y + 2, and repaints it on
     * later calls whatever text they pass. An empty string draws nothing and leaves the cache as
     * it is.
     */
    private static void drawTextBox(Graphics g, String text, int x, int y, int w, int h)
    {
        if (!"".equals(text))
        {
            if (GameMenuScreen.hintText == null)
            {
                GameMenuScreen.hintText = new TextBox();
                GameMenuScreen.hintText.setPosition(25, y + 2);
                GameMenuScreen.hintText.setSize(w - 4, h - 6);
                GameMenuScreen.hintText.setText(text, null, 16711680);
            }
            GameMenuScreen.hintText.paint(g, 0, 0);
        }
    }

    /**
     * Scrolls the text as a marquee inside the bar, 23 pixels in from each side. Unlike
     * drawTextBox it keeps no state, so a new string shows at once.
     */
    public static void drawHint(Graphics g, String text, int hintY, int hintH)
    {
        if (!"".equals(text))
        {
            DrawUtil.drawMarquee(g, text, 23, hintY + 2, AppState.app.width - 46, hintH - 4, 8, 1, 16711680);
        }
    }

    /**
     * Frames a rectangle with the four quarters of xiaoxuanqu, pushed 4 pixels outside it. On
     * frames where frameCount % 7 is 0 each corner moves one more pixel outward, which gives a
     * pulse. For x 100 and width 20, the left corners start at 96 and the right ones end at 124.
     * The call that loads the image draws nothing.
     */
    public static void drawCornerSprites(Graphics g, int x, int y, int w, int h)
    {
        int m = x;
        int n = y;
        int panelW = w;
        int panelH = h;
        if (GameMenuScreen.cursorImage == null)
        {
            GameMenuScreen.cursorImage = ResLoader.loadImage("/sys/xiaoxuanqu.png", 0);
            return;
        }

        int offset = 0;
        if (AppState.app.frameCount % 7 == 0)
            offset = 1;

        int imgW = GameMenuScreen.cursorImage.getWidth() / 2;
        int imgH = GameMenuScreen.cursorImage.getHeight() / 2;
        m -= 4;
        n -= 4;
        panelW += 8;
        panelH += 8;

        DrawUtil.drawRegion(g, GameMenuScreen.cursorImage, 0, 0, imgW, imgH, 0, m - offset, n - offset, 20);
        DrawUtil.drawRegion(g, GameMenuScreen.cursorImage, imgW, 0, imgW, imgH, 0, m + panelW - imgW + offset, n - offset, 20);
        DrawUtil.drawRegion(g, GameMenuScreen.cursorImage, 0, imgH, imgW, imgH, 0, m - offset, n + panelH - imgH + offset, 20);
        DrawUtil.drawRegion(g, GameMenuScreen.cursorImage, imgW, imgH, imgW, imgH, 0, m + panelW - imgW + offset, n + panelH - imgH + offset, 20);
    }

    /**
     * Full-screen header for a role. It draws a 42 by 50 box with the animated sprite, centred
     * together with the level strip, then the switch arrows, the six comparison rows of
     * drawStatCompare and a two-line box with the set bonus text. Returns 3 pixels below that box,
     * where drawEquipPanel starts its content.
     */
    private short drawRoleHeader(Graphics g, Role role, int x, int startY, byte spacing, byte spriteIndex)
    {
        drawTiledBackground(g, 0, 0, AppState.app.width, AppState.app.height, true);

        g.setColor(14394161);
        g.fillRoundRect(6, AppState.app.height - bottomBarHeight, AppState.app.width - 12, bottomBarHeight, 6, 6);

        drawCornerFrame(g, 0, 0, AppState.app.width, AppState.app.height);

        // The box and the strip are centred as one block: on a 240 screen with a 120 wide strip
        // the box starts at (240 - 42 - 120) / 2 = 39.
        int spriteBlockX = (AppState.app.width - 42 - dabishuaIcon.getWidth()) / 2;

        drawMenuBox(g, spriteBlockX, startY, 42, 50, 9722157, 11828541, 15578464);

        if (roleSprites != null && roleSprites[spriteIndex] != null)
        {
            // Action 4 plays from the bottom centre of the box, 5 pixels above its lower edge,
            // stepping every second frame.
            roleSprites[spriteIndex].setAction(4);
            roleSprites[spriteIndex].setPosition(spriteBlockX + 21, startY + 50 - 5);
            roleSprites[spriteIndex].paint(g);
            if (AppState.app.frameCount % 2 == 0)
                roleSprites[spriteIndex].advance(true);
        }

        int barX = spriteBlockX + 42;
        int barY = startY + (50 - dabishuaIcon.getHeight()) / 2;
        g.drawImage(dabishuaIcon, barX, barY, Graphics.LEFT | Graphics.TOP);

        int barContentX = barX + 3;
        int barContentY = barY + (dabishuaIcon.getHeight() - lvIcon.getHeight()) / 2;
        g.drawImage(lvIcon, barContentX, barContentY, Graphics.LEFT | Graphics.TOP);

        Gfx.drawNumber(g, role.attributes[0], barContentX + lvIcon.getWidth() + 2, barContentY, DrawUtil.levelDigits, DrawUtil.levelDigitWidth, DrawUtil.levelDigitHeight, 20);

        nameImage = ResLoader.loadImage("/sys/name0" + role.id + ".png", 0);
        if (nameImage != null)
            g.drawImage(nameImage, barX + dabishuaIcon.getWidth() - 10, barY - (dabishuaIcon.getHeight() - nameImage.getHeight()) / 2, Graphics.RIGHT | Graphics.TOP);

        drawSwitchArrows(g, x, AppState.app.width - x, startY + 25);

        int contentX = x;
        int contentY = startY + 50 + 3;
        short statH = drawStatCompare(g, role, x, contentY, (byte) 3);
        int contentW = AppState.app.width - contentX * 2;

        int textViewY = contentY + statH;
        int textViewH = 2 * Gfx.fontHeight + 4;

        drawMenuBox(g, contentX, textViewY, contentW, textViewH, 9722157, 11828541, 15578464);

        // statText is laid out once with the role's set bonuses. selectFirstSlot and
        // finishSelection clear it so the next draw rebuilds it.
        if (statText == null)
        {
            statText = new TextBox();
            statText.setPosition(contentX + 3, textViewY + 3);
            statText.setSize(contentW - 6, textViewH - 6);
            Item.setBonus(role.setBonuses, (byte) -1, statText);
        }
        statText.paint(g, 0, 0);

        return (short) (textViewY + textViewH + 3);
    }

    private void drawEquipPanel(Graphics g, Role role, int x, int y)
    {
        try
        {
            short headerBottom = drawRoleHeader(g, role, x, y, (byte) 3, currentRole);
            StringBuffer equipHelp = new StringBuffer();

            int contentY = headerBottom + 3;
            short contentH = (short) (AppState.app.height - contentY - bottomBarHeight);

            // Tabs 4 and 6 replace the slot view with a full description: of the equipped item in
            // tab 4, or of the bag item under the list cursor in tab 6.
            if (equipTab != 3 && equipTab != 5)
            {
                if (equipTab == 4 || equipTab == 6)
                {
                    DrawUtil.drawSoftKeys(g, (byte) 2, 3, AppState.app.height - 3, AppState.app.width - 3, AppState.app.height - 3);

                    if (detailText == null)
                    {
                        detailText = new TextBox();
                        detailText.setPosition(x, contentY);
                        detailText.setSize(AppState.app.width - x * 2, contentH);

                        if (equipTab == 4 && role.equipment[equipSlotIndex] != null)
                        {
                            role.equipment[equipSlotIndex].describe(detailText, 0);
                        } else if (equipTab == 6 && equipLists[equipSlotIndex].size() > 0)
                        {
                            // The bag item is found by matching the row id against uid. The
                            // selected uid must be in this slot's bag, because listCol is used as
                            // found.
                            short globalId = equipLists[equipSlotIndex].selectedId();
                            short listCol = -1;
                            for (short n = 0; GameData.equipmentBags != null && GameData.equipmentBags[equipSlotIndex] != null && n < GameData.equipmentBags[equipSlotIndex].length; n++)
                            {
                                if (GameData.equipmentBags[equipSlotIndex][n].uid == globalId)
                                {
                                    listCol = n;
                                    break;
                                }
                            }

                            GameData.equipmentBags[equipSlotIndex][listCol].describe(detailText, 0);
                        }

                        detailText.layout();
                    }
                    detailText.draw(g, 2);
                }
            } else
            {
                if (!AppState.app.hideKeyHints)
                    DrawUtil.drawSoftKeys(g, (byte) 3, 3, AppState.app.height - 3, AppState.app.width - 3, AppState.app.height - 3);

                // The slot view uses the left half of the screen: the shadow image ends at the
                // centre minus the margin, and the slot's bag list fills the right half.
                short listW = (short) ((AppState.app.width >> 1) - x);

                if (roleShadowIcon != null)
                {
                    int shadowX = AppState.app.width / 2 - x - roleShadowIcon.getWidth();
                    int shadowY = contentY + (contentH - roleShadowIcon.getHeight()) / 2;

                    g.drawImage(roleShadowIcon, shadowX, shadowY, Graphics.LEFT | Graphics.TOP);

                    if (slotOffsets != null && slotFrameImage != null)
                    {
                        // Each row of slotOffsets puts a frame at its offset on the shadow image,
                        // and the item in the slot that row names is drawn inside it. Items that
                        // belong to a set get a two-pixel outline in that set's color.
                        for (byte n = 0; n < slotOffsets.length; n++)
                        {
                            int slotCenterX = shadowX + slotOffsets[n][1];
                            int slotCenterY = shadowY + slotOffsets[n][2];

                            g.drawImage(slotFrameImage, slotCenterX, slotCenterY, Graphics.HCENTER | Graphics.VCENTER);

                            if (roles[currentRole] != null)
                            {
                                short slotIndex = slotOffsets[n][0];
                                Item item;
                                if ((item = roles[currentRole].equipment[slotIndex]) != null)
                                {
                                    short itemIdx;
                                    if ((itemIdx = Item.findIndex(item.id)) >= 0)
                                    {
                                        byte iconSet;
                                        // Icon tables store 1-based cells, so 1 is subtracted to
                                        // get the frame index.
                                        Gfx.drawFrame(g, Item.iconImage(iconSet = Item.icons[itemIdx][0]), Item.iconSize(iconSet)[0], Item.iconSize(iconSet)[1], Item.icons[itemIdx][1] - 1, slotCenterX, slotCenterY, 3, 0);
                                    }

                                    short setId;
                                    short colorIdx;
                                    if ((setId = Item.findSet(roles[currentRole].setBonuses, item.id)) > 0 && (colorIdx = Item.setColorIndex(setId)) >= 0)
                                    {
                                        int borderX = slotCenterX - slotFrameImage.getWidth() / 2;
                                        int borderY = slotCenterY - slotFrameImage.getHeight() / 2;
                                        int borderW = slotFrameImage.getWidth();
                                        int borderH = slotFrameImage.getHeight();
                                        g.setColor(Item.setColors[colorIdx]);
                                        g.drawRect(borderX, borderY, borderW, borderH);
                                        g.drawRect(borderX - 1, borderY - 1, borderW + 2, borderH + 2);
                                    }
                                }
                            }
                        }

                        // The selection corners show only while slots are being browsed (tab 3),
                        // not while the bag list has focus (tab 5).
                        if (equipTab == 3)
                        {
                            drawCornerSprites(g, shadowX + slotOffsets[selectedSlot][1] - slotFrameImage.getWidth() / 2, shadowY + slotOffsets[selectedSlot][2] - slotFrameImage.getHeight() / 2, slotFrameImage.getWidth(), slotFrameImage.getHeight());
                        }
                    }
                }

                short listX = (short) (AppState.app.width / 2);
                ItemListPanel activeList = equipLists[equipSlotIndex];

                activeList.setItemSize(listW, Gfx.fontHeight + 2);
                activeList.setBounds(listX, contentY, listW, contentH);
                activeList.paint(g);

                // The key hint is built from the role count, the tab and whether the slot's bag
                // exists. It is skipped while a popup is open or key hints are hidden.
                if (!AppState.app.hideKeyHints && GameMenuScreen.popupItems == null)
                {
                    if (roles.length > 1)
                    {
                        equipHelp.append("\u201c * # \u201d\u952e\uff08\u89e6\u6478\u5c4f\u70b9\u51fb\u201c * # \u201d\u56fe\u6807\uff09\u5207\u6362\u4eba\u7269\uff0c");
                    }
                    equipHelp.append("\u4e0a\u4e0b\u952e\u62162\u30018\u952e\u9009\u62e9\u88c5\u5907\uff0c");

                    if (equipTab == 3)
                    {
                        if (GameData.equipmentBags != null && GameData.equipmentBags[equipSlotIndex] != null)
                        {
                            equipHelp.append("\u5de6\u53f3\u952e\u62164\u30016\u952e\u5207\u5230\u88c5\u5907\u5305\u88f9\uff0c");
                        }
                    } else
                    {
                        equipHelp.append("\u5de6\u53f3\u952e\u62164\u30016\u952e\u5207\u5230\u5f53\u524d\u88c5\u5907\uff0c");
                    }

                    equipHelp.append("<img>/sys/wenzi29.png</><3>\u62165\u952e</>\u64cd\u4f5c");
                    equipHelp.append("<3>" + Item.slotNames[equipSlotIndex] + "</>");
                }
            }

            int hintBarY = AppState.app.height - bottomBarHeight;
            // drawTextBox keeps its first text, so this string takes effect only after hintText
            // has been cleared.
            drawTextBox(g, equipHelp.toString(), 23, hintBarY, AppState.app.width - 46, bottomBarHeight);

            if (GameMenuScreen.popupItems != null)
            {
                int popupW = 4 * DrawUtil.cellWidth + 4;
                int popupH = GameMenuScreen.popupItems.length * Gfx.fontHeight + 10;
                drawPopupMenu(g, (AppState.app.width - popupW) / 2, contentY + (contentH - popupH) / 2, popupW, popupH);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Three filled rounded rectangles, each one pixel further right and down. The first two
     * therefore show only as thin edges on the top and left around the third.
     */
    public static void drawMenuBox(Graphics g, int x, int y, int w, int h, int fillColor, int innerFillColor, int dividerColor)
    {
        g.setColor(fillColor);
        g.fillRoundRect(x, y, w, h, 4, 4);
        g.setColor(innerFillColor);
        g.fillRoundRect(x + 1, y + 1, w - 1, h - 1, 4, 4);
        g.setColor(dividerColor);
        g.fillRoundRect(x + 2, y + 2, w - 2, h - 2, 4, 4);
    }

    private void drawTaskPanel(Graphics g, int x, int y)
    {
        drawTiledBackground(g, 0, 0, AppState.app.width, AppState.app.height, true);

        g.setColor(14394161);
        g.fillRoundRect(6, AppState.app.height - bottomBarHeight, AppState.app.width - 12, bottomBarHeight, 6, 6);

        drawCornerFrame(g, 0, 0, AppState.app.width, AppState.app.height);

        if (equipTab == 14)
        {
            DrawUtil.drawSoftKeys(g, (byte) 3, 3, AppState.app.height - 3, AppState.app.width - 3, AppState.app.height - 3);

            short listX = (short) x;
            int width = AppState.app.width - listX * 2;
            short upY = (short) y;

            if (wenzi02Icon != null)
            {
                // Category tabs are centred with 12 pixels between them. Two 60 wide tabs on a 240
                // screen start at (240 - 120 - 12) / 2 = 54.
                int tabsX = (AppState.app.width - TaskEntry.categoryCount * wenzi02Icon.getWidth() - (TaskEntry.categoryCount - 1) * 12) / 2;
                for (byte n = 0; n < TaskEntry.categoryCount; n++)
                {
                    // wenzi02Icon holds quarter-height frames. Tab n uses frame 2n when selected
                    // and 2n + 1 otherwise. The shift binds after the multiplication, so the
                    // source y is (height / 4 * n) * 2.
                    if (taskPage == n)
                        DrawUtil.drawRegion(g, wenzi02Icon, 0, wenzi02Icon.getHeight() / 4 * n << 1, wenzi02Icon.getWidth(), wenzi02Icon.getHeight() / 4, 0, tabsX + n * (wenzi02Icon.getWidth() + 12), y, 20);
                    else
                        DrawUtil.drawRegion(g, wenzi02Icon, 0, wenzi02Icon.getHeight() / 4 * ((n << 1) + 1), wenzi02Icon.getWidth(), wenzi02Icon.getHeight() / 4, 0, tabsX + n * (wenzi02Icon.getWidth() + 12), y, 20);
                }
                upY += wenzi02Icon.getHeight() / 4 + 3;
            }

            // A null list means buildTaskList found no task on this page.
            if (taskList == null)
            {
                g.setColor(255);
                g.drawString("\u5f53\u524d\u65e0\u4efb\u52a1", AppState.app.width / 2, AppState.app.height / 2 - Gfx.fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
                return;
            }

            int listH = AppState.app.height - upY - bottomBarHeight;

            taskList.setItemSize(width, Gfx.fontHeight + 2);
            taskList.setBounds(listX, upY, width, listH);
            taskList.paint(g);

            drawHint(g, "\u6309\u5de6\u8f6f\u952e\u67e5\u770b\u201c\u4efb\u52a1\u8be6\u7ec6\u4fe1\u606f\u201d\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de", AppState.app.height - bottomBarHeight, bottomBarHeight);
        } else if (equipTab == 15)
        {
            int barBottomY = AppState.app.height - bottomBarHeight;

            DrawUtil.drawSoftKeys(g, (byte) 2, 3, AppState.app.height - 3, AppState.app.width - 3, AppState.app.height - 3);

            byte iconW = 0;
            byte iconH = 0;
            if (icon01Icon != null)
            {
                iconW = (byte) icon01Icon.getWidth();
                iconH = (byte) (icon01Icon.getHeight() / 2);

                // icon01Icon holds two stacked frames: 0 for completed tasks and 1 for the others,
                // matching the cells buildTaskList gives the rows.
                if (taskEntries[taskList.selected].isCompleted())
                    DrawUtil.drawRegion(g, icon01Icon, 0, 0, iconW, iconH, 0, x, 8, 20);
                else
                    DrawUtil.drawRegion(g, icon01Icon, 0, iconH, iconW, iconH, 0, x, 8, 20);
            }

            String taskName = taskEntries[taskList.selected].title;
            // A title wider than the space after the icon scrolls as a marquee; a shorter one is
            // drawn plainly.
            if (Gfx.font.stringWidth(taskName) > AppState.app.width - (x + iconW + x))
            {
                DrawUtil.drawMarquee(g, taskName, x + iconW, 8, AppState.app.width - (x + iconW + x), Gfx.fontHeight, 8, 1, 3618615);
            } else
            {
                g.setColor(3618615);
                g.drawString(taskName, x + iconW, 8, Graphics.LEFT | Graphics.TOP);
            }

            // The separator goes 5 pixels below the taller of the icon and the font, measured from
            // y 8.
            int separatorY = (iconH > Gfx.fontHeight ? iconH : Gfx.fontHeight) + 8 + 5;
            drawSeparators(g, 25, separatorY, AppState.app.width - 50);

            int detailTopY = separatorY + 7;
            listViewHeight = barBottomY - detailTopY;

            if (Config.debugBounds)
            {
                g.setColor(16711680);
                g.drawRect(x, detailTopY, AppState.app.width - x * 2, listViewHeight);
            }

            // Same scrolling scheme as the skill details: the offset is applied only if the
            // previous frame's content overflowed, and it is removed before the scroll bar is
            // drawn.
            g.setClip(0, detailTopY, AppState.app.width, listViewHeight);

            if (listContentHeight > listViewHeight)
                g.translate(0, listScrollOffset);

            if ((listContentHeight = taskEntries[taskList.selected].drawDetail(g, x, detailTopY, AppState.app.width - x * 2)) > listViewHeight)
            {
                g.translate(0, -listScrollOffset);
                DrawUtil.drawScrollBar(g, AppState.app.width - x, detailTopY, listViewHeight, ItemListPanel.scrollBarColor, ItemListPanel.scrollBarBgColor, listViewHeight * 100 / listContentHeight, Math.abs(listScrollOffset) * 100 / (listContentHeight - listViewHeight), 3);
            }

            g.setClip(0, 0, AppState.app.width, AppState.app.height);
        }
    }

    /**
     * Moves the shared detail offset by one step of 16 pixels, or by the font height if that is
     * smaller. Content 200 with a view of 120 allows offsets from -80 to 0: with 16 pixel steps,
     * five DOWN presses reach -80 and further presses stay there.
     */
    public static void scrollList(int dir)
    {
        byte scrollStep = 16;
        if (Gfx.fontHeight < 16)
            scrollStep = (byte) Gfx.fontHeight;

        // The offset stays in the range from -(content - view) to 0 and only moves when the
        // content is taller than the view.
        if (dir == Canvas.UP)
        {
            if (listContentHeight > listViewHeight)
            {
                listScrollOffset += scrollStep;
                if (listScrollOffset > 0)
                {
                    listScrollOffset = 0;
                }
            }
        } else if (dir == Canvas.DOWN)
        {
            if (listContentHeight > listViewHeight)
            {
                listScrollOffset -= scrollStep;
                if (listScrollOffset < -(listContentHeight - listViewHeight))
                {
                    listScrollOffset = -(listContentHeight - listViewHeight);
                }
            }
        }
    }

    /**
     * With three roles, STAR from 0 goes to 2 and POUND from 2 goes to 0. hintText is cleared so
     * the hint bar is rebuilt for the new role.
     */
    public static void moveRoleSelection(int keyCode)
    {
        // Both keys wrap around the role list.
        if (keyCode == Canvas.KEY_STAR)
        {
            if (currentRole > 0)
                currentRole--;
            else
                currentRole = (byte) (roles.length - 1);
        } else if (keyCode == Canvas.KEY_POUND)
        {
            if (currentRole < roles.length - 1)
                currentRole++;
            else
                currentRole = 0;
        }
        hintText = null;
    }

    /**
     * Moves right on the icon bar, wrapping from 7 to 0, and restarts the slide. Other modes
     * ignore the call.
     */
    public final void nextItem()
    {
        if (screenMode == 1)
        {
            if (cursorIndex < 7)
                cursorIndex++;
            else
                cursorIndex = 0;
            slideOffset = 0;
            slideDone = false;
        }
    }

    /**
     * Jumps to any icon and restarts the slide. It does no range check, so callers must pass 0 to
     * 7.
     */
    public final void setIndex(int index)
    {
        cursorIndex = (byte) index;
        slideOffset = 0;
        slideDone = false;
    }

    /**
     * Moves left on the icon bar, wrapping from 0 to 7, and restarts the slide; other modes ignore
     * it.
     */
    public final void prevItem()
    {
        if (screenMode == 1)
        {
            if (cursorIndex > 0)
                cursorIndex--;
            else
                cursorIndex = 7;
            slideOffset = 0;
            slideDone = false;
        }
    }

    /**
     * Finds the bag entry whose uid matches the selected row. It allows equipping when the entry
     * is not marked new, or when it meets the current role's requirement. The selected uid must be
     * in the bag, because the search result is used without a check.
     */
    public final boolean canEquip()
    {
        short selGlobalId = equipLists[equipSlotIndex].selectedId();
        int equipListCol = -1;

        for (int n = 0; GameData.equipmentBags != null && GameData.equipmentBags[equipSlotIndex] != null && n < GameData.equipmentBags[equipSlotIndex].length; n++)
        {
            if (GameData.equipmentBags[equipSlotIndex][n].uid == selGlobalId)
            {
                equipListCol = n;
                break;
            }
        }

        boolean canUse = false;
        if (!GameData.equipmentBags[equipSlotIndex][equipListCol].isNew || GameData.equipmentBags[equipSlotIndex][equipListCol].meetsRequirement(roles[currentRole]))
        {
            canUse = true;
        }
        return canUse;
    }

    /**
     * Swaps the selected bag item into the current role's slot. For example, if the slot holds A
     * and the bag is [B, C] with C selected, the role gets C and the bag becomes [B], then [B, A].
     * An empty slot, or an old item with id 0, is not put back. The role is then refreshed and the
     * slot view rebuilt in tab 3.
     */
    public final void equipSelected()
    {
        short selGlobalId = equipLists[equipSlotIndex].selectedId();
        int equipListCol = -1;
        for (int n = 0; GameData.equipmentBags != null && GameData.equipmentBags[equipSlotIndex] != null && n < GameData.equipmentBags[equipSlotIndex].length; n++)
        {
            if (GameData.equipmentBags[equipSlotIndex][n].uid == selGlobalId)
            {
                equipListCol = n;
                break;
            }
        }

        // Only with pendingFlag set is the worn item's isNew mark cleared.
        if (pendingFlag)
        {
            GameData.equipmentBags[equipSlotIndex][equipListCol].isNew = false;
            pendingFlag = false;
        }

        short oldItemId = 0;
        Item oldItem = null;

        // The old item is remembered before the slot is overwritten, because the role's equipment
        // entry is replaced just below.
        if (roles[currentRole].equipment[equipSlotIndex] != null)
        {
            oldItemId = roles[currentRole].equipment[equipSlotIndex].id;
            oldItem = roles[currentRole].equipment[equipSlotIndex];
        }

        roles[currentRole].equipment[equipSlotIndex] = GameData.equipmentBags[equipSlotIndex][equipListCol];
        // The bag array is replaced by the one removeAt returns, and the old item is then appended
        // to that new array.
        GameData.equipmentBags[equipSlotIndex] = GameData.removeAt(GameData.equipmentBags[equipSlotIndex], equipListCol);

        if (oldItemId > 0)
            GameData.equipmentBags[equipSlotIndex] = GameData.append(GameData.equipmentBags[equipSlotIndex], oldItem);

        GameData.refreshRoles(new Role[] { roles[currentRole] });
        selectFirstSlot();
        buildEquipList();
        equipTab = 3;
    }

    /**
     * Syncs equipSlotIndex with the slotOffsets row under selectedSlot (row 0 gives slot 4, row 7
     * gives slot 0) and drops statText so the set bonus text is rebuilt. Without the shadow image
     * the index stays as it is.
     */
    public final void selectFirstSlot()
    {
        statText = null;
        if (roleShadowIcon != null)
            equipSlotIndex = (byte) slotOffsets[selectedSlot][0];
    }

    /**
     * Rebuilds the list for equipSlotIndex from its bag. Each entry is labelled with its name, a
     * plus sign and the plus level, coloured by quality and greyed when the current role cannot
     * use it. The row id is the item uid, which the equip methods match against the bag.
     */
    public final void buildEquipList()
    {
        if (equipLists == null)
            equipLists = new ItemListPanel[8];

        if (equipLists[equipSlotIndex] == null)
        {
            equipLists[equipSlotIndex] = new ItemListPanel();
            equipLists[equipSlotIndex].style = Config.listStyle;
            equipLists[equipSlotIndex].mode = 0;
        } else
        {
            equipLists[equipSlotIndex].clear();
        }
        equipLists[equipSlotIndex].focused = false;

        Image itemImg = null;
        byte itemImgW = 0;
        byte itemImgH = 0;
        byte itemImageCell = 0;

        for (short n = 0; GameData.equipmentBags != null && GameData.equipmentBags[equipSlotIndex] != null && n < GameData.equipmentBags[equipSlotIndex].length; n++)
        {
            short idx;
            if ((idx = Item.findIndex(GameData.equipmentBags[equipSlotIndex][n].id)) >= 0)
            {
                if (Item.icons != null)
                {
                    byte slotType = Item.icons[idx][0];
                    itemImg = Item.iconImage(slotType);
                    itemImgW = Item.iconSize(slotType)[0];
                    itemImgH = Item.iconSize(slotType)[1];
                    itemImageCell = (byte) (Item.icons[idx][1] - 1);
                }

                // Quality is 1-based, so quality 1 takes the first color.
                int itemColor = Item.qualityColors[GameData.equipmentBags[equipSlotIndex][n].quality - 1];
                if (!GameData.equipmentBags[equipSlotIndex][n].isUsableBy(roles[currentRole]))
                    itemColor = 11184810;

                equipLists[equipSlotIndex].add(Item.names[idx] + "+" + GameData.equipmentBags[equipSlotIndex][n].plus, itemImg, itemImgW, itemImgH, itemImageCell, GameData.equipmentBags[equipSlotIndex][n].uid, 1, itemColor);
            }
        }

        // The previous selection is kept but clamped: a selection of 5 in a list of 3 becomes 2.
        // An empty list resets it to 0.
        if (equipLists[equipSlotIndex].size() > 0 && equipLists[equipSlotIndex].selected >= 0)
        {
            if (equipLists[equipSlotIndex].selected >= equipLists[equipSlotIndex].size())
            {
                equipLists[equipSlotIndex].selected = (byte) (equipLists[equipSlotIndex].size() - 1);
            }
        } else
        {
            equipLists[equipSlotIndex].selected = 0;
        }
    }

    /**
     * Lists bag items except those of type 4, which buildSpecialList takes, then pads the grid up
     * to capacity. The row id is the item id and the count is the amount in the bag.
     */
    public final void buildItemList()
    {
        GameData.prepareItems();

        if (itemList == null)
        {
            itemList = new ItemListPanel();
            itemList.style = Config.listStyle;
            itemList.mode = 1;
        } else
        {
            itemList.clear();
        }

        Image itemImg = null;
        byte itemImgW = 0;
        byte itemImgH = 0;
        byte itemImageCell = 0;

        for (short n = 0; GameData.bagItems != null && n < GameData.bagItems.length; n++)
        {
            short idx;
            if ((idx = GameData.findItemIndex(GameData.bagItems[n][0])) >= 0 && GameData.itemTypes[idx] != 4)
            {
                if (GameData.itemIcons != null)
                {
                    byte slotType = GameData.itemIcons[idx][0];
                    itemImg = Item.iconImage(slotType);
                    itemImgW = Item.iconSize(slotType)[0];
                    itemImgH = Item.iconSize(slotType)[1];
                    itemImageCell = (byte) (GameData.itemIcons[idx][1] - 1);
                }
                itemList.add(GameData.itemNames[idx], itemImg, itemImgW, itemImgH, itemImageCell, GameData.bagItems[n][0], GameData.bagItems[n][1], 3618615);
            }
        }

        // pad with empty open slots, then with locked slots (id -1)
        int emptyCount = GameData.itemSlots - itemList.size();
        // With 20 open slots, a maximum of 30 and 12 items, the grid gets 8 empty cells with id 0
        // and then 10 locked cells with id -1, 30 in all. With 22 items, emptyCount is negative
        // and only 30 - 22 = 8 locked cells are added.
        if (emptyCount > 0)
        {
            for (short n = 0; n < emptyCount; n++)
                itemList.add("", null, 0, 0, 0, 0, 0, 0);
        }

        int emptyCount2 = GameData.maxItemSlots - GameData.itemSlots;
        if (emptyCount < 0)
            emptyCount2 = GameData.maxItemSlots - itemList.size();

        if (emptyCount2 > 0)
        {
            for (short n = 0; n < emptyCount2; n++)
                itemList.add("", null, 0, 0, 0, -1, 0, 0);
        }

        // selectedIndex is clamped to the last cell and becomes the selection, so the grid reopens
        // on the same cell when it still exists.
        if (itemList.size() > 0)
        {
            itemList.gridMode = true;
            itemList.selected = 0;
            if (selectedIndex >= itemList.size())
                selectedIndex = (short) (itemList.size() - 1);
            else
                itemList.selected = selectedIndex;

            itemList.selected = selectedIndex;
        }
    }

    /**
     * Same as buildItemList but only for items of type 4, with no empty or locked padding.
     */
    private void buildSpecialList()
    {
        GameData.prepareItems();

        if (specialList == null)
        {
            specialList = new ItemListPanel();
            specialList.style = Config.listStyle;
            specialList.mode = 1;
        } else
        {
            specialList.clear();
        }

        Image itemImg = null;
        byte itemImgW = 0;
        byte itemImgH = 0;
        byte itemImageCell = 0;

        for (short n = 0; GameData.bagItems != null && n < GameData.bagItems.length; n++)
        {
            short idx;
            if ((idx = GameData.findItemIndex(GameData.bagItems[n][0])) >= 0 && GameData.itemTypes[idx] == 4)
            {
                if (GameData.itemIcons != null)
                {
                    byte slotType = GameData.itemIcons[idx][0];
                    itemImg = Item.iconImage(slotType);
                    itemImgW = Item.iconSize(slotType)[0];
                    itemImgH = Item.iconSize(slotType)[1];
                    itemImageCell = (byte) (GameData.itemIcons[idx][1] - 1);
                }

                specialList.add(GameData.itemNames[idx], itemImg, itemImgW, itemImgH, itemImageCell, GameData.bagItems[n][0], GameData.bagItems[n][1], 3618615);
            }
        }

        if (specialList.size() > 0)
        {
            specialList.gridMode = true;
            specialList.selected = 0;
            if (selectedIndex >= specialList.size())
                selectedIndex = (short) (specialList.size() - 1);
            else
                specialList.selected = selectedIndex;

            specialList.selected = selectedIndex;
        }
    }

    /**
     * One row per skill of the current role that SkillData knows. The row id is the skill id and
     * the count is its level; the icon cell is 1-based in SkillData.icons.
     */
    public final void buildSkillList()
    {
        if (skillList == null)
        {
            skillList = new ItemListPanel();
            skillList.style = Config.listStyle;
            skillList.mode = 1;
        } else
        {
            skillList.clear();
        }

        for (short n = 0; roles[currentRole].skills != null && n < roles[currentRole].skills.length; n++)
        {
            short idx;
            if ((idx = SkillData.findIndex((short) roles[currentRole].skills[n].id)) >= 0)
            {
                byte slotType = SkillData.icons[idx][0];
                Image itemImg = Item.iconImage(slotType);
                byte itemImgW = Item.iconSize(slotType)[0];
                byte itemImgH = Item.iconSize(slotType)[1];
                byte itemImageCell = (byte) (SkillData.icons[idx][1] - 1);

                skillList.add(SkillData.names[idx], itemImg, itemImgW, itemImgH, itemImageCell, roles[currentRole].skills[n].id, roles[currentRole].skills[n].level, 3618615);
            }
        }

        if (skillList.size() > 0)
            skillList.selected = 0;
    }

    /**
     * Parses /bin/help.txt once into parallel title and body arrays, splitting each section at a
     * tab, then shows the titles in menuList.
     */
    public final void loadHelp()
    {
        if (helpKeys == null || helpValues == null)
        {
            String helpSource = Gfx.readText("/bin/help.txt");
            String[][] parts = Gfx.parseSections(helpSource, "help:", "end", null, "\t");

            for (int n = 0; parts != null && n < parts.length; n++)
            {
                helpKeys = Gfx.append(helpKeys, parts[n][0]);
                helpValues = Gfx.append(helpValues, parts[n][1]);
            }
        }

        showMenu(helpKeys, true, true);
    }

    /**
     * Draws the popup as a framed tile panel with one centred row per entry, starting 5 pixels
     * from the top. The row at popupSelected is drawn outlined.
     */
    private static void drawPopupMenu(Graphics g, int x, int y, int w, int h)
    {
        if (GameMenuScreen.popupItems != null)
        {
            GameMenuScreen.drawTiledBackground(g, x, y, w, h, false);
            GameMenuScreen.drawFrame(g, x, y, w, h);

            int menuY = y + 5;
            for (byte n = 0; n < GameMenuScreen.popupItems.length; n++)
            {
                if (n == GameMenuScreen.popupSelected)
                    Gfx.drawOutlinedString(g, GameMenuScreen.popupItems[n], x + w / 2, menuY + Gfx.fontHeight * n, 16769628, 15626775, 17);
                else
                {
                    g.setColor(3618615);
                    g.drawString(GameMenuScreen.popupItems[n], x + w / 2, menuY + Gfx.fontHeight * n, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
    }

    /**
     * Closes the popup; the next one opens on its first row.
     */
    public static void clearPopup()
    {
        GameMenuScreen.popupSelected = 0;
        GameMenuScreen.popupItems = null;
    }

    /**
     * Refills the shared menuList with items, using each index as the row id. centerText and
     * wrapAround take effect only when the list is first created; later calls keep the first
     * values. A null array leaves the list unchanged.
     */
    public static void showMenu(String[] items, boolean centerText, boolean wrapAround)
    {
        if (items == null)
            return;

        if (GameMenuScreen.menuList == null)
        {
            GameMenuScreen.menuList = new ItemListPanel();
            GameMenuScreen.menuList.mode = 0;
            GameMenuScreen.menuList.centerText = centerText;
            GameMenuScreen.menuList.wrapAround = wrapAround;
        } else
        {
            GameMenuScreen.menuList.clear();
        }

        for (byte n = 0; n < items.length; n++)
        {
            GameMenuScreen.menuList.add(items[n], null, 0, 0, 0, n, 0, 3618615);
        }

        if (GameMenuScreen.menuList.size() > 0)
            GameMenuScreen.menuList.selected = 0;
    }

    /**
     * Sizes and paints menuList at the given bounds. It does nothing before showMenu has created
     * the list.
     */
    public static void drawMenuList(Graphics g, int x, int y, int w, int h, int itemH)
    {
        if (GameMenuScreen.menuList != null)
        {
            GameMenuScreen.menuList.setItemSize(w, itemH);
            GameMenuScreen.menuList.setBounds(x, y, w, h);
            GameMenuScreen.menuList.paint(g);
        }
    }

    /**
     * A tiled panel with the bevelled border of drawFrame.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h)
    {
        GameMenuScreen.drawTiledBackground(g, x, y, w, h, false);
        GameMenuScreen.drawFrame(g, x, y, w, h);
    }

    /**
     * One centred row per artifact with its id as row id, so artifactList.selected also indexes
     * GameData.artifacts.
     */
    private void buildArtifactList()
    {
        if (artifactList == null)
        {
            artifactList = new ItemListPanel();
            artifactList.mode = 0;
            artifactList.centerText = true;
        } else
        {
            artifactList.clear();
        }

        for (byte n = 0; GameData.artifacts != null && n < GameData.artifacts.length; n++)
        {
            artifactList.add(GameData.artifacts[n].name, null, 0, 0, 0, GameData.artifacts[n].id, 0, 3618615);
        }

        if (artifactList.size() > 0)
            artifactList.selected = 0;
    }

    /**
     * Tab 22 lists the artifacts, with the selected one's image in the left third, an info line
     * and a description below. Tab 23 shows the artifacts attached to roles[roleIndex]. Each
     * branch also picks the bar hint, which is drawn last.
     */
    private void drawArtifactPanel(Graphics g, int x, int y)
    {
        StringBuffer itemBarHints = new StringBuffer();
        if (equipTab == 22)
        {
            drawTiledBackground(g, 0, 0, AppState.app.width, AppState.app.height, true);

            g.setColor(14394161);
            g.fillRoundRect(6, AppState.app.height - bottomBarHeight, AppState.app.width - 12, bottomBarHeight, 6, 6);

            drawCornerFrame(g, 0, 0, AppState.app.width, AppState.app.height);

            if (GameData.artifacts != null && artifactImage != null)
            {
                short listPadX = (short) (AppState.app.width / 3);
                short listPadY = (short) y;
                short listContentW = (short) (AppState.app.width - listPadX - 10);
                short listContentH = (short) (2 * Gfx.fontHeight + 18);

                if (artifactList != null)
                {
                    artifactList.setItemSize(listContentW, Gfx.fontHeight);
                    artifactList.setBounds(listPadX, listPadY, listContentW, listContentH);
                    artifactList.paint(g);
                }

                g.drawImage(artifactImage, listPadX / 2, listPadY + listContentH / 2, Graphics.HCENTER | Graphics.VCENTER);

                // An owned artifact gets a highlight over its image, inset by 2 pixels.
                if (GameData.artifacts[artifactList.selected].owned)
                    Effects.drawHighlight(g, listPadX / 2 - artifactImage.getWidth() / 2 + 2, listPadY + listContentH / 2 - artifactImage.getHeight() / 2 + 2, artifactImage.getWidth() - 4, artifactImage.getHeight() - 4, 10, 0, 0);

                short subListPadY = (short) (listPadY + listContentH + 4);
                short infoRowH = Gfx.fontHeight;
                int descRowH = wenzi10Icon.getHeight() > infoRowH ? wenzi10Icon.getHeight() : infoRowH;
                String descText = "";

                // For an artifact not yet owned, the line names where it comes from, by source[0].
                // Values 3 and 4 have their own texts; 4 with an owner id above 0 names that role
                // instead. Any other value shares one text.
                if (!GameData.artifacts[artifactList.selected].owned)
                {
                    if (GameData.artifacts[artifactList.selected].source != null)
                    {
                        short sourceType;
                        if ((sourceType = GameData.artifacts[artifactList.selected].source[0]) == 3)
                        {
                            descText = "\u5b9d\u7bb1\u83b7\u53d6";
                        } else if (sourceType == 4)
                        {
                            short ownerId = 0;
                            if (GameData.artifacts[artifactList.selected].source.length >= 2)
                            {
                                ownerId = GameData.artifacts[artifactList.selected].source[1];
                            }
                            if (ownerId > 0)
                            {
                                short roleIdx;
                                if ((roleIdx = GameData.findRoleIndex(ownerId)) >= 0)
                                    descText = GameData.roleNames[roleIdx] + " \u62e5\u6709";
                            } else
                            {
                                descText = "\u5267\u60c5\u83b7\u53d6";
                            }
                        } else
                        {
                            descText = "\u76f4\u63a5\u8d2d\u4e70";
                        }
                    }

                    // infoText and detailText are laid out once, so changing the selection needs
                    // both set to null before the new artifact shows.
                    if (infoText == null)
                    {
                        infoText = new TextBox();
                        infoText.setPosition(x, subListPadY);
                        infoText.setSize(AppState.app.width - 2 * infoText.left, descRowH);
                        infoText.appendText(descText, 16711680);
                        infoText.newLine(infoText.cursorX, infoText.cursorY, infoText.lineHeight);
                    }

                    itemBarHints.append("\u6309\u5de6\u8f6f\u952e\u83b7\u53d6\u8be5\u795e\u5668\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de");
                } else
                {
                    // For an owned artifact the line shows wenzi11, the bonus type as digits, then
                    // wenzi10 and the owner's name, or a fixed text when no role matches ownerId.
                    // The hint changes the same way.
                    byte bonusType = GameData.artifacts[artifactList.selected].bonusType;
                    short ownerIdx = GameData.findRoleIndex(GameData.artifacts[artifactList.selected].ownerId);

                    String descValue = null;
                    if (ownerIdx >= 0)
                        descValue = GameData.roleNames[ownerIdx];

                    String descLabel;
                    if (descValue != null)
                    {
                        descLabel = descValue;
                        itemBarHints.append("\u6309\u5de6\u8f6f\u952e\u5378\u4e0b\u8be5\u795e\u5668\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de");
                    } else
                    {
                        descLabel = "\u65e0";
                        itemBarHints.append("\u6309\u5de6\u8f6f\u952e\u7ed9\u4eba\u7269\u9644\u4e0a\u8be5\u795e\u5668\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de");
                    }

                    if (infoText == null)
                    {
                        infoText = new TextBox();
                        infoText.setPosition(x, subListPadY);
                        infoText.setSize(AppState.app.width - 2 * infoText.left, descRowH);
                        infoText.appendImage(wenzi11Icon);
                        infoText.appendGap(2);

                        // The digits are built either as one image per digit or as cell numbers
                        // into statDigits, depending on Config.imageDigits.
                        if (Config.imageDigits > 0)
                        {
                            Image[] attrImgs = DrawUtil.createNumberImages(bonusType, DrawUtil.statDigits, DrawUtil.statDigitWidth, DrawUtil.statDigitHeight);
                            infoText.appendImages(attrImgs);
                        } else
                        {
                            short[] attrVals = DrawUtil.numberCells(bonusType);
                            infoText.appendDigits(DrawUtil.statDigits, DrawUtil.statDigitWidth, DrawUtil.statDigitHeight, attrVals);
                        }

                        infoText.appendGap(4);
                        infoText.appendImage(wenzi10Icon);
                        infoText.appendGap(2);
                        infoText.appendText(descLabel, 16711680);
                        infoText.newLine(infoText.cursorX, infoText.cursorY, infoText.lineHeight);
                    }
                }

                if (infoText != null)
                {
                    short descBoxX = (short) x;
                    drawMenuBox(g, descBoxX, subListPadY, AppState.app.width - descBoxX * 2, descRowH, 9722157, 11828541, 15578464);
                    infoText.paint(g, 0, 2);
                }

                short detailTopY = (short) (subListPadY + descRowH + 4);
                if (detailText == null)
                {
                    detailText = new TextBox();
                    detailText.setPosition(x, detailTopY);
                    short detailH = (short) (AppState.app.height - detailTopY - bottomBarHeight);
                    detailText.setSize(AppState.app.width - 2 * detailText.left, detailH);
                    GameData.artifacts[artifactList.selected].describe(detailText);
                }
                detailText.paint(g, 0, 2);

                DrawUtil.drawSoftKeys(g, (byte) 3, 3, AppState.app.height - 3, AppState.app.width - 3, AppState.app.height - 3);
            }
        } else if (equipTab == 23)
        {
            int roleH = drawRolePanel(g, roles[roleIndex], bottomBarHeight);
            if (!AppState.app.hideKeyHints)
                DrawUtil.drawSoftKeys(g, (byte) 3, 3, AppState.app.height - 3, AppState.app.width - 3, AppState.app.height - 3);

            if (itemImages != null)
            {
                for (byte n = 0; n < itemImages.length; n++)
                {
                    if (itemImages[n] != null)
                    {
                        // Images go in two columns, each half the inner width wide, on a single
                        // row.
                        int imgSpacing = (AppState.app.width - x * 2) / 2;
                        g.drawImage(itemImages[n], x + n * imgSpacing, roleH + 10, Graphics.LEFT | Graphics.TOP);
                    }
                }
            } else
            {
                g.setColor(16711680);
                g.drawString("\u8be5\u4eba\u7269\u672a\u9644\u4efb\u4f55\u795e\u5668", x, roleH + 10, Graphics.LEFT | Graphics.TOP);
            }

            itemBarHints.append("\u6309\u5de6\u8f6f\u952e\u7ed9\u5f53\u524d\u4eba\u7269\u9644\u4e0a\u8be5\u795e\u5668\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de");
            if (roles.length > 1)
                itemBarHints.append("\uff0c\u6309 * \u6216 # \u952e\u5207\u6362\u4eba\u7269");
        }

        drawHint(g, itemBarHints.toString(), AppState.app.height - bottomBarHeight, bottomBarHeight);
    }

    /**
     * Loads the image of the selected artifact. Owned ones load directly; the others are read as
     * bytes and passed through Decompressor.decode before Image.createImage. artifactList must
     * already be built.
     */
    public final void loadArtifactImage()
    {
        if (!GameData.artifacts[artifactList.selected].owned)
        {
            // artifacts not yet owned are stored in a packed form
            byte[] packed = ResLoader.loadBytes(GameData.artifacts[artifactList.selected].imagePath, 0);
            byte[] imgData = Decompressor.decode(packed, null);
            artifactImage = Image.createImage(imgData, 0, imgData.length);
        } else
            artifactImage = ResLoader.loadImage(GameData.artifacts[artifactList.selected].imagePath, 0);
    }

    /**
     * Loads one image for each artifact attached to roles[roleIndex], matching ids against
     * GameData.artifacts. itemImages stays null when the role has none, and tab 23 then shows a
     * message.
     */
    public final void loadRoleImages()
    {
        artifactIds = ObjectLoader.getArtifacts(roles[roleIndex].id);
        itemImages = null;

        if (artifactIds != null)
        {
            itemImages = new Image[artifactIds.length];
            for (int n = 0; n < artifactIds.length; n++)
            {
                for (byte m = 0; GameData.artifacts != null && m < GameData.artifacts.length; m++)
                {
                    if (artifactIds[n] == GameData.artifacts[m].id)
                    {
                        itemImages[n] = ResLoader.loadImage(GameData.artifacts[m].imagePath, 1);
                    }
                }
            }
        }
    }

    /**
     * Merges every slot's equipment bag into one grid for the goods screen. Cells are padded like
     * buildItemList with empty cells (id 0) and locked cells (id -1). The row id of a real entry
     * is its uid.
     */
    public final void buildEquipmentBagList()
    {
        Item.prepare();

        if (equipList == null)
        {
            equipList = new ItemListPanel();
            equipList.style = Config.listStyle;
            equipList.mode = 0;
        } else
        {
            equipList.clear();
        }

        Image itemImg = null;
        byte itemImgW = 0;
        byte itemImgH = 0;
        byte itemImageCell = 0;

        for (short n = 0; GameData.equipmentBags != null && n < GameData.equipmentBags.length; n++)
        {
            for (short m = 0; GameData.equipmentBags[n] != null && m < GameData.equipmentBags[n].length; m++)
            {
                short idx;
                if ((idx = Item.findIndex(GameData.equipmentBags[n][m].id)) >= 0)
                {
                    if (Item.icons != null)
                    {
                        byte slotType = Item.icons[idx][0];
                        itemImg = Item.iconImage(slotType);
                        itemImgW = Item.iconSize(slotType)[0];
                        itemImgH = Item.iconSize(slotType)[1];
                        itemImageCell = (byte) (Item.icons[idx][1] - 1);
                    }

                    equipList.add(Item.names[idx] + "+" + GameData.equipmentBags[n][m].plus, itemImg, itemImgW, itemImgH, itemImageCell, GameData.equipmentBags[n][m].uid, 1, Item.qualityColors[GameData.equipmentBags[n][m].quality - 1]);
                }
            }
        }

        // Capacity comes from equipSlots and maxEquipSlots, so 15 items with 20 open and 25 at
        // most give 5 empty and 5 locked cells.
        int emptyCount = GameData.equipSlots - equipList.size();
        if (emptyCount > 0)
        {
            for (short n = 0; n < emptyCount; n++)
                equipList.add("", null, 0, 0, 0, 0, 0, 0);
        }

        int emptyCount2 = GameData.maxEquipSlots - GameData.equipSlots;
        if (emptyCount < 0)
            emptyCount2 = GameData.maxEquipSlots - equipList.size();

        if (emptyCount2 > 0)
        {
            for (short n = 0; n < emptyCount2; n++)
                equipList.add("", null, 0, 0, 0, -1, 0, 0);
        }

        if (equipList.size() > 0)
        {
            equipList.gridMode = true;
            equipList.selected = 0;
            if (selectedIndex >= equipList.size())
                selectedIndex = (short) (equipList.size() - 1);
            else
                equipList.selected = selectedIndex;
            equipList.selected = selectedIndex;
        }
    }

    /**
     * Equips the selected grid item on roles[targetRoles[0]], taking the slot from the item and
     * the bag index from its uid. If that slot already holds an item with an id above 0, the old
     * item takes the new one's place in the bag; otherwise the bag entry is removed. The role is
     * then refreshed and the grid rebuilt.
     */
    public final void equipFromList()
    {
        if (equipList != null)
        {
            short uid;
            // The selected list id is a uid; the equipment slot comes from the item itself as
            // getSlot() minus 1, so a getSlot() of 0 or less leaves nothing equipped.
            Item item = GameData.findEquipment(uid = equipList.selectedId());
            byte slot = -1;
            if (item != null)
                slot = (byte) (item.getSlot() - 1);

            if (slot >= 0)
            {
                int idx = -1;
                for (int m = 0; GameData.equipmentBags != null && GameData.equipmentBags[slot] != null && m < GameData.equipmentBags[slot].length; m++)
                {
                    if (GameData.equipmentBags[slot][m].uid == uid)
                    {
                        idx = m;
                        break;
                    }
                }

                if (pendingFlag)
                {
                    GameData.equipmentBags[slot][idx].isNew = false;
                    pendingFlag = false;
                }

                short prevItemId = 0;
                Item prevItem = null;
                if (roles[targetRoles[0]].equipment[slot] != null)
                {
                    prevItemId = roles[targetRoles[0]].equipment[slot].id;
                    prevItem = roles[targetRoles[0]].equipment[slot];
                }

                roles[targetRoles[0]].equipment[slot] = GameData.equipmentBags[slot][idx];

                if (prevItemId > 0)
                    GameData.equipmentBags[slot][idx] = prevItem;
                else
                    GameData.equipmentBags[slot] = GameData.removeAt(GameData.equipmentBags[slot], idx);

                GameData.refreshRoles(new Role[] { roles[targetRoles[0]] });
                buildEquipmentBagList();
            }
        }
    }

    /**
     * Leaves a target pick. Tab 13 returns to the item grid (9) and tab 12 to the equipment grid
     * (8), or to the category view (7) when that grid is empty. Tab 12 also drops the cached
     * texts. The first target is saved in lastTargetRole before targetRoles is cleared.
     */
    public final void finishSelection()
    {
        if (equipTab == 13)
        {
            if (itemList != null && itemList.size() > 0)
                equipTab = 9;
            else
                equipTab = 7;
        } else if (equipTab == 12)
        {
            if (equipList != null && equipList.size() > 0)
                equipTab = 8;
            else
                equipTab = 7;

            detailText = null;
            statText = null;
        }

        lastTargetRole = targetRoles[0];
        targetRoles = null;
        targetCursor = 0;
    }

    /**
     * Draws six stats in three rows of two, each with how it would change. The before and after
     * totals add item stats to set bonuses of indices 0, 1, 2, 3, 5 and 6. The affected slot is
     * counted as emptied and, when a new item is previewed, that item is added. Returns the height
     * used, three times textFrameH plus rowGap, or 0 without textImage.
     */
    private short drawStatCompare(Graphics g, Role role, int x, int y, byte rowGap)
    {
        if (textImage != null)
        {
            short oldPhysAtk = 0;
            short oldPhysDef = 0;
            short oldMagicAtk = 0;
            short oldMagicDef = 0;
            short oldSpeed = 0;
            short oldLuck = 0;
            short newPhysAtk = 0;
            short newPhysDef = 0;
            short newMagicAtk = 0;
            short newMagicDef = 0;
            short newSpeed = 0;
            short newLuck = 0;

            short[] diff = new short[6];

            // In the slot view the change is computed only while the popup shows one of the two
            // fixed labels tested here. Old is the slot's item plus the current set bonuses; new
            // is the set bonuses without that item.
            if (equipTab == 3)
            {
                if (GameMenuScreen.popupItems != null && (GameMenuScreen.popupItems[popupSelected].equals("\u8131\u4e0b") || GameMenuScreen.popupItems[popupSelected].equals("\u4e22\u5f03")))
                {
                    if (role.equipment[equipSlotIndex] != null)
                    {
                        oldPhysAtk = (short) (role.equipment[equipSlotIndex].getAttack() + Item.setBonus(role.setBonuses, (byte) 0, null));
                        oldPhysDef = (short) (role.equipment[equipSlotIndex].getDefense() + Item.setBonus(role.setBonuses, (byte) 1, null));
                        oldMagicAtk = (short) (role.equipment[equipSlotIndex].getMagicAttack() + Item.setBonus(role.setBonuses, (byte) 2, null));
                        oldMagicDef = (short) (role.equipment[equipSlotIndex].getMagicDefense() + Item.setBonus(role.setBonuses, (byte) 3, null));
                        oldSpeed = (short) (role.equipment[equipSlotIndex].getSpeed() + Item.setBonus(role.setBonuses, (byte) 5, null));
                        oldLuck = (short) (role.equipment[equipSlotIndex].getLuck() + Item.setBonus(role.setBonuses, (byte) 6, null));
                    }

                    // A copy of the equipment with this slot cleared is passed to
                    // Item.collectSets, which leaves the role's own array unchanged.
                    Item[] tmpItems = new Item[8];
                    if (role.equipment != null)
                    {
                        System.arraycopy(role.equipment, 0, tmpItems, 0, role.equipment.length);
                        tmpItems[equipSlotIndex] = null;
                    }

                    short[][][] equipMagic = Item.collectSets(tmpItems);

                    newPhysAtk = (short) Item.setBonus(equipMagic, (byte) 0, null);
                    newPhysDef = (short) Item.setBonus(equipMagic, (byte) 1, null);
                    newMagicAtk = (short) Item.setBonus(equipMagic, (byte) 2, null);
                    newMagicDef = (short) Item.setBonus(equipMagic, (byte) 3, null);
                    newSpeed = (short) Item.setBonus(equipMagic, (byte) 5, null);
                    newLuck = (short) Item.setBonus(equipMagic, (byte) 6, null);
                }
            } else if (equipTab == 5)
            {
                // Previewing a bag item in the bag list: applies with no popup, or while the
                // popup's selected row equals one fixed label.
                if (GameMenuScreen.popupItems == null || GameMenuScreen.popupItems != null && GameMenuScreen.popupItems[popupSelected].equals("\u7a7f\u4e0a"))
                {
                    short globalId = equipLists[equipSlotIndex].selectedId();
                    short equipListCol = -1;
                    if (GameData.equipmentBags != null && GameData.equipmentBags[equipSlotIndex] != null)
                    {
                        for (short n = 0; n < GameData.equipmentBags[equipSlotIndex].length; n++)
                        {
                            if (GameData.equipmentBags[equipSlotIndex][n].uid == globalId)
                            {
                                equipListCol = n;
                                break;
                            }
                        }

                        if (GameData.equipmentBags[equipSlotIndex][equipListCol] != null)
                        {
                            oldPhysAtk = (short) Item.setBonus(role.setBonuses, (byte) 0, null);
                            oldPhysDef = (short) Item.setBonus(role.setBonuses, (byte) 1, null);
                            oldMagicAtk = (short) Item.setBonus(role.setBonuses, (byte) 2, null);
                            oldMagicDef = (short) Item.setBonus(role.setBonuses, (byte) 3, null);
                            oldSpeed = (short) Item.setBonus(role.setBonuses, (byte) 5, null);
                            oldLuck = (short) Item.setBonus(role.setBonuses, (byte) 6, null);
                            if (role.equipment[equipSlotIndex] != null)
                            {
                                oldPhysAtk += role.equipment[equipSlotIndex].getAttack();
                                oldPhysDef += role.equipment[equipSlotIndex].getDefense();
                                oldMagicAtk += role.equipment[equipSlotIndex].getMagicAttack();
                                oldMagicDef += role.equipment[equipSlotIndex].getMagicDefense();
                                oldSpeed += role.equipment[equipSlotIndex].getSpeed();
                                oldLuck += role.equipment[equipSlotIndex].getLuck();
                            }

                            Item newItem = GameData.equipmentBags[equipSlotIndex][equipListCol];

                            Item[] tmpItems = new Item[8];
                            if (role.equipment != null)
                            {
                                System.arraycopy(role.equipment, 0, tmpItems, 0, role.equipment.length);
                                tmpItems[equipSlotIndex] = null;
                            }

                            Item[] withNew = GameData.append(tmpItems, newItem);
                            short[][][] equipMagic = Item.collectSets(withNew);
                            newPhysAtk = (short) (newItem.getAttack() + Item.setBonus(equipMagic, (byte) 0, null));
                            newPhysDef = (short) (newItem.getDefense() + Item.setBonus(equipMagic, (byte) 1, null));
                            newMagicAtk = (short) (newItem.getMagicAttack() + Item.setBonus(equipMagic, (byte) 2, null));
                            newMagicDef = (short) (newItem.getMagicDefense() + Item.setBonus(equipMagic, (byte) 3, null));
                            newSpeed = (short) (newItem.getSpeed() + Item.setBonus(equipMagic, (byte) 5, null));
                            newLuck = (short) (newItem.getLuck() + Item.setBonus(equipMagic, (byte) 6, null));
                        }
                    }
                }
            } else
            {
                // Previewing an item from the goods grid for the target role, in the slot the item
                // names.
                short globalId;
                Item newItem;
                if (equipTab == 12 && equipList != null && (newItem = GameData.findEquipment(globalId = equipList.selectedId())) != null)
                {
                    byte slot;
                    // The slot the item would go into, getSlot() minus 1.
                    if ((slot = (byte) (newItem.getSlot() - 1)) >= 0)
                    {
                        oldPhysAtk = (short) Item.setBonus(role.setBonuses, (byte) 0, null);
                        oldPhysDef = (short) Item.setBonus(role.setBonuses, (byte) 1, null);
                        oldMagicAtk = (short) Item.setBonus(role.setBonuses, (byte) 2, null);
                        oldMagicDef = (short) Item.setBonus(role.setBonuses, (byte) 3, null);
                        oldSpeed = (short) Item.setBonus(role.setBonuses, (byte) 5, null);
                        oldLuck = (short) Item.setBonus(role.setBonuses, (byte) 6, null);
                        if (role.equipment[slot] != null)
                        {
                            oldPhysAtk += role.equipment[slot].getAttack();
                            oldPhysDef += role.equipment[slot].getDefense();
                            oldMagicAtk += role.equipment[slot].getMagicAttack();
                            oldMagicDef += role.equipment[slot].getMagicDefense();
                            oldSpeed += role.equipment[slot].getSpeed();
                            oldLuck += role.equipment[slot].getLuck();
                        }
                    }

                    Item[] tmpItems = new Item[8];
                    if (role.equipment != null)
                    {
                        System.arraycopy(role.equipment, 0, tmpItems, 0, role.equipment.length);
                        tmpItems[slot] = null;
                    }

                    Item[] withNew = GameData.append(tmpItems, newItem);
                    short[][][] equipMagic = Item.collectSets(withNew);
                    newPhysAtk = (short) (newItem.getAttack() + Item.setBonus(equipMagic, (byte) 0, null));
                    newPhysDef = (short) (newItem.getDefense() + Item.setBonus(equipMagic, (byte) 1, null));
                    newMagicAtk = (short) (newItem.getMagicAttack() + Item.setBonus(equipMagic, (byte) 2, null));
                    newMagicDef = (short) (newItem.getMagicDefense() + Item.setBonus(equipMagic, (byte) 3, null));
                    newSpeed = (short) (newItem.getSpeed() + Item.setBonus(equipMagic, (byte) 5, null));
                    newLuck = (short) (newItem.getLuck() + Item.setBonus(equipMagic, (byte) 6, null));
                }
            }

            // Each difference is new minus old: an old attack total of 30 against a new one of 42
            // gives 12.
            diff[0] = (short) (newPhysAtk - oldPhysAtk);
            diff[1] = (short) (newPhysDef - oldPhysDef);
            diff[2] = (short) (newMagicAtk - oldMagicAtk);
            diff[3] = (short) (newMagicDef - oldMagicDef);
            diff[4] = (short) (newSpeed - oldSpeed);
            diff[5] = (short) (newLuck - oldLuck);

            // With textFrameH 14 and rowGap 3, rows are 17 pixels apart and the block is 51 tall.
            int rowH = textFrameH + rowGap;
            short compH = (short) (rowH * 3);
            int colGap = (AppState.app.width - x * 2) / 2;

            for (byte n = 0; n < 6; n++)
            {
                int cellX = x + colGap * (n % 2);
                int cellY = y + rowH * (n / 2);

                DrawUtil.drawRegion(g, textImage, 0, textFrameH * n, textFrameW, textFrameH, 0, cellX, cellY, 20);

                Image charImg = null;
                byte charW = 0;
                byte charH = 0;
                int statVal = 0;
                // Each row has its own digit set, and the value shown is the role's current total.
                if (n == 0)
                {
                    charImg = DrawUtil.hpDigits;
                    charW = DrawUtil.hpDigitWidth;
                    charH = DrawUtil.hpDigitHeight;
                    statVal = role.getAttack();
                } else if (n == 1)
                {
                    charImg = DrawUtil.mpDigits;
                    charW = DrawUtil.mpDigitWidth;
                    charH = DrawUtil.mpDigitHeight;
                    statVal = role.getDefense();
                } else if (n == 2)
                {
                    charImg = DrawUtil.hpDigits;
                    charW = DrawUtil.hpDigitWidth;
                    charH = DrawUtil.hpDigitHeight;
                    statVal = role.getMagicAttack();
                } else if (n == 3)
                {
                    charImg = DrawUtil.expDigits;
                    charW = DrawUtil.expDigitWidth;
                    charH = DrawUtil.expDigitHeight;
                    statVal = role.getMagicDefense();
                } else if (n == 4)
                {
                    charImg = DrawUtil.levelDigits;
                    charW = DrawUtil.levelDigitWidth;
                    charH = DrawUtil.levelDigitHeight;
                    statVal = role.getSpeed();
                } else if (n == 5)
                {
                    charImg = DrawUtil.levelDigits;
                    charW = DrawUtil.levelDigitWidth;
                    charH = DrawUtil.levelDigitHeight;
                    statVal = role.getLuck();
                }

                int textOffY = (textFrameH - charH) / 2;
                int textX = cellX + textFrameW + 2;

                Gfx.drawNumber(g, statVal, textX, cellY + textOffY, charImg, charW, charH, 20);

                // A non-zero difference follows the value, 2 pixels after its last digit. A
                // positive one is preceded by frame 13 of the same digit set; a negative one is
                // left to drawNumber.
                int diffX = textX + DrawUtil.digitCount(statVal) * charW + 2;
                if (diff[n] != 0)
                {
                    if (diff[n] > 0)
                    {
                        Gfx.drawFrame(g, charImg, charW, charH, 13, diffX, cellY + textOffY, 20, 0);
                        diffX += charW;
                    }
                    Gfx.drawNumber(g, diff[n], diffX, cellY + textOffY, charImg, charW, charH, 20);
                }
            }
            return compH;
        }
        return 0;
    }

    /**
     * Same grid as buildItemList for GameData.materials. The material id is the row id, and the
     * grid is padded to materialSlots with empty cells and to maxMaterialSlots with locked ones.
     */
    public final void buildMaterialList()
    {
        GameData.prepareMaterials();

        if (materialList == null)
        {
            materialList = new ItemListPanel();
            materialList.style = Config.listStyle;
            materialList.mode = 1;
        } else
        {
            materialList.clear();
        }

        for (short n = 0; GameData.materials != null && n < GameData.materials.length; n++)
        {
            short idx;
            if ((idx = GameData.findMaterialIndex(GameData.materials[n][0])) >= 0)
            {
                byte slotType = GameData.materialIcons[idx][0];
                Image itemImg = Item.iconImage(slotType);
                byte itemImgW = Item.iconSize(slotType)[0];
                byte itemImgH = Item.iconSize(slotType)[1];
                byte itemImageCell = (byte) (GameData.materialIcons[idx][1] - 1);

                materialList.add(GameData.materialNames[idx], itemImg, itemImgW, itemImgH, itemImageCell, GameData.materials[n][0], GameData.materials[n][1], 3618615);
            }
        }

        int emptyCount = GameData.materialSlots - materialList.size();
        if (emptyCount > 0)
        {
            for (short n = 0; n < emptyCount; n++)
                materialList.add("", null, 0, 0, 0, 0, 0, 0);
        }

        int emptyCount2 = GameData.maxMaterialSlots - GameData.materialSlots;
        if (emptyCount < 0)
            emptyCount2 = GameData.maxMaterialSlots - materialList.size();

        if (emptyCount2 > 0)
        {
            for (short n = 0; n < emptyCount2; n++)
                materialList.add("", null, 0, 0, 0, -1, 0, 0);
        }

        if (materialList.size() > 0)
        {
            materialList.gridMode = true;
            materialList.selected = 0;
            if (selectedIndex >= materialList.size())
                selectedIndex = (short) (materialList.size() - 1);
            else
                materialList.selected = selectedIndex;

            materialList.selected = selectedIndex;
        }
    }

    /**
     * Collects tasks in state 1 or 2 on the current page, that is category taskPage + 1. With
     * none, taskList stays null and the panel shows a message. Completed tasks take icon cell 0
     * and a different text color; the others take cell 1.
     */
    public final void buildTaskList()
    {
        taskList = null;
        taskEntries = null;
        for (short n = 0; GameData.tasks != null && n < GameData.tasks.length; n++)
        {
            if ((GameData.tasks[n].state == 1 || GameData.tasks[n].state == 2) && GameData.tasks[n].category == taskPage + 1)
                taskEntries = TaskEntry.append(taskEntries, GameData.tasks[n]);
        }

        if (taskEntries == null)
            return;

        if (taskList == null)
        {
            taskList = new ItemListPanel();
            taskList.style = Config.listStyle;
            taskList.mode = 0;
        } else
        {
            taskList.clear();
        }

        Image itemImg = null;
        byte itemImgW = 0;
        byte itemImgH = 0;
        int itemImageCell = 0;

        for (short n = 0; n < taskEntries.length; n++)
        {
            int itemColor = 3618615;
            if (icon01Icon != null)
            {
                itemImg = icon01Icon;
                itemImgW = (byte) icon01Icon.getWidth();
                itemImgH = (byte) (icon01Icon.getHeight() / 2);
                itemImageCell = 1;
                if (taskEntries[n].isCompleted())
                {
                    itemImageCell = 0;
                    itemColor = 16711680;
                }
            }

            taskList.add(taskEntries[n].title, itemImg, itemImgW, itemImgH, itemImageCell, taskEntries[n].id, 0, itemColor);
        }

        if (taskList.size() > 0)
            taskList.selected = 0;
    }

    /**
     * Draws a two-pixel line whose ends change color in steps of 4, 8 and 16 pixels toward a solid
     * middle, with the second row in other colors. For x 25 and w 190 the outer pieces cover 25 to
     * 29 and 211 to 215, and the middle runs from 53 to 187.
     */
    public static void drawSeparators(Graphics g, int x, int y, int w)
    {
        g.setColor(13079646);
        g.drawLine(x, y, x + 4, y);
        g.drawLine(x + w - 4, y, x + w, y);
        g.setColor(11765332);
        g.drawLine(x + 4, y, x + 4 + 8, y);
        g.drawLine(x + w - 4 - 8, y, x + w - 4, y);
        g.setColor(10318150);
        g.drawLine(x + 4 + 8, y, x + 4 + 8 + 16, y);
        g.drawLine(x + w - 4 - 8 - 16, y, x + w - 4 - 8, y);
        g.setColor(7363636);
        g.drawLine(x + 4 + 8 + 16, y, (x + w) - 4 - 16 - 8, y);

        y++;

        g.setColor(14988157);
        g.drawLine(x, y, x + 4, y);
        g.drawLine(x + w - 4, y, x + w, y);
        g.setColor(15518115);
        g.drawLine(x + 4, y, x + 4 + 8, y);
        g.drawLine(x + w - 4 - 8, y, x + w - 4, y);
        g.setColor(15783093);
        g.drawLine(x + 4 + 8, y, x + 4 + 8 + 16, y);
        g.drawLine(x + w - 4 - 8 - 16, y, x + w - 4 - 8, y);
        g.setColor(15784626);
        g.drawLine(x + 4 + 8 + 16, y, (x + w) - 4 - 16 - 8, y);
    }
}
