/**
 * Loads enemy definitions from a tab-separated text resource into static arrays that run in
 * parallel, and finds an enemy's row by its id. loadEnemyData() parses the file once and then
 * keeps the tables until clearEnemyData() nulls them. findEnemyIndex() calls loadEnemyData()
 * first, so the data loads on the first lookup. Row index s picks the same enemy in every
 * per-enemy array.
 */
public final class EnemyData
{
  static String attackText;
  static short[] attackIds;
  static short[][] addTable;
  static short[][] outTable;
  private static short[] enemyIds;
  static String[] enemyNames;
  static String[] enemyTitles;
  static int[][] enemyStats;
  static byte[][] dropCounts;
  static short[][] rewardIds;
  static short[][] rewardCounts;
  static byte[][] rewardRates;
  static short[][] extraIds;
  static short[][] extraCounts;
  static byte[][] extraRates;
  static short[][] bonusIds;
  static short[][] bonusCounts;
  static short[][][] phaseData;
  int[] stats;
  static byte statCount = 11;
  short[] levelIds;
  short[] levelCounts;
  byte[] levelRates;
  short[] attackIds2;
  short[] attackCounts;
  short[] defenseIds;
  short[] defenseCounts;
  byte[] speeds;
  short[][] moveTable;
  byte moveCount;
  
  public static void loadEnemyData()
  {
    // A non-null enemyNames marks the tables as loaded, so repeat calls return at once.
    // clearEnemyData() nulls it so that the file can be loaded again.
    if (enemyNames != null) {
      return;
    }
    String text = Gfx.readText("/bin/enemy.txt");
    // clearEnemyData() does not null attackText, so it is cut out of the file only once.
    if (attackText == null) {
      attackText = Gfx.section(text, "attack:", "attackEnd");
    }
    // Each row has these columns: 0 id, 1 name, 2 title, 3 to 13 the statCount stats, 14 drop
    // counts, 15 to 17 reward ids, counts and rates, 18 to 20 the extra set, 21 and 22 bonus ids
    // and counts, and an optional 23 for phase data.
    String[][] rows = Gfx.parseSections(text, "enemy:", "end", null, "\t");
    attackIds = Gfx.parseShorts(text, "strong");
    addTable = Gfx.parseShortTable(text, "add:", "end", "\t");
    outTable = Gfx.parseShortTable(text, "out:", "end", "\t");
    if (rows != null)
    {
      // Every per-enemy array gets one slot per row, so index s is the same enemy in all of them.
      int count = rows.length;
      enemyStats = new int[count][];
      dropCounts = new byte[count][];
      rewardIds = new short[count][];
      rewardCounts = new short[count][];
      rewardRates = new byte[count][];
      extraIds = new short[count][];
      extraCounts = new short[count][];
      extraRates = new byte[count][];
      bonusIds = new short[count][];
      bonusCounts = new short[count][];
      phaseData = new short[count][][];
      for (short s = 0; s < rows.length; s++)
      {
        enemyIds = Gfx.appendShort(enemyIds, Gfx.parseShort(rows[s][0]));
        enemyNames = Gfx.append(enemyNames, rows[s][1]);
        enemyTitles = Gfx.append(enemyTitles, rows[s][2]);
        
        enemyStats[s] = new int[statCount];
        for (int i = 0; i < statCount; i++) {
          enemyStats[s][i] = Gfx.parseInt(rows[s][(i + 3)]);
        }
        // A column of -1 or 0 means none, and that enemy's entry then stays null.
        if ((!rows[s][14].equals("-1")) && (!rows[s][14].equals("0"))) {
          dropCounts[s] = Gfx.splitBytes(rows[s][14], ",");
        }
        // Counts and rates are read only together with their ids, so for each enemy the three
        // arrays are either all set or all null.
        if ((!rows[s][15].equals("-1")) && (!rows[s][15].equals("0")))
        {
          rewardIds[s] = Gfx.splitShorts(rows[s][15], ",");
          rewardCounts[s] = Gfx.splitShorts(rows[s][16], ",");
          rewardRates[s] = Gfx.splitBytes(rows[s][17], ",");
        }
        if ((!rows[s][18].equals("-1")) && (!rows[s][18].equals("0")))
        {
          extraIds[s] = Gfx.splitShorts(rows[s][18], ",");
          extraCounts[s] = Gfx.splitShorts(rows[s][19], ",");
          extraRates[s] = Gfx.splitBytes(rows[s][20], ",");
        }
        if ((!rows[s][21].equals("-1")) && (!rows[s][21].equals("0")))
        {
          bonusIds[s] = Gfx.splitShorts(rows[s][21], ",");
          bonusCounts[s] = Gfx.splitShorts(rows[s][22], ",");
        }
        // Column 23 may be missing. When present, it is split into rows on | and into values on
        // commas, so 1,2|3,4 gives two rows of two values.
        if ((rows[s].length >= 24) && (!rows[s][23].equals("-1")) && (
          (!rows[s][23].equals("0")))) {
          phaseData[s] = Gfx.splitShortTable(rows[s][23], "|", ",");
        }
      }
    }
  }
  
  /**
   * Returns the row index of id, or -1 when id is 0 or less, no tables are loaded, or no row
   * matches.
   */
  public static short findEnemyIndex(int id)
  {
    loadEnemyData();
    short s = -1;
    for (int i = 0; (id > 0) && (enemyIds != null) && (i < enemyIds.length); i++) {
      if (enemyIds[i] == id)
      {
        s = (short)i;
        break;
      }
    }
    return s;
  }
  
  /**
   * Nulls every table except attackText, so the next loadEnemyData() call parses the file again.
   */
  public static void clearEnemyData()
  {
    enemyIds = null;
    attackIds = null;
    bonusCounts = null;
    bonusIds = null;
    extraCounts = null;
    extraIds = null;
    rewardCounts = null;
    rewardIds = null;
    outTable = null;
    addTable = null;
    enemyTitles = null;
    enemyNames = null;
    enemyStats = null;
    extraRates = null;
    dropCounts = null;
    rewardRates = null;
    phaseData = null;
  }
}
