/*
 * Covers the title screen and starting a new game, and the menu icon bar with its eight icons
 * wrapping both ways. It also checks that number keys are mapped onto directions and FIRE, while *
 * and # reach the status page as they are.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenuTest extends GameTestBase
{
    @Test
    public void titleNewGameAndIconBar()
    {
        // A fresh scene without the base class's FIRE is still on the title (state 2, screenMode
        // 10).
        AppState.app.scene = new GameScene();
        GameScene scene = AppState.app.scene;
        paint();
        assertEquals(2, scene.state);
        assertEquals(10, GameMenuScreen.screenMode);
        // FIRE starts a new game: two roles and 500 money on the field.
        press(FIRE);
        assertEquals(0, scene.state);
        assertEquals(2, GameMenuScreen.roles.length);
        assertEquals(500, GameData.money);

        press(LEFT_SOFT);
        assertEquals(1, scene.state);
        assertEquals(1, GameMenuScreen.screenMode);
        assertEquals(0, scene.menu.cursorIndex);
        // Seven RIGHT presses reach icon 7; the eighth wraps to 0, and LEFT from 0 wraps back to
        // 7.
        for (int n = 1; n < 8; n++)
        {
            press(RIGHT);
            assertEquals(n, scene.menu.cursorIndex);
        }
        press(RIGHT);
        assertEquals(0, scene.menu.cursorIndex);
        press(LEFT);
        assertEquals(7, scene.menu.cursorIndex);

        // RIGHT_SOFT leaves the menu for the field and deactivates it.
        press(RIGHT_SOFT);
        assertEquals(0, scene.state);
        assertFalse(scene.menu.active);
    }

    @Test
    public void keysAreNormalised()
    {
        GameMenuScreen menu = AppState.app.scene.menu;
        // '6' moves the icon cursor like RIGHT and '4' like LEFT.
        press(LEFT_SOFT, '6');
        assertEquals(1, menu.cursorIndex);
        press('4');
        assertEquals(0, menu.cursorIndex);
        // 5 is FIRE: the status page opens, where * and # pass raw
        press('5');
        assertEquals(2, GameMenuScreen.screenMode);
        press(POUND);
        assertEquals(1, GameMenuScreen.currentRole);
        press(STAR);
        assertEquals(0, GameMenuScreen.currentRole);

        // Back to the bar, on to icon 1 and open it (screenMode 3); there '8' and '2' move the
        // skill list like DOWN and UP.
        press(RIGHT_SOFT, RIGHT, FIRE);
        assertEquals(3, GameMenuScreen.screenMode);
        press('8');
        assertEquals(1, menu.skillList.selected);
        press('2');
        assertEquals(0, menu.skillList.selected);
        press(LEFT_SOFT);
        assertEquals(2, GameMenuScreen.equipTab);
        // The soft keys move equipTab to 2 and back to 1 while the scene stays in the menu.
        press(RIGHT_SOFT);
        assertEquals(1, GameMenuScreen.equipTab);
        assertTrue(AppState.app.scene.state == 1);
    }
}
