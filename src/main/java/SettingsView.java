/*
 * Draws a single settings box, ten cells wide and centred horizontally. It shows a label on the
 * left and the on/off state of settings[0] on the right, then a key hint near the bottom of the
 * screen.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The settings page: one row, key hints on or off (settings[0]).
 */
public final class SettingsView
{
    public static void paint(Graphics g, byte[] settings)
    {
        int w = 10 * DrawUtil.cellWidth;
        int x = (AppState.app.width - w) / 2;
        int y = 2 * Gfx.fontHeight + 18;
        GameMenuScreen.drawMenuBox(g, x, y, w, Gfx.fontHeight + 8, 9722157, 11828541, 15578464);
        g.setFont(Gfx.font);
        g.setColor(3618615);
        g.drawString("\u6309\u952e\u63d0\u793a", x + 6, y + 4, Graphics.TOP | Graphics.LEFT);
        // Only the value 1 selects the first string; any other value shows the second.
        Gfx.drawOutlinedString(g, settings[0] == 1 ? "\u5f00" : "\u5173", x + w - 6, y + 4, 16769628, 15626775, Graphics.TOP | Graphics.RIGHT);
        GameMenuScreen.drawHint(g, "\u6309\u5de6\u8f6f\u952e\u6216\u5de6\u53f3\u952e\u5207\u6362", AppState.app.height - Gfx.fontHeight - 30, Gfx.fontHeight + 4);
    }
}
