import javax.microedition.lcdui.Graphics;

/**
 * A task of /bin/task.txt: category 1 main, 2 side; state 1 open, 2 done.
 */
public final class TaskEntry
{
    static final byte categoryCount = 2;

    short id;
    byte category;
    byte state;
    String title;
    String description;

    public static TaskEntry[] append(TaskEntry[] list, TaskEntry entry)
    {
        TaskEntry[] out = new TaskEntry[list == null ? 1 : list.length + 1];
        if (list != null)
            System.arraycopy(list, 0, out, 0, list.length);
        out[out.length - 1] = entry;
        return out;
    }

    public final boolean isCompleted()
    {
        return state == 2;
    }

    /**
     * Draws the description ('|' separates lines) at x, y, w wide; returns the height drawn.
     */
    public final int drawDetail(Graphics g, int x, int y, int w)
    {
        TextBox box = new TextBox();
        box.setPosition(x, y);
        box.setSize(w, 4096);
        box.setText(description, "|", 3618615);
        int h = box.layout();
        box.paint(g, 0, 0);
        return h;
    }
}
