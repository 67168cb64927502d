/*
 * Loads the equipment and set tables lazily from a tab-separated text resource into parallel
 * static arrays, all indexed by table row. Each instance keeps only a table id, a uid, its forge
 * level and its quality, and every accessor finds its row again through findIndex's linear search.
 * The table arrays must be loaded by prepare before they are read; findIndex, collectSets and the
 * id constructor call it, while setIndex, setBonus, findSet and setColorIndex do not. Set bonuses
 * pass through three steps: collectSets turns a list of worn items into per-set entries, setBonus
 * sums or prints those entries, and findSet maps an item back to its active set.
 */
import javax.microedition.lcdui.Image;

/**
 * A piece of equipment, and the equipment and set tables of /bin/equip.txt.
 */
public final class Item
{
    static final byte maxForgeLevel = 10;
    /**
     * Indexed by a row's slot number minus one, as describe does, so slot numbers in the table
     * start at 1.
     */
    static final String[] slotNames = { "\u6b66\u5668", "\u8863\u670d", "\u5934\u76d4", "\u978b\u5b50", "\u9879\u94fe", "\u6212\u6307", "\u62a4\u8155", "\u8170\u5e26" };
    // indexed by quality - 1
    static final int[] qualityColors = { 3618615, 32768, 255, 10040268 };
    static final int[] setColors = { 16750848, 52224, 16711935 };
    // stat names of set bonus kinds 0..6
    private static final String[] KIND_NAMES = { "\u653b\u51fb", "\u9632\u5fa1", "\u6cd5\u653b", "\u6cd5\u9632", "\u751f\u547d", "\u901f\u5ea6", "\u5e78\u8fd0" };
    // bonus kind of each of the six stats that the getters return
    private static final byte[] STAT_KINDS = { 0, 1, 2, 3, 5, 6 };

    /**
     * Assigned last in prepare, so a non-null value means every equipment and set table is already
     * filled.
     */
    static short[] ids;
    static String[] names;
    /**
     * Two bytes per row, taken from columns 2 and 3.
     */
    static byte[][] icons;
    private static byte[] slots;
    private static byte[] qualities;
    private static short[] levels;
    /**
     * 0 lets any role use the piece; any other value restricts it to the role with that id.
     */
    private static short[] roleIds;
    // attack, defense, magic attack, magic defense, speed, luck
    private static short[][] stats;
    private static String[] descriptions;

    private static short[] setIds;
    private static String[] setNames;
    private static byte[] setColorIndexes;
    /**
     * Item ids that belong to each set, parsed from a comma-separated column.
     */
    private static short[][] setMembers;
    // per set: { piece count, kind, value } rows
    private static short[][][] setBonusRows;

    /**
     * The table id, not the row index; findIndex maps it to the row.
     */
    short id;
    /**
     * Taken from the shared GameData.nextUid counter.
     */
    short uid;
    /**
     * Forge level; stat scales each table value by (10 + plus) / 10.
     */
    byte plus;
    /**
     * 1-based, because describe reads qualityColors[quality - 1].
     */
    byte quality;
    boolean isNew = true;

    /**
     * Leaves every field at its default, so quality is 0 here rather than the table's quality.
     */
    public Item()
    {
    }

    /**
     * A new piece of the table entry id with the next uid.
     */
    public Item(int id)
    {
        prepare();
        this.id = (short) id;
        // Post-increment, so this piece takes the counter's current value and the next piece gets
        // one more.
        uid = GameData.nextUid++;
        short index = findIndex(id);
        // An id missing from the table falls back to quality 1, the first qualityColors entry.
        quality = index >= 0 ? qualities[index] : 1;
    }

    /**
     * Loads the tables of /bin/equip.txt once.
     */
    public static void prepare()
    {
        // A second call returns at once, so the resource is parsed only once per run.
        if (ids != null)
            return;
        String text = Gfx.readText("/bin/equip.txt");
        // Rows of the "equip:" section, split on tabs; when there are none, count is 0 and every
        // table is empty.
        String[][] rows = Gfx.parseSections(text, "equip:", "end", null, "\t");
        int count = rows == null ? 0 : rows.length;
        names = new String[count];
        icons = new byte[count][];
        slots = new byte[count];
        qualities = new byte[count];
        levels = new short[count];
        roleIds = new short[count];
        stats = new short[count][6];
        descriptions = new String[count];
        short[] sets = new short[count];
        for (int n = 0; n < count; n++)
        {
            String[] r = rows[n];
            names[n] = r[1];
            icons[n] = new byte[] { (byte) Gfx.parseInt(r[2]), (byte) Gfx.parseInt(r[3]) };
            slots[n] = (byte) Gfx.parseInt(r[4]);
            qualities[n] = (byte) Gfx.parseInt(r[5]);
            levels[n] = Gfx.parseShort(r[6]);
            roleIds[n] = Gfx.parseShort(r[7]);
            // Columns 8 to 13 hold the six stats in the same order the getters use.
            for (int k = 0; k < 6; k++)
                stats[n][k] = Gfx.parseShort(r[8 + k]);
            sets[n] = Gfx.parseShort(r[14]);
            descriptions[n] = r[15];
        }
        // The same text is parsed a second time, now for the "set:" section.
        String[][] setRows = Gfx.parseSections(text, "set:", "end", null, "\t");
        int setCount = setRows == null ? 0 : setRows.length;
        setIds = new short[setCount];
        setNames = new String[setCount];
        setColorIndexes = new byte[setCount];
        setMembers = new short[setCount][];
        setBonusRows = new short[setCount][][];
        for (int n = 0; n < setCount; n++)
        {
            setIds[n] = Gfx.parseShort(setRows[n][0]);
            setNames[n] = setRows[n][1];
            setColorIndexes[n] = (byte) Gfx.parseInt(setRows[n][2]);
            // Column 3 holds comma-separated member ids, and column 4 holds bonus rows separated
            // by '|', each written as "count,kind,value".
            setMembers[n] = Gfx.splitShorts(setRows[n][3], ",");
            setBonusRows[n] = Gfx.splitShortTable(setRows[n][4], "|", ",");
        }
        // Filled only after all other tables, because a non-null ids is what prepare's early
        // return tests.
        ids = new short[count];
        for (int n = 0; n < count; n++)
            ids[n] = Gfx.parseShort(rows[n][0]);
    }

    /**
     * Returns the row as a short, or -1 when the id is absent. Each getter calls it again, so
     * every call scans the table.
     */
    public static short findIndex(int id)
    {
        prepare();
        for (short n = 0; n < ids.length; n++)
        {
            if (ids[n] == id)
                return n;
        }
        return -1;
    }

    public static Image iconImage(int set)
    {
        // keep 1 caches the strip in ResLoader until freeMemory.
        return ResLoader.loadImage("/icon/" + set + ".png", 1);
    }

    /**
     * { width, height } of one icon of the strip: square cells as high as the strip, { 0, 0 }
     * when it is missing.
     */
    public static byte[] iconSize(int set)
    {
        Image img = iconImage(set);
        // Only the height is read; the width is set equal to it, so every cell is square. Example:
        // a strip 16 pixels high gives { 16, 16 }.
        byte h = img == null ? 0 : (byte) img.getHeight();
        return new byte[] { h, h };
    }

    public final byte getSlot()
    {
        short index = findIndex(id);
        // 0 for an id missing from the table.
        return index >= 0 ? slots[index] : 0;
    }

    /**
     * Table stat k raised by the forge level: value * (10 + plus) / 10.
     */
    final int stat(int k)
    {
        short index = findIndex(id);
        // Integer arithmetic truncates the result: a table value of 25 at plus 3 gives 25 * 13 /
        // 10 = 32.
        return index >= 0 ? stats[index][k] * (10 + plus) / 10 : 0;
    }

    public final int getAttack()
    {
        return stat(0);
    }

    public final int getDefense()
    {
        return stat(1);
    }

    public final int getMagicAttack()
    {
        return stat(2);
    }

    public final int getMagicDefense()
    {
        return stat(3);
    }

    public final int getSpeed()
    {
        return stat(4);
    }

    public final int getLuck()
    {
        return stat(5);
    }

    public final boolean isUsableBy(Role role)
    {
        short index = findIndex(id);
        return index >= 0 && (roleIds[index] == 0 || roleIds[index] == role.id);
    }

    public final boolean meetsRequirement(Role role)
    {
        // isUsableBy runs first and short-circuits, so levels is only read once findIndex has
        // returned a valid row. attributes[0] is the role's level.
        return isUsableBy(role) && role.attributes[0] >= levels[findIndex(id)];
    }

    public final short forgeCost()
    {
        // Grows by 100 with each forge level: plus 0 costs 100 and plus 4 costs 500.
        return (short) ((plus + 1) * 100);
    }

    /**
     * The piece's name, requirements, stats and description: mode 1 on one plain line, else as
     * markup lines separated by '|', which a box, when given, is set to.
     */
    public final String describe(TextBox box, int mode)
    {
        short index = findIndex(id);
        if (index < 0)
            return "";
        // In any mode other than 1, '|' is the separator that setText splits lines on.
        String sep = mode == 1 ? " " : "|";
        StringBuffer buf = new StringBuffer();
        buf.append(names[index]).append('+').append(plus).append(sep);
        buf.append(slotNames[slots[index] - 1]).append(" \u7b49\u7ea7").append(levels[index]);
        if (roleIds[index] != 0)
        {
            // The role's name is added only when GameData knows that role id.
            short role = GameData.findRoleIndex(roleIds[index]);
            if (role >= 0)
                buf.append(' ').append(GameData.roleNames[role]).append("\u4e13\u7528");
        }
        for (int k = 0; k < 6; k++)
        {
            // Stats that are zero in the table are left out. STAT_KINDS maps stat slot 4 (speed)
            // to name kind 5, which skips kind 4, and the values shown include the forge bonus.
            if (stats[index][k] != 0)
                buf.append(sep).append(KIND_NAMES[STAT_KINDS[k]]).append('+').append(stat(k));
        }
        buf.append(sep).append(descriptions[index]);
        if (box != null)
            box.setText(buf.toString(), "|", qualityColors[quality - 1]);
        return buf.toString();
    }

    private static int setIndex(int setId)
    {
        // Checks setIds for null itself, because this method does not call prepare.
        for (int n = 0; setIds != null && n < setIds.length; n++)
        {
            if (setIds[n] == setId)
                return n;
        }
        return -1;
    }

    /**
     * The sets with an active bonus among the items: per set { set id, pieces worn } followed by
     * the { kind, value } rows whose piece count is reached; null when there is none.
     */
    public static short[][][] collectSets(Item[] items)
    {
        prepare();
        short[][][] out = null;
        for (int s = 0; s < setIds.length; s++)
        {
            short worn = 0;
            for (int m = 0; m < setMembers[s].length; m++)
            {
                // Each member id counts at most once: the break stops at the first matching item,
                // so two copies of one member add only 1.
                for (int n = 0; items != null && n < items.length; n++)
                {
                    if (items[n] != null && items[n].id == setMembers[s][m])
                    {
                        worn++;
                        break;
                    }
                }
            }
            // The entry starts with a { set id, worn } header, and each bonus row that worn
            // reaches is appended by copying into a longer array. Example: 3 pieces worn with rows
            // {2,0,10} and {4,1,20} gives {{id,3},{0,10}}.
            short[][] entry = { { setIds[s], worn } };
            for (int b = 0; b < setBonusRows[s].length; b++)
            {
                if (worn >= setBonusRows[s][b][0])
                {
                    short[][] grown = new short[entry.length + 1][];
                    System.arraycopy(entry, 0, grown, 0, entry.length);
                    grown[entry.length] = new short[] { setBonusRows[s][b][1], setBonusRows[s][b][2] };
                    entry = grown;
                }
            }
            // Sets with no reached bonus are left out, so the result stays null when no set is
            // active.
            if (entry.length > 1)
            {
                short[][][] grown = new short[out == null ? 1 : out.length + 1][][];
                if (out != null)
                    System.arraycopy(out, 0, grown, 0, out.length);
                grown[grown.length - 1] = entry;
                out = grown;
            }
        }
        return out;
    }

    /**
     * The sum of the active bonuses of this kind; kind -1 with a box writes a line for each active
     * set into the box instead.
     */
    public static int setBonus(short[][][] sets, byte kind, TextBox box)
    {
        int sum = 0;
        StringBuffer text = new StringBuffer();
        // The total adds every bonus whose kind equals kind, across all sets. The text is built on
        // every call, but it is used only for kind -1 with a box.
        for (int s = 0; sets != null && s < sets.length; s++)
        {
            int index = setIndex(sets[s][0][0]);
            // '|' separates the lines of different sets in the box text.
            if (s > 0)
                text.append('|');
            text.append("<5>").append(setNames[index]).append("</>(").append(sets[s][0][1]).append(")");
            for (int b = 1; b < sets[s].length; b++)
            {
                if (sets[s][b][0] == kind)
                    sum += sets[s][b][1];
                text.append(' ').append(KIND_NAMES[sets[s][b][0]]).append('+').append(sets[s][b][1]);
            }
        }
        if (kind == -1 && box != null)
            box.setText(text.toString(), "|", 3618615);
        return sum;
    }

    /**
     * The id of the active set in sets that the item belongs to, else 0.
     */
    public static short findSet(short[][][] sets, int itemId)
    {
        // Returns the first active set whose member list contains the item.
        for (int s = 0; sets != null && s < sets.length; s++)
        {
            int index = setIndex(sets[s][0][0]);
            // The index >= 0 test skips a set id that is not in the table.
            for (int m = 0; index >= 0 && m < setMembers[index].length; m++)
            {
                if (setMembers[index][m] == itemId)
                    return sets[s][0][0];
            }
        }
        return 0;
    }

    public static short setColorIndex(int setId)
    {
        int index = setIndex(setId);
        // -1 for an unknown set id.
        return index >= 0 ? setColorIndexes[index] : -1;
    }
}
