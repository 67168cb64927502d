/**
 * Raw codes of the two soft keys, which AppState passes on unchanged.
 */
public final class Keys
{
    static final int fire = -6;
    static final int back = -7;
}
