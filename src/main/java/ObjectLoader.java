/**
 * Looks up what the roles carry.
 */
public final class ObjectLoader
{
    /**
     * The ids of the artifacts on the role, or null when it carries none.
     */
    public static byte[] getArtifacts(int roleId)
    {
        byte[] ids = null;
        for (int n = 0; GameData.artifacts != null && n < GameData.artifacts.length; n++)
        {
            if (GameData.artifacts[n].owned && GameData.artifacts[n].ownerId == roleId)
            {
                byte[] grown = new byte[ids == null ? 1 : ids.length + 1];
                if (ids != null)
                    System.arraycopy(ids, 0, grown, 0, ids.length);
                grown[grown.length - 1] = (byte) GameData.artifacts[n].id;
                ids = grown;
            }
        }
        return ids;
    }
}
