/*
 * Exercises the artifact page opened from icon 4. Buying must fail without enough money and
 * succeed with it. An artifact is attached to the second role and then detached. A greyed icon
 * made by Decompressor.decode must still be a valid PNG whose palette is grey.
 */
import java.util.zip.CRC32;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ArtifactPageTest extends GameTestBase
{
    @Test
    public void buyingNeedsTheMoney()
    {
        Artifact mirror = GameData.artifacts[0];
        GameData.money = 100;
        openIcon(4);
        // With 100 in hand the purchase is refused: an overlay appears and neither ownership nor
        // money changes.
        press(FIRE, FIRE);
        assertTrue(AppState.app.scene.overlayShown);
        assertEquals("\u94f6\u4e24\u4e0d\u8db3", AppState.app.scene.overlay.text);
        assertFalse(mirror.owned);
        assertEquals(100, GameData.money);

        GameData.money = 500;
        press(FIRE, FIRE, FIRE);
        assertTrue(mirror.owned);
        // The same artifact succeeds at 500 and costs 300.
        assertEquals(500 - 300, GameData.money);
    }

    @Test
    public void attachThenDetach()
    {
        openIcon(4);
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(23, GameMenuScreen.equipTab);
        press(POUND, FIRE);
        assertEquals(22, GameMenuScreen.equipTab);
        // The second role then carries exactly one artifact, id 5.
        byte[] carried = ObjectLoader.getArtifacts(role(1).id);
        assertEquals(1, carried.length);
        assertEquals(5, carried[0]);

        press(FIRE);
        // Detaching the only artifact leaves null, not an empty array.
        assertNull(ObjectLoader.getArtifacts(role(1).id));
    }

    @Test
    public void greyedImageHasGreyPaletteAndValidCrc()
    {
        byte[] png = ResLoader.loadBytes("/icon/artifact1.png", 0);
        byte[] grey = Decompressor.decode(png, null);
        // PNG chunks start after the 8-byte signature. Each has a 4-byte big-endian length, a
        // 4-byte type, the data and a CRC-32 over type and data.
        int at = 8;
        boolean seen = false;
        while (at < grey.length)
        {
            int length = (grey[at] & 255) << 24 | (grey[at + 1] & 255) << 16 | (grey[at + 2] & 255) << 8 | grey[at + 3] & 255;
            String type = new String(grey, at + 4, 4);
            CRC32 crc = new CRC32();
            crc.update(grey, at + 4, length + 4);
            int stored = (grey[at + 8 + length] & 255) << 24 | (grey[at + 9 + length] & 255) << 16 | (grey[at + 10 + length] & 255) << 8 | grey[at + 11 + length] & 255;
            // The CRC is cast to int so it compares with the signed value read from the bytes.
            assertEquals(type, (int) crc.getValue(), stored);
            if (type.equals("PLTE"))
            {
                seen = true;
                // Palette entries are 3 bytes each; grey means red, green and blue are equal.
                for (int p = at + 8; p < at + 8 + length; p += 3)
                {
                    assertEquals(grey[p], grey[p + 1]);
                    assertEquals(grey[p], grey[p + 2]);
                }
                // Reads the source file at the same offset, which assumes the chunks before PLTE
                // have the same sizes in both. It proves the source palette was not grey already.
                assertTrue(png[at + 8] != png[at + 9]);
            }
            // Skips length, type and CRC fields (12 bytes) plus the data.
            at += 12 + length;
        }
        assertTrue(seen);
        assertNotNull(Image.createImage(grey, 0, grey.length));
    }
}
