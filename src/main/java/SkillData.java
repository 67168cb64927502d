/*
 * Loads the skill table lazily into parallel arrays indexed by row, found through findIndex's
 * linear search. getInfo and drawDetails both rely on that search. Skill reads names, targets and
 * descriptions directly once findIndex has loaded them.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The skill table of /bin/skill.txt.
 */
public final class SkillData
{
    static short[] ids;
    static String[] names;
    static byte[][] icons;
    // { info type (3: no target), target, max level }
    private static byte[][] infos;
    private static short[] mpCosts;
    private static short[] powers;
    static byte[] targets;
    static String[] descriptions;

    private static void prepare()
    {
        if (ids != null)
            return;
        String[][] rows = Gfx.parseSections(Gfx.readText("/bin/skill.txt"), "skill:", "end", null, "\t");
        int count = rows == null ? 0 : rows.length;
        names = new String[count];
        icons = new byte[count][];
        infos = new byte[count][];
        targets = new byte[count];
        mpCosts = new short[count];
        powers = new short[count];
        descriptions = new String[count];
        short[] table = new short[count];
        for (int n = 0; n < count; n++)
        {
            String[] r = rows[n];
            table[n] = Gfx.parseShort(r[0]);
            names[n] = r[1];
            icons[n] = new byte[] { (byte) Gfx.parseInt(r[2]), (byte) Gfx.parseInt(r[3]) };
            targets[n] = (byte) Gfx.parseInt(r[5]);
            // Columns 4, 5 and 6 supply the info type, the target and the maximum level.
            infos[n] = new byte[] { (byte) Gfx.parseInt(r[4]), targets[n], (byte) Gfx.parseInt(r[6]) };
            mpCosts[n] = Gfx.parseShort(r[7]);
            powers[n] = Gfx.parseShort(r[8]);
            descriptions[n] = r[9];
        }
        // ids is set last, so prepare's null test treats the table as loaded only once every array
        // is filled.
        ids = table;
    }

    public static short findIndex(short id)
    {
        prepare();
        for (short n = 0; n < ids.length; n++)
        {
            if (ids[n] == id)
                return n;
        }
        return -1;
    }

    /**
     * { info type, target, max level } of the skill; all 0 for an unknown id.
     */
    public static byte[] getInfo(int id)
    {
        short index = findIndex((short) id);
        // An unknown id gets a new all-zero array, so its maximum level is 0.
        return index >= 0 ? infos[index] : new byte[3];
    }

    /**
     * Draws the name, level, cost, power and description of the role's skill at x, y, w wide;
     * returns the height drawn.
     */
    public static int drawDetails(Graphics g, Role role, short skillId, int x, int y, int w)
    {
        short index = findIndex(skillId);
        if (index < 0)
            return 0;
        int level = 0;
        // level stays 0 when the role has not learnt the skill; if the id appears more than once,
        // the last match wins.
        for (int n = 0; role.skills != null && n < role.skills.length; n++)
        {
            if (role.skills[n].id == skillId)
                level = role.skills[n].level;
        }
        TextBox box = new TextBox();
        box.setPosition(x, y);
        box.setSize(w, 4096);
        box.setText("<3>" + names[index] + "</>|\u7b49\u7ea7 " + level + "/" + infos[index][2] + "|\u6d88\u8017\u6cd5\u529b " + mpCosts[index] + "|\u5a01\u529b " + powers[index] + "|" + descriptions[index], "|", 3618615);
        // The height computed by layout is what this method returns.
        int h = box.layout();
        box.paint(g, 0, 0);
        return h;
    }
}
