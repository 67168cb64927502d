/*
 * Provides the shared font, frame-based image drawing and outlined text, plus the parsers for text
 * tables. readText decodes a resource. section cuts out the lines between two marker lines, and
 * parseSections and parseShortTable turn that body into string or short tables. lineValue reads
 * one "key TAB value" line. The split and append helpers build new arrays one element at a time
 * instead of changing the ones passed in.
 */
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers shared by the screens, and the parsers of the text tables under /bin.
 */
public final class Gfx
{
    /**
     * One medium system font serves all outlined text, and fontHeight is read by other screens for
     * layout.
     */
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static short fontHeight = (short) font.getHeight();

    /**
     * Draws frame number frame of a sheet cut into fw x fh cells, counted row by row.
     */
    public static void drawFrame(Graphics g, Image img, int fw, int fh, int frame, int x, int y, int anchor, int transform)
    {
        if (img == null || fw <= 0 || fh <= 0)
            return;
        // Frames count along rows. For example, a 64-wide sheet with fw 16 has 4 columns, so frame
        // 6 is cut at x 32 in the second row.
        int cols = img.getWidth() / fw;
        if (cols <= 0)
            return;
        // frame is assumed non-negative; the source cell is fixed by cols alone, so a sheet
        // narrower than fw draws nothing.
        g.drawRegion(img, frame % cols * fw, frame / cols * fh, fw, fh, transform, x, y, anchor);
    }

    /**
     * Draws a number from a digit strip: frames 0-9 are the digits and frame 10 the minus sign.
     */
    public static void drawNumber(Graphics g, int value, int x, int y, Image img, int w, int h, int anchor)
    {
        if (img == null)
            return;
        short[] cells = DrawUtil.numberCells(value);
        // Anchoring is applied by hand to the whole strip: 3 digits of width 8 with RIGHT shift x
        // left by 24, and each cell is then drawn from its top left.
        int total = cells.length * w;
        if ((anchor & Graphics.RIGHT) != 0)
            x -= total;
        else if ((anchor & Graphics.HCENTER) != 0)
            x -= total / 2;
        if ((anchor & Graphics.BOTTOM) != 0)
            y -= h;
        else if ((anchor & Graphics.VCENTER) != 0)
            y -= h / 2;
        for (int n = 0; n < cells.length; n++)
            drawFrame(g, img, w, h, cells[n], x + n * w, y, Graphics.TOP | Graphics.LEFT, 0);
    }

    public static void drawOutlinedString(Graphics g, String text, int x, int y, int fill, int outline, int anchor)
    {
        g.setFont(font);
        g.setColor(outline);
        // Four copies shifted by one pixel form the outline, and the fill is drawn last so it sits
        // on top.
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(fill);
        g.drawString(text, x, y, anchor);
    }

    public static String readText(String path)
    {
        // Returns null when the resource cannot be loaded.
        byte[] data = ResLoader.loadBytes(path, 0);
        if (data == null)
            return null;
        try
        {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            // If UTF-8 is unsupported, the platform default encoding is used.
            return new String(data);
        }
    }

    /**
     * The lines of text with line ends and surrounding blanks removed.
     */
    private static String[] lines(String text)
    {
        String[] rows = split(text, "\n");
        for (int n = 0; rows != null && n < rows.length; n++)
            rows[n] = rows[n].trim();
        return rows;
    }

    /**
     * The raw text between the line start and the next line end, or null.
     */
    public static String section(String text, String start, String end)
    {
        // Marker lines must match exactly after trimming, and only the first start marker counts.
        // The kept rows are trimmed too. If no end marker follows, the result is null.
        String[] rows = lines(text);
        StringBuffer buf = null;
        for (int n = 0; rows != null && n < rows.length; n++)
        {
            if (buf == null)
            {
                if (rows[n].equals(start))
                    buf = new StringBuffer();
            } else if (rows[n].equals(end))
                return buf.toString();
            else
            {
                if (buf.length() > 0)
                    buf.append('\n');
                buf.append(rows[n]);
            }
        }
        return null;
    }

    /**
     * The rows between the marker lines, split by rowSep (null: line breaks) and each split by
     * colSep; null when there are none.
     */
    public static String[][] parseSections(String text, String start, String end, String rowSep, String colSep)
    {
        String body = section(text, start, end);
        if (body == null)
            return null;
        String[] rows = rowSep == null ? split(body, "\n") : split(body, rowSep);
        String[][] table = null;
        for (int n = 0; rows != null && n < rows.length; n++)
        {
            // Blank rows are skipped, so they add no empty entries to the table.
            if (rows[n].trim().length() == 0)
                continue;
            // The table grows by one row at a time through a fresh copy.
            String[][] grown = new String[table == null ? 1 : table.length + 1][];
            if (table != null)
                System.arraycopy(table, 0, grown, 0, table.length);
            grown[grown.length - 1] = split(rows[n].trim(), colSep);
            table = grown;
        }
        return table;
    }

    public static short[][] parseShortTable(String text, String start, String end, String colSep)
    {
        String[][] rows = parseSections(text, start, end, null, colSep);
        if (rows == null)
            return null;
        short[][] table = new short[rows.length][];
        for (int n = 0; n < rows.length; n++)
        {
            table[n] = new short[rows[n].length];
            for (int m = 0; m < rows[n].length; m++)
                table[n][m] = parseShort(rows[n][m]);
        }
        return table;
    }

    /**
     * The values of the line "key TAB a,b,c", or null.
     */
    public static short[] parseShorts(String text, String key)
    {
        String value = lineValue(text, key);
        return value == null ? null : splitShorts(value, ",");
    }

    /**
     * What follows the tab on the line "key TAB value", or null.
     */
    public static String lineValue(String text, String key)
    {
        String[] rows = lines(text);
        for (int n = 0; rows != null && n < rows.length; n++)
        {
            // The tab must follow the key directly, so a key that is only a prefix of a longer key
            // does not match.
            if (rows[n].startsWith(key + "\t"))
                return rows[n].substring(key.length() + 1).trim();
        }
        return null;
    }

    public static short parseShort(String s)
    {
        return (short) parseInt(s);
    }

    public static int parseInt(String s)
    {
        return Integer.parseInt(s.trim());
    }

    public static String[] split(String s, String sep)
    {
        if (s == null)
            return null;
        Vector parts = new Vector();
        int from = 0;
        int at;
        // Empty pieces are kept: "a,,b" gives "a", "" and "b", and a trailing separator adds a
        // final empty string.
        while ((at = s.indexOf(sep, from)) >= 0)
        {
            parts.addElement(s.substring(from, at));
            from = at + sep.length();
        }
        parts.addElement(s.substring(from));
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    public static short[] splitShorts(String s, String sep)
    {
        String[] parts = split(s, sep);
        short[] out = new short[parts.length];
        for (int n = 0; n < parts.length; n++)
            out[n] = parseShort(parts[n]);
        return out;
    }

    public static byte[] splitBytes(String s, String sep)
    {
        String[] parts = split(s, sep);
        byte[] out = new byte[parts.length];
        for (int n = 0; n < parts.length; n++)
            out[n] = (byte) parseInt(parts[n]);
        return out;
    }

    public static short[][] splitShortTable(String s, String groupSep, String sep)
    {
        String[] groups = split(s, groupSep);
        short[][] out = new short[groups.length][];
        for (int n = 0; n < groups.length; n++)
            out[n] = splitShorts(groups[n], sep);
        return out;
    }

    public static short[] appendShort(short[] list, short value)
    {
        // A null list counts as empty, so the result has one element.
        short[] out = new short[list == null ? 1 : list.length + 1];
        if (list != null)
            System.arraycopy(list, 0, out, 0, list.length);
        out[out.length - 1] = value;
        return out;
    }

    public static String[] append(String[] list, String value)
    {
        String[] out = new String[list == null ? 1 : list.length + 1];
        if (list != null)
            System.arraycopy(list, 0, out, 0, list.length);
        out[out.length - 1] = value;
        return out;
    }

    public static boolean contains(short[] list, int value)
    {
        // A null list contains nothing.
        for (int n = 0; list != null && n < list.length; n++)
        {
            if (list[n] == value)
                return true;
        }
        return false;
    }
}
