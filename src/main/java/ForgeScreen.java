/*
 * Runs the forge screen, where the player takes one equipment piece and three materials out of the
 * pack and then asks to forge. In mode 1 a cursor moves over five rows: 0 is the equipment, 1 to 3
 * are the material slots and 4 is the forge row. Modes 2 and 3 show an equipment or material
 * picker as a popup. Picked items leave the pack and are held in selectedItem and materialSlots; a
 * new pick swaps the old one back, and the back key returns them all. load() must run before
 * render() and handleKey(), because it builds the lists, loads the images and sets mode 1.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ForgeScreen
{
  /**
   * 1 is cursor navigation, 2 is the equipment picker and 3 is the material picker. Both render()
   * and handleKey() branch on this value.
   */
  private byte mode;
  private ItemListPanel equipList;
  private ItemListPanel materialList;
  Item selectedItem;
  /**
   * The row under the cursor in mode 1: 0 is the equipment, 1 to materialSlots.length are the
   * material slots, and slotCount - 1 is the forge row.
   */
  byte cursor;
  /**
   * Each slot holds one unit of a material id taken from the pack.
   */
  short[] materialSlots = { 0, 0, 0 };
  /**
   * Three material slots plus the equipment row and the forge row make 5 rows, so the cursor runs
   * from 0 to 4.
   */
  private byte slotCount = (byte)(this.materialSlots.length + 2);
  
  private Image titleImage;
  
  private Image footerImage;
  private Image cellImage;
  private byte cellWidth;
  private byte cellHeight;
  /**
   * When this is 1, leaving the screen sets scene state 1. Any other value resets and resumes the
   * scene menu.
   */
  byte returnToMenu;
  /**
   * Height of the hint panel at the bottom. render() enlarges it on screens at least 320 pixels
   * tall.
   */
  private int panelHeight = Gfx.fontHeight + 6;
  
  /**
   * Frees memory before and after the work when Config.gcEnabled is set. Builds both picker lists
   * and caches the title and footer images so that later calls reuse them. Also takes the level
   * digit strip that numbers the material slots.
   */
  public final void load()
  {
    if (Config.gcEnabled) {
      ResLoader.freeMemory();
    }
    GameData.prepareMaterials();
    rebuildLists();
    if (this.titleImage == null) {
      this.titleImage = ResLoader.loadImage("/sys/wenzi07.png", 1);
    }
    if (this.footerImage == null) {
      this.footerImage = ResLoader.loadImage("/sys/wenzi09.png", 1);
    }
    DrawUtil.loadDigits(1);
    this.cellImage = DrawUtil.levelDigits;
    this.cellWidth = DrawUtil.levelDigitWidth;
    this.cellHeight = DrawUtil.levelDigitHeight;
    this.mode = 1;
    if (Config.gcEnabled) {
      ResLoader.freeMemory();
    }
  }
  
  /**
   * Draws from the top down: title, equipment row, numbered material slots and footer. The picker
   * popup is drawn over these, and the hint panel comes last. While the scene overlay is shown,
   * only the overlay is painted.
   */
  public final void render(Graphics g)
  {
    if (AppState.app.scene.overlayShown)
    {
      if (AppState.app.scene.overlay != null) {
        AppState.app.scene.overlay.paint(g);
      }
      return;
    }
    int gap = 4;
    if (AppState.app.height >= 320)
    {
      // Two text lines plus padding. With fontHeight 12 this gives (14 << 1) + 6 = 34 instead of
      // 18.
      this.panelHeight = ((Gfx.fontHeight + 2 << 1) + 6);
      gap = 8;
    }
    GameMenuScreen.drawTiledBackground(g, 0, 0, AppState.app.width, AppState.app.height, true);
    g.setColor(14394161);
    g.fillRoundRect(6, AppState.app.height - this.panelHeight, AppState.app.width - 12, this.panelHeight, 6, 6);
    GameMenuScreen.drawCornerFrame(g, 0, 0, AppState.app.width, AppState.app.height);
    if (!AppState.app.hideKeyHints) {
      DrawUtil.drawSoftKeys(g, (byte)3, 3, AppState.app.height - 3, AppState.app.width - 3, AppState.app.height - 3);
    }
    int rowWidth = AppState.app.width - 16;
    int y = 5;
    if (this.titleImage != null)
    {
      // Anchor 17 is HCENTER | TOP, which centres the image across the screen. Anchor 20, used
      // further down, is TOP | LEFT.
      g.drawImage(this.titleImage, AppState.app.width >> 1, 5, 17);
      y = 5 + this.titleImage.getHeight() + gap;
    }
    int rowHeight = Gfx.fontHeight + gap;
    Gfx.drawOutlinedString(g, "选择装备", AppState.app.width >> 1, y, 16769628, 15626775, 17);
    int left = gap + 8;
    int rowY = y + Gfx.fontHeight + gap;
    short index;
    if (this.selectedItem != null)
    {
      index = Item.findIndex(this.selectedItem.id);
      if (index >= 0)
      {
        Image iconImage = Item.iconImage(Item.icons[index][0]);
        byte iconWidth = 0;
        if (iconImage != null)
        {
          iconWidth = Item.iconSize(Item.icons[index][0])[0];
          byte iconHeight = Item.iconSize(Item.icons[index][0])[1];
          // Icon frames are stored 1-based, hence the - 1.
          Gfx.drawFrame(g, iconImage, iconWidth, iconHeight, Item.icons[index][1] - 1, left, rowY + (rowHeight - iconHeight) / 2, 20, 0);
        }
        // Qualities are 1-based indexes into qualityColors, so a quality below 1 would throw here.
        g.setColor(Item.qualityColors[(this.selectedItem.quality - 1)]);
        g.drawString(Item.names[index] + "+" + this.selectedItem.plus, left + 2 + iconWidth, rowY + (rowHeight - Gfx.fontHeight) / 2, 20);
      }
    }
    GameMenuScreen.drawSeparators(g, 8, rowY + rowHeight, rowWidth);
    if (this.cursor == 0) {
      // The corner sprites mark the row under the cursor.
      GameMenuScreen.drawCornerSprites(g, 8, rowY, rowWidth, rowHeight);
    }
    rowY = rowY + rowHeight + gap;
    Gfx.drawOutlinedString(g, "选择材料", AppState.app.width >> 1, rowY, 16769628, 15626775, 17);
    rowY = rowY + Gfx.fontHeight + gap;
    int slotIndex;
    // slot counts from 1, so the drawn number matches the cursor value for that row, while
    // slotIndex addresses the array from 0.
    for (byte slot = 1; (this.materialSlots != null) && (slot <= this.materialSlots.length); slot++)
    {
      slotIndex = slot - 1;
      int slotY = rowY + slotIndex * (rowHeight + gap);
      Gfx.drawNumber(g, slot, left, slotY + (rowHeight - this.cellHeight) / 2, this.cellImage, this.cellWidth, this.cellHeight, 20);
      GameMenuScreen.drawSeparators(g, 8, slotY + rowHeight, rowWidth);
      short itemIndex;
      // A slot value of 0 means the slot is empty; otherwise it holds a material id.
      if (this.materialSlots[slotIndex] > 0)
      {
        itemIndex = GameData.findMaterialIndex(this.materialSlots[slotIndex]);
        if (itemIndex >= 0)
        {
          Image itemImage = Item.iconImage(GameData.materialIcons[itemIndex][0]);
          int iconWidth = 0;
          if (itemImage != null)
          {
            iconWidth = Item.iconSize(GameData.materialIcons[itemIndex][0])[0];
            byte iconHeight = Item.iconSize(GameData.materialIcons[itemIndex][0])[1];
            Gfx.drawFrame(g, itemImage, iconWidth, iconHeight, GameData.materialIcons[itemIndex][1] - 1, left + 2 + this.cellWidth, slotY + (rowHeight - iconHeight) / 2, 20, 0);
          }
          g.setColor(3618615);
          g.drawString(GameData.materialNames[itemIndex], left + 2 + this.cellWidth + iconWidth + 2, slotY + (rowHeight - Gfx.fontHeight) / 2, 20);
        }
      }
      if (this.cursor == slot) {
        GameMenuScreen.drawCornerSprites(g, 8, slotY, rowWidth, rowHeight);
      }
    }
    // The footer sits below the last slot row; each slot takes rowHeight + gap.
    int footerY = rowY + this.materialSlots.length * (rowHeight + gap);
    if (this.footerImage != null)
    {
      // the footer image holds two frames: highlighted when the forge row is selected
      int frame = this.cursor == this.slotCount - 1 ? 0 : 1;
      Gfx.drawFrame(g, this.footerImage, this.footerImage.getWidth(), this.footerImage.getHeight() >> 1, frame, AppState.app.width >> 1, footerY, 17, 0);
    }
    // The popup is two thirds of each screen side and is centred, so a width of 240 gives a popup
    // 160 wide at x 40.
    short popupWidth = (short)(AppState.app.width / 3 << 1);
    short popupHeight = (short)(AppState.app.height / 3 << 1);
    short popupX = (short)((AppState.app.width - popupWidth) / 2);
    short popupY = (short)((AppState.app.height - popupHeight) / 2);
    ItemListPanel list = null;
    // The popup list is drawn only in the picker modes; mode 1 shows none.
    if (this.mode == 2) {
      list = this.equipList;
    } else if (this.mode == 3) {
      list = this.materialList;
    }
    if (list != null)
    {
      GameMenuScreen.drawTiledBackground(g, popupX, popupY, popupWidth, popupHeight, false);
      GameMenuScreen.drawFrame(g, popupX, popupY, popupWidth, popupHeight);
      // Size and bounds are set on every paint, so the popup follows the current screen size.
      list.setItemSize(popupWidth, Gfx.fontHeight + 2);
      list.setBounds(popupX, popupY, popupWidth, popupHeight);
      list.paint(g);
    }
    // The hint follows the mode and cursor: the chosen piece in its quality color, the material in
    // a slot, or a prompt for an empty row.
    StringBuffer hint = new StringBuffer();
    int color = 3618615;
    if (this.mode == 1) {
      if (this.cursor == 0)
      {
        if (this.selectedItem != null)
        {
          hint.append(this.selectedItem.describe(null, 1));
          color = Item.qualityColors[(this.selectedItem.quality - 1)];
        }
        else
        {
          hint.append("请按中间键选一件锻造的装备");
        }
      }
      else if ((this.cursor > 0) && (this.cursor <= this.slotCount - 2))
      {
        if ((this.materialSlots != null) && (this.materialSlots[(this.cursor - 1)] > 0)) {
          hint.append(GameData.materialDescription(this.materialSlots[(this.cursor - 1)]));
        } else {
          hint.append("请按中间键选一个锻造的材料");
        }
      }
      else if (this.cursor == this.slotCount - 1)
      {
        hint.append("请按中间键锻造装备");
      }
    }
    else if (this.mode == 2)
    {
      if (GameData.equipmentBags != null)
      {
        // Equipment list ids are uids, as added in rebuildLists().
        short id = this.equipList.selectedId();
        Item equipment = GameData.findEquipment(id);
        if (equipment != null)
        {
          hint.append(equipment.describe(null, 1));
          color = Item.qualityColors[(equipment.quality - 1)];
        }
      }
    }
    else if (this.mode == 3)
    {
      short id = this.materialList.selectedId();
      hint.append(GameData.materialDescription(id));
    }
    g.setColor(color);
    GameMenuScreen.drawHint(g, hint.toString(), AppState.app.height - this.panelHeight, this.panelHeight);
  }
  
  /**
   * When an overlay is shown, the key goes to it. Otherwise the current mode handles it: fire
   * opens a picker, takes a pick or asks to forge; back closes a picker or leaves the screen; up
   * and down move the cursor or the list.
   */
  public final void handleKey(int keyCode)
  {
    try
    {
      if (AppState.app.scene.overlayShown)
      {
        if (AppState.app.scene.overlay == null) {
          return;
        }
        AppState.app.scene.overlay.keyPressed(keyCode);
        return;
      }
      DrawUtil.onKey();
      if (this.mode == 1)
      {
        byte category;
        if ((keyCode == Keys.fire) || (keyCode == Canvas.FIRE))
        {
          if (this.cursor == 0)
          {
            // The picker opens when a piece is already chosen or when the pack holds at least one
            // piece.
            if ((this.selectedItem == null) && (GameData.countEquipments() <= 0))
            {
              AppState.app.showMessage("包中无装备", true);
            }
            else
            {
              // The lists are rebuilt so that the picker shows the pack as it is now.
              rebuildLists();
              this.mode = 2;
            }
          }
          else if ((this.cursor > 0) && (this.cursor <= this.slotCount - 2))
          {
            // The lists are rebuilt first, so the size is that of the pack now.
            rebuildLists();
            if ((this.materialList != null) && (this.materialList.size() > 0))
            {
              this.mode = 3;
            }
            else
            {
              AppState.app.showMessage("包中无材料", true);
            }
          }
          else if (this.cursor == this.slotCount - 1)
          {
            if (this.selectedItem == null)
            {
              AppState.app.showMessage("请选一件装备", true);
            }
            else if (Gfx.contains(this.materialSlots, 0))
            {
              AppState.app.showMessage("材料不足", true);
            }
            else if (this.selectedItem.plus >= Item.maxForgeLevel)
            {
              AppState.app.showConfirm("抱歉，每件装备只能锻造到+10", (byte)0, 0);
            }
            else
            {
              // This branch only asks for confirmation. Nothing is taken from the pack here.
              short cost = this.selectedItem.forgeCost();
              AppState.app.showConfirm("锻造该装备需花费银两" + cost + "，是否锻造？", (byte)1, 10);
            }
          }
        }
        else if (keyCode == Keys.back)
        {
          // put the chosen materials and equipment back into the pack
          for (byte i = 0; i < this.materialSlots.length; i++) {
            if (this.materialSlots[i] > 0)
            {
              GameData.addMaterial(this.materialSlots[i], 1);
              this.materialSlots[i] = 0;
            }
          }
          if (this.selectedItem != null)
          {
            // getSlot() is 1-based, so the piece returns to bag getSlot() - 1.
            category = -1;
            if (this.selectedItem != null) {
              category = (byte)(this.selectedItem.getSlot() - 1);
            }
            if (category >= 0) {
              GameData.equipmentBags[category] = GameData.append(GameData.equipmentBags[category], this.selectedItem);
            }
            this.selectedItem = null;
          }
          // The scene drops this screen. Its slots and chosen piece were already returned to the
          // pack above.
          AppState.app.scene.forgeScreen = null;
          if (this.returnToMenu == 1) {
            AppState.app.scene.state = 1;
          } else {
            AppState.app.scene.resetMenu();AppState.app.scene.resume();
          }
          if (Config.gcEnabled) {
            ResLoader.freeMemory();
          }
          AppState.app.scene.menu.setIndex(0);
        }
        else
        {
          if (keyCode == Canvas.UP)
          {
            // cursor is a byte, so 0 - 1 gives -1, which wraps to the forge row. Moving down from
            // the forge row wraps to 0.
            this.cursor--;
            if (this.cursor < 0) {
              this.cursor = ((byte)(this.slotCount - 1));
            }
          }
          else
          {
            // Keys other than fire, back, up and down do nothing in mode 1.
            if (keyCode != Canvas.DOWN) {
              return;
            }
            this.cursor++;
            if (this.cursor > this.slotCount - 1) {
              this.cursor = 0;
            }
          }
        }
      }
      else if (this.mode == 2)
      {
        if ((keyCode == Keys.fire) || (keyCode == Canvas.FIRE))
        {
          // Fire takes the highlighted piece out of the pack as the chosen one; a piece chosen
          // earlier goes back into the pack.
          removeSelectedFromPack();
          this.mode = 1;
        }
        else if (keyCode == Keys.back)
        {
          this.mode = 1;
        }
        else if (keyCode == Canvas.UP)
        {
          this.equipList.moveUp(true);
        }
        else
        {
          if (keyCode != Canvas.DOWN) {
            return;
          }
          this.equipList.moveDown(true);
        }
      }
      else
      {
        if (this.mode != 3) {
          return;
        }
        if ((keyCode == Keys.fire) || (keyCode == Canvas.FIRE))
        {
          // Mode 3 is entered only from a slot row, so cursor - 1 is 0 to 2 here.
          if (this.materialSlots[(this.cursor - 1)] <= 0)
          {
            // Material list ids are material ids; one unit leaves the pack for the slot.
            this.materialSlots[(this.cursor - 1)] = this.materialList.selectedId();
            GameData.removeMaterial(this.materialSlots[(this.cursor - 1)], 1);
          }
          else
          {
            // swap: the previous material goes back into the pack
            short previous = this.materialSlots[(this.cursor - 1)];
            this.materialSlots[(this.cursor - 1)] = this.materialList.selectedId();
            GameData.removeMaterial(this.materialSlots[(this.cursor - 1)], 1);
            GameData.addMaterial(previous, 1);
          }
          this.mode = 1;
        }
        else if (keyCode == Keys.back)
        {
          this.mode = 1;
        }
        else
        {
          if (keyCode == Canvas.UP) {
            this.materialList.moveUp(true);
          } else if (keyCode == Canvas.DOWN) {
            this.materialList.moveDown(true);
          }
        }
      }
    }
    catch (Exception e)
    {
      // An exception stops the key handling at the failing step. Changes made earlier in the same
      // call stay in place.
      e.printStackTrace();
    }
  }
  
  /**
   * Refills both picker panels from the pack. The panels are created on first use and cleared on
   * later calls. Each non-empty list gets its selection put back on its first entry.
   */
  private void rebuildLists()
  {
    if (this.equipList == null)
    {
      this.equipList = new ItemListPanel();
      this.equipList.style = Config.listStyle;
      this.equipList.mode = 0;
    }
    else
    {
      this.equipList.clear();
    }
    Image iconImage = null;
    byte iconWidth = 0;
    byte iconHeight = 0;
    short frame = 0;
    short slot;
    short index;
    // Bags are walked in order, so the entries appear category by category in pack order.
    for (short category = 0; (GameData.equipmentBags != null) && (category < GameData.equipmentBags.length); category++) {
      for (slot = 0; (GameData.equipmentBags[category] != null) && (slot < GameData.equipmentBags[category].length); slot++)
      {
        index = Item.findIndex(GameData.equipmentBags[category][slot].id);
        if (index >= 0)
        {
          if (Item.icons != null)
          {
            byte icon = Item.icons[index][0];
            iconImage = Item.iconImage(icon);
            iconWidth = Item.iconSize(icon)[0];
            iconHeight = Item.iconSize(icon)[1];
            frame = (short)(Item.icons[index][1] - 1);
          }
          // The uid is the entry id, so removeSelectedFromPack() can find this exact
          // piece again.
          this.equipList.add(Item.names[index] + "+" + GameData.equipmentBags[category][slot].plus, iconImage, iconWidth, iconHeight, frame, GameData.equipmentBags[category][slot].uid, 1, Item.qualityColors[(GameData.equipmentBags[category][slot].quality - 1)]);
        }
      }
    }
    if (this.equipList.size() > 0) {
      this.equipList.selected = 0;
    }
    if (this.materialList == null)
    {
      this.materialList = new ItemListPanel();
      this.materialList.style = Config.listStyle;
      this.materialList.mode = 1;
    }
    else
    {
      this.materialList.clear();
    }
    for (slot = 0; (GameData.materials != null) && (slot < GameData.materials.length); slot++)
    {
      index = GameData.findMaterialIndex(GameData.materials[slot][0]);
      // Materials with no materialData entry are left out of the material list.
      if ((index >= 0) && (GameData.materialData != null) && (GameData.materialData[index] != null))
      {
        Image itemImage = Item.iconImage(GameData.materialIcons[index][0]);
        byte itemIconWidth = Item.iconSize(GameData.materialIcons[index][0])[0];
        byte itemIconHeight = Item.iconSize(GameData.materialIcons[index][0])[1];
        byte itemFrame = (byte)(GameData.materialIcons[index][1] - 1);
        // The entry id is the material id and the count is the stack size in the pack.
        this.materialList.add(GameData.materialNames[index], itemImage, itemIconWidth, itemIconHeight, itemFrame, GameData.materials[slot][0], GameData.materials[slot][1], 3618615);
      }
    }
    if (this.materialList.size() > 0) {
      this.materialList.selected = 0;
    }
  }
  
  /**
   * Moves the highlighted piece out of its bag into selectedItem and puts any piece chosen before
   * back into its own bag.
   */
  private void removeSelectedFromPack()
  {
    if (this.equipList == null) {
      return;
    }
    // The list id is the piece's uid, so the search below matches the exact entry and not just the
    // item type.
    short id = this.equipList.selectedId();
    Item equipment = GameData.findEquipment(id);
    byte category = -1;
    if (equipment != null) {
      category = (byte)(equipment.getSlot() - 1);
    }
    if (category >= 0)
    {
      short index = -1;
      for (short i = 0; (GameData.equipmentBags != null) && (GameData.equipmentBags[category] != null) && (i < GameData.equipmentBags[category].length); i++) {
        if (GameData.equipmentBags[category][i].uid == id)
        {
          index = i;
          break;
        }
      }
      // A previousType of 0 means no piece was chosen before, and in that case nothing is returned
      // to the pack.
      short previousType = 0;
      Item previous = null;
      if (this.selectedItem != null)
      {
        previousType = this.selectedItem.id;
        previous = this.selectedItem;
      }
      // The piece is read before removeAt, so the reference is kept after the removal.
      this.selectedItem = GameData.equipmentBags[category][index];
      GameData.equipmentBags[category] = GameData.removeAt(GameData.equipmentBags[category], index);
      // the previously chosen equipment goes back into the pack
      if (previousType > 0) {
        GameData.equipmentBags[previous.getSlot() - 1] = GameData.append(GameData.equipmentBags[previous.getSlot() - 1], previous);
      }
    }
  }
}
