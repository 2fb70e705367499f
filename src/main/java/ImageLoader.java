import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

/** Reads root resources: raw bytes (lang.dat, BitMap.bin) and PNG images. */
final class ImageLoader {
    private static ImageLoader instance;

    static ImageLoader getInstance() {
        // Created on first use and reused afterwards.
        if (instance == null) instance = new ImageLoader();
        return instance;
    }

    /** All bytes of "/"+name, or null if it is missing or unreadable. */
    byte[] loadBytes(String n) {
        InputStream in = getClass().getResourceAsStream("/" + n);
        if (in == null) return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int r;
            while ((r = in.read(buf, 0, buf.length)) > 0) out.write(buf, 0, r);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed on every path. A failure to close is ignored.
            try { in.close(); } catch (IOException e) { }
        }
    }

    /** Frees memory before an image decode. */
    static void prepare() {
        // This is only a hint to the VM; no memory is guaranteed.
        System.gc();
    }

    /** The image "/"+name, or null on IOException. */
    static Image load(String n) {
        try {
            // A missing resource or undecodable data raises IOException, which becomes null here.
            return Image.createImage("/" + n);
        } catch (IOException e) {
            return null;
        }
    }
}
