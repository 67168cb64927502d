/*
 * Drives the equipment page (icon 2) through key presses. It covers the level requirement on
 * equipping, unequipping and discarding, and set bonuses growing with piece count. It checks the
 * stat comparison stays drawn while the popup's first entry is selected, and that a role without a
 * sprite path still opens the page.
 */
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EquipmentPageTest extends GameTestBase
{
    /**
     * Moves the slot cursor of tab 3 to the equipment slot.
     */
    private static void gotoSlot(int slot)
    {
        // At most 8 presses, so a slot that is never reached fails the assert instead of looping
        // forever.
        for (int n = 0; n < 8 && AppState.app.scene.menu.equipSlotIndex != slot; n++)
            press(DOWN);
        assertEquals(slot, AppState.app.scene.menu.equipSlotIndex);
    }

    private static boolean bagHas(int slot, int id)
    {
        // A null bag counts as empty.
        for (int n = 0; GameData.equipmentBags[slot] != null && n < GameData.equipmentBags[slot].length; n++)
        {
            if (GameData.equipmentBags[slot][n].id == id)
                return true;
        }
        return false;
    }

    @Test
    public void equipSwapsWithRequirementChecked()
    {
        openIcon(2);
        gotoSlot(0);
        // the blue blade needs level 6
        press(RIGHT, FIRE, FIRE);
        assertTrue(AppState.app.scene.overlayShown);
        // Dismisses the refusal overlay; the old sword, id 1, is still worn.
        press(FIRE);
        assertEquals(1, role(0).equipment[0].id);

        // Raising attributes[0] to 6 meets the blade's requirement, so the same presses now equip
        // it.
        role(0).attributes[0] = 6;
        press(FIRE, FIRE);
        assertEquals(2, role(0).equipment[0].id);
        assertTrue(bagHas(0, 1));
        // Stored attack 20 plus the blade's 30; the replaced sword goes back to bag 0.
        assertEquals(20 + 30, role(0).getAttack());
        assertEquals(3, GameMenuScreen.equipTab);
    }

    /**
     * The upper half of the screen, where the stat comparison stands above the popup.
     */
    private static int[] upperHalf()
    {
        Image img = paint();
        // Half the pixel count, read as the top half rows with the screen width as scan length.
        int[] rgb = new int[img.getWidth() * img.getHeight() / 2];
        img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight() / 2);
        return rgb;
    }

    @Test
    public void comparisonStaysWhilePopupIsOnWear()
    {
        openIcon(2);
        gotoSlot(5);
        press(RIGHT);
        int[] closed = upperHalf();
        press(FIRE);
        assertEquals("\u7a7f\u4e0a", GameMenuScreen.popupItems[0]);
        int[] onWear = upperHalf();
        // Opening the popup on its first entry leaves the upper half pixel for pixel unchanged;
        // moving to another entry changes it.
        assertTrue(Arrays.equals(closed, onWear));
        press(DOWN);
        assertFalse(Arrays.equals(onWear, upperHalf()));
    }

    @Test
    public void unequipAndDiscard()
    {
        openIcon(2);
        gotoSlot(0);
        // The popup's second entry unequips, leaving the slot null and the piece in the bag.
        press(FIRE, DOWN, FIRE);
        assertNull(role(0).equipment[0]);
        assertTrue(bagHas(0, 1));

        press(RIGHT);
        // Steps the bag list until the selected piece is the sword, id 1.
        while (GameData.equipmentBags[0][AppState.app.scene.menu.equipLists[0].selected].id != 1)
            press(DOWN);
        // The popup's third entry discards it; the blade, id 2, stays in the bag.
        press(FIRE, DOWN, DOWN, FIRE);
        assertTrue(!bagHas(0, 1));
        assertTrue(bagHas(0, 2));
    }

    @Test
    public void setBonusNeedsItsPieceCount()
    {
        openIcon(2);
        gotoSlot(1);
        press(RIGHT, FIRE, FIRE);
        // One piece of the set gives no bonus table at all.
        assertNull(role(0).setBonuses);
        gotoSlot(2);
        press(RIGHT, FIRE, FIRE);
        // With two pieces only the bonus looked up with 1 applies (5); the one looked up with 0
        // needs the third piece and then gives 10.
        assertEquals(5, Item.setBonus(role(0).setBonuses, (byte) 1, null));
        assertEquals(0, Item.setBonus(role(0).setBonuses, (byte) 0, null));
        gotoSlot(3);
        press(RIGHT, FIRE, FIRE);
        assertEquals(10, Item.setBonus(role(0).setBonuses, (byte) 0, null));
        assertEquals(42, role(0).getAttack());
    }

    @Test
    public void aRoleWithNoSpriteStillOpensThePage()
    {
        String path = GameData.roleSpritePaths[0];
        GameData.roleSpritePaths[0] = null;
        try
        {
            openIcon(2);
        } finally
        {
            GameData.roleSpritePaths[0] = path;
        }
        // Reaching slot 5 shows the page still takes input without a sprite.
        gotoSlot(5);
    }
}
