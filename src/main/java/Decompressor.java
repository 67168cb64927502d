/**
 * Recolours a palette PNG: the copy gets the PLTE colours replaced (by colors, or by the grey of
 * each colour when colors is null) and the chunk CRC recomputed.
 */
public final class Decompressor
{
    private static int[] crcTable;

    public static byte[] decode(byte[] png, int[] colors)
    {
        byte[] out = new byte[png.length];
        System.arraycopy(png, 0, out, 0, png.length);
        // chunks follow the 8-byte signature: length, type, data, CRC
        int at = 8;
        while (at + 8 <= out.length)
        {
            int length = readInt(out, at);
            if (out[at + 4] == 'P' && out[at + 5] == 'L' && out[at + 6] == 'T' && out[at + 7] == 'E')
            {
                for (int n = 0; n < length / 3; n++)
                {
                    int p = at + 8 + n * 3;
                    int rgb = (out[p] & 255) << 16 | (out[p + 1] & 255) << 8 | out[p + 2] & 255;
                    if (colors != null && n < colors.length)
                        rgb = colors[n];
                    else if (colors == null)
                    {
                        int grey = ((out[p] & 255) * 30 + (out[p + 1] & 255) * 59 + (out[p + 2] & 255) * 11) / 100;
                        rgb = grey << 16 | grey << 8 | grey;
                    }
                    out[p] = (byte) (rgb >> 16);
                    out[p + 1] = (byte) (rgb >> 8);
                    out[p + 2] = (byte) rgb;
                }
                int crc = crc(out, at + 4, length + 4);
                for (int n = 0; n < 4; n++)
                    out[at + 8 + length + n] = (byte) (crc >> (24 - 8 * n));
            }
            at += 12 + length;
        }
        return out;
    }

    private static int readInt(byte[] data, int at)
    {
        return (data[at] & 255) << 24 | (data[at + 1] & 255) << 16 | (data[at + 2] & 255) << 8 | data[at + 3] & 255;
    }

    /**
     * The CRC-32 that PNG chunks carry, over len bytes from off.
     */
    private static int crc(byte[] data, int off, int len)
    {
        if (crcTable == null)
        {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++)
            {
                int c = n;
                for (int k = 0; k < 8; k++)
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                crcTable[n] = c;
            }
        }
        int c = 0xFFFFFFFF;
        for (int n = off; n < off + len; n++)
            c = crcTable[(c ^ data[n]) & 255] ^ (c >>> 8);
        return ~c;
    }
}
