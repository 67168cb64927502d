/*
 * Runs the menu and title layer over the field: paint and keyPressed send everything to
 * forgeScreen while it is set, then to the overlay while overlayShown is set, and otherwise choose
 * by state and by the static page (GameMenuScreen.screenMode) and sub-tab
 * (GameMenuScreen.equipTab). Each page handler changes static fields of GameMenuScreen and
 * GameData. It then sets the menu's text fields to null after any change that affects them. Popups
 * are a shared string array: showPopup fills it, and popupKey clears it and returns the chosen
 * entry. Yes/no questions come back through confirmed with id 10 for forging and 11 for buying.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The scene on the canvas: the field, the menu and the title, and the menu's key handling. While
 * forgeScreen is set it gets every key and does all the painting.
 */
public final class GameScene
{
    // the page that each icon of page 1 opens; icon 6 opens the forge
    private static final byte[] ICON_PAGES = { 2, 3, 4, 5, 6, 7, 0, 8 };

    // 0 field, 1 menu, 2 title
    byte state;
    GameMenuScreen menu = new GameMenuScreen();
    /**
     * While non-null it takes every key and all painting; keyPressed creates it when icon 6 of
     * page 1 is confirmed.
     */
    ForgeScreen forgeScreen;
    /**
     * When set, keys go to overlay, or are dropped if overlay is null, and in field state the
     * overlay is painted instead of the menu.
     */
    boolean overlayShown;
    Dialog overlay;
    // the load slots were opened from the title, so going back returns there
    private boolean fromTitle;

    public GameScene()
    {
        // A new scene starts on the title list.
        showTitle();
    }

    private void showTitle()
    {
        // Cleared here so that only a load opened from this title sets it again.
        fromTitle = false;
        GameMenuScreen.clearPopup();
        GameMenuScreen.screenMode = 10;
        // The two-entry title list is built on the first call and kept for later returns to the
        // title.
        if (menu.extraList == null)
        {
            menu.extraList = new ItemListPanel();
            menu.extraList.centerText = true;
            // titleKey tells the entries apart by selected index: 0 starts a new game and 1 opens
            // the load slots.
            menu.extraList.add("\u65b0\u6e38\u620f", null, 0, 0, 0, 1, 0, 3618615);
            menu.extraList.add("\u8bfb\u53d6\u8bb0\u5f55", null, 0, 0, 0, 2, 0, 3618615);
        }
        menu.active = true;
        menu.open();
        state = 2;
    }

    public final void paint(Graphics g)
    {
        // The forge screen replaces the whole picture, so nothing below is drawn under it.
        if (forgeScreen != null)
        {
            forgeScreen.render(g);
            return;
        }
        // page 1 is a bar over the field
        if (state == 0 || GameMenuScreen.screenMode == 1)
        {
            // the stand-in for the world map, which this program does not have
            GameMenuScreen.drawTiledBackground(g, 0, 0, AppState.app.width, AppState.app.height, true);
            GameMenuScreen.drawHint(g, "\u6309\u5de6\u8f6f\u952e\u6253\u5f00\u83dc\u5355", AppState.app.height / 2, Gfx.fontHeight + 4);
        }
        // Every non-field state paints the menu over what was drawn above, and the overlay shows
        // only in field state.
        if (state != 0)
            menu.paint(g);
        else if (overlayShown && overlay != null)
            overlay.paint(g);
    }

    /**
     * Back to page 1 with no popup; the menu stays inactive until it is opened again.
     */
    public final void resetMenu()
    {
        GameMenuScreen.screenMode = 1;
        GameMenuScreen.clearPopup();
        menu.active = false;
    }

    public final void resume()
    {
        // Only the state changes, so callers that leave the menu run resetMenu first.
        state = 0;
    }

    private void openPage(int page)
    {
        // The popup and the three texts are cleared so that the new page shows nothing left over
        // from the old one.
        GameMenuScreen.clearPopup();
        GameMenuScreen.screenMode = (byte) page;
        menu.detailText = null;
        menu.statText = null;
        menu.infoText = null;
        menu.active = true;
        menu.open();
        state = 1;
    }

    /**
     * The answer yes to a question: 10 forges the chosen piece, 11 buys the selected artifact.
     */
    public final void confirmed(int id)
    {
        // Id 10 needs a forge screen with a chosen piece. If money is short, a message is shown
        // and nothing changes. For example, money 500 and cost 300 leave 200, raise plus by one
        // and empty every material slot.
        if (id == 10 && forgeScreen != null && forgeScreen.selectedItem != null)
        {
            short cost = forgeScreen.selectedItem.forgeCost();
            if (GameData.money < cost)
            {
                AppState.app.showMessage("\u94f6\u4e24\u4e0d\u8db3", true);
                return;
            }
            GameData.money -= cost;
            forgeScreen.selectedItem.plus++;
            for (int n = 0; n < forgeScreen.materialSlots.length; n++)
                forgeScreen.materialSlots[n] = 0;
            AppState.app.showMessage("\u953b\u9020\u6210\u529f", true);
        } else if (id == 11)
        {
            // The purchase uses whichever artifact is selected when the answer arrives, so the
            // list selection must not move while the question is open.
            Artifact artifact = GameData.artifacts[menu.artifactList.selected];
            if (GameData.money < artifact.price)
            {
                AppState.app.showMessage("\u94f6\u4e24\u4e0d\u8db3", true);
                return;
            }
            GameData.money -= artifact.price;
            artifact.owned = true;
            // Ownership changed, so the image is reloaded and both texts are set to null.
            menu.loadArtifactImage();
            menu.infoText = null;
            menu.detailText = null;
        }
    }

    public final void keyPressed(int key)
    {
        // Keys go first to the forge screen and then to the overlay, and either one stops the menu
        // from seeing the key.
        if (forgeScreen != null)
        {
            forgeScreen.handleKey(key);
            return;
        }
        if (overlayShown)
        {
            if (overlay != null)
                overlay.keyPressed(key);
            return;
        }
        DrawUtil.onKey();
        // Both fire codes count as confirm; skillKey does not use this flag and tells the two
        // apart.
        boolean confirm = key == Keys.fire || key == Canvas.FIRE;
        if (state == 0)
        {
            if (confirm)
                openPage(1);
        } else if (state == 2)
            titleKey(key, confirm);
        else if (GameMenuScreen.screenMode == 1)
        {
            // On page 1, LEFT and RIGHT move the icon cursor. Confirm on icon 6 builds a fresh
            // ForgeScreen that returns to page 1, and any other icon opens its page through
            // ICON_PAGES.
            if (key == Canvas.LEFT)
                menu.prevItem();
            else if (key == Canvas.RIGHT)
                menu.nextItem();
            else if (confirm && menu.cursorIndex == 6)
            {
                forgeScreen = new ForgeScreen();
                forgeScreen.returnToMenu = 1;
                forgeScreen.load();
            } else if (confirm)
                openPage(ICON_PAGES[menu.cursorIndex]);
            else if (key == Keys.back)
            {
                // Back from page 1 closes the menu and returns to the field.
                resetMenu();
                resume();
            }
        } else if (GameMenuScreen.screenMode == 2)
        {
            // The role page only switches roles with * and #, or goes back.
            if (key == Canvas.KEY_STAR || key == Canvas.KEY_POUND)
                GameMenuScreen.moveRoleSelection(key);
            else if (key == Keys.back)
                openPage(1);
        } else if (GameMenuScreen.screenMode == 3)
            skillKey(key);
        else if (GameMenuScreen.screenMode == 4)
            equipKey(key, confirm);
        else if (GameMenuScreen.screenMode == 5)
            goodsKey(key, confirm);
        else if (GameMenuScreen.screenMode == 6)
            artifactKey(key, confirm);
        else if (GameMenuScreen.screenMode == 7)
            taskKey(key, confirm);
        else if (GameMenuScreen.screenMode == 8)
            systemKey(key, confirm);
    }

    /**
     * UP or DOWN moves the list's selection, wrapping; true when the key was one of them.
     */
    private static boolean moveList(ItemListPanel list, int key)
    {
        if (key == Canvas.UP)
            list.moveUp(true);
        else if (key == Canvas.DOWN)
            list.moveDown(true);
        else
            return false;
        return true;
    }

    private void titleKey(int key, boolean confirm)
    {
        // UP and DOWN are used by the list first, so they never count as a choice.
        if (moveList(menu.extraList, key))
            return;
        if (confirm && menu.extraList.selected == 0)
        {
            // A new game puts the role cursor, the list selection and the last target role back to
            // 0 before going to the field.
            GameData.newGame();
            GameMenuScreen.currentRole = 0;
            GameMenuScreen.selectedIndex = 0;
            GameMenuScreen.lastTargetRole = 0;
            resetMenu();
            resume();
        } else if (confirm)
        {
            // Opens system page 8 directly on its load tab at slot 0, and fromTitle makes back
            // from there return to the title.
            openPage(8);
            GameMenuScreen.equipTab = 20;
            menu.saveSlot = 0;
            fromTitle = true;
        }
    }

    private void skillKey(int key)
    {
        Role role = GameMenuScreen.roles[GameMenuScreen.currentRole];
        // Tab 2 is the scrolling detail view; it takes only UP, DOWN and back.
        if (GameMenuScreen.equipTab == 2)
        {
            if (key == Canvas.UP || key == Canvas.DOWN)
                GameMenuScreen.scrollList(key);
            else if (key == Keys.back)
                GameMenuScreen.equipTab = 1;
            return;
        }
        if (moveList(menu.skillList, key))
            GameMenuScreen.hintText = null;
        else if (key == Canvas.FIRE && role.skills != null && menu.skillList.size() > 0)
        {
            Skill skill = role.skills[menu.skillList.selected];
            // attributes[28] holds the points to spend. For example, with 2 points a level-3 skill
            // becomes level 4 and 1 point is left.
            if (!skill.isMaxLevel() && role.attributes[28] > 0)
            {
                skill.level++;
                role.attributes[28]--;
                // The selection is saved around buildSkillList and put back, so the cursor stays
                // on the upgraded skill.
                short selected = menu.skillList.selected;
                menu.buildSkillList();
                menu.skillList.selected = selected;
                GameMenuScreen.hintText = null;
            }
        } else if (key == Keys.fire && menu.skillList.size() > 0)
        {
            // The detail view starts at the top with its content height reset.
            GameMenuScreen.equipTab = 2;
            GameMenuScreen.listScrollOffset = 0;
            GameMenuScreen.listContentHeight = 0;
        } else if (key == Canvas.KEY_STAR || key == Canvas.KEY_POUND)
        {
            GameMenuScreen.moveRoleSelection(key);
            menu.buildSkillList();
        } else if (key == Keys.back)
            openPage(1);
    }

    /**
     * Handles a key while a popup is open: UP/DOWN move, back closes; returns the entry chosen by
     * confirm, else null.
     */
    private String popupKey(int key, boolean confirm)
    {
        // Callers call this only while popupItems is non-null. UP wraps: with 3 entries, selection
        // 0 becomes (0+3-1)%3 = 2.
        String[] items = GameMenuScreen.popupItems;
        if (key == Canvas.UP)
            GameMenuScreen.popupSelected = (byte) ((GameMenuScreen.popupSelected + items.length - 1) % items.length);
        else if (key == Canvas.DOWN)
            GameMenuScreen.popupSelected = (byte) ((GameMenuScreen.popupSelected + 1) % items.length);
        else if (key == Keys.back)
            GameMenuScreen.clearPopup();
        else if (confirm)
        {
            String chosen = items[GameMenuScreen.popupSelected];
            // The popup is cleared before the choice is returned, so callers see popupItems as
            // null afterwards.
            GameMenuScreen.clearPopup();
            return chosen;
        }
        return null;
    }

    private void showPopup(String[] items)
    {
        GameMenuScreen.popupItems = items;
        // Each new popup starts on its first entry.
        GameMenuScreen.popupSelected = 0;
    }

    /**
     * Takes the piece with this uid out of the bag of the slot.
     */
    private static void discardEquipment(int slot, short uid)
    {
        // Only the first piece with a matching uid is removed; a null bag or no match leaves
        // everything unchanged.
        for (int n = 0; GameData.equipmentBags[slot] != null && n < GameData.equipmentBags[slot].length; n++)
        {
            if (GameData.equipmentBags[slot][n].uid == uid)
            {
                GameData.equipmentBags[slot] = GameData.removeAt(GameData.equipmentBags[slot], n);
                return;
            }
        }
    }

    private void equipKey(int key, boolean confirm)
    {
        // Tab 3 is the slot list and tab 5 the bag of the current slot; tabs 4 and 6 are the
        // detail views opened from 3 and 5.
        Role role = GameMenuScreen.roles[GameMenuScreen.currentRole];
        byte slot = menu.equipSlotIndex;
        ItemListPanel bag = menu.equipLists[slot];
        byte tab = GameMenuScreen.equipTab;
        // The hint is cleared on every key on this page.
        GameMenuScreen.hintText = null;
        if (GameMenuScreen.popupItems != null)
        {
            String chosen = popupKey(key, confirm);
            if (chosen == null)
                return;
            if (chosen.equals("\u67e5\u770b"))
            {
                // The view entry is first in the slot popup and second in the bag popup; it maps
                // tab 3 to 4 and tab 5 to 6.
                GameMenuScreen.equipTab = (byte) (tab == 3 ? 4 : 6);
                menu.detailText = null;
            } else if (chosen.equals("\u7a7f\u4e0a"))
            {
                if (menu.canEquip())
                {
                    // pendingFlag is set before equipping, as targetKey does before equipFromList.
                    menu.pendingFlag = true;
                    menu.equipSelected();
                } else
                    AppState.app.showMessage("\u7b49\u7ea7\u6216\u4eba\u7269\u4e0d\u7b26\uff0c\u65e0\u6cd5\u88c5\u5907", true);
            } else if (tab == 5)
            {
                // The only tab-5 entry left here is the third, which discards the piece. An empty
                // bag sends focus back to the slot list.
                discardEquipment(slot, bag.selectedId());
                menu.buildEquipList();
                if (bag.size() == 0)
                    GameMenuScreen.equipTab = 3;
                else
                    bag.focused = true;
            } else
            {
                // Only the tab-3 popup reaches here. The second entry puts the worn piece back in
                // the bag; the third clears the slot without adding the piece to the bag.
                if (chosen.equals("\u8131\u4e0b"))
                    GameData.equipmentBags[slot] = GameData.append(GameData.equipmentBags[slot], role.equipment[slot]);
                role.equipment[slot] = null;
                GameData.refreshRoles(new Role[] { role });
                menu.selectFirstSlot();
                menu.buildEquipList();
            }
            return;
        }
        // Detail tabs answer only back, returning to tab - 1: 4 goes to 3 and 6 goes to 5.
        if (tab == 4 || tab == 6)
        {
            if (key == Keys.back)
            {
                GameMenuScreen.equipTab = (byte) (tab - 1);
                menu.detailText = null;
            }
        } else if (key == Canvas.KEY_STAR || key == Canvas.KEY_POUND)
        {
            GameMenuScreen.moveRoleSelection(key);
            menu.selectFirstSlot();
            menu.buildEquipList();
            // Bag focus is kept after a role switch when the bag was in use.
            menu.equipLists[menu.equipSlotIndex].focused = tab == 5;
        } else if (tab == 3)
        {
            if (key == Canvas.UP || key == Canvas.DOWN)
            {
                // The slot cursor wraps: with 4 slots, UP from 0 gives (0+3)%4 = 3.
                int count = menu.slotOffsets.length;
                menu.selectedSlot = (byte) ((menu.selectedSlot + (key == Canvas.UP ? count - 1 : 1)) % count);
                menu.selectFirstSlot();
                menu.buildEquipList();
            } else if ((key == Canvas.LEFT || key == Canvas.RIGHT) && bag.size() > 0)
            {
                GameMenuScreen.equipTab = 5;
                bag.focused = true;
            } else if (confirm && role.equipment[slot] != null)
                showPopup(new String[] { "\u67e5\u770b", "\u8131\u4e0b", "\u4e22\u5f03" });
            else if (key == Keys.back)
                openPage(1);
        } else if (moveList(bag, key))
            return;
        else if (key == Canvas.LEFT || key == Canvas.RIGHT || key == Keys.back)
        {
            // Leaving the bag returns focus to the slot list.
            GameMenuScreen.equipTab = 3;
            bag.focused = false;
        } else if (confirm)
            showPopup(new String[] { "\u7a7f\u4e0a", "\u67e5\u770b", "\u4e22\u5f03" });
    }

    /**
     * The goods list that the current tab shows with focus.
     */
    private ItemListPanel goodsList()
    {
        byte tab = GameMenuScreen.equipTab;
        // Tab 9 is items, 8 is the equipment bag, 10 is materials, and any other tab gets the
        // special list.
        return tab == 9 ? menu.itemList : tab == 8 ? menu.equipList : tab == 10 ? menu.materialList : menu.specialList;
    }

    private void goodsKey(int key, boolean confirm)
    {
        byte tab = GameMenuScreen.equipTab;
        if (tab == 7)
        {
            if (key == Canvas.LEFT || key == Canvas.RIGHT)
                menu.goodsTab = (byte) ((menu.goodsTab + (key == Canvas.LEFT ? 3 : 1)) % 4);
            else if (confirm)
            {
                GameMenuScreen.equipTab = new byte[] { 9, 8, 10, 11 }[menu.goodsTab];
                goodsList().focused = true;
                GameMenuScreen.selectedIndex = goodsList().selected;
                menu.detailText = null;
            } else if (key == Keys.back)
                openPage(1);
            return;
        }
        // Tabs 12 and 13 are the role-target views opened from the popup.
        if (tab == 12 || tab == 13)
        {
            targetKey(key, confirm, tab);
            return;
        }
        ItemListPanel list = goodsList();
        short id = list.selectedId();
        if (GameMenuScreen.popupItems != null)
        {
            String chosen = popupKey(key, confirm);
            if (chosen == null)
                return;
            // Discarding removes the selected entry with a count of Short.MAX_VALUE and rebuilds
            // the list of that tab.
            if (chosen.equals("\u4e22\u5f03"))
            {
                if (tab == 9)
                {
                    GameData.removeItem(id, Short.MAX_VALUE);
                    menu.buildItemList();
                } else if (tab == 8)
                {
                    // getSlot() is one more than the bag index; for example, a piece with slot 2
                    // is taken from bag 1.
                    discardEquipment(GameData.findEquipment(id).getSlot() - 1, id);
                    menu.buildEquipmentBagList();
                } else
                {
                    GameData.removeMaterial(id, Short.MAX_VALUE);
                    menu.buildMaterialList();
                }
                menu.detailText = null;
                return;
            }
            // Any other popup entry targets every role. The cursor starts on the last target role
            // if it is still in range, and items go to tab 13 while equipment goes to tab 12.
            menu.targetRoles = new byte[GameMenuScreen.roles.length];
            for (byte n = 0; n < menu.targetRoles.length; n++)
                menu.targetRoles[n] = n;
            GameMenuScreen.targetCursor = GameMenuScreen.lastTargetRole < menu.targetRoles.length ? GameMenuScreen.lastTargetRole : 0;
            GameMenuScreen.equipTab = (byte) (tab == 9 ? 13 : 12);
            menu.statText = null;
            return;
        }
        if ((key == Canvas.LEFT || key == Canvas.RIGHT) && list.size() > 0)
            list.selected = (short) ((list.selected + (key == Canvas.LEFT ? list.size() - 1 : 1)) % list.size());
        else if (key == Keys.back)
        {
            list.focused = false;
            GameMenuScreen.equipTab = 7;
        } else if (key == Keys.fire && id < 0)
        {
            if (tab == 9 && GameData.itemSlots < GameData.maxItemSlots)
            {
                GameData.itemSlots++;
                menu.buildItemList();
            } else if (tab == 8 && GameData.equipSlots < GameData.maxEquipSlots)
            {
                GameData.equipSlots++;
                menu.buildEquipmentBagList();
            } else if (tab == 10 && GameData.materialSlots < GameData.maxMaterialSlots)
            {
                GameData.materialSlots++;
                menu.buildMaterialList();
            }
        } else if (confirm && id > 0 && tab != 11)
            showPopup(tab == 9 ? new String[] { "\u4f7f\u7528", "\u4e22\u5f03" } : tab == 8 ? new String[] { "\u88c5\u5907", "\u4e22\u5f03" } : new String[] { "\u4e22\u5f03" });
        else
            moveList(list, key);
        // Every path that reaches here copies the selection to selectedIndex; the early returns
        // above skip it.
        GameMenuScreen.selectedIndex = list.selected;
        menu.detailText = null;
    }

    /**
     * Tabs 12 and 13: * and # pick the role, confirm equips the piece or uses the item on it (or,
     * for an item meant for all, on every role).
     */
    private void targetKey(int key, boolean confirm, byte tab)
    {
        Role[] roles = GameMenuScreen.roles;
        if (key == Canvas.KEY_STAR || key == Canvas.KEY_POUND)
        {
            int count = menu.targetRoles.length;
            // The cursor wraps over targetRoles: with 3 roles, * from 0 gives 2.
            GameMenuScreen.targetCursor = (byte) ((GameMenuScreen.targetCursor + (key == Canvas.KEY_STAR ? count - 1 : 1)) % count);
            menu.statText = null;
        } else if (key == Keys.back)
        {
            // Back returns to the list that opened the target view and drops the target set.
            GameMenuScreen.equipTab = (byte) (tab == 13 ? 9 : 8);
            menu.targetRoles = null;
            menu.statText = null;
            menu.detailText = null;
        } else if (confirm && tab == 12)
        {
            // Equipping always narrows the targets to the role under the cursor.
            menu.targetRoles = new byte[] { menu.targetRoles[GameMenuScreen.targetCursor] };
            menu.pendingFlag = true;
            menu.equipFromList();
            menu.finishSelection();
        } else if (confirm)
        {
            short id = menu.itemList.selectedId();
            short index = GameData.findItemIndex(id);
            // itemTargets of 1 narrows the use to one role; any other value keeps every role.
            if (GameData.itemTargets[index] == 1)
                menu.targetRoles = new byte[] { menu.targetRoles[GameMenuScreen.targetCursor] };
            for (int n = 0; n < menu.targetRoles.length; n++)
            {
                int[] a = roles[menu.targetRoles[n]].attributes;
                // itemTypes 2 raises attribute 3 and any other type raises attribute 1, capped by
                // the next attribute. For example, 40 plus 80 under a cap of 100 gives 100.
                int at = GameData.itemTypes[index] == 2 ? 3 : 1;
                a[at] = Math.min(a[at] + GameData.itemValues[index], a[at + 1]);
            }
            // Exactly one item is used, however many roles it reached.
            GameData.removeItem(id, 1);
            menu.buildItemList();
            menu.finishSelection();
        }
    }

    private void artifactKey(int key, boolean confirm)
    {
        Artifact artifact = GameData.artifacts[menu.artifactList.selected];
        // Tab 23 picks the role that receives the artifact; confirm stores that role's id as the
        // owner.
        if (GameMenuScreen.equipTab == 23)
        {
            if (key == Canvas.KEY_STAR || key == Canvas.KEY_POUND)
            {
                GameMenuScreen.moveRoleSelection(key);
                GameMenuScreen.roleIndex = GameMenuScreen.currentRole;
                menu.loadRoleImages();
            } else if (confirm)
            {
                artifact.ownerId = GameMenuScreen.roles[GameMenuScreen.roleIndex].id;
                GameMenuScreen.equipTab = 22;
                menu.infoText = null;
            } else if (key == Keys.back)
                GameMenuScreen.equipTab = 22;
            return;
        }
        if (moveList(menu.artifactList, key))
        {
            menu.loadArtifactImage();
            menu.infoText = null;
            menu.detailText = null;
        } else if (confirm && !artifact.owned)
        {
            // A null source counts as 0, and only sources 3 and 4 cannot be bought. Buying asks a
            // question that comes back as confirmed(11).
            short source = artifact.source == null ? 0 : artifact.source[0];
            // owner is -1 unless source is 4 with a second value that findRoleIndex resolves; then
            // the message starts with that role's name.
            short owner = source == 4 && artifact.source.length >= 2 ? GameData.findRoleIndex(artifact.source[1]) : -1;
            if (source != 3 && source != 4)
                AppState.app.showConfirm("\u82b1\u8d39\u94f6\u4e24" + artifact.price + "\u8d2d\u4e70\u8be5\u795e\u5668\uff1f", (byte) 1, 11);
            else if (source == 3)
                AppState.app.showMessage("\u8be5\u795e\u5668\u9700\u4ece\u5b9d\u7bb1\u83b7\u53d6", true);
            else if (owner >= 0)
                AppState.app.showMessage(GameData.roleNames[owner] + "\u62e5\u6709\u8be5\u795e\u5668", true);
            else
                AppState.app.showMessage("\u8be5\u795e\u5668\u9700\u7531\u5267\u60c5\u83b7\u53d6", true);
        } else if (confirm && artifact.ownerId != 0)
        {
            // Confirm on an owned artifact that is held by a role takes it back, setting ownerId
            // to 0.
            artifact.ownerId = 0;
            menu.infoText = null;
        } else if (confirm)
        {
            // Confirm on an owned artifact that no role holds opens the role pick, starting on the
            // current role.
            GameMenuScreen.roleIndex = GameMenuScreen.currentRole;
            menu.loadRoleImages();
            GameMenuScreen.equipTab = 23;
        } else if (key == Keys.back)
            openPage(1);
    }

    private void taskKey(int key, boolean confirm)
    {
        // Tab 15 is the scrolling detail of a task; back returns to list tab 14.
        if (GameMenuScreen.equipTab == 15)
        {
            if (key == Canvas.UP || key == Canvas.DOWN)
                GameMenuScreen.scrollList(key);
            else if (key == Keys.back)
                GameMenuScreen.equipTab = 14;
        } else if (key == Canvas.LEFT || key == Canvas.RIGHT)
        {
            // Pages wrap over TaskEntry.categoryCount, and the list is rebuilt for the new page.
            GameMenuScreen.taskPage = (byte) ((GameMenuScreen.taskPage + (key == Canvas.LEFT ? TaskEntry.categoryCount - 1 : 1)) % TaskEntry.categoryCount);
            menu.buildTaskList();
        } else if (menu.taskList != null && moveList(menu.taskList, key))
            return;
        else if (menu.taskList != null && confirm)
        {
            GameMenuScreen.equipTab = 15;
            GameMenuScreen.listScrollOffset = 0;
            GameMenuScreen.listContentHeight = 0;
        } else if (key == Keys.back)
            openPage(1);
    }

    private void systemKey(int key, boolean confirm)
    {
        byte tab = GameMenuScreen.equipTab;
        // Tabs 16 and 18 share menuList; back from help calls showMenu with menuItems to put the
        // main entries back.
        if (tab == 16 || tab == 18)
        {
            if (moveList(GameMenuScreen.menuList, key))
                return;
            if (confirm && tab == 18)
            {
                GameMenuScreen.equipTab = 21;
                menu.helpText = null;
            } else if (key == Keys.back && tab == 18)
            {
                GameMenuScreen.showMenu(menu.menuItems, true, true);
                GameMenuScreen.equipTab = 16;
            } else if (key == Keys.back)
                openPage(1);
            else if (confirm)
            {
                // Entries are matched by text, and any entry that matches none of the four returns
                // to the title.
                String chosen = menu.menuItems[GameMenuScreen.menuList.selected];
                if (chosen.equals("\u50a8\u5b58\u8bb0\u5f55"))
                    GameMenuScreen.equipTab = 19;
                else if (chosen.equals("\u8bfb\u53d6\u8bb0\u5f55"))
                    GameMenuScreen.equipTab = 20;
                else if (chosen.equals("\u6e38\u620f\u8bbe\u7f6e"))
                    GameMenuScreen.equipTab = 17;
                else if (chosen.equals("\u6e38\u620f\u5e2e\u52a9"))
                {
                    menu.loadHelp();
                    GameMenuScreen.equipTab = 18;
                } else
                    showTitle();
            }
        } else if (tab == 19 || tab == 20)
        {
            if (key == Canvas.UP || key == Canvas.DOWN)
                menu.saveSlot = (byte) ((menu.saveSlot + (key == Canvas.UP ? 2 : 1)) % 3);
            else if (confirm && tab == 19)
            {
                GameData.save(menu.saveSlot);
                AppState.app.showMessage("\u50a8\u5b58\u6210\u529f", true);
            } else if (confirm && GameData.load(menu.saveSlot))
            {
                GameMenuScreen.currentRole = 0;
                fromTitle = false;
                resetMenu();
                resume();
                AppState.app.showMessage("\u8bfb\u53d6\u6210\u529f", true);
            } else if (confirm)
                AppState.app.showMessage("\u8be5\u8bb0\u5f55\u4e3a\u7a7a", true);
            else if (key == Keys.back && fromTitle)
                showTitle();
            else if (key == Keys.back)
                GameMenuScreen.equipTab = 16;
        } else if (tab == 17)
        {
            if (confirm || key == Canvas.LEFT || key == Canvas.RIGHT)
            {
                // The setting flips between 0 and 1, and hideKeyHints is true when it is 0.
                Config.settings[0] = (byte) (1 - Config.settings[0]);
                AppState.app.hideKeyHints = Config.settings[0] == 0;
            } else if (key == Keys.back)
                GameMenuScreen.equipTab = 16;
        } else if (tab == 21 && key == Keys.back)
        {
            // Tab 21 is the help page, and back returns to the help list.
            GameMenuScreen.equipTab = 18;
            menu.helpText = null;
        }
    }
}
