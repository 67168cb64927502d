import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation read from an .av table: rows "action TAB picture TAB dx TAB dy", a row a frame,
 * pictures taken from the pics folder. It is drawn with its bottom centre at the position.
 */
public final class SpriteAnim
{
    private short[] actions;
    private Image[] pictures;
    private short[][] offsets;
    private int action;
    private int frame;
    private int x;
    private int y;
    // the tallest picture
    int height;

    public final void load(String av, String picsDir)
    {
        String[][] rows = Gfx.parseSections(Gfx.readText(av), "av:", "end", null, "\t");
        if (rows == null)
            return;
        actions = new short[rows.length];
        pictures = new Image[rows.length];
        offsets = new short[rows.length][];
        for (int n = 0; n < rows.length; n++)
        {
            actions[n] = Gfx.parseShort(rows[n][0]);
            pictures[n] = ResLoader.loadImage(picsDir + "/" + rows[n][1], 1);
            offsets[n] = new short[] { Gfx.parseShort(rows[n][2]), Gfx.parseShort(rows[n][3]) };
            if (pictures[n] != null && pictures[n].getHeight() > height)
                height = pictures[n].getHeight();
        }
    }

    public final void loadAnimation(String av, String picsDir, int action)
    {
        load(av, picsDir);
        setAction(action);
    }

    /**
     * Switches to another action from its first frame; the same action keeps running.
     */
    public final void setAction(int action)
    {
        if (action != this.action)
            frame = 0;
        this.action = action;
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * The row of the current frame, or -1 when the action has none.
     */
    private int current()
    {
        int seen = 0;
        for (int n = 0; actions != null && n < actions.length; n++)
        {
            if (actions[n] == action && seen++ == frame)
                return n;
        }
        return -1;
    }

    public final void paint(Graphics g)
    {
        int row = current();
        if (row >= 0 && pictures[row] != null)
            g.drawImage(pictures[row], x + offsets[row][0], y + offsets[row][1], Graphics.BOTTOM | Graphics.HCENTER);
    }

    public final void advance(boolean loop)
    {
        frame++;
        if (current() < 0)
            frame = loop ? 0 : frame - 1;
    }

    /**
     * { left, top, width, height } of the current frame at the position, or null.
     */
    public final short[] getBounds()
    {
        int row = current();
        if (row < 0 || pictures[row] == null)
            return null;
        int w = pictures[row].getWidth();
        int h = pictures[row].getHeight();
        return new short[] { (short) (x + offsets[row][0] - w / 2), (short) (y + offsets[row][1] - h), (short) w, (short) h };
    }
}
