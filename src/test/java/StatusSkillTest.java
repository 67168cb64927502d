/*
 * Checks that upgrading a skill spends a point from attributes[28] and is refused at the skill's
 * maximum level or without points. Stats add worn items and the set bonus, and the status page's
 * role switch wraps both ways.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StatusSkillTest extends GameTestBase
{
    @Test
    public void upgradeSpendsAPoint()
    {
        openIcon(1);
        press(FIRE);
        // The first role's first skill reaches level 2 and its points drop to 2.
        assertEquals(2, role(0).skills[0].level);
        assertEquals(2, role(0).attributes[28]);
    }

    @Test
    public void noUpgradeAtMaxLevelOrWithoutPoints()
    {
        openIcon(1);
        // the second role's second skill has max level 1
        press(POUND, DOWN, FIRE);
        assertEquals(1, role(1).skills[1].level);
        // Refused at max level, so both level and points are unchanged.
        assertEquals(2, role(1).attributes[28]);

        press(UP);
        role(1).attributes[28] = 0;
        // With no points the first skill stays at level 1.
        press(FIRE);
        assertEquals(1, role(1).skills[0].level);
    }

    @Test
    public void statsIncludeWornItemsAndSetBonus()
    {
        Role role = role(0);
        // stored attack 20 and the iron sword's 12
        assertEquals(32, role.getAttack());
        role.equipment[1] = new Item(3);
        role.equipment[2] = new Item(4);
        role.equipment[3] = new Item(5);
        // Recomputes the roles so the set bonus of the new pieces is counted.
        GameData.refreshRoles(new Role[] { role });
        // three pieces of the set: attack +10, and defense +5 from two pieces
        assertEquals(42, role.getAttack());
        assertEquals(12 + 8 + 4 + 1 + 5, role.getDefense());
        // Opening the status page with this gear must paint without printing to stderr, which the
        // base class checks.
        openIcon(0);
    }

    @Test
    public void roleSwitchWraps()
    {
        openIcon(0);
        press(POUND);
        assertEquals(1, GameMenuScreen.currentRole);
        press(POUND);
        assertEquals(0, GameMenuScreen.currentRole);
        // STAR steps back, wrapping from the first role to the last.
        press(STAR);
        assertEquals(1, GameMenuScreen.currentRole);
    }
}
