/*
 * Keeps the game state in static fields: role, item and material tables loaded once from text
 * resources, plus the bags, money, slot limits, tasks and artifacts. newGame builds this state
 * from the start lines of /bin/role.txt. save and load move it to and from one RMS record per
 * slot, so both must keep the same field order. Bags change by returning new arrays that callers
 * store back, and an empty equipment list is held as null. drawSaveSlots reads only the head of
 * each record and caches its text until the next save.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's state: the tables of roles, items and materials, the bags, money, tasks and
 * artifacts, and the three save slots in RMS.
 */
public final class GameData
{
    /**
     * Null until loadRoles runs; it is assigned only after the table is filled, so it also serves
     * as the loaded flag.
     */
    private static short[] roleIds;
    static String[] roleNames;
    static String[] roleSpritePaths;
    /**
     * The tab-split rows of role.txt; newGame takes attributes, skill ids and worn item ids from
     * columns 3, 4 and 5.
     */
    private static String[][] roleRows;

    /**
     * Assigned last by prepareItems, so a non-null value means every item array is filled.
     */
    private static short[] itemIds;
    static String[] itemNames;
    static byte[][] itemIcons;
    // 1 restores HP, 2 restores MP, 4 special
    static byte[] itemTypes;
    // 1 one role, else all
    static byte[] itemTargets;
    static short[] itemValues;
    static String[] itemDescriptions;

    /**
     * Assigned last by prepareMaterials and used the same way as itemIds.
     */
    private static short[] materialIds;
    static String[] materialNames;
    static byte[][] materialIcons;
    // the forge value; null for a material that is no forge material
    static short[][] materialData;
    private static String[] materialDescriptions;

    // { id, count } rows
    static short[][] bagItems;
    /**
     * The same { id, count } rows as bagItems, kept by addMaterial and removeMaterial through
     * change.
     */
    static short[][] materials;
    /**
     * Eight lists, one for each equipment slot 1..8 at index slot minus one; a list is null while
     * empty.
     */
    static Item[][] equipmentBags;
    static short itemSlots;
    static short maxItemSlots;
    static short equipSlots;
    static short maxEquipSlots;
    static short materialSlots;
    static short maxMaterialSlots;
    static int money;
    static TaskEntry[] tasks;
    static Artifact[] artifacts;
    /**
     * Reset to 1 by newGame, and saved and restored with the game.
     */
    static short nextUid = 1;

    // what each save slot shows, read again after a save
    private static String[] slotSummaries;

    private static void loadRoles()
    {
        if (roleIds != null)
            return;
        // When parseSections gives null, the arrays are made with length 0.
        roleRows = Gfx.parseSections(Gfx.readText("/bin/role.txt"), "role:", "end", null, "\t");
        int count = roleRows == null ? 0 : roleRows.length;
        short[] ids = new short[count];
        roleNames = new String[count];
        roleSpritePaths = new String[count];
        for (int n = 0; n < count; n++)
        {
            ids[n] = Gfx.parseShort(roleRows[n][0]);
            roleNames[n] = roleRows[n][1];
            roleSpritePaths[n] = roleRows[n][2];
        }
        roleIds = ids;
    }

    public static short findRoleIndex(int id)
    {
        loadRoles();
        return indexOf(roleIds, id);
    }

    private static short indexOf(short[] ids, int id)
    {
        // A null table, or an id that is not in it, gives -1.
        for (short n = 0; ids != null && n < ids.length; n++)
        {
            if (ids[n] == id)
                return n;
        }
        return -1;
    }

    /**
     * Loads the item table of /bin/item.txt once.
     */
    public static void prepareItems()
    {
        if (itemIds != null)
            return;
        String[][] rows = Gfx.parseSections(Gfx.readText("/bin/item.txt"), "item:", "end", null, "\t");
        int count = rows == null ? 0 : rows.length;
        short[] ids = new short[count];
        itemNames = new String[count];
        itemIcons = new byte[count][];
        itemTypes = new byte[count];
        itemTargets = new byte[count];
        itemValues = new short[count];
        itemDescriptions = new String[count];
        for (int n = 0; n < count; n++)
        {
            ids[n] = Gfx.parseShort(rows[n][0]);
            itemNames[n] = rows[n][1];
            // The icon is the byte pair of columns 2 and 3.
            itemIcons[n] = new byte[] { (byte) Gfx.parseInt(rows[n][2]), (byte) Gfx.parseInt(rows[n][3]) };
            itemTypes[n] = (byte) Gfx.parseInt(rows[n][4]);
            itemTargets[n] = (byte) Gfx.parseInt(rows[n][5]);
            itemValues[n] = Gfx.parseShort(rows[n][6]);
            itemDescriptions[n] = rows[n][7];
        }
        itemIds = ids;
    }

    /**
     * Loads the material table of /bin/item.txt once.
     */
    public static void prepareMaterials()
    {
        if (materialIds != null)
            return;
        // The same file as the items, read from its material sections instead.
        String[][] rows = Gfx.parseSections(Gfx.readText("/bin/item.txt"), "material:", "end", null, "\t");
        int count = rows == null ? 0 : rows.length;
        short[] ids = new short[count];
        materialNames = new String[count];
        materialIcons = new byte[count][];
        materialData = new short[count][];
        materialDescriptions = new String[count];
        for (int n = 0; n < count; n++)
        {
            ids[n] = Gfx.parseShort(rows[n][0]);
            materialNames[n] = rows[n][1];
            materialIcons[n] = new byte[] { (byte) Gfx.parseInt(rows[n][2]), (byte) Gfx.parseInt(rows[n][3]) };
            // The text -1 in column 4 marks a material with no forge value.
            if (!rows[n][4].equals("-1"))
                materialData[n] = new short[] { Gfx.parseShort(rows[n][4]) };
            materialDescriptions[n] = rows[n][5];
        }
        materialIds = ids;
    }

    public static short findItemIndex(int id)
    {
        prepareItems();
        return indexOf(itemIds, id);
    }

    public static short findMaterialIndex(int id)
    {
        prepareMaterials();
        return indexOf(materialIds, id);
    }

    public static String materialDescription(int id)
    {
        short index = findMaterialIndex(id);
        // An unknown id gives an empty string rather than null.
        return index >= 0 ? materialDescriptions[index] : "";
    }

    /**
     * Starts a new game from the new game lines of /bin/role.txt.
     */
    public static void newGame()
    {
        loadRoles();
        // Read again for the key lines money, slots, items, materials, party and equips.
        String text = Gfx.readText("/bin/role.txt");
        nextUid = 1;
        money = Gfx.parseInt(Gfx.lineValue(text, "money"));
        // Six values in this order: item, max item, equip, max equip, material and max material
        // slots; save writes them in the same order.
        short[] slots = Gfx.parseShorts(text, "slots");
        itemSlots = slots[0];
        maxItemSlots = slots[1];
        equipSlots = slots[2];
        maxEquipSlots = slots[3];
        materialSlots = slots[4];
        maxMaterialSlots = slots[5];
        // The line is split at | and , into the { id, count } rows that change and writeBag work
        // on.
        bagItems = Gfx.splitShortTable(Gfx.lineValue(text, "items"), "|", ",");
        materials = Gfx.splitShortTable(Gfx.lineValue(text, "materials"), "|", ",");
        short[] party = Gfx.parseShorts(text, "party");
        Role[] roles = new Role[party.length];
        for (int n = 0; n < party.length; n++)
        {
            String[] row = roleRows[findRoleIndex(party[n])];
            Role role = new Role();
            role.id = party[n];
            // Attributes are copied by position, so the list must not be longer than
            // role.attributes.
            short[] values = Gfx.splitShorts(row[3], ",");
            for (int k = 0; k < values.length; k++)
                role.attributes[k] = values[k];
            short[] skills = Gfx.splitShorts(row[4], ",");
            role.skills = new Skill[skills.length];
            for (int k = 0; k < skills.length; k++)
                role.skills[k] = new Skill(skills[k], 1);
            short[] worn = Gfx.splitShorts(row[5], ",");
            for (int k = 0; k < worn.length; k++)
            {
                // Position k is the equipment slot; an id of 0 or less leaves that slot empty.
                if (worn[k] > 0)
                {
                    role.equipment[k] = new Item(worn[k]);
                    // Pieces worn from the start are not flagged as new.
                    role.equipment[k].isNew = false;
                }
            }
            roles[n] = role;
        }
        equipmentBags = new Item[8][];
        short[] equips = Gfx.parseShorts(text, "equips");
        for (int n = 0; equips != null && n < equips.length; n++)
        {
            Item item = new Item(equips[n]);
            // getSlot chooses the bag, so it must return 1..8; append turns a null bag into a
            // one-piece list.
            equipmentBags[item.getSlot() - 1] = append(equipmentBags[item.getSlot() - 1], item);
        }
        GameMenuScreen.roles = roles;
        refreshRoles(roles);
        // Tasks and artifacts come fresh from their text files, with the states written there.
        loadTasks();
        loadArtifacts();
    }

    private static void loadTasks()
    {
        String[][] rows = Gfx.parseSections(Gfx.readText("/bin/task.txt"), "task:", "end", null, "\t");
        tasks = new TaskEntry[rows == null ? 0 : rows.length];
        for (int n = 0; n < tasks.length; n++)
        {
            TaskEntry task = new TaskEntry();
            task.id = Gfx.parseShort(rows[n][0]);
            task.category = (byte) Gfx.parseInt(rows[n][1]);
            task.state = (byte) Gfx.parseInt(rows[n][2]);
            task.title = rows[n][3];
            task.description = rows[n][4];
            tasks[n] = task;
        }
    }

    private static void loadArtifacts()
    {
        String[][] rows = Gfx.parseSections(Gfx.readText("/bin/artifact.txt"), "artifact:", "end", null, "\t");
        artifacts = new Artifact[rows == null ? 0 : rows.length];
        for (int n = 0; n < artifacts.length; n++)
        {
            Artifact artifact = new Artifact();
            artifact.id = Gfx.parseShort(rows[n][0]);
            artifact.name = rows[n][1];
            artifact.imagePath = rows[n][2];
            artifact.source = Gfx.splitShorts(rows[n][3], ",");
            artifact.bonusType = (byte) Gfx.parseInt(rows[n][4]);
            artifact.price = Gfx.parseInt(rows[n][5]);
            // Only the text 1 counts as owned.
            artifact.owned = rows[n][6].equals("1");
            artifact.ownerId = Gfx.parseShort(rows[n][7]);
            artifact.description = rows[n][8];
            artifacts[n] = artifact;
        }
    }

    /**
     * The bag with count added to the row of id (a new row if there is none); a row that falls to
     * 0 or below leaves the bag.
     */
    private static short[][] change(short[][] bag, int id, int count)
    {
        // A null bag skips the search and goes on to add a new row.
        for (int n = 0; bag != null && n < bag.length; n++)
        {
            if (bag[n][0] != id)
                continue;
            int left = bag[n][1] + count;
            // Example: a row { 7, 3 } with count -2 keeps { 7, 1 }; with count -3 or -5 the row is
            // removed, so a removal never leaves a count below 1.
            if (left > 0)
            {
                bag[n][1] = (short) left;
                return bag;
            }
            // Removing the only row gives an empty array, not null.
            short[][] out = new short[bag.length - 1][];
            System.arraycopy(bag, 0, out, 0, n);
            System.arraycopy(bag, n + 1, out, n, bag.length - n - 1);
            return out;
        }
        // Taking from an id that is not in the bag changes nothing.
        if (count <= 0)
            return bag;
        // Example: a null bag with id 4 and count 2 becomes { { 4, 2 } }; new rows go at the end.
        short[][] out = new short[bag == null ? 1 : bag.length + 1][];
        if (bag != null)
            System.arraycopy(bag, 0, out, 0, bag.length);
        out[out.length - 1] = new short[] { (short) id, (short) count };
        return out;
    }

    public static void addMaterial(int id, int count)
    {
        materials = change(materials, id, count);
    }

    /**
     * Takes up to count units of the material out of the bag.
     */
    public static void removeMaterial(int id, int count)
    {
        materials = change(materials, id, -count);
    }

    /**
     * Takes up to count units of the item out of the bag.
     */
    public static void removeItem(int id, int count)
    {
        bagItems = change(bagItems, id, -count);
    }

    /**
     * The entries of the item bag that are not special items.
     */
    public static short countItems()
    {
        short count = 0;
        // Ids missing from the item table are not counted either.
        for (int n = 0; bagItems != null && n < bagItems.length; n++)
        {
            short index = findItemIndex(bagItems[n][0]);
            if (index >= 0 && itemTypes[index] != 4)
                count++;
        }
        return count;
    }

    public static short countEquipments()
    {
        short count = 0;
        for (int n = 0; equipmentBags != null && n < equipmentBags.length; n++)
            count += equipmentBags[n] == null ? 0 : equipmentBags[n].length;
        return count;
    }

    public static short countMaterials()
    {
        return (short) (materials == null ? 0 : materials.length);
    }

    /**
     * The piece with this uid in the bags, or null.
     */
    public static Item findEquipment(int uid)
    {
        for (int n = 0; equipmentBags != null && n < equipmentBags.length; n++)
        {
            for (int m = 0; equipmentBags[n] != null && m < equipmentBags[n].length; m++)
            {
                if (equipmentBags[n][m].uid == uid)
                    return equipmentBags[n][m];
            }
        }
        return null;
    }

    /**
     * The list without its entry at index; null when nothing is left.
     */
    public static Item[] removeAt(Item[] list, int index)
    {
        // Removing the last piece gives null, the same empty form that append accepts.
        if (list.length <= 1)
            return null;
        Item[] out = new Item[list.length - 1];
        System.arraycopy(list, 0, out, 0, index);
        System.arraycopy(list, index + 1, out, index, list.length - index - 1);
        return out;
    }

    public static Item[] append(Item[] list, Item item)
    {
        // A null list counts as empty, so the first append makes a list of one.
        Item[] out = new Item[list == null ? 1 : list.length + 1];
        if (list != null)
            System.arraycopy(list, 0, out, 0, list.length);
        out[out.length - 1] = item;
        return out;
    }

    /**
     * Recomputes the active set bonuses of the roles' worn items.
     */
    public static void refreshRoles(Role[] roles)
    {
        for (int n = 0; n < roles.length; n++)
            roles[n].setBonuses = Item.collectSets(roles[n].equipment);
    }

    private static void writeItem(DataOutputStream out, Item item) throws IOException
    {
        // A flag comes first, so an empty equipment slot costs one byte and readItem can give back
        // null.
        out.writeBoolean(item != null);
        if (item == null)
            return;
        out.writeShort(item.id);
        out.writeShort(item.uid);
        out.writeByte(item.plus);
        out.writeByte(item.quality);
        out.writeBoolean(item.isNew);
    }

    private static Item readItem(DataInputStream in) throws IOException
    {
        if (!in.readBoolean())
            return null;
        Item item = new Item();
        item.id = in.readShort();
        item.uid = in.readShort();
        item.plus = in.readByte();
        item.quality = in.readByte();
        item.isNew = in.readBoolean();
        return item;
    }

    private static void writeBag(DataOutputStream out, short[][] bag) throws IOException
    {
        // A null bag is written as 0 rows.
        out.writeShort(bag == null ? 0 : bag.length);
        for (int n = 0; bag != null && n < bag.length; n++)
        {
            out.writeShort(bag[n][0]);
            out.writeShort(bag[n][1]);
        }
    }

    private static short[][] readBag(DataInputStream in) throws IOException
    {
        short[][] bag = new short[in.readShort()][];
        for (int n = 0; n < bag.length; n++)
            bag[n] = new short[] { in.readShort(), in.readShort() };
        // 0 rows read back as null, so an emptied bag comes back as null.
        return bag.length == 0 ? null : bag;
    }

    /**
     * Writes the whole game into save slot 0..2. The record starts with the money and the roles,
     * which is all that the slot list reads of it.
     */
    public static void save(int slot)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Field order: money, the role count as a byte, then for each role its id, int
            // attributes, equipment pieces and skill pairs; drawSaveSlots depends on money, count,
            // first id and first attribute coming first.
            out.writeInt(money);
            Role[] roles = GameMenuScreen.roles;
            out.writeByte(roles.length);
            for (int n = 0; n < roles.length; n++)
            {
                out.writeShort(roles[n].id);
                for (int k = 0; k < roles[n].attributes.length; k++)
                    out.writeInt(roles[n].attributes[k]);
                for (int k = 0; k < roles[n].equipment.length; k++)
                    writeItem(out, roles[n].equipment[k]);
                int skills = roles[n].skills == null ? 0 : roles[n].skills.length;
                out.writeByte(skills);
                for (int k = 0; k < skills; k++)
                {
                    out.writeShort(roles[n].skills[k].id);
                    out.writeShort(roles[n].skills[k].level);
                }
            }
            short[] slots = { itemSlots, maxItemSlots, equipSlots, maxEquipSlots, materialSlots, maxMaterialSlots };
            for (int n = 0; n < slots.length; n++)
                out.writeShort(slots[n]);
            writeBag(out, bagItems);
            writeBag(out, materials);
            // Each of the eight slot lists is written as its length and then its pieces.
            for (int n = 0; n < equipmentBags.length; n++)
            {
                out.writeShort(equipmentBags[n] == null ? 0 : equipmentBags[n].length);
                for (int m = 0; equipmentBags[n] != null && m < equipmentBags[n].length; m++)
                    writeItem(out, equipmentBags[n][m]);
            }
            // Only the task states and the artifact owned and ownerId values are kept, by
            // position; the rest is rebuilt from text on load.
            out.writeShort(tasks.length);
            for (int n = 0; n < tasks.length; n++)
                out.writeByte(tasks[n].state);
            out.writeShort(artifacts.length);
            for (int n = 0; n < artifacts.length; n++)
            {
                out.writeBoolean(artifacts[n].owned);
                out.writeShort(artifacts[n].ownerId);
            }
            out.writeShort(nextUid);
            byte[] data = bytes.toByteArray();
            // The store for the slot is created when missing; its first addRecord gets record id
            // 1, which every later save overwrites and openSlot reads.
            RecordStore store = RecordStore.openRecordStore("save" + slot, true);
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e)
        {
            // A failure is printed and not passed on; the cache is still cleared below.
            e.printStackTrace();
        }
        // Clears the cached slot texts so drawSaveSlots reads the records again.
        slotSummaries = null;
    }

    /**
     * The record of the save slot, or null when it is empty.
     */
    private static DataInputStream openSlot(int slot)
    {
        try
        {
            // With false, a slot never saved throws a RecordStoreException and gives null.
            RecordStore store = RecordStore.openRecordStore("save" + slot, false);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            // The bytes are held in memory, so reading goes on after the store is closed.
            return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
        } catch (RecordStoreException e)
        {
            return null;
        }
    }

    /**
     * Loads the game of save slot 0..2; false, with nothing changed, when the slot is empty.
     */
    public static boolean load(int slot)
    {
        DataInputStream in = openSlot(slot);
        if (in == null)
            return false;
        try
        {
            loadRoles();
            // Money, roles, slot counts and bags are held in locals and reach the static fields
            // only after nextUid, the last field, is read.
            int savedMoney = in.readInt();
            // The role count is read as the single byte save wrote.
            Role[] roles = new Role[in.readByte()];
            for (int n = 0; n < roles.length; n++)
            {
                Role role = new Role();
                role.id = in.readShort();
                for (int k = 0; k < role.attributes.length; k++)
                    role.attributes[k] = in.readInt();
                for (int k = 0; k < role.equipment.length; k++)
                    role.equipment[k] = readItem(in);
                // The skill count is a byte, followed by id and level pairs.
                role.skills = new Skill[in.readByte()];
                for (int k = 0; k < role.skills.length; k++)
                    role.skills[k] = new Skill(in.readShort(), in.readShort());
                roles[n] = role;
            }
            // Read in the order save wrote them, the same order newGame assigns them in.
            short[] slots = new short[6];
            for (int n = 0; n < slots.length; n++)
                slots[n] = in.readShort();
            short[][] savedItems = readBag(in);
            short[][] savedMaterials = readBag(in);
            Item[][] bags = new Item[8][];
            for (int n = 0; n < bags.length; n++)
            {
                int count = in.readShort();
                // A count of 0 leaves that list null, as in newGame.
                for (int m = 0; m < count; m++)
                    bags[n] = append(bags[n], readItem(in));
            }
            // Tasks are rebuilt from text and the saved states laid over them by position, up to
            // the shorter of the two counts.
            loadTasks();
            int count = in.readShort();
            for (int n = 0; n < count && n < tasks.length; n++)
                tasks[n].state = in.readByte();
            // Artifacts are rebuilt the same way, then get their saved owned flag and owner.
            loadArtifacts();
            count = in.readShort();
            for (int n = 0; n < count && n < artifacts.length; n++)
            {
                artifacts[n].owned = in.readBoolean();
                artifacts[n].ownerId = in.readShort();
            }
            nextUid = in.readShort();
            money = savedMoney;
            itemSlots = slots[0];
            maxItemSlots = slots[1];
            equipSlots = slots[2];
            maxEquipSlots = slots[3];
            materialSlots = slots[4];
            maxMaterialSlots = slots[5];
            bagItems = savedItems;
            materials = savedMaterials;
            equipmentBags = bags;
            GameMenuScreen.roles = roles;
            // Set bonuses are not saved, so they are worked out again from the loaded equipment.
            refreshRoles(roles);
            return true;
        } catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The three save slots as rows from y, the selected one highlighted: the level of the first
     * role and the money, or 空.
     */
    public static void drawSaveSlots(Graphics g, int selected, int x, int y, int w)
    {
        // Built once and kept until save sets it to null.
        if (slotSummaries == null)
        {
            slotSummaries = new String[3];
            for (int n = 0; n < 3; n++)
            {
                // The empty label stays when the slot has no record or its record is cut short.
                slotSummaries[n] = "\u8bb0\u5f55" + (n + 1) + "  \u7a7a";
                DataInputStream in = openSlot(n);
                try
                {
                    if (in != null)
                    {
                        // Reads the money, skips the role count byte and the first role's id, and
                        // shows that role's first attribute as the level; for example money 500
                        // and attribute 12 show level 12 and 500.
                        int saved = in.readInt();
                        in.readByte();
                        in.readShort();
                        slotSummaries[n] = "\u8bb0\u5f55" + (n + 1) + "  \u7b49\u7ea7" + in.readInt() + "  \u94f6\u4e24" + saved;
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // The text is drawn 4 pixels below the row top, leaving 4 pixels under it.
        int rowH = Gfx.fontHeight + 8;
        g.setFont(Gfx.font);
        for (int n = 0; n < 3; n++)
        {
            // Example: a font height of 16 gives rows 24 high at y, y + 30 and y + 60.
            int rowY = y + n * (rowH + 6);
            // Only the last colour differs for the selected row.
            GameMenuScreen.drawMenuBox(g, x, rowY, w, rowH, 9722157, 11828541, n == selected ? 16769628 : 15578464);
            g.setColor(3618615);
            g.drawString(slotSummaries[n], x + 8, rowY + 4, Graphics.TOP | Graphics.LEFT);
        }
    }
}
