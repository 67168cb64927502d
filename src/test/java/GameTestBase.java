import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import static org.junit.Assert.assertEquals;

/**
 * Boots the real GameMidlet headless once, starts every test from a new game on the field and
 * fails a test that printed anything to stderr. Keys are the emulator's raw codes.
 */
public abstract class GameTestBase
{
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int STAR = 42;
    static final int POUND = 35;

    private static final PrintStream REAL_ERR = System.err;
    private ByteArrayOutputStream err;

    @BeforeClass
    public static void boot()
    {
        if (AppState.app == null)
        {
            org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "GameMidlet" });
            // the tests paint themselves; the loop would repaint beside them
            AppState.app.running = false;
        }
    }

    @Before
    public void newGame()
    {
        err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
        Config.settings[0] = 1;
        AppState.app.hideKeyHints = false;
        AppState.app.scene = new GameScene();
        press(FIRE);
    }

    @After
    public void noErrors()
    {
        paint();
        System.setErr(REAL_ERR);
        assertEquals("", err.toString());
    }

    static void press(int... keys)
    {
        for (int n = 0; n < keys.length; n++)
        {
            AppState.app.keyPressed(keys[n]);
            paint();
        }
    }

    static Image paint()
    {
        Image img = Image.createImage(AppState.app.width, AppState.app.height);
        AppState.app.paint(img.getGraphics());
        return img;
    }

    /**
     * Opens the menu from the field and the page of icon n.
     */
    static void openIcon(int n)
    {
        press(LEFT_SOFT);
        for (int i = 0; i < n; i++)
            press(RIGHT);
        press(LEFT_SOFT);
    }

    static Role role(int n)
    {
        return GameMenuScreen.roles[n];
    }
}
