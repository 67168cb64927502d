/*
 * Collects content as a list of placed pieces, each a text run, an image or one cell of a digit
 * sheet. Every piece records its x offset from the box's left, its line index and its size.
 * setText clears the box, splits rows and parses markup, and place wraps and records each piece
 * while tracking the open line's height. newLine closes a line into lineHeights, and layout closes
 * the open last line. paint lays out again when content has changed, then draws each piece
 * vertically centred in its line, clipped to the box, and restores the caller's clip afterwards.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A box of wrapped text, images and digit cells. setText reads the markup <n>...</> (colour n of
 * markupColors) and <img>path</>; lines are broken at the box width as pieces are appended.
 */
public final class TextBox
{
    /**
     * Indexed by the number in a <n> tag; a tag that is not a number, or is out of range, falls
     * back to the colour passed to setText.
     */
    static final int[] markupColors = { 3618615, 16777215, 32768, 16711680, 255, 16750848 };

    /**
     * Kind codes stored in slot 0 of each piece's int array and tested in paint.
     */
    private static final int TEXT = 0;
    private static final int IMAGE = 1;
    private static final int DIGIT = 2;

    int left;
    private int top;
    private int width;
    private int height;
    // the next piece's x from the box's left, the current line's top from the box's top, and the
    // current line's height so far
    int cursorX;
    int cursorY;
    int lineHeight;

    // each piece: content, { kind, x, line, w, h, colour, frame }
    private Vector pieces = new Vector();
    /**
     * Index of the line now being filled; lineHeights holds only the lines already closed before
     * it.
     */
    private int line;
    private int[] lineHeights = new int[0];
    /**
     * Cleared by every append and newLine, so paint calls layout whenever content changed since
     * the last layout.
     */
    private boolean laidOut;

    public final void setPosition(int x, int y)
    {
        left = x;
        top = y;
    }

    public final void setSize(int w, int h)
    {
        width = w;
        height = h;
    }

    /**
     * Replaces the content with text; lineSep, when not null, separates lines.
     */
    public final void setText(String text, String lineSep, int color)
    {
        // Every piece, line and cursor is reset, so each call to setText starts an empty box at
        // its top left.
        pieces.removeAllElements();
        line = 0;
        lineHeights = new int[0];
        cursorX = 0;
        cursorY = 0;
        lineHeight = 0;
        String[] rows = lineSep == null ? new String[] { text } : Gfx.split(text, lineSep);
        for (int n = 0; n < rows.length; n++)
        {
            // Each row after the first closes the previous line, even an empty one, which newLine
            // gives a font-high height so blank rows keep their space.
            if (n > 0)
                newLine(cursorX, cursorY, lineHeight);
            appendMarkup(rows[n], color);
        }
        laidOut = false;
    }

    private void appendMarkup(String text, int color)
    {
        int from = 0;
        while (from < text.length())
        {
            // A tag is taken only when '<', then '>', then "</>" follow in that order. Otherwise
            // the rest of the row, stray '<' included, is plain text. For "a<2>b</>c": open 1,
            // close 3, end 5, so "a" is plain, "b" takes markupColors[2] and parsing resumes at 8
            // with "c".
            int open = text.indexOf('<', from);
            int close = open < 0 ? -1 : text.indexOf('>', open);
            int end = close < 0 ? -1 : text.indexOf("</>", close);
            if (end < 0)
            {
                appendText(text.substring(from), color);
                return;
            }
            appendText(text.substring(from, open), color);
            String tag = text.substring(open + 1, close);
            // The body runs to the first "</>", so tags do not nest; any '<' inside it is drawn as
            // it stands.
            String body = text.substring(close + 1, end);
            if (tag.equals("img"))
                appendImage(ResLoader.loadImage(body, 1));
            else
            {
                int index = -1;
                try
                {
                    index = Integer.parseInt(tag);
                } catch (NumberFormatException e)
                {
                }
                appendText(body, index >= 0 && index < markupColors.length ? markupColors[index] : color);
            }
            from = end + 3;
        }
    }

    private void place(Object content, int kind, int w, int h, int color, int frame)
    {
        // A piece wraps only if it overflows and is not the first on its line. A piece wider than
        // the box therefore sits alone on its line and is clipped at paint.
        if (cursorX + w > width && cursorX > 0)
            newLine(cursorX, cursorY, lineHeight);
        // The recorded x is the cursor before advancing, and the line is the current index, which
        // paint uses to look up the line's top and height.
        pieces.addElement(new Object[] { content, new int[] { kind, cursorX, line, w, h, color, frame } });
        cursorX += w;
        // A line is as high as its tallest piece, and paint centres smaller pieces within it.
        if (h > lineHeight)
            lineHeight = h;
        laidOut = false;
    }

    public final void appendText(String text, int color)
    {
        StringBuffer run = new StringBuffer();
        int runW = 0;
        for (int n = 0; n < text.length(); n++)
        {
            char c = text.charAt(n);
            int cw = Gfx.font.charWidth(c);
            // Breaks on '\n', or before a character that would pass the width once something is
            // already on the line. Lines break between characters, not words. With width 100,
            // cursorX 90 and a 12-wide character, the line closes before the run starts.
            if (c == '\n' || cursorX + runW + cw > width && cursorX + runW > 0)
            {
                if (run.length() > 0)
                    place(run.toString(), TEXT, runW, Gfx.fontHeight, color, 0);
                newLine(cursorX, cursorY, lineHeight);
                run.setLength(0);
                runW = 0;
                // The newline itself is consumed and never drawn.
                if (c == '\n')
                    continue;
            }
            run.append(c);
            runW += cw;
        }
        if (run.length() > 0)
            place(run.toString(), TEXT, runW, Gfx.fontHeight, color, 0);
    }

    public final void appendImage(Image img)
    {
        if (img != null)
            place(img, IMAGE, img.getWidth(), img.getHeight(), 0, 0);
    }

    public final void appendImages(Image[] imgs)
    {
        for (int n = 0; imgs != null && n < imgs.length; n++)
            appendImage(imgs[n]);
    }

    public final void appendDigits(Image img, int w, int h, short[] cells)
    {
        // Each cell becomes its own DIGIT piece holding the frame index; with a null sheet nothing
        // is added.
        for (int n = 0; img != null && n < cells.length; n++)
            place(img, DIGIT, w, h, 0, cells[n]);
    }

    public final void appendGap(int w)
    {
        // Moves only the cursor: no piece is recorded and line height is unchanged, but the gap
        // can make the next piece wrap.
        cursorX += w;
    }

    /**
     * Closes the line that ends at x, starts at y and is h high (a text line at least); the next
     * piece starts the following line.
     */
    public final void newLine(int x, int y, int h)
    {
        int[] grown = new int[line + 1];
        // The array grows to line + 1 entries, and the copy is limited to line entries, which
        // keeps existing heights.
        System.arraycopy(lineHeights, 0, grown, 0, lineHeights.length < line ? lineHeights.length : line);
        grown[line] = h > 0 ? h : Gfx.fontHeight;
        lineHeights = grown;
        line++;
        cursorX = 0;
        // The next line's top is this line's top plus its height; lineGap is applied only in
        // paint.
        cursorY = y + grown[line - 1];
        lineHeight = 0;
        laidOut = false;
    }

    /**
     * Fixes the height of the open last line; returns the height of all lines.
     */
    public final int layout()
    {
        // Rebuilt from the closed lines on each call, so calling layout twice gives the same
        // result. The open line's height may be 0 if nothing was placed on it. With a closed
        // 12-high line and a 16-high image on the last line, lineHeights becomes {12, 16} and the
        // total is 28, without lineGap.
        int[] all = new int[line + 1];
        System.arraycopy(lineHeights, 0, all, 0, line);
        all[line] = lineHeight;
        lineHeights = all;
        laidOut = true;
        int total = 0;
        for (int n = 0; n < all.length; n++)
            total += all[n];
        return total;
    }

    /**
     * Draws the lines from firstLine on, lineGap pixels apart, inside the box.
     */
    public final void paint(Graphics g, int firstLine, int lineGap)
    {
        if (!laidOut)
            layout();
        // The caller's clip is saved here and restored at the end, since clipRect only narrows it
        // to the box.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(left, top, width, height);
        g.setFont(Gfx.font);
        int[] lineY = new int[lineHeights.length];
        int y = top;
        // Lines before firstLine keep a top of 0 but their pieces are skipped, so firstLine is
        // drawn at the box's top.
        for (int n = firstLine; n < lineHeights.length; n++)
        {
            lineY[n] = y;
            y += lineHeights[n] + lineGap;
        }
        for (int n = 0; n < pieces.size(); n++)
        {
            Object[] piece = (Object[]) pieces.elementAt(n);
            int[] v = (int[]) piece[1];
            if (v[2] < firstLine)
                continue;
            int px = left + v[1];
            // Centres the piece in its line: a 12-high text run on a 16-high line is drawn 2
            // pixels down.
            int py = lineY[v[2]] + (lineHeights[v[2]] - v[4]) / 2;
            if (v[0] == TEXT)
            {
                g.setColor(v[5]);
                g.drawString((String) piece[0], px, py, Graphics.TOP | Graphics.LEFT);
            } else if (v[0] == IMAGE)
                g.drawImage((Image) piece[0], px, py, Graphics.TOP | Graphics.LEFT);
            else
                Gfx.drawFrame(g, (Image) piece[0], v[3], v[4], v[6], px, py, Graphics.TOP | Graphics.LEFT, 0);
        }
        g.setClip(cx, cy, cw, ch);
    }

    public final void draw(Graphics g, int lineGap)
    {
        paint(g, 0, lineGap);
    }
}
