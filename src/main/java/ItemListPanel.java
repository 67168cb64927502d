/*
 * Keeps a list of entries in a Vector, each an Object[] of text, image and an int array of drawing
 * values. Selection moves by one entry in list mode or by a whole row of cells in grid mode, and
 * wraps on request. paint first moves top so the selected row is visible, then draws the visible
 * rows as cells or as text rows, with a scroll bar when the rows do not all fit. setBounds
 * supplies the area; before it is called, w and h are 0 and only one row counts as visible.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list of entries drawn as rows or, with gridMode, as icon cells. Entry ids above 0 are real
 * entries, 0 an empty slot and -1 a locked slot.
 */
public final class ItemListPanel
{
    /**
     * Static, so every panel shares the same scroll bar colours.
     */
    static int scrollBarColor = 9722157;
    static int scrollBarBgColor = 15578464;

    /**
     * An index into entries, not an entry id.
     */
    short selected;
    byte style;
    // 1 shows each entry's count
    byte mode;
    /**
     * Centres both the row box, when itemW is narrower than the panel, and the text within it.
     */
    boolean centerText;
    boolean wrapAround;
    /**
     * The selection highlight is drawn only while this is true.
     */
    boolean focused = true;
    boolean gridMode;

    // each entry: text, image, { image width, image height, frame, id, count, colour }
    private Vector entries = new Vector();
    private int x;
    private int y;
    private int w;
    private int h;
    /**
     * 0, or any value not below w, makes rows as wide as the panel.
     */
    private int itemW;
    private int itemH = Gfx.fontHeight + 2;
    /**
     * The first visible row. In grid mode this counts rows, not entries.
     */
    private int top;

    public final void add(String text, Image img, int imgW, int imgH, int frame, int id, int count, int color)
    {
        // The int array order here must match the v[0..5] reads in paint and values.
        entries.addElement(new Object[] { text, img, new int[] { imgW, imgH, frame, id, count, color } });
    }

    public final void clear()
    {
        entries.removeAllElements();
        // Only the scroll position is reset; selected is left as it was, and selectedId returns 0
        // while it is out of range.
        top = 0;
    }

    public final int size()
    {
        return entries.size();
    }

    private int[] values(int index)
    {
        return (int[]) ((Object[]) entries.elementAt(index))[2];
    }

    public final short selectedId()
    {
        // An out-of-range selection returns 0, the same id an empty slot has.
        if (selected < 0 || selected >= size())
            return 0;
        return (short) values(selected)[3];
    }

    public final void setItemSize(int w, int h)
    {
        itemW = w;
        itemH = h;
    }

    public final void setBounds(int x, int y, int w, int h)
    {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    private int cellSize()
    {
        // The side of a grid cell. Example: itemH 18 gives 24-pixel cells.
        return itemH + 6;
    }

    /**
     * Entries in one row: the cells that fit the width in grid mode, else 1.
     */
    private int columns()
    {
        // List mode, or a panel narrower than one cell, uses one column. Example: w 100 with
        // 24-pixel cells gives 4 columns.
        if (!gridMode || w < cellSize())
            return 1;
        return w / cellSize();
    }

    public final void moveUp(boolean wrap)
    {
        int step = columns();
        if (selected - step >= 0)
            selected -= step;
        else if (wrap && size() > 0)
            selected = (short) (selected + (size() - 1 - selected) / step * step);
    }

    public final void moveDown(boolean wrap)
    {
        int step = columns();
        if (selected + step < size())
            selected += step;
        else if (wrap && size() > 0)
            selected = (short) (selected % step);
    }

    public final void paint(Graphics g)
    {
        int rowH = gridMode ? cellSize() : itemH;
        int cols = columns();
        int visible = h / rowH;
        // At least one row stays visible, even when h is shorter than a row.
        if (visible < 1)
            visible = 1;
        // Ceiling division: 10 entries in 4 columns make 3 rows.
        int rows = (size() + cols - 1) / cols;
        // keep the selected row in view
        int selRow = selected / cols;
        if (selRow < top)
            top = selRow;
        if (selRow >= top + visible)
            top = selRow - visible + 1;
        // Clamps top so the last page is full; it is 0 when every row fits. Example: 5 rows and 3
        // visible allow a top of at most 2.
        if (top > rows - visible)
            top = rows - visible > 0 ? rows - visible : 0;

        g.setFont(Gfx.font);
        int rowW = itemW > 0 && itemW < w ? itemW : w;
        int rowX = centerText ? x + (w - rowW) / 2 : x;
        // Only entries in the visible rows are drawn.
        for (int n = top * cols; n < size() && n < (top + visible) * cols; n++)
        {
            Object[] entry = (Object[]) entries.elementAt(n);
            int[] v = (int[]) entry[2];
            if (gridMode)
            {
                int cx = x + n % cols * rowH;
                int cy = y + (n / cols - top) * rowH;
                // A locked slot (id below 0) gets a different fill colour.
                GameMenuScreen.drawMenuBox(g, cx + 1, cy + 1, rowH - 2, rowH - 2, 9722157, 11828541, v[3] < 0 ? 11184810 : 15578464);
                if (entry[1] != null)
                    Gfx.drawFrame(g, (Image) entry[1], v[0], v[1], v[2], cx + rowH / 2, cy + rowH / 2, Graphics.HCENTER | Graphics.VCENTER, 0);
                if (mode == 1 && v[4] > 0)
                    Gfx.drawNumber(g, v[4], cx + rowH - 2, cy + rowH - 2, DrawUtil.levelDigits, DrawUtil.levelDigitWidth, DrawUtil.levelDigitHeight, Graphics.BOTTOM | Graphics.RIGHT);
                if (n == selected && focused)
                {
                    g.setColor(16711680);
                    g.drawRect(cx, cy, rowH - 1, rowH - 1);
                }
                // Skips the list-row drawing below.
                continue;
            }
            int ry = y + (n - top) * rowH;
            if (n == selected && focused)
            {
                g.setColor(15578464);
                g.fillRoundRect(rowX, ry, rowW, rowH, 4, 4);
                g.setColor(9722157);
                g.drawRoundRect(rowX, ry, rowW - 1, rowH - 1, 4, 4);
            }
            int tx = rowX + 2;
            if (entry[1] != null)
            {
                // The image is centred vertically, and the text then starts 2 pixels past the
                // image's width.
                Gfx.drawFrame(g, (Image) entry[1], v[0], v[1], v[2], tx, ry + (rowH - v[1]) / 2, Graphics.TOP | Graphics.LEFT, 0);
                tx += v[0] + 2;
            }
            g.setColor(v[5]);
            String text = (String) entry[0];
            if (centerText)
                g.drawString(text, rowX + rowW / 2, ry + (rowH - Gfx.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
            else
                g.drawString(text, tx, ry + (rowH - Gfx.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
            if (mode == 1 && v[4] > 0)
                g.drawString(String.valueOf(v[4]), rowX + rowW - 2, ry + (rowH - Gfx.fontHeight) / 2, Graphics.TOP | Graphics.RIGHT);
        }
        // Drawn only when rows exceed visible, so the divisor rows - visible is positive. Example:
        // 8 rows, 4 visible and top 2 give 50 and 50.
        if (rows > visible)
            DrawUtil.drawScrollBar(g, x + w, y, visible * rowH, scrollBarColor, scrollBarBgColor, visible * 100 / rows, top * 100 / (rows - visible), 3);
    }
}
