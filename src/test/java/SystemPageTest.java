/*
 * Drives the system page opened from icon 7 with simulated key presses, then checks the shared
 * game state. Saving and then loading restores money, attributes, equipment, bags and skills,
 * while loading an empty slot changes nothing. The settings and help entries switch the menu to
 * their own tabs, and returning to the title leads on to a load screen.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SystemPageTest extends GameTestBase
{
    @Test
    public void saveThenLoadRestoresTheGame()
    {
        openIcon(7);
        press(FIRE, FIRE);
        assertEquals("\u50a8\u5b58\u6210\u529f", AppState.app.scene.overlay.text);
        // Each edit made after saving differs from a value checked below, so a load that restored
        // nothing would fail.
        GameData.money = 1;
        role(0).attributes[0] = 99;
        role(0).equipment[0] = null;
        GameData.equipmentBags[1] = null;

        press(RIGHT_SOFT, RIGHT_SOFT, DOWN, FIRE, FIRE);
        assertEquals("\u8bfb\u53d6\u6210\u529f", AppState.app.scene.overlay.text);
        assertEquals(0, AppState.app.scene.state);
        assertEquals(500, GameData.money);
        assertEquals(5, role(0).attributes[0]);
        assertEquals(1, role(0).equipment[0].id);
        assertEquals(3, GameData.equipmentBags[1][0].id);
        assertEquals(3, role(0).skills.length);
    }

    @Test
    public void loadingAnEmptySlotChangesNothing()
    {
        openIcon(7);
        press(DOWN, FIRE, UP);
        // Slot 2 must hold no save, so that the FIRE press below loads an empty record.
        assertEquals(2, AppState.app.scene.menu.saveSlot);
        GameData.money = 123;
        press(FIRE);
        assertEquals("\u8be5\u8bb0\u5f55\u4e3a\u7a7a", AppState.app.scene.overlay.text);
        // Money keeps the value set just before the load, and the scene state stays 1 instead of
        // the 0 seen after a successful load.
        assertEquals(123, GameData.money);
        assertEquals(1, AppState.app.scene.state);
    }

    @Test
    public void settingsToggleKeyHints()
    {
        openIcon(7);
        press(DOWN, DOWN, FIRE);
        assertEquals(17, GameMenuScreen.equipTab);
        press(FIRE);
        assertTrue(AppState.app.hideKeyHints);
        press(RIGHT);
        // FIRE sets the flag and RIGHT clears it again, so the hint setting flips back and forth.
        assertFalse(AppState.app.hideKeyHints);
    }

    @Test
    public void helpListsEveryTopic()
    {
        String[][] topics = Gfx.parseSections(Gfx.readText("/bin/help.txt"), "help:", "end", null, "\t");
        openIcon(7);
        press(DOWN, DOWN, DOWN, FIRE);
        assertEquals(18, GameMenuScreen.equipTab);
        // The help list has one entry per section parsed from the same resource, so the count
        // follows the file.
        assertEquals(topics.length, GameMenuScreen.menuList.size());
        press(DOWN, FIRE);
        assertEquals(21, GameMenuScreen.equipTab);
        press(RIGHT_SOFT, RIGHT_SOFT);
        assertEquals(16, GameMenuScreen.equipTab);
        // The two RIGHT_SOFT presses back out of the topic and then the help list, ending on tab
        // 16 with a five-entry menu.
        assertEquals(5, GameMenuScreen.menuList.size());
    }

    @Test
    public void returnToTitleAndLoadFromThere()
    {
        openIcon(7);
        press(UP, FIRE);
        assertEquals(2, AppState.app.scene.state);
        press(DOWN, FIRE);
        assertEquals(20, GameMenuScreen.equipTab);
        press(RIGHT_SOFT);
        assertEquals(2, AppState.app.scene.state);
        // Backing out of the load screen reached from the title keeps scene state 2 rather than
        // returning to the game.
        assertEquals(10, GameMenuScreen.screenMode);
    }
}
