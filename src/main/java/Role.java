/**
 * A party member: attributes 0 level, 1 hp, 2 max hp, 3 mp, 4 max mp, 5 exp, 6 exp for the next
 * level, 7 power, 8 magic attack, 9 vitality, 10 magic defense, 11 agility, 12 speed,
 * 13 critical, 14 luck, 15 attack, 16 defense, 28 skill points.
 */
public final class Role
{
    static final String[] attributeNames = { "\u7b49\u7ea7", "\u751f\u547d", "\u6cd5\u529b", "\u7ecf\u9a8c", "\u529b\u91cf", "\u6cd5\u653b", "\u4f53\u8d28", "\u6cd5\u9632", "\u654f\u6377", "\u901f\u5ea6", "\u66b4\u51fb", "\u5e78\u8fd0", "\u6280\u80fd\u70b9" };

    short id;
    int[] attributes = new int[29];
    Item[] equipment = new Item[8];
    Skill[] skills;
    short[][][] setBonuses;

    /**
     * The stored attribute plus stat k of every worn item and the active set bonus of kind.
     */
    private int total(int attribute, int k, int kind)
    {
        int sum = attributes[attribute];
        for (int n = 0; n < equipment.length; n++)
        {
            if (equipment[n] != null)
                sum += equipment[n].stat(k);
        }
        return sum + Item.setBonus(setBonuses, (byte) kind, null);
    }

    public final int getPower()
    {
        return attributes[7];
    }

    public final int getVitality()
    {
        return attributes[9];
    }

    public final int getAgility()
    {
        return attributes[11];
    }

    public final int getCritical()
    {
        return attributes[13];
    }

    public final int getAttack()
    {
        return total(15, 0, 0);
    }

    public final int getDefense()
    {
        return total(16, 1, 1);
    }

    public final int getMagicAttack()
    {
        return total(8, 2, 2);
    }

    public final int getMagicDefense()
    {
        return total(10, 3, 3);
    }

    public final int getSpeed()
    {
        return total(12, 4, 5);
    }

    public final int getLuck()
    {
        return total(14, 5, 6);
    }
}
