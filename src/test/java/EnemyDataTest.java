/*
 * Checks the enemy tables that findEnemyIndex loads. It covers id-to-row lookup and full and short
 * rows, where missing columns leave nulls. It also checks the shared attack and add/out tables and
 * that clearing then reloading rebuilds the same data.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class EnemyDataTest extends GameTestBase
{
    @Test
    public void lookupReadsFullAndShortRows()
    {
        // Clearing first forces a fresh load, so earlier tests cannot leave tables behind.
        EnemyData.clearEnemyData();
        // Ids and row indices differ: id 3 is row 2.
        assertEquals(2, EnemyData.findEnemyIndex(3));
        assertEquals("\u72fc\u738b", EnemyData.enemyNames[2]);
        assertEquals("\u7fa4\u72fc\u4e4b\u9996", EnemyData.enemyTitles[2]);
        assertArrayEquals(new int[] { 8, 300, 300, 50, 50, 30, 20, 15, 10, 14, 12 }, EnemyData.enemyStats[2]);
        assertArrayEquals(new byte[] { 2, 3 }, EnemyData.dropCounts[2]);
        assertArrayEquals(new short[] { 2, 3 }, EnemyData.rewardIds[2]);
        assertArrayEquals(new short[] { 1, 2 }, EnemyData.rewardCounts[2]);
        assertArrayEquals(new byte[] { 40, 20 }, EnemyData.rewardRates[2]);
        assertArrayEquals(new short[] { 1 }, EnemyData.extraIds[2]);
        assertArrayEquals(new byte[] { 10 }, EnemyData.extraRates[2]);
        assertArrayEquals(new short[] { 200, 3 }, EnemyData.bonusCounts[2]);
        // phaseData holds, per row, an array of phases; this checks the second phase of row 2.
        assertArrayEquals(new short[] { 8, 2 }, EnemyData.phaseData[2][1]);

        // the wolf has 23 columns and no drops, rewards, extras or bonuses
        assertEquals(1, EnemyData.findEnemyIndex(2));
        assertNull(EnemyData.dropCounts[1]);
        assertNull(EnemyData.rewardIds[1]);
        assertNull(EnemyData.extraIds[1]);
        assertNull(EnemyData.bonusIds[1]);
        assertNull(EnemyData.phaseData[1]);
        // Row 3 has no phases either.
        assertNull(EnemyData.phaseData[3]);

        // These tables are shared, not per enemy row.
        assertArrayEquals(new short[] { 3, 4 }, EnemyData.attackIds);
        assertArrayEquals(new short[] { 3, 2 }, EnemyData.addTable[1]);
        assertArrayEquals(new short[] { 4, 1 }, EnemyData.outTable[0]);
    }

    @Test
    public void unknownIdsGiveMinusOne()
    {
        // Zero, negative and too-large ids all give -1.
        assertEquals(-1, EnemyData.findEnemyIndex(0));
        assertEquals(-1, EnemyData.findEnemyIndex(-5));
        assertEquals(-1, EnemyData.findEnemyIndex(99));
    }

    @Test
    public void clearThenReloadGivesTheSameTables()
    {
        // Forces a load so the values captured below are from a loaded table.
        EnemyData.findEnemyIndex(1);
        String attack = EnemyData.attackText;
        int count = EnemyData.enemyNames.length;
        EnemyData.clearEnemyData();
        // The lookup after clearing reloads the tables, and the counts and attack text match the
        // first load.
        assertEquals(0, EnemyData.findEnemyIndex(1));
        assertEquals(count, EnemyData.enemyNames.length);
        assertEquals(4, EnemyData.enemyTitles.length);
        assertEquals(attack, EnemyData.attackText);
        assertEquals(2, attack.split("\n").length);
    }
}
