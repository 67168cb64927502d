/**
 * A skill a role has learnt, at its level.
 */
public final class Skill
{
    int id;
    int level;
    String description;
    // 1 one target, else all
    byte target;

    public Skill(int id, int level)
    {
        this.id = id;
        this.level = level;
        short index = SkillData.findIndex((short) id);
        if (index >= 0)
        {
            description = SkillData.descriptions[index];
            target = SkillData.targets[index];
        }
    }

    public final boolean isMaxLevel()
    {
        return level >= SkillData.getInfo(id)[2];
    }
}
