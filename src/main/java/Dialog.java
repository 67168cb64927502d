import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A box of wrapped text over the screen. Type 1 asks a question: the left soft key or FIRE
 * answers yes and hands id to GameScene.confirmed, the right soft key answers no. A message, or
 * type 0, closes on any key.
 */
public final class Dialog
{
    String text;
    byte type;
    private int id;
    private boolean closeOnKey;
    private TextBox box;

    public Dialog(String text, byte type, int id, boolean closeOnKey)
    {
        this.text = text;
        this.type = type;
        this.id = id;
        this.closeOnKey = closeOnKey;
    }

    public final void paint(Graphics g)
    {
        int w = AppState.app.width - 40;
        if (box == null)
        {
            box = new TextBox();
            box.setSize(w - 16, AppState.app.height);
            box.setText(text, null, 3618615);
        }
        int h = box.layout() + 16;
        int x = 20;
        int y = (AppState.app.height - h) / 2;
        GameMenuScreen.drawPanel(g, x, y, w, h);
        box.setPosition(x + 8, y + 8);
        box.setSize(w - 16, h - 16);
        box.paint(g, 0, 0);
        DrawUtil.drawSoftKeys(g, (byte) (type == 1 ? 3 : 1), 3, AppState.app.height - 3, AppState.app.width - 3, AppState.app.height - 3);
    }

    public final void keyPressed(int key)
    {
        GameScene scene = AppState.app.scene;
        if (type == 1)
        {
            if (key == Keys.fire || key == Canvas.FIRE)
            {
                close();
                scene.confirmed(id);
            } else if (key == Keys.back)
                close();
        } else if (closeOnKey || type == 0)
            close();
    }

    private void close()
    {
        AppState.app.scene.overlayShown = false;
        AppState.app.scene.overlay = null;
    }
}
