/*
 * Keeps one Hashtable of images keyed by path and of raw bytes keyed by path + "#bytes". loadImage
 * reads the file through loadBytes and then decodes it. Either lookup returns a cached entry even
 * when keep is 0.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads images and raw files from the jar; a missing file gives null. With keep 1 the result is
 * cached until freeMemory().
 */
public final class ResLoader
{
    private static Hashtable cache = new Hashtable();

    public static Image loadImage(String path, int keep)
    {
        Image img = (Image) cache.get(path);
        if (img != null)
            return img;
        // The bytes are read with keep 0, so only the decoded image may be cached.
        byte[] data = loadBytes(path, 0);
        if (data == null)
            return null;
        img = Image.createImage(data, 0, data.length);
        if (keep == 1)
            cache.put(path, img);
        return img;
    }

    public static byte[] loadBytes(String path, int keep)
    {
        byte[] data = (byte[]) cache.get(path + "#bytes");
        if (data != null)
            return data;
        InputStream in = ResLoader.class.getResourceAsStream(path);
        if (in == null)
            return null;
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Copies the stream in 1 KB chunks until read returns 0 or -1.
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            in.close();
            data = out.toByteArray();
        } catch (IOException e)
        {
            // A failed read returns null, the same result as a missing file.
            return null;
        }
        if (keep == 1)
            cache.put(path + "#bytes", data);
        return data;
    }

    public static void printMemory()
    {
        Runtime rt = Runtime.getRuntime();
        System.out.println("memory free " + rt.freeMemory() + " of " + rt.totalMemory());
    }

    public static void freeMemory()
    {
        cache.clear();
        // The cache is cleared first so that its entries can be collected.
        System.gc();
    }
}
