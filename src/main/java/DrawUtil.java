import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The digit strips, soft key labels, marquee text and scroll bar shared by the screens.
 */
public final class DrawUtil
{
    static Image levelDigits;
    static byte levelDigitWidth;
    static byte levelDigitHeight;
    static Image hpDigits;
    static byte hpDigitWidth;
    static byte hpDigitHeight;
    static Image mpDigits;
    static byte mpDigitWidth;
    static byte mpDigitHeight;
    static Image expDigits;
    static byte expDigitWidth;
    static byte expDigitHeight;
    static Image statDigits;
    static byte statDigitWidth;
    static byte statDigitHeight;
    static Image altDigits;
    static byte altDigitWidth;
    static byte altDigitHeight;

    // the width of one CJK character of Gfx.font
    static int cellWidth = Gfx.font.charWidth('\u4e2d');

    private static int marqueeOffset;
    private static int marqueeWait;

    /**
     * Loads /sys/num<kind>.png, a strip of 14 frames, once: 1 level, 2 hp, 3 mp, 4 exp, 5 stat,
     * 6 alt digits.
     */
    public static void loadDigits(int kind)
    {
        Image[] loaded = { levelDigits, hpDigits, mpDigits, expDigits, statDigits, altDigits };
        if (kind < 1 || kind > 6 || loaded[kind - 1] != null)
            return;
        Image img = ResLoader.loadImage("/sys/num" + kind + ".png", 0);
        if (img == null)
            return;
        byte w = (byte) (img.getWidth() / 14);
        byte h = (byte) img.getHeight();
        if (kind == 1)
        {
            levelDigits = img;
            levelDigitWidth = w;
            levelDigitHeight = h;
        } else if (kind == 2)
        {
            hpDigits = img;
            hpDigitWidth = w;
            hpDigitHeight = h;
        } else if (kind == 3)
        {
            mpDigits = img;
            mpDigitWidth = w;
            mpDigitHeight = h;
        } else if (kind == 4)
        {
            expDigits = img;
            expDigitWidth = w;
            expDigitHeight = h;
        } else if (kind == 5)
        {
            statDigits = img;
            statDigitWidth = w;
            statDigitHeight = h;
        } else
        {
            altDigits = img;
            altDigitWidth = w;
            altDigitHeight = h;
        }
    }

    public static int digitCount(int value)
    {
        return numberCells(value).length;
    }

    /**
     * The digit strip frames that spell value; a negative value starts with frame 10.
     */
    public static short[] numberCells(int value)
    {
        String text = String.valueOf(value);
        short[] cells = new short[text.length()];
        for (int n = 0; n < cells.length; n++)
        {
            char c = text.charAt(n);
            cells[n] = (short) (c == '-' ? 10 : c - '0');
        }
        return cells;
    }

    public static Image[] createNumberImages(int value, Image img, int w, int h)
    {
        short[] cells = numberCells(value);
        Image[] out = new Image[cells.length];
        int cols = img.getWidth() / w;
        for (int n = 0; n < cells.length; n++)
            out[n] = Image.createImage(img, cells[n] % cols * w, cells[n] / cols * h, w, h, 0);
        return out;
    }

    /**
     * Graphics.drawRegion with its argument order; a missing image draws nothing.
     */
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor)
    {
        if (img != null)
            g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    /**
     * Bit 1 of type draws the left label, bit 2 the right one; nothing while key hints are off.
     */
    public static void drawSoftKeys(Graphics g, byte type, int lx, int ly, int rx, int ry)
    {
        if (AppState.app.hideKeyHints)
            return;
        if ((type & 1) != 0)
            Gfx.drawOutlinedString(g, "\u786e\u5b9a", lx, ly, 16776960, 0, Graphics.BOTTOM | Graphics.LEFT);
        if ((type & 2) != 0)
            Gfx.drawOutlinedString(g, "\u8fd4\u56de", rx, ry, 16776960, 0, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Draws one line of text in the box, vertically centred; text wider than w waits pause frames
     * and then scrolls left by step pixels a frame, starting over when it has passed.
     */
    public static void drawMarquee(Graphics g, String text, int x, int y, int w, int h, int pause, int step, int color)
    {
        g.setFont(Gfx.font);
        g.setColor(color);
        int textW = Gfx.font.stringWidth(text);
        int textY = y + (h - Gfx.fontHeight) / 2;
        if (textW <= w)
        {
            g.drawString(text, x, textY, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (marqueeWait < pause)
            marqueeWait++;
        else
        {
            marqueeOffset += step;
            if (marqueeOffset > textW)
                onKey();
        }
        g.setClip(x, y, w, h);
        g.drawString(text, x - marqueeOffset, textY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, AppState.app.width, AppState.app.height);
    }

    /**
     * Restarts the marquee, so a new text starts from its beginning.
     */
    public static void onKey()
    {
        marqueeOffset = 0;
        marqueeWait = 0;
    }

    /**
     * A vertical bar of width w at x (its right edge) whose thumb is sizePercent of h long and sits
     * at posPercent of the free track.
     */
    public static void drawScrollBar(Graphics g, int x, int y, int h, int color, int bgColor, int sizePercent, int posPercent, int w)
    {
        g.setColor(bgColor);
        g.fillRect(x - w, y, w, h);
        int thumbH = h * sizePercent / 100;
        if (thumbH < 4)
            thumbH = 4;
        g.setColor(color);
        g.fillRect(x - w, y + (h - thumbH) * posPercent / 100, w, thumbH);
    }
}
