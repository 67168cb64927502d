/**
 * Build switches and the player's settings.
 */
public final class Config
{
    static boolean gcEnabled = false;
    static boolean gcBeforeLoad = false;
    static boolean logMemory = false;
    static boolean debugBounds = false;
    static boolean settingsEnabled = true;
    static byte imageDigits = 0;
    static byte listStyle = 0;

    // [0] key hints: 1 shown, 0 hidden
    static byte[] settings = { 1 };
}
