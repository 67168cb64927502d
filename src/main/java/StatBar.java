import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The HP (kind 1), MP (kind 2) and experience (kind 3) bars of the role panel.
 */
public final class StatBar
{
    private static final int[] COLORS = { 14163200, 3381759, 16763904 };

    /**
     * Draws a bar w wide at x, centred on y, filled by the current/max share, with the number
     * "current/max" over it when showNumbers is set; border is the outline width.
     */
    public static void draw(Graphics g, Role role, int w, int x, int y, Image digits, Image maxDigits, int digitW, int digitH, int kind, int border, boolean showNumbers)
    {
        int current = role.attributes[kind * 2 - 1];
        int max = role.attributes[kind * 2];
        int h = digitH > 0 ? digitH + 2 : 8;
        int top = y - h / 2;
        g.setColor(6824472);
        g.fillRect(x, top, w, h);
        int inner = w - 2 * border;
        int fill = max > 0 ? inner * Math.min(current, max) / max : 0;
        g.setColor(COLORS[kind - 1]);
        g.fillRect(x + border, top + border, fill, h - 2 * border);
        if (!showNumbers || digits == null)
            return;
        int curW = DrawUtil.digitCount(current) * digitW;
        int textX = x + (w - curW - digitW - DrawUtil.digitCount(max) * digitW) / 2;
        Gfx.drawNumber(g, current, textX, top + 1, digits, digitW, digitH, Graphics.TOP | Graphics.LEFT);
        Gfx.drawFrame(g, digits, digitW, digitH, 11, textX + curW, top + 1, Graphics.TOP | Graphics.LEFT, 0);
        Gfx.drawNumber(g, max, textX + curW + digitW, top + 1, maxDigits, digitW, digitH, Graphics.TOP | Graphics.LEFT);
    }
}
