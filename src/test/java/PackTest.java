import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;

/** The pack reader: entries of a pack file the test writes, in any order, then closed. */
public class PackTest {

    /**
     * Byte i is (v + i) cast to byte, so it wraps at 256. bytes(300, 40) runs 40..255 and then
     * 0..83, so entries of different lengths also differ in content.
     */
    private static byte[] bytes(int n, int v) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (v + i);
        }
        return b;
    }

    @Test
    public void readsEntriesForwardBackwardAndAfterClose() throws Exception {
        H.init();
        // Entry 1 is empty: tp0's size table holds a 0 for it and no bytes follow for it.
        byte[][] entries = {bytes(5, 10), bytes(0, 0), bytes(300, 40), bytes(7, 90)};
        // The packs go into x/ beside the compiled H class, on the class path where the reader
        // looks for pack files.
        File dir = new File(new File(H.class.getResource("/H.class").toURI()).getParentFile(), "x");
        dir.mkdirs();
        // Two packs of two entries: tp0 holds global entries 0-1, tp1 holds 2-3.
        for (int p = 0; p < 2; p++) {
            FileOutputStream out = new FileOutputStream(new File(dir, "tp" + p + ".bin"));
            for (int e = 0; e < 2; e++) {
                int n = entries[p * 2 + e].length;
                // Each size is a u32 little-endian. All sizes of a pack come first, then the
                // entries in the same order: the layout ResourceGen.pack writes.
                out.write(new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
            }
            out.write(entries[p * 2]);
            out.write(entries[p * 2 + 1]);
            out.close();
        }
        // Pack p holds the global entries bounds[p] to bounds[p+1] - 1, so index 4 lies past every
        // pack.
        int[] bounds = {0, 2, 4};
        H.call("openPackSet", "tp", new Integer(0), bounds);
        // Entry 3 is read first, so the reader must skip entry 2 in tp1 to reach it.
        assertArrayEquals(entries[3], (byte[]) H.call("readEntry", new Integer(3)));
        // An entry before the current one reopens the stream.
        assertArrayEquals(entries[2], (byte[]) H.call("readEntry", new Integer(2)));
        assertArrayEquals(entries[0], (byte[]) H.call("readEntry", new Integer(0)));
        assertArrayEquals(entries[1], (byte[]) H.call("readEntry", new Integer(1)));
        H.call("closePack");
        // After closePack a read still works: it opens the pack again.
        assertArrayEquals(entries[2], (byte[]) H.call("readEntry", new Integer(2)));
        // An index outside every pack gives null.
        assertNull(H.call("readEntry", new Integer(4)));
        H.call("closePack");
    }
}
