import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ten levels load with the game's own code (handleCommand 4, then advanceLoadStage on the game
 * thread, state 100 to 101), and the map queries and the camera work on the loaded map. Expected
 * values are read from the level files themselves (format: ResourceGen.Level), not from the generator.
 */
public class LevelTest {

    /**
     * One boot per class JVM; load() starts each level from the running game.
     */
    @BeforeClass
    public static void boot() {
        H.boot();
    }

    /** Entry e of the pack /x/l<n>.bin (3 entries, u32 LE sizes first). */
    static byte[] entry(int n, int e) {
        try {
            InputStream in = H.class.getResourceAsStream("/x/l" + n + ".bin");
            DataInputStream d = new DataInputStream(in);
            int[] size = new int[3];
            // Sizes are little-endian and DataInputStream reads big-endian, so bytes 10 00 00 00
            // give 0x10000000 until reversed to 16.
            for (int i = 0; i < 3; i++) size[i] = Integer.reverseBytes(d.readInt());
            byte[] r = null;
            // Entries are packed in order, so the earlier ones are read and dropped to reach entry
            // e.
            for (int i = 0; i <= e; i++) {
                r = new byte[size[i]];
                d.readFully(r);
            }
            d.close();
            return r;
        } catch (IOException x) {
            throw new RuntimeException(x);
        }
    }

    static int u16(byte[] b, int o) {
        // Little-endian: bytes 0x34, 0x12 give 0x1234; & 0xFF stops sign extension of bytes over
        // 127.
        return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8;
    }

    /** Map entry: 4 skipped, H = 4, 4 header bytes, 1 ignored, hasTransform, cols, rows, 2 ignored. */
    static int cols(byte[] map) {
        // Columns at offset 11 and rows at 13; tile bytes start at 17 after two ignored bytes.
        return u16(map, 11);
    }

    static int rows(byte[] map) {
        return u16(map, 13);
    }

    /**
     * Starts level n as the menu command does (command 4 = continue with continueLevel) while the
     * game thread runs, waits for state 101, then parks the game thread (stateFlags bit 2: the loop
     * only repaints) so the checks see a still world.
     */
    static void load(int n) {
        H.set("continueLevel", new Integer(n));
        H.call("handleCommand", new Integer(4));
        // handleCommand enters state 100 on the calling thread; the actual loading happens on the
        // game thread.
        assertEquals(100, GameCanvas.gameState);
        H.set("lastTime", new Long(0L));
        // Clears the park bit so the game thread can run advanceLoadStep; it is set again once
        // state 101 is reached.
        H.set("stateFlags", new Integer(((Integer) H.get("stateFlags")).intValue() & ~2));
        H.waitState(101, 60000);
        H.set("stateFlags", new Integer(((Integer) H.get("stateFlags")).intValue() | 2));
        // Lets a frame already under way finish before the checks read the world.
        H.sleep(300);
        assertEquals(n, GameCanvas.currentLevel);
    }

    @Test
    public void everyLevelLoadsWithThePlayerAndMapOfItsFile() {
        for (int n = 0; n < 10; n++) {
            load(n);
            // Loading that reaches state 101 but stops short of step 76 fails here.
            assertEquals("level " + n + " stopped loading early", 76, ((Integer) H.get("loadStep")).intValue());
            byte[] map = entry(n, 0), info = entry(n, 2);
            assertEquals("level " + n, cols(map), ((Short) H.get("mapColumns")).intValue());
            assertEquals("level " + n, rows(map), ((Short) H.get("mapRows")).intValue());
            assertEquals("level " + n + ": first record is the player", 0, info[7]);
            Actor p = GameCanvas.player;
            assertNotNull("level " + n, p);
            // Positions are fixed point with 10 fraction bits: 100 px is 102400. - binds tighter
            // than <<, so y is (rawY - 6) << 10.
            assertEquals("level " + n + " player x", u16(info, 8) << 10, p.posX);
            // rawY is the floor top under the feet; posY = rawY - 6 px (parseObjects, adjustHeight)
            assertEquals("level " + n + " player y", u16(info, 10) - 6 << 10, p.posY);
            // rain (weather byte 1) shows only on its own levels, not after one (level 3 then 4)
            assertEquals("level " + n + " rain", Boolean.valueOf(map[6] == 1), H.get("rainActive"));
        }
    }

    @Test
    public void tileQueriesGiveTheFlagsOfTheFileAndSolidOffTheMap() {
        load(0);
        byte[] map = entry(0, 0), attr = entry(0, 1);
        int c = cols(map), r = rows(map);
        for (int row = 0; row < r; row++) {
            for (int col = 0; col < c; col++) {
                // Tiles are 12 px square; (col*12+5, row*12+7) px lies inside the tile, e.g.
                // column 2, row 1 gives (29, 19).
                int x = col * 12 + 5 << 10, y = row * 12 + 7 << 10;
                assertEquals(row * c + col, ((Integer) H.call("tileIndexAt", x, y)).intValue());
                // Tile byte from the map (unsigned) indexes the attribute table past its 4-byte
                // header; the flags are bits 5-7.
                int flags = attr[(map[17 + row * c + col] & 0xFF) + 4] >> 5 & 7;
                assertEquals("tile " + col + "," + row, flags, ((Integer) H.call("getTileFlagsAt", x, y)).intValue());
            }
        }
        // Row 23 of level 0 is floor (flag 1) and y 100 px is open sky (0).
        assertEquals(1, ((Integer) H.call("getTileFlagsAt", 30 << 10, 23 * 12 << 10)).intValue());   // floor
        assertEquals(0, ((Integer) H.call("getTileFlagsAt", 30 << 10, 100 << 10)).intValue());       // sky
        // y -20, not -5: tileIndexAt divides y/12 truncating, so -11..-1 px still give row 0
        int[][] off = {{-5, 100}, {c * 12 + 5, 100}, {100, -20}, {100, r * 12 + 5}};
        for (int[] p : off) {
            assertEquals(-100, ((Integer) H.call("tileIndexAt", p[0] << 10, p[1] << 10)).intValue());
            // off the map reads as solid, as getTileFlags has it
            assertEquals(1, ((Integer) H.call("getTileFlagsAt", p[0] << 10, p[1] << 10)).intValue());
        }
    }

    @Test
    public void doorsAndGatesBlockTheThreeTilesOfTheirMarkers() {
        // level 2: the door at x 510 (column 42); level 3: the gate at x 66 (column 5); both stand
        // on the floor (rows 19-21 above it are sky in the map, made solid by the marker parts)
        int[][] cases = {{2, 42}, {3, 5}};
        for (int[] c : cases) {
            load(c[0]);
            byte[] map = entry(c[0], 0), attr = entry(c[0], 1);
            for (int row = 18; row <= 22; row++) {
                int x = c[1] * 12 + 6 << 10, y = row * 12 + 6 << 10;
                int file = attr[(map[17 + row * cols(map) + c[1]] & 0xFF) + 4] >> 5 & 7;
                if (row >= 19 && row <= 21) assertEquals("sky in the file", 0, file);
                // Row 18 keeps the file's flags; rows 19-21 are made solid by the marker, and row
                // 22 is floor, so also 1.
                int want = row == 18 ? file : 1;
                assertEquals("level " + c[0] + " row " + row + " (file " + file + ")", want,
                        ((Integer) H.call("getTileFlagsAt", x, y)).intValue());
            }
        }
    }

    @Test
    public void cameraIsClampedToTheMap() {
        load(9);
        byte[] map = entry(9, 0);
        int w = cols(map) * 12, h = rows(map) * 12;
        Actor p = GameCanvas.player;
        int[][] places = {{w + 600, h / 2}, {-600, h / 2}, {w / 2, -600}, {w / 2, h + 600}};
        for (int[] at : places) {
            p.posX = at[0] << 10;
            p.posY = at[1] << 10;
            // Repeated so the easing settles even from 600 px off the map.
            for (int i = 0; i < 200; i++) H.call("updateCamera");   // at most 12 px a frame
            int x = GameCanvas.cameraX, y = GameCanvas.cameraY;
            // The view is 240 px wide and 285 px high (320 less 35), compared in fixed point.
            assertTrue("x " + x, x >= 0 && x + (240 << 10) <= w << 10);
            assertTrue("y " + y, y >= 0 && y + (320 - 35 << 10) <= h << 10);
            // it eases a quarter of the way with whole pixels, so it settles up to 3 px short
            if (at[0] > w) assertTrue("right edge " + x, x >= (w - 240 - 3) << 10);
            if (at[0] < 0) assertEquals(0, x);
            if (at[1] < 0) assertEquals(0, y);
            if (at[1] > h) assertTrue("bottom edge " + y, y >= (h - 285 - 3) << 10);
        }
    }
}
