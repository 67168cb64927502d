/*
 * Drives the goods page (icon 3). Healing items are used on one chosen role or on every role, with
 * HP capped at the maximum. Locked item slots are opened up to maxItemSlots. Equipment used from
 * goods swaps with the worn piece or leaves its bag.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class GoodsPageTest extends GameTestBase
{
    /**
     * Bag rows are {id, count}; an absent id counts as 0.
     */
    private static int countOf(short[][] bag, int id)
    {
        for (int n = 0; bag != null && n < bag.length; n++)
        {
            if (bag[n][0] == id)
                return bag[n][1];
        }
        return 0;
    }

    /**
     * On tab 12 or 13, turns the target to the role at index.
     */
    private static void pickRole(int index)
    {
        GameMenuScreen menu = AppState.app.scene.menu;
        // POUND steps targetCursor through targetRoles until it points at the wanted role.
        while (menu.targetRoles[GameMenuScreen.targetCursor] != index)
            press(POUND);
    }

    @Test
    public void potionHealsTheChosenRole()
    {
        role(1).attributes[1] = 60;
        openIcon(3);
        press(FIRE, FIRE, FIRE);
        assertEquals(13, GameMenuScreen.equipTab);
        pickRole(1);
        press(FIRE);
        // 60 + 50 is capped at the maximum 90
        assertEquals(90, role(1).attributes[1]);
        // One of item 1 is used, leaving 2, and the page returns to tab 9.
        assertEquals(2, countOf(GameData.bagItems, 1));
        assertEquals(9, GameMenuScreen.equipTab);
    }

    @Test
    public void allTargetItemHealsEveryRole()
    {
        role(0).attributes[1] = 1;
        role(1).attributes[1] = 1;
        openIcon(3);
        press(FIRE, RIGHT, RIGHT, FIRE, FIRE, FIRE);
        // Role 0 rises by 100 to 101, role 1 stops at its maximum 90, and the only item 3 is used
        // up.
        assertEquals(101, role(0).attributes[1]);
        assertEquals(90, role(1).attributes[1]);
        assertEquals(0, countOf(GameData.bagItems, 3));
    }

    @Test
    public void lockedSlotOpensUpToTheMaximum()
    {
        openIcon(3);
        // from the first cell LEFT wraps to the last, a locked one
        press(FIRE, LEFT, LEFT_SOFT);
        // One press on the locked cell opens one slot, giving 13; ten more presses stop at
        // maxItemSlots.
        assertEquals(13, GameData.itemSlots);
        for (int n = 0; n < 10; n++)
            press(LEFT_SOFT);
        assertEquals(GameData.maxItemSlots, GameData.itemSlots);
        assertEquals(20, AppState.app.scene.menu.itemList.size());
    }

    @Test
    public void equipFromGoodsSwapsIntoItsSlot()
    {
        role(0).attributes[0] = 6;
        openIcon(3);
        press(RIGHT, FIRE, FIRE, FIRE);
        assertEquals(12, GameMenuScreen.equipTab);
        pickRole(0);
        press(FIRE);
        assertEquals(2, role(0).equipment[0].id);
        // The old sword takes the blade's place as the only piece in bag 0.
        assertEquals(1, GameData.equipmentBags[0][0].id);
        assertEquals(1, GameData.equipmentBags[0].length);
        assertEquals(8, GameMenuScreen.equipTab);
        // a piece without a worn one leaves the bag
        press(RIGHT, RIGHT, RIGHT, RIGHT, FIRE, FIRE);
        pickRole(1);
        press(FIRE);
        assertEquals(6, role(1).equipment[4].id);
        // The role had nothing worn there, so the piece leaves bag 4, which becomes null when
        // emptied.
        assertNull(GameData.equipmentBags[4]);
    }
}
