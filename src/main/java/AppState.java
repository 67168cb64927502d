/*
 * A full-screen canvas that creates the one GameScene, keeps the screen size and publishes itself
 * through the static app field that other classes read. Its run loop, meant for its own thread,
 * counts frames, bounces arrowOffset between 0 and 3 and requests a repaint about every 80 ms
 * until running is cleared. Key presses are mapped to game actions before they reach the scene,
 * and the two show methods lay a Dialog over it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: normalises keys for the scene and repaints about every 80 ms.
 */
public class AppState extends Canvas implements Runnable
{
    static AppState app;

    int width;
    int height;
    GameScene scene;
    int frameCount;
    // 0..3 back and forth, moves the page arrows
    int arrowOffset;
    private int arrowStep = 1;
    boolean hideKeyHints;
    boolean running = true;

    public AppState()
    {
        app = this;
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        scene = new GameScene();
    }

    protected void sizeChanged(int w, int h)
    {
        width = w;
        height = h;
    }

    public void run()
    {
        while (running)
        {
            frameCount++;
            arrowOffset += arrowStep;
            // With the step starting at 1 the offset runs 1, 2, 3, turns, then runs 2, 1, 0 and
            // turns again.
            if (arrowOffset <= 0 || arrowOffset >= 3)
                arrowStep = -arrowStep;
            repaint();
            try
            {
                Thread.sleep(80);
            } catch (InterruptedException e)
            {
            }
        }
    }

    protected void paint(Graphics g)
    {
        g.setClip(0, 0, width, height);
        scene.paint(g);
    }

    /**
     * UP 1, DOWN 6, LEFT 2, RIGHT 5 and FIRE 8, from the game action or the keys 2, 8, 4, 6 and 5;
     * the soft keys, * and # pass raw.
     */
    protected void keyPressed(int keyCode)
    {
        int key = keyCode;
        if (keyCode == KEY_NUM2)
            key = UP;
        else if (keyCode == KEY_NUM8)
            key = DOWN;
        else if (keyCode == KEY_NUM4)
            key = LEFT;
        else if (keyCode == KEY_NUM6)
            key = RIGHT;
        else if (keyCode == KEY_NUM5)
            key = FIRE;
        else if (keyCode != Keys.fire && keyCode != Keys.back && keyCode != KEY_STAR && keyCode != KEY_POUND)
        {
            // Stays 0 when getGameAction rejects the code, so such a key reaches the scene
            // unchanged.
            int action = 0;
            try
            {
                action = getGameAction(keyCode);
            } catch (IllegalArgumentException e)
            {
            }
            if (action == UP || action == DOWN || action == LEFT || action == RIGHT || action == FIRE)
                key = action;
        }
        scene.keyPressed(key);
    }

    public void showMessage(String text, boolean closeOnKey)
    {
        // Type -1 and id 0, so the dialog closes on a key only when closeOnKey is set.
        scene.overlay = new Dialog(text, (byte) -1, 0, closeOnKey);
        scene.overlayShown = true;
    }

    public void showConfirm(String text, byte type, int id)
    {
        scene.overlay = new Dialog(text, type, id, false);
        scene.overlayShown = true;
    }
}
