/*
 * Checks the task page opened from icon 5: RIGHT cycles the task categories, and the listed ids
 * wrap back to the first category, while a task's detail view scrolls only between zero and its
 * content overflow.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TaskPageTest extends GameTestBase
{
    /**
     * Joins the ids of the current task entries, each followed by a space, and returns an empty
     * string when the array is null.
     */
    private static String ids()
    {
        StringBuffer buf = new StringBuffer();
        TaskEntry[] entries = AppState.app.scene.menu.taskEntries;
        for (int n = 0; entries != null && n < entries.length; n++)
            buf.append(entries[n].id).append(' ');
        return buf.toString();
    }

    @Test
    public void eachCategoryListsItsOpenAndDoneTasks()
    {
        openIcon(5);
        assertEquals("1 2 ", ids());
        assertEquals(2, AppState.app.scene.menu.taskList.size());
        press(RIGHT);
        assertEquals("4 5 ", ids());
        press(RIGHT);
        assertEquals("1 2 ", ids());
    }

    @Test
    public void detailScrollStopsAtBothEnds()
    {
        openIcon(5);
        press(DOWN, FIRE);
        assertEquals(15, GameMenuScreen.equipTab);
        // The scroll offset goes negative as the content moves up, so its lower bound is minus
        // this overflow.
        int overflow = GameMenuScreen.listContentHeight - GameMenuScreen.listViewHeight;
        assertTrue(overflow > 0);
        press(UP);
        assertEquals(0, GameMenuScreen.listScrollOffset);
        // Fifty presses are enough to reach the bottom bound, where the offset must stop.
        for (int n = 0; n < 50; n++)
            press(DOWN);
        assertEquals(-overflow, GameMenuScreen.listScrollOffset);
        press(RIGHT_SOFT);
        assertEquals(14, GameMenuScreen.equipTab);
    }
}
