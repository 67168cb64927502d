import javax.microedition.lcdui.Graphics;

/**
 * Small animated decorations.
 */
public final class Effects
{
    /**
     * A gold outline around the box, shifted by dx and dy, that grows by a pixel and back every
     * period frames.
     */
    public static void drawHighlight(Graphics g, int x, int y, int w, int h, int period, int dx, int dy)
    {
        int grow = AppState.app.frameCount / period % 2;
        g.setColor(16763904);
        g.drawRect(x + dx - grow, y + dy - grow, w + 2 * grow, h + 2 * grow);
        g.drawRect(x + dx - grow - 1, y + dy - grow - 1, w + 2 * grow + 2, h + 2 * grow + 2);
    }
}
